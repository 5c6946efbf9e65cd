/*
 * Renders a sign-in location message as a card showing the sender's name, the send time and the
 * address, sized to the global font level. Only right-flag cards get a click action and the adjust
 * label, and SignAjustManager drives both. A tap is forwarded to the listener only while that
 * message's countdown is above zero, and the label shows the seconds left. initView must run
 * before updateDisplay, which uses the views it looks up.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.Date;

/**
 * 签到消息
 */
public class SignMsgViewHolder extends MsgViewHolderWrapper {

    View laySign;
    TextView txSignName;
    TextView txSignTime;
    TextView txSignContent;
    TextView ajustText;

    public SignMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public SignMsgViewHolder(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, int flag, int sizeLevel,
                             MsgViewListener msgViewListener) {
        super(layoutInflater, viewGroup, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater layoutInflater) {
        if (flag == FLAG_LEFT) {
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_sign_l,
                    contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_sign_r,
                    contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        laySign = view.findViewById(R.id.lay_sign);
        txSignName = (TextView) view.findViewById(R.id.tx_sign_name);
        txSignTime = (TextView) view.findViewById(R.id.tx_sign_time);
        txSignContent = (TextView) view.findViewById(R.id.tx_sign_content);
        ajustText = (TextView) view.findViewById(R.id.ajust_text);

    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        laySign.setOnLongClickListener(onSignLongClickListener);
        // 只有自己发出的签到可以微调地点
        if (flag == FLAG_RIGHT) {
            laySign.setOnClickListener(onSignClickListener);
            updateAjustText();
        } else {
            // Left cards get no click action, while the long-press listener attached above applies
            // to both sides.
            laySign.setOnClickListener(null);
        }

        EMMessage msg = getMsgObj();
        EmUser user = EmUserHelper.getInstance().getUserById(msg.getFrom());
        // Falls back to the raw sender id when EmUserHelper has no user for it.
        String s = user == null ? msg.getFrom() : user.getUserName();
        txSignName.setText(s);
        // Shows only the hour and minute of the message timestamp, for example 14:05, with no
        // date.
        txSignTime.setText(DateUtil.format(new Date(msg.getMsgTime()), "HH:mm"));

        // The body must be an EMLocationMessageBody for this cast to succeed.
        String signStr = getSignStrFromContent((EMLocationMessageBody) msg.getBody());

        txSignContent.setText(signStr);
        ajustTextSize();
    }

    private void ajustTextSize() {
        // Levels 1 and 2 both use 14sp, and levels 3 to 5 use 21, 24 and 28sp for all three texts.
        // Any other level keeps the current sizes.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txSignName.setTextSize(14f);
                txSignTime.setTextSize(14f);
                txSignContent.setTextSize(14f);
                break;
            case 2:
                txSignName.setTextSize(14f);
                txSignTime.setTextSize(14f);
                txSignContent.setTextSize(14f);
                break;
            case 3:
                txSignName.setTextSize(21f);
                txSignTime.setTextSize(21f);
                txSignContent.setTextSize(21f);
                break;
            case 4:
                txSignName.setTextSize(24f);
                txSignTime.setTextSize(24f);
                txSignContent.setTextSize(24f);
                break;
            case 5:
                txSignName.setTextSize(28f);
                txSignTime.setTextSize(28f);
                txSignContent.setTextSize(28f);
                break;
            default:
                break;
        }
    }

    public static String getSignStrFromContent(EMLocationMessageBody body) {
        String signStr;
        // A null body or a null address produces the fixed unknown-location text. An empty address
        // is returned unchanged.
        if (body == null || body.getAddress() == null) {
            signStr = "在未知地点签到啦！";
        } else {
            signStr = body.getAddress();
        }
        return signStr;
    }

    View.OnLongClickListener onSignLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onSignClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The countdown is looked up by message id. Once it has expired, or if it was never
            // started for this message, the tap does nothing.
            if (msgViewListener != null && SignAjustManager.newInst().getLeftTime(getMsgObj().getMsgId()) > 0) {
                msgViewListener.onMsgClick(getMsgObj());
            }
        }
    };

    /**
     * The label is computed once per bind, so it changes only when updateDisplay runs again. With
     * 25 seconds left it shows the adjust text ending in "(25s)" in blue, and at 0 it shows the
     * grey sign-in text. The null check allows layouts that lack the label.
     */
    private void updateAjustText(){
        if(ajustText!=null){
            int leftTime = SignAjustManager.newInst().getLeftTime(getMsgObj().getMsgId());
            if(leftTime == 0) {
                ajustText.setText("签到");
                ajustText.setTextColor(Color.parseColor("#999999"));
            } else {
                ajustText.setText("签到地点微调（" + leftTime + "s)");
                ajustText.setTextColor(Color.parseColor("#25b1e5"));
            }
        }
    }
}
