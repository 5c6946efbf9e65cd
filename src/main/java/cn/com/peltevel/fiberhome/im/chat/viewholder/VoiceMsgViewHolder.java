/*
 * Renders one voice message as a chat bubble, using a left or right layout chosen by flag.
 * updateDisplay shows the recorded length, widens a spacer view in proportion to it, shows an
 * unread dot on incoming messages and asks the shared VoiceControl whether this message is
 * playing. Tapping the bubble starts or stops playback through VoiceControl, which calls back
 * voicePlayListener so the icon animation and pressed bubble background follow the player. A long
 * press is passed on to msgViewListener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVoiceIconView;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import com.hyphenate.chat.EMMessage;

/**
 * 语音消息的ViewHolder
 */
public class VoiceMsgViewHolder extends MsgViewHolderWrapper {

    private ChatVoiceIconView imgVoice;
    private TextView txVoiceLength;
    private View layVoice;
    private View viewVoiceLength;
    /**
     * Looked up only for incoming (left) messages, so it stays null on the right-hand layout.
     */
    private View imgUnread;

    VoiceMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int textFontSizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, textFontSizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than FLAG_LEFT or FLAG_RIGHT yields no view.
        if (flag == FLAG_LEFT)
            return inflater.inflate(R.layout.recylcer_quanzi_chat_voice_l, contentView, false);
        if (flag == FLAG_RIGHT)
            return inflater.inflate(R.layout.recylcer_quanzi_chat_voice_r, contentView, false);
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        layVoice = view.findViewById(R.id.lay_voice);
        viewVoiceLength = view.findViewById(R.id.view_voice_length);
        imgVoice = (ChatVoiceIconView) view.findViewById(R.id.img_voice);
        txVoiceLength = (TextView) view.findViewById(R.id.tx_voice_length);
        if (flag == FLAG_LEFT)
            imgUnread = view.findViewById(R.id.img_unread);

    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        EMMessage msg = getMsgObj();
        EaseMsgHelper.VoiceInfo body = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.VoiceInfo.class);
        layVoice.setOnClickListener(voiceClickListener);
        layVoice.setOnLongClickListener(voiceLongClickListener);
        // The length stored in the message's custom voice content drives both the label and the
        // bubble width.
        int mTimeL = body.voiceLength;

        txVoiceLength.setText(mTimeL + "''");

        imgVoice.setTag(msg);

        LinearLayout.LayoutParams lpLayVoiceL = (LinearLayout.LayoutParams) viewVoiceLength.getLayoutParams();
        // Width grows linearly at 30 dip plus 120 dip per 60 units of length, so a length of 15
        // gives 120 * 0.25 + 30 = 60 dip and a length of 60 gives 150 dip.
        lpLayVoiceL.width = BaseUtils.dip((int) (120 * (mTimeL / 60f) + 30));
        viewVoiceLength.setLayoutParams(lpLayVoiceL);

        if (flag == FLAG_LEFT) {
            // The dot stays visible until a tap marks the message as listened.
            imgUnread.setVisibility(msg.isListened()?View.GONE:View.VISIBLE);
        }
        // The view may now show a message that VoiceControl is or is not playing, so the icon
        // animation and background are reset to match.
        if (!VoiceControl.myControl().checkSoundMsg(msg.getMsgId())) {
            voicePlayListener.onStop();
        } else {
            voicePlayListener.onStart();
        }
    }

    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EMMessage msg = getMsgObj();
            // If this message is not the one playing, any other playback is stopped and this one
            // starts with this holder's listener; tapping the playing message just stops it.
            if (!VoiceControl.myControl().checkSoundMsg(msg)) {
                VoiceControl.myControl().stopVoice();
                VoiceControl.myControl().startVoice(msg, voicePlayListener);
            } else {
                VoiceControl.myControl().stopVoice();
            }
            // Only incoming messages carry a listened state; the first tap sets it, hides the dot
            // and saves the change through MessageSendController.
            if (flag == FLAG_LEFT) {
                if (!msg.isListened()) {
                    msg.setListened(true);
                    if (imgUnread != null)
                        imgUnread.setVisibility(View.GONE);
                    MessageSendController.updateMessage(msg, msg.getMsgId());
                }
            }
        }
    };
    private View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener!=null)
                msgViewListener.onMsgLongClick(getMsgObj());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * VoiceControl calls these; only start and stop change the view, and the other callbacks do
     * nothing.
     */
    private VoiceControl.VoicePlayListener voicePlayListener = new VoiceControl.VoicePlayListener() {
        @Override
        public void onStart() {
            imgVoice.startPlay();
            if (flag == FLAG_RIGHT)
                layVoice.setBackgroundResource(R.drawable.bubble_blue_right_press);
            else
                layVoice.setBackgroundResource(R.drawable.bubble_grey_press);
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {
            imgVoice.stopPlay();
            if (flag == FLAG_RIGHT)
                layVoice.setBackgroundResource(R.drawable.bubble_blue_right);
            else
                layVoice.setBackgroundResource(R.drawable.bubble_grey);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onProgressUpdate(int currentTime) {

        }
    };
}
