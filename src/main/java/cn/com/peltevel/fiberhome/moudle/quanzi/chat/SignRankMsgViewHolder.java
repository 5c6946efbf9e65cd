/*
 * Renders a sign-in ranking card from message content parsed into Chat.SignRankMsgInfo. It shows
 * sign time, address, rank, avatar, and a champion label built from the name and the sign-in day.
 * Tapping opens SigninRankActivity for the entry's createDate, and a long press forwards the
 * message to the listener. If parsing fails, every field is reset and the default avatar is shown,
 * so recycled views keep no stale data.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;
import java.util.Date;

/**
 * 排行榜 消息展示
 */
public class SignRankMsgViewHolder extends MsgViewHolderWrapper {
    private TextView txSignTime;
    private TextView txSignRank;
    private TextView txSignAddr;
    private ImageView imgSignCompTxpic;
    private TextView txSignCompLabel;
    private View viewSignComp;

    public SignRankMsgViewHolder(int flag, View view, int contentlayout, MsgViewListener msgViewListener) {
        super(flag, view, contentlayout, msgViewListener);
    }

    public SignRankMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int contentlayout, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, contentlayout, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only flag 0 has a layout here; any other flag yields null.
        switch (flag) {
            case 0:
                return inflater.inflate(R.layout.list_item_sign_ranking, contentView, false);
        }
        return null;
    }


    @Override
    protected void initView() {
        super.initView();
        // These lookups must run before updateDisplay, which uses the views without null checks.
        txSignTime = view.findViewById(R.id.tx_sign_time);
        txSignRank = view.findViewById(R.id.tx_sign_rank);
        txSignAddr = view.findViewById(R.id.tx_sign_addr);
        imgSignCompTxpic = view.findViewById(R.id.img_sign_txpic);
        txSignCompLabel = view.findViewById(R.id.tx_comp_label);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        view.setOnLongClickListener(onSignRankLongClickListener);
        final Chat msg = getMsgObj();
        // If the content does not parse into SignRankMsgInfo, the views are cleared and only the
        // long-press listener is bound.
        final Chat.SignRankMsgInfo info = GsonUtils.fromJson(msg.content, Chat.SignRankMsgInfo.class);
        if (info != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SigninRankActivity.start(getContext(), info.createDate);
                }
            });

            String createDate = info.createDate;
            // Defaults to the current time, which the champion label uses when createDate cannot
            // be parsed.
            Date date = new Date();
            String signTime;
            try {
                // A value in yyyy-MM-dd HH:mm:ss form is shown as HH:mm only. The full value is
                // also parsed to build the day in the label.
                signTime = DateUtil.convert(info.createDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                date = DateUtil.stringToDate(info.createDate, "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                // Covers failure of either call. If the conversion succeeded but parsing threw,
                // the raw string still replaces the short time, and date stays at now.
                signTime = info.createDate;
            }
            txSignTime.setText(signTime);
            txSignAddr.setText(info.address);
            txSignRank.setText(String.valueOf(info.ranking));
            StringBuffer compStr = new StringBuffer(info.name + "夺得");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, hence the +1. The label reads as the name, then the
            // month and day numbers, then the champion text.
            compStr.append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日排行榜冠军");
            txSignCompLabel.setText(compStr.toString());

            // Glide.with throws IllegalArgumentException for a destroyed activity. That failure is
            // swallowed here, and the avatar is simply not loaded.
            try {
                Glide.with(getContext())
                        .load(ResServer.getUserHeadThumbnail(info.txpic)).centerCrop()
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(getContext()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgSignCompTxpic);
            } catch (IllegalArgumentException e) {
            }
        } else {
            view.setOnClickListener(null);
            txSignTime.setText(null);
            txSignAddr.setText(null);
            txSignRank.setText(null);
            txSignCompLabel.setText(null);
            // Clearing any pending load first stops a late image from the previous message
            // overwriting the default avatar set next.
            Glide.clear(imgSignCompTxpic);
            imgSignCompTxpic.setImageResource(R.drawable.default_touxiang);
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows.
     */
    View.OnLongClickListener onSignRankLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

}
