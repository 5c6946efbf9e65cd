/*
 * Displays text chat messages in one of two bubble layouts chosen by flag. Text comes from the
 * extended payload, a link's URL, or the raw content, and SuperLinker turns it into linked text.
 * Touches on the text pass through a GestureDetector: a double tap opens a full-screen view, and a
 * long press forwards the message to the listener. Right-flag layouts also show a one-shot
 * first-unread marker driven by a shared preference. They show a button too, carrying the number
 * of @-mentions parsed from the message remark, which opens the @-reminder screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.FullScreenBrowseActivity;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatAtRemindActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 文本消息展示对象
 */

public class TxtMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * txFirstunread and btnAtUnread are looked up only when flag == FLAG_RIGHT and stay null
     * otherwise. Every use sits behind the same flag check.
     */
    TextView txContent, txFirstunread;
    Button btnAtUnread;

    public TxtMsgViewHolder(int flag, View view, int contentlayout, MsgViewListener msgViewListener) {
        super(flag, view, contentlayout, msgViewListener);
    }

    public TxtMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int contentlayout, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, contentlayout, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Flags 1 and 2 select the two bubble layouts; any other flag yields null.
        switch (flag) {
            case 1: {
                return inflater.inflate(R.layout.recylcer_quanzi_chat_text_r, contentView, false);
            }
            case 2: {
                return inflater.inflate(R.layout.recylcer_quanzi_chat_text_l, contentView, false);
            }
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        txContent = (TextView) view.findViewById(R.id.tx_chatcontent);
        if (flag == FLAG_RIGHT) {
            txFirstunread = (TextView) view.findViewById(R.id.tx_firstunread);
            btnAtUnread = (Button) view.findViewById(R.id.btn_at_unread);
        }
    }

    /**
     * One detector serves every touch on txContent and keeps state across events. It can only
     * recognise a double tap or long press if every event of the gesture reaches it.
     */
    private GestureDetector detector = new GestureDetector(getContext(), new AllGestureDetect());

    private void ajustTextSize() {
        // Font levels 1 to 5 map to 16, 18, 21, 24 and 30 sp; for example, level 3 gives 21 sp.
        // Any other level leaves the size unchanged, which on a recycled view is whatever the
        // previous message had.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txContent.setTextSize(16);
                break;
            case 2:
                txContent.setTextSize(18);
                break;
            case 3:
                txContent.setTextSize(21);
                break;
            case 4:
                txContent.setTextSize(24);
                break;
            case 5:
                txContent.setTextSize(30);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        final Chat msg = getMsgObj();
        String content = null;
        ajustTextSize();
        // Extended text falls back to raw content when no payload is available. A link message
        // shows its url, or the raw JSON when that does not parse.
        if (msg.contenttype == Chat.TYPE_TEXT_EXT) {
            if (msg.getTxtExt() != null) {
                content = msg.getTxtExt().text;
            } else {
                content = msg.content;
            }
        } else if (msg.contenttype == Chat.TYPE_TEXT_LINK) {
            LinkModel linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
            if (linkModel == null) {
                content = msg.content;
            } else {
                content = linkModel.url;
            }
        } else {
            content = msg.content;
        }
        /** 加上链接 */
        SuperLinker.setSuperLinkAttribute(getContext(), content, txContent);
        // The listener returns false, so the TextView still handles the touch itself, for example
        // for link clicks, after the detector sees it.
        txContent.setOnTouchListener(textTouchListener);
        if (flag == FLAG_RIGHT) {
            // 如果没有@的消息则直接隐藏 否则读本地是否需要显示第一条未读消息
            if (TextUtils.isEmpty(msg.remark)) {
                txFirstunread.setVisibility(View.GONE);
                btnAtUnread.setVisibility(View.GONE);
            } else {
                //如果没有显示就去读缓存后显示
                if (txFirstunread.getVisibility() != View.VISIBLE) {
                    boolean isShow = PreferenceUtils.getPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    txFirstunread.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    if (isShow) {
                        //读了缓存并标识显示之后就清除缓存
                        PreferenceUtils.setPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    }
                }
                // The remark is parsed again on every bind, so the count follows the current
                // message rather than the recycled view.
                Type listType = new TypeToken<List<FhAtSpanEditView.AtUser>>(){}.getType();
                //每次都根据remark解析数据
                List<FhAtSpanEditView.AtUser> atUsersList = (List<FhAtSpanEditView.AtUser>) GsonUtils.fromJson(msg.remark, listType);
                // 根据list去处理按钮展示@个数的事情
                if(atUsersList == null) {
                    // Unparseable remark data hides the marker too, even if it was just turned on
                    // above.
                    btnAtUnread.setVisibility(View.GONE);
                    txFirstunread.setVisibility(View.GONE);
                } else {
                    int atCount = atUsersList.size();
                    // Example: three parsed users make the button visible with chat_at_unread
                    // formatted with 3. A count of 0 hides the button, although its text is still
                    // updated.
                    btnAtUnread.setVisibility(atCount > 0 ? View.VISIBLE : View.GONE);
                    btnAtUnread.setText(getContext().getString(R.string.chat_at_unread,atCount));
                    btnAtUnread.setOnClickListener(atRemindClickListener);
                }
            }
        }
    }

    // @消息提醒按钮点击
    private  View.OnClickListener atRemindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requires the holder's context to be an Activity. The chat id, group id and raw
            // content of the current message are passed on.
            ChatAtRemindActivity.intoAtRemind((Activity)getContext(),getMsgObj().chatid,getMsgObj().groupId,getMsgObj().content);
        }
    };

    // 重写手势监听器
    class AllGestureDetect extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击文字 打开全屏浏览
            String content = null;
            final Chat msg = getMsgObj();
            // Unlike updateDisplay, link messages fall to the raw content here rather than the
            // parsed url.
            if (msg.contenttype == Chat.TYPE_TEXT_EXT) {
                if (msg.getTxtExt() != null) {
                    content = msg.getTxtExt().text;
                } else {
                    content = msg.content;
                }
            } else {
                content = msg.content;
            }
            FullScreenBrowseActivity.into(getContext(), content);
            // The base SimpleOnGestureListener result is returned, so the double tap is reported
            // as not consumed.
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Long presses recognised on the text reach the same onMsgLongClick callback used by
            // the other message cards.
            if (msgViewListener != null)
                msgViewListener.onMsgLongClick(getMsgObj());
        }
    }

    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is fed to the detector so it can track whole gestures. Returning false
            // leaves normal TextView handling in place.
            detector.onTouchEvent(event);
            return false;
        }
    };

}
