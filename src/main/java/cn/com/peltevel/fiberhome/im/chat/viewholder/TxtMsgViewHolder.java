/*
 * Renders plain text messages in left or right bubbles. updateDisplay reads the optional
 * attributes msg_custom_type and msg_remark and picks the text to show; for type 11 this is the
 * url of a JSON link model. It then applies the font-size setting and link formatting. A
 * GestureDetector watches touches on the text: a double tap opens the raw body full screen, and a
 * long press is reported to msgViewListener. In the right-hand layout, a non-empty remark is read
 * as a JSON string list whose size drives a button that opens the reminder screen, and a one-shot
 * preference shows a first-unread hint once.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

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
import cn.com.peltevel.fiberhome.im.chat.ChatAtRemindActivity;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 作用：文本消息视图
 */
public class TxtMsgViewHolder extends MsgViewHolderWrapper {

    TextView txContent;
    /**
     * Looked up only for FLAG_RIGHT, so every use must stay behind a FLAG_RIGHT check.
     */
    TextView txFirstunread;
    Button btnAtUnread;

    public TxtMsgViewHolder(int flag, View itemView, int sizeModeLevel, MsgViewListener msgViewListener) {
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
    public TxtMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int percentage, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, percentage, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Left and right layouts only; any other flag yields null.
        if (flag == FLAG_LEFT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_text_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_text_r, contentView, false);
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
     * One detector per holder, fed only by textTouchListener.
     */
    private GestureDetector detector = new GestureDetector(getContext(), new AllGestureDetect());

    class AllGestureDetect extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            EMMessage msg = getMsgObj();
            // Assumes a text body. Even for type 11, it opens the raw body string rather than the
            // displayed url.
            EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
            FullScreenBrowseActivity.into(getContext(), txtBody.getMessage());

            return super.onDoubleTap(e);

        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
        }
    }

    /**
     * Maps font levels 1 to 5 to 16, 18, 21, 24 and 30 sp; level 3, for example, gives 21sp. Any
     * other level leaves the size unchanged, so a recycled view keeps its previous size.
     */
    private void ajustTextSize() {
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

        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        EMMessage msg = getMsgObj();
        // These defaults are used when an attribute is missing. Because custom_type is read first,
        // a missing type also leaves remark empty even if msg_remark exists.
        int custom_type = 0;
        String remark = "";
        try {
            custom_type = msg.getIntAttribute("msg_custom_type");
            remark = msg.getStringAttribute("msg_remark");
        } catch (HyphenateException e) {
        }
        EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
        //根据字体大小选择尺寸
        ajustTextSize();

        // 设置消息内容
        String content;
        // Types 10 and any other type show the body as is; only type 11 is transformed.
        if (custom_type == 10) {
            content = txtBody.getMessage();
        } else if (custom_type == 11) {
            //显示的时候将json 转换回来
            LinkModel linkModel = GsonUtils.fromJson(txtBody.getMessage(), LinkModel.class);
            if (linkModel == null) {
                content = txtBody.getMessage();
            } else {
                content = linkModel.url;
            }
        } else {
            content = txtBody.getMessage();
        }
        SuperLinker.setSuperLinkAttribute(getContext(), content, txContent);
        // The listener returns false, so the TextView still handles touches itself while the
        // detector watches the same events.
        txContent.setOnTouchListener(textTouchListener);

        if (flag == FLAG_RIGHT) {
            if (TextUtils.isEmpty(remark)) {
                txFirstunread.setVisibility(View.GONE);
                btnAtUnread.setVisibility(View.GONE);
            } else {
                // Checked only while the hint is hidden. The flag is read, then cleared below, so
                // the hint appears for one bind and later binds leave it off.
                if (txFirstunread.getVisibility() != View.VISIBLE) {
                    boolean firstRemind = PreferenceUtils.getPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    txFirstunread.setVisibility(firstRemind ? View.VISIBLE : View.GONE);
                    if (firstRemind) {
                        PreferenceUtils.setPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    }
                }
                // The button text counts the remark entries: a list of two strings gives count 2,
                // formatted with chat_at_unread. An empty list still sets the text but hides the
                // button.
                List<String> atList = GsonUtils.fromJsonList(remark, String.class);
                // A remark that does not parse hides the button and also the hint, even one just
                // shown above.
                if (atList == null) {
                    btnAtUnread.setVisibility(View.GONE);
                    txFirstunread.setVisibility(View.GONE);

                } else {
                    int count = atList.size();

                    btnAtUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    btnAtUnread.setText(getContext().getString(R.string.chat_at_unread, count));
                    btnAtUnread.setOnClickListener(atRemindClickListener);
                }
            }
        }
    }

    private View.OnClickListener atRemindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-reads the remark from the current message at click time; if that fails, null is
            // passed on.
            String remark = null;
            try {
                remark = getMsgObj().getStringAttribute("msg_remark");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            // The cast requires the holder's context to be an Activity.
            ChatAtRemindActivity.intoAtRemind((Activity) getContext(), remark);
        }
    };

    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the event unconsumed, so the TextView's own handling, such as
            // link taps, still runs.
            detector.onTouchEvent(motionEvent);
            return false;
        }
    };


}
