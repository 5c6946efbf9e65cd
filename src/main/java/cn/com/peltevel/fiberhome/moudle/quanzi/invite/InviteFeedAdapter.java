/*
 * Renders one row per invited user: a rounded avatar, the name, a status icon whose enabled and
 * selected states follow the entry's selectorType, and the reason text when enterType is 2.
 * updateData replaces the adapter's own list and its two flags, then redraws. A tap on the avatar
 * opens the user's detail page. A tap on the status icon calls InviteFeedActivity.upView with the
 * entry's current selectorType. When isConfirm is 1, every row and icon is disabled.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.InviteFeedResponse;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.ViewHolder;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

public class InviteFeedAdapter extends BaseAdapter {
    private Context context;
    private List<InviteFeedResponse.InviteRejectInfo> listData;

    public InviteFeedAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    private int enterType;
    private int isConfirm;

    /**
     * The caller's list is copied into this adapter's own list, so later changes to the caller's
     * list appear only after another call; the entry objects themselves are shared.
     */
    public void updateData(List<InviteFeedResponse.InviteRejectInfo> list, final int enterType ,int isConfirm) {
        this.enterType = enterType;
        this.isConfirm = isConfirm;
        listData.clear();
        listData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not entry ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and item_invite is inflated only when no view is passed in.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_invite, null);
        }
        LinearLayout item_invite = (LinearLayout) ViewHolder.get(convertView,R.id.item_invite);
        ImageView iv_invite_head = (ImageView) ViewHolder.get(convertView,R.id.iv_invite_head);
        TextView tv_invite_name = (TextView) ViewHolder.get( convertView,R.id.tv_invite_name);
        TextView tv_cause = (TextView) ViewHolder.get( convertView,R.id.tv_cause);
        ImageView iv_invite_status = (ImageView) ViewHolder.get( convertView,R.id.iv_invite_status);
        View iv_divider_line = ViewHolder.get(convertView,R.id.iv_divider_line);

        // The last row hides its divider, so the list ends without a trailing line.
        if(position == getCount() -1){
            iv_divider_line.setVisibility(View.GONE);
        }else{
            iv_divider_line.setVisibility(View.VISIBLE);
        }

        //设置数据
        final InviteFeedResponse.InviteRejectInfo inviteRejectInfo = listData.get(position);

        // The avatar loads from the thumbnail URL with a default picture while loading, cropped
        // and rounded with radius 100.
        Glide.with(context).load(ResServer.getUserHeadThumbnail(inviteRejectInfo.txpic)).centerCrop().placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new BitmapTransformation[]{new GlideRoundTransform(context, 100)}).
                crossFade().into(iv_invite_head);
        tv_invite_name.setText(inviteRejectInfo.name);
        // 1 shows the icon as selected, 2 as unselected and 3 as disabled; any other value leaves
        // the recycled icon in its previous state.
        if(inviteRejectInfo.selectorType == 1){
            iv_invite_status.setEnabled(true);
            iv_invite_status.setSelected(true);
        }else if(inviteRejectInfo.selectorType == 2){
            iv_invite_status.setEnabled(true);
            iv_invite_status.setSelected(false);
        }else if(inviteRejectInfo.selectorType == 3){
            iv_invite_status.setEnabled(false);
        }
        if(enterType == 2){
            tv_cause.setVisibility(View.VISIBLE);
            tv_cause.setText(inviteRejectInfo.reason);
        }
        iv_invite_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanZiInfoDetailActivity.into(context,""+inviteRejectInfo.id);
            }
        });
        // The click passes the value the row was drawn with, and upView toggles it and redraws;
        // the cast throws ClassCastException unless the adapter was created with an
        // InviteFeedActivity as its context.
        iv_invite_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InviteFeedActivity)context).upView(inviteRejectInfo.id,inviteRejectInfo.selectorType);
            }
        });
        // Runs last, so a confirmed invite disables the icon even when the selectorType branch
        // above enabled it.
        if(isConfirm == 1){
            item_invite.setEnabled(false);
            iv_invite_status.setEnabled(false);
        }
        return convertView;
    }
}
