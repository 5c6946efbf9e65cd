/*
 * Renders a sign-in chat message with the sender name, the send time cut to hours and minutes, and
 * the address parsed from the JSON content. For outgoing (right-side) messages it also shows a
 * label with the adjustment countdown kept by SignAjustManager, keyed by the message's remark
 * parsed as a long. Taps on those messages go to the MsgViewListener only while that countdown is
 * above zero. Incoming messages get no click handler, and long presses on either side go to the
 * listener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

public class SignMsgViewHolder extends MsgViewHolderWrapper {
    View laySign;
    TextView txSignName;
    TextView txSignTime;
    TextView txSignContent;
    TextView ajustText;

    public SignMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel,msgViewListener);
    }

    public SignMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return flag == FLAG_LEFT ?
                inflater.inflate(R.layout.recylcer_quanzi_chat_sign_l, contentView, false) :
                flag == FLAG_RIGHT ?
                        inflater.inflate(R.layout.recylcer_quanzi_chat_sign_r, contentView, false)
                        : null;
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

    View.OnLongClickListener onSignLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onSignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (msgViewListener != null) {
                // remark must be empty or a decimal id: an empty remark blocks the tap, while a
                // non-numeric one makes Long.valueOf throw a NumberFormatException.
                if (!TextUtils.isEmpty(getMsgObj().remark) && SignAjustManager.newInst().getLeftTime(Long.valueOf(getMsgObj().remark)) > 0) {
                    msgViewListener.onMsgClick(getMsgObj());
                }
            }
        }
    };

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        laySign.setOnLongClickListener(onSignLongClickListener);
        // The click listener is cleared for left messages because this holder may earlier have
        // been bound to a right message.
        if (flag == FLAG_RIGHT) {
            laySign.setOnClickListener(onSignClickListener);
            updateAjustText();
        } else {
            laySign.setOnClickListener(null);
        }

        Chat msg = getMsgObj();
        txSignName.setText(msg.username);
        try {
            // Converts the stored timestamp from yyyy-MM-dd HH:mm:ss to HH:mm; if the conversion
            // throws, the raw createdate string is shown instead.
            txSignTime.setText(DateUtil.convert(msg.createdate, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        } catch (Exception e) {
            txSignTime.setText(msg.createdate);
        }

        String signStr = getSignStrFromContent(msg.content);
        txSignContent.setText(signStr);

        ajustTextSize();
    }

    /**
     * Public and static so other code can build the same text from a content string. A null parse
     * result or a null address gives the fixed fallback text, while an empty address is returned
     * as it is.
     */
    public static String getSignStrFromContent(String content){
        String signStr;
        Chat.LocationInfo liSignL = GsonUtils.fromJson(content, Chat.LocationInfo.class);
        if (null != liSignL && liSignL.address != null) {
            signStr = liSignL.address;
        } else {
            signStr = "在未知地点签到啦！";
        }
        return signStr;
    }
    private void updateAjustText() {
        if (ajustText != null) {
            // Send states 0 and 1 always show the plain grey label, whatever countdown exists.
            // Other states show the countdown in blue; for example, 12 seconds left gives a label
            // ending in (12s), and 0 (no remark or no entry) falls back to grey. The text is
            // recomputed only when updateDisplay runs.
            if (getMsgObj().sendState == 0 || getMsgObj().sendState == 1) {
                ajustText.setText("签到");
                ajustText.setTextColor(Color.parseColor("#999999"));
            } else {
                int leftTime = 0;
                if (!TextUtils.isEmpty(getMsgObj().remark)) {
                    leftTime = SignAjustManager.newInst().getLeftTime(Long.valueOf(getMsgObj().remark));
                }
                if (leftTime == 0) {
                    ajustText.setText("签到");
                    ajustText.setTextColor(Color.parseColor("#999999"));
                } else {
                    ajustText.setText("签到地点微调（" + leftTime + "s)");
                    ajustText.setTextColor(Color.parseColor("#25b1e5"));
                }
            }
        }
    }

    /**
     * Levels 1 and 2 both use size 14, and levels 3 to 5 use 21, 24 and 28, applied alike to name,
     * time and address; any other level leaves the sizes unchanged.
     */
    private void ajustTextSize () {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txSignName.setTextSize(14);
                txSignTime.setTextSize(14);
                txSignContent.setTextSize(14);
                break;
            case 2:
                txSignName.setTextSize(14);
                txSignTime.setTextSize(14);
                txSignContent.setTextSize(14);
                break;
            case 3:
                txSignName.setTextSize(21);
                txSignTime.setTextSize(21);
                txSignContent.setTextSize(21);
                break;
            case 4:
                txSignName.setTextSize(24);
                txSignTime.setTextSize(24);
                txSignContent.setTextSize(24);
                break;
            case 5:
                txSignName.setTextSize(28);
                txSignTime.setTextSize(28);
                txSignContent.setTextSize(28);
                break;
        }
    }
}
