/*
 * Binds the shared parts of one chat message row: the avatar with its optional tip badge, the
 * sender name, send progress and failure icons, the time label and the multi-select check mark.
 * The message-type content is left to subclasses. A row is built either from a ready view, or by
 * inflating a base item layout that wraps the subclass content in a frame. Both constructors run
 * initView, which caches child views according to flag. updateDisplay then reads the bound Chat
 * and sets visibility and listeners, and taps and long presses go to the MsgViewListener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.UIUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 消息项ViewHolder基类<BR>
 */
public abstract class MsgViewHolderWrapper extends MsgViewHolder implements MsgTimeDelegate {
    public BaseChatItemViewGroup rootView;// 气泡父布局
    MsgViewListener msgViewListener;// 消息项监听
    private int sizeLevel;// 消息框大小
    /**
     * Multi-select check mark, looked up only by the inflater-based constructor, so it stays null
     * when a row is built from a ready view.
     */
    ImageView imgSelected = null;
    /**
     * Frame in the base item layout that receives the view returned by inflateLayout.
     */
    FrameLayout contentView = null;
    /*title*/
    TextView txUsername = null;// 群昵称
    ImageView imgFail = null;// 发送失败图标
    /**
     * Its background is cast to AnimationDrawable and started, so the layout must give it an
     * animation-list background.
     */
    ImageView imgLoading = null;
    /*head view*/
    FrameLayout layUserhead = null;
    ImageView imgUserHead = null;
    TextView txChatTime = null;
    /**
     * Badge created in code and pinned to the top-right corner of the avatar frame; it starts GONE
     * and is shown by updateDisplay.
     */
    ImageView imgTip = null;


    /**
     * Takes an already built row; rootView and imgSelected are not set here, so the code that uses
     * them checks for null first.
     */
    public MsgViewHolderWrapper(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view);
        this.sizeLevel = sizeLevel;
        this.msgViewListener = msgViewListener;
        initView();
    }

    /**
     * Inflates the base chat item, nests the subclass content in its content frame, then caches
     * the child views.
     */
    public MsgViewHolderWrapper(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag);
        this.sizeLevel = sizeLevel;
        this.msgViewListener = msgViewListener;
        // base view
        rootView = (BaseChatItemViewGroup) inflater.inflate(R.layout.layout_base_chat_item, parent, false);
        // Must come before initView, because initView looks up children through the inherited
        // view.
        setView(rootView);
        imgSelected = (ImageView) rootView.findViewById(R.id.img_selected);
        contentView = (FrameLayout) rootView.findViewById(R.id.content);
        // Subclasses override inflateLayout to supply the bubble content; the base version returns
        // null.
        View view = inflateLayout(inflater);
        contentView.addView(view);
        initView();
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (rootView != null) {
            rootView.setEditable(editable);
            // Leaving edit mode clears the check mark, so the next multi-select session starts
            // with nothing chosen.
            if (!editable) {
                imgSelected.setSelected(false);
            }
        }
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void setSelected(boolean editable) {
        imgSelected.setSelected(editable);
    }

    /**
     * Middle rows get no avatar, tip badge, name or status icons, so only the time label is looked
     * up; right rows add the fail and loading icons, left rows add the sender name.
     */
    protected void initView() {
        txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
        if (flag != FLAG_MIDDLE) {
            layUserhead = (FrameLayout) view.findViewById(R.id.lay_userhead);
            imgUserHead = (ImageView) view.findViewById(R.id.img_userhead).findViewById(R.id.item_avatar);
            imgTip = new ImageView(getContext());
            imgTip.setBackgroundResource(R.drawable.tip_vacation);
            imgTip.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UIUtils.dip2px(25), UIUtils.dip2px(25));
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            layUserhead.addView(imgTip, lp);
        }
        if (flag == FLAG_RIGHT) {
            imgFail = (ImageView) view.findViewById(R.id.img_fail);
            imgLoading = (ImageView) view.findViewById(R.id.img_loading);
        } else if (flag == FLAG_LEFT) {
            txUsername = (TextView) view.findViewById(R.id.tx_username);
        }
    }

    @Override
    public void updateDisplay() {// 更新消息框体内容
        if (flag == FLAG_MIDDLE) return;
        Chat msg = getMsgObj();
        if (msg.displayState == 102) {
            if (rootView != null) {
                rootView.startBgAnimation();
            }
            // Resetting to 100 makes the animation play only on this bind, not on later rebinds of
            // the same message.
            msg.displayState = 100;
        } else if (rootView != null) {
            rootView.stopBgAnimation();
        }
        if (imgSelected != null) {
            imgSelected.setVisibility(getEditable() ? View.VISIBLE : View.GONE);
        }
        // In edit mode a tap on the whole row toggles its selection; outside edit mode the row
        // gets no click listener from here.
        view.setOnClickListener(getEditable() ? onMsgSelectedClickListener : null);//多选
        view.setClickable(getEditable());
        try {
            Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(msg.txpic)).centerCrop()
                    .placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgUserHead);
        } catch (IllegalArgumentException e) {

        }
        layUserhead.setOnClickListener(onUserHeadClickListener);
        layUserhead.setOnLongClickListener(onUserHeadLongClickListener);
        // The badge appears only when jobstatus is 3 and isCompanyGroup is true; otherwise it is
        // hidden again, since holders are reused.
        if (msg.jobstatus == 3 && isCompanyGroup) {
            imgTip.setVisibility(View.VISIBLE);
        } else {
            imgTip.setVisibility(View.GONE);
        }
        if (flag == FLAG_RIGHT) {
            // For video messages on the sender side the status icons are left as they are.
            if (msg.contenttype == Chat.TYPE_VIDEO) {
                return;
            }
            // States 0 and 1 show the spinning loading icon, 3 shows a tappable fail icon, and 2
            // or any other value hides both.
            switch (msg.sendState) {
                case 0:
                case 1:// 正在发送
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    imgLoading.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading.getBackground();
                    animationDrawable.start();
                    break;
                case 2:
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    break;
                case 3:// 失败时显示
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.VISIBLE);
                    imgFail.setOnClickListener(onFailClickListener);
                    break;
                default:
                    imgLoading.setVisibility(View.GONE);
                    imgFail.setVisibility(View.GONE);
                    imgFail.setOnClickListener(null);
                    break;
            }
        } else if (flag == FLAG_LEFT && groupType != QuanZiGroup.TYPE_FILE_HELP) {
            txUsername.setText(msg.username);
        }
    }

    /**
     * The row switches to loading before the listener is called, so the user sees the retry start
     * at once.
     */
    View.OnClickListener onFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgFail.setVisibility(View.GONE);
            imgLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading.getBackground();
            animationDrawable.start();
            if (msgViewListener != null) {
                msgViewListener.onMsgResend(getMsgObj());
            }
        }
    };
    View.OnClickListener onUserHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onHeadClick(getMsgObj());
            }
        }
    };
    /**
     * Returns true to consume the long press, so a normal click does not also fire.
     */
    View.OnLongClickListener onUserHeadLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onHeadLongClick(getMsgObj());
            }
            return true;
        }
    };
    /**
     * Flips the check mark and reports the new state; for example, tapping an unselected row calls
     * onMsgSelectClick(msg, true).
     */
    View.OnClickListener onMsgSelectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean select = imgSelected.isSelected();
            imgSelected.setSelected(!select);
            if (msgViewListener != null) {
                msgViewListener.onMsgSelectClick(getMsgObj(), !select);
            }
        }
    };

    public int getSizeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(int sizeLevel) {
        this.sizeLevel = sizeLevel;
    }

    @Override
    public void showMsgTime(boolean show) {
        if (show) {
            txChatTime.setVisibility(View.VISIBLE);
            try {
                // createdate is parsed with the pattern yyyy-MM-dd HH:mm:ss; if parsing or
                // formatting throws, the raw string is shown instead.
                String timeInfo = DateUtil.timeInfoDetail(DateUtil.parse(getMsgObj().createdate, "yyyy-MM-dd HH:mm:ss"));

                txChatTime.setText(timeInfo);
            } catch (Exception e) {
                txChatTime.setText(getMsgObj().createdate);
            }
            // Assumes imgSelected sits in a LinearLayout, since its layout params are cast that
            // way.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgSelected.getLayoutParams();
            params.topMargin = BaseUtils.dip(getContext(), 42);
            imgSelected.setLayoutParams(params);
        } else {
            txChatTime.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgSelected.getLayoutParams();
            params.topMargin = BaseUtils.dip(getContext(), 12);
            imgSelected.setLayoutParams(params);
        }
    }

    /**
     * Span that only recolours the covered text to a fixed blue and leaves every other paint
     * property unchanged.
     */
    public class JobStatusStyle extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(Color.parseColor("#00aeef"));
        }
    }
}
