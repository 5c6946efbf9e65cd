/*
 * Builds and shows four centered pop-up dialogs for sign-in data: a personal record, a day's trail
 * of sign-in addresses, a shareable ranking card and the details of one sign-in. Each public
 * method follows the same order. It creates a Dialog with the no-title theme and sets its window
 * to full width with side padding and wrapped height. It then inflates a layout, fills its views,
 * wires the close icon to dismiss, and finally sets the content and shows it. The first three
 * methods take a JSON string and parse it with Gson inside a try block, while the fourth takes an
 * already-parsed sign object. The nested adapter draws the address list of the trail dialog.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.MySignResponse;
import cn.com.peltevel.fiberhome.http.response.QuanziSignResponse;
import cn.com.peltevel.fiberhome.http.response.SignAddressResponse;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Every member is static and no state is kept between calls, so each call builds and owns a
 * brand-new Dialog.
 */
public class SignDialogManager {

    /**
     * 签到记录
     * @param context
     */
    public static void showSignRecordDialog(Context context,String strJson) {

        // Declared final so the anonymous close listener below can dismiss this same instance.
        final Dialog dialog = new Dialog(context, R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        // Side padding on the decor view, combined with the MATCH_PARENT width set below, keeps
        // the card inset from both screen edges.
        win.getDecorView().setPadding(BaseUtils.dip(53), 0, BaseUtils.dip(53), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width and height edits on lp only take effect once they are written back with
        // setAttributes.
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        // Inflated with a null parent, so the root's layout_ attributes are ignored; the dialog's
        // size comes from the window attributes set above.
        View dialogview = LayoutInflater.from(context).inflate(R.layout.layout_signin_record_dialog, null);
        //我的头像
        ImageView my_icon = (ImageView) dialogview.findViewById(R.id.my_icon);
        TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
        TextView tv_date = (TextView) dialogview.findViewById(R.id.tv_date);
        TextView tv_normal_count = (TextView) dialogview.findViewById(R.id.tv_normal_count);
        TextView tv_exception_count = (TextView) dialogview.findViewById(R.id.tv_exception_count);

        Log.i("TAG","strJson = "+strJson);
        // Everything from parsing onward is inside the try. If strJson is null or malformed, or
        // any step throws, the stack trace is printed and the dialog still shows. Views filled
        // before the failure keep their values, and the rest keep their layout defaults.
        try{
            MySignResponse.MySign mySign = GsonUtils.fromJson(strJson, MySignResponse.MySign.class);
            tv_name.setText(mySign.name);
            // A null date would appear as the text "null" followed by the suffix, because Java
            // string concatenation turns null into "null".
            tv_date.setText(mySign.date+"签到情况");
            // Concatenating with "" turns the count into a CharSequence; a numeric value passed
            // straight to setText would be treated as a string resource id instead.
            tv_normal_count.setText(mySign.signNum+"");
            tv_exception_count.setText(mySign.unSignNum+"");
            // Converts the picture field to a thumbnail URL and loads it center-cropped and
            // circular. The default avatar drawable shows until the image arrives.
            Glide.with(context).load(ResServer.getUserHeadThumbnail(mySign.txPic)).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new GlideCircleTransform(context))
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(my_icon);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The close icon is the explicit way to dismiss; back press also works because the dialog
        // is made cancelable below.
        dialogview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 签到轨迹
     * @param context
     */
    public static void showSignTrailDialog(Context context,String strJson,String imgUrl) {
        // Uses the same window setup as the record dialog. imgUrl is only a fallback avatar, used
        // when the parsed JSON has no txPic.
        final Dialog dialog = new Dialog(context, R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(BaseUtils.dip(53), 0, BaseUtils.dip(53), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        View dialogview = LayoutInflater.from(context).inflate(R.layout.layout_signin_trail_dialog, null);
        ImageView my_icon = (ImageView) dialogview.findViewById(R.id.my_icon);
        TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
        TextView tv_date = (TextView) dialogview.findViewById(R.id.tv_date);
        ListView list_address = (ListView) dialogview.findViewById(R.id.list_address);
        Log.i("TAG","strJson = "+strJson);
        Log.i("TAG","imgUrl = "+imgUrl);
        try{
            SignAddressResponse.ResultMap resultMap = GsonUtils.fromJson(strJson, SignAddressResponse.ResultMap.class);
            tv_name.setText(resultMap.name);
            tv_date.setText(resultMap.date+"签到轨迹");
            // A txPic from the JSON goes through getUserHeadThumbnail, while the fallback imgUrl
            // is handed to Glide exactly as passed in.
            if(resultMap.txPic != null) {
                Glide.with(context).load(ResServer.getUserHeadThumbnail(resultMap.txPic)).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(my_icon);
            }else{
                Glide.with(context).load(imgUrl).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(my_icon);
            }
            // The adapter is attached to the ListView first and then given the parsed SignAddress
            // entries; each row reads its entry back by position.
            MyAdapter adapter = new MyAdapter(context);
            list_address.setAdapter(adapter);
            adapter.addAll(resultMap.list);
        }catch (Exception e){
            e.printStackTrace();
        }
        dialogview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 签到排名
     * @param context
     */
    public static void showSignRankDialog(Context context,String strJson) {
        // Same window setup as the other dialogs, but it inflates the rank-share layout and fills
        // it from a SigninRankFragment.ShareRank parsed from strJson.
        final Dialog dialog = new Dialog(context, R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(BaseUtils.dip(53), 0, BaseUtils.dip(53), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        View dialogview = LayoutInflater.from(context).inflate(R.layout.layout_signin_rank_share_dialog, null);
        //签到时间
        TextView tv_date = (TextView) dialogview.findViewById(R.id.tv_date);
        ImageView my_icon = (ImageView) dialogview.findViewById(R.id.my_icon);
        //姓名
        TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
        //部门
        TextView tv_groupName = (TextView) dialogview.findViewById(R.id.tv_groupName);
        //排名
        TextView tv_rank = (TextView) dialogview.findViewById(R.id.tv_rank);
        TextView tv_time = (TextView) dialogview.findViewById(R.id.tv_time);
        Log.i("TAG","strJson = "+strJson);
        try{
            SigninRankFragment.ShareRank shareRank = GsonUtils.fromJson(strJson, SigninRankFragment.ShareRank.class);
            tv_date.setText(shareRank.date);
            tv_name.setText(shareRank.name);
            tv_groupName.setText(shareRank.groupName);
            // Uses "" concatenation for the same reason as the counts in the record dialog, so the
            // rank is shown as text rather than resolved as a resource id.
            tv_rank.setText(shareRank.rank+"");
            tv_time.setText(shareRank.time);
            Glide.with(context).load(ResServer.getUserHeadThumbnail(shareRank.headUrl)).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new GlideCircleTransform(context))
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(my_icon);
        }catch (Exception e){
            e.printStackTrace();
        }
        dialogview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * 签到详情
     * @param context
     */
    public static void showSignAddressDialog(Context context,QuanziSignResponse.Sign sign) {
        // Unlike the other three methods, data arrives already parsed and nothing here is inside a
        // try block. So sign must be non-null, and the layout must contain every view looked up
        // below.
        final Dialog dialog = new Dialog(context, R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(BaseUtils.dip(53), 0, BaseUtils.dip(53), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        View dialogview = LayoutInflater.from(context).inflate(R.layout.layout_signin_rank_dialog, null);
        // my_icon is a container in this layout and the avatar ImageView is found inside it by
        // item_avatar. The outer lookup must find a view, or the inner findViewById call throws.
        ImageView my_icon = (ImageView) dialogview.findViewById(R.id.my_icon).findViewById(R.id.item_avatar);
        TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) dialogview.findViewById(R.id.tv_time);
        TextView tv_address = (TextView) dialogview.findViewById(R.id.tv_address);

        tv_name.setText(sign.name);
        tv_time.setText(sign.createdate);
        tv_address.setText(sign.position);

        // Avatar loading matches the other dialogs: thumbnail URL from txpic, center-cropped,
        // circular, with the default avatar drawable as a placeholder.
        Glide.with(context).load(ResServer.getUserHeadThumbnail(sign.txpic)).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new GlideCircleTransform(context))
                .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(my_icon);
        dialogview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Draws each SignAddress as one timeline row, showing its time and address with connector
     * lines above and below. The connectors are hidden at the two ends of the list.
     */
    static class MyAdapter extends MyBaseAdapter<SignAddressResponse.SignAddress> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // View-holder reuse: a row is inflated and its child views cached in the tag only when
            // no recycled view is supplied; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(this.context, R.layout.item_sign_address_dialog, null);
                holder.v_up = convertView.findViewById(R.id.v_up);
                holder.v_down = convertView.findViewById(R.id.v_down);

                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_sign_address = (TextView) convertView.findViewById(R.id.tv_sign_address);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // this.list and this.context are inherited from MyBaseAdapter and hold the entries
            // added through addAll.
            SignAddressResponse.SignAddress signAddress = this.list.get(position);
            holder.tv_time.setText(signAddress.createdate);
            holder.tv_sign_address.setText(signAddress.position);
            // The first row hides its upper connector with INVISIBLE, so the line still takes up
            // space and the row stays aligned with the others.
            if(position == 0){
                holder.v_up.setVisibility(View.INVISIBLE);
            }else{
                holder.v_up.setVisibility(View.VISIBLE);
            }
            // The last row drops its lower connector with GONE, so it takes up no space. With
            // three entries, row 0 has no upper line, row 2 has no lower line and row 1 shows
            // both; a single entry hides both. Both branches set visibility explicitly because a
            // recycled row may still carry the previous row's state.
            if(position == list.size()-1){
                holder.v_down.setVisibility(View.GONE);
            }else{
                holder.v_down.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the four child views of one row so recycled rows skip repeated findViewById
         * calls.
         */
        class ViewHolder {

            private TextView tv_time;
            private TextView tv_sign_address;
            private View v_up;
            private View v_down;
        }
    }
}
