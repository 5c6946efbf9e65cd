/*
 * Shows a sign-in ranking message. The custom content is parsed as a single JSON object, and its
 * fields fill in the sign time, the address, the rank, a champion label and a round avatar loaded
 * with Glide. A tap opens the ranking screen with the raw createDate string, and a long press is
 * reported to msgViewListener. When the content does not parse, every field is cleared and the
 * avatar is reset to the default image, so a recycled holder shows none of the previous message.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

import java.util.Calendar;
import java.util.Date;

/**
 * 作用：签到排行榜胡消息视图
 */
public class SignRankMsgViewHolder extends MsgViewHolderWrapper {
    private TextView txSignTime;
    private TextView txSignRank;
    private TextView txSignAddr;
    private TextView txSignCompLabel;
    private ImageView imgSignCompTxpic;
    private View viewSignComp;

    public SignRankMsgViewHolder(int flag, View itemView, int sizeModeLevel, MsgViewListener msgViewListener) {
        super(flag, itemView, sizeModeLevel, msgViewListener);
    }

    /**
     * 因为要inflate不同的布局文件
     * 所以提供这个构造方法
     *
     * @param inflater
     * @param parent            父布局用于inflate layout使用
     * @param flag
     * @param percentage
     * @param msgViewListener
     */
    public SignRankMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int percentage, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, percentage, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only the middle variant has a layout; any other flag yields null.
        if (flag == FLAG_MIDDLE) {
            return inflater.inflate(R.layout.list_item_sign_ranking, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        txSignTime= (TextView) view.findViewById(R.id.tx_sign_time);
        txSignRank= (TextView) view.findViewById(R.id.tx_sign_rank);
        txSignAddr= (TextView) view.findViewById(R.id.tx_sign_addr);
        imgSignCompTxpic= (ImageView) view.findViewById(R.id.img_sign_txpic);
        txSignCompLabel= (TextView) view.findViewById(R.id.tx_comp_label);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Set on every bind, whether or not the content parses.
        view.setOnLongClickListener(onSignRankLongClickListener);
        EMMessage msg = getMsgObj();
        String content = EaseMsgHelper.getCustomContent(msg);
        final EaseMsgHelper.SignRankMsgInfo info = GsonUtils.fromJson(content, EaseMsgHelper.SignRankMsgInfo.class);
        // When the content does not parse, the views are cleared and no tap handler is set.
        if(info!=null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes createDate exactly as received, even when the date conversion below
                    // fails.
                    SigninRankActivity.start(getContext(), info.createDate);
                }
            });
            String createDate=info.createDate;
            String signTime;
            // Defaults to the current time; if parsing fails, the champion label shows today's
            // month and day.
            Date date=new Date();
            try {
                // A createDate in "yyyy-MM-dd HH:mm:ss" form is shown as hour and minute only, as
                // "HH:mm".
                signTime= DateUtil.convert(info.createDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                date=DateUtil.stringToDate(info.createDate,"yyyy-MM-dd HH:mm:ss");
            }catch (Exception e){
                signTime=info.createDate;
            }

            txSignTime.setText(signTime);
            txSignAddr.setText(info.address);
            // String.valueOf makes setText receive text rather than a resource id.
            txSignRank.setText(String.valueOf(info.ranking));
            StringBuffer compStr=new StringBuffer(info.name+"夺得");
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, hence the +1. A March date gives MONTH 2 and is shown
            // as 3月.
            compStr.append(calendar.get(Calendar.MONTH)+1).append("月").append(calendar.get(Calendar.DATE))
                    .append("日排行榜冠军");
            txSignCompLabel.setText(compStr.toString());
            try {
                // DiskCacheStrategy.SOURCE caches the downloaded original image. An
                // IllegalArgumentException from Glide is swallowed, and the image view is then
                // left untouched.
                Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(info.txpic)).centerCrop()
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(getContext()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgSignCompTxpic);
            }catch (IllegalArgumentException e){}
        }else{
            view.setOnClickListener(null);
            txSignTime.setText("");
            txSignAddr.setText("");
            txSignRank.setText("");
            txSignCompLabel.setText("");
            // Clearing first cancels any pending load for this view, so a late result from the
            // previous message cannot replace the default avatar.
            Glide.clear(imgSignCompTxpic);
            imgSignCompTxpic.setImageResource(R.drawable.default_touxiang);
        }

    }

    /**
     * Returning true consumes the long press, so the tap handler does not also fire.
     */
    View.OnLongClickListener onSignRankLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };
}
