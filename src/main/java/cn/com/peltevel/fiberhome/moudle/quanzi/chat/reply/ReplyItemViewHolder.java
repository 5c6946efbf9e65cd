/*
 * Builds the small views that render one part of a reply message, with one holder class per
 * content kind: text, image, voice and video. Each holder inflates its own layout, tags the root
 * view with itself so it can be found from the view, and fills the view in setReply. The
 * two-argument setReply(reply, rmVH) stores the owning ReplyMsgViewHolder and then calls the flag
 * overload, which subclasses override and which reads rmVH for the chat, the group kind and the
 * shared listeners. The image, voice and video holders therefore need the rmVH overload to be
 * called; FLAG_LEFT and FLAG_RIGHT choose colours or the layout side.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVoiceIconView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ReplyMsgViewHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.VoiceControl;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 回复消息控制类
 */
public class ReplyItemViewHolder {

    /**
     * Same values as in ImgLoadUtils, which receives these flags unchanged from the image holder.
     */
    public final static int FLAG_LEFT = 2;
    public final static int FLAG_RIGHT = 1;

    /**
     * Common state: the reply being shown and the message holder it belongs to, which supplies the
     * chat, group kind and click listeners.
     */
    public static abstract class ItemTag {

        Content.Reply reply;
        ReplyMsgViewHolder rmVH;

        /**
         * rmVH is assigned before delegating, because the overriding flag overloads dereference
         * it.
         */
        public void setReply(Content.Reply reply, ReplyMsgViewHolder rmVH) {
            this.rmVH = rmVH;
            setReply(reply, rmVH.flag);
        }

        /**
         * The base only stores the reply; each override calls super first, so reply is set before
         * it draws.
         */
        public void setReply(Content.Reply reply, int flag) {
            this.reply = reply;
        }

        public abstract View getView();
    }

    public static class ItemTextViewHolder extends ItemTag {

        TextView tv_content;
        View view;
        Context context;

        public ItemTextViewHolder(Context context) {
            this.context = context;
            // The root of item_reply_text is the TextView itself, hence the cast of view below.
            view = View.inflate(context, R.layout.item_reply_text, null);
            view.setTag(this);
            tv_content = (TextView) view;
        }

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            // Left-side replies get the 333333 colour resource, and any other flag gets white.
            if (flag == FLAG_LEFT) {
                tv_content.setTextColor(context.getResources().getColor(R.color.text_color_333333));
            } else {
                tv_content.setTextColor(context.getResources().getColor(R.color.white));
            }
            // A null reply leaves whatever text was already there; only the colour is updated.
            if (reply != null) {
                tv_content.setText(reply.reContent);
            }
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public static class ItemImgViewHolder extends ItemTag {

        ImageView iv_img;
        View view;
        Context context;

        public ItemImgViewHolder(Context context) {
            this.context = context;
            view = View.inflate(context, R.layout.item_reply_img, null);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);

            view.setTag(this);
        }

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            // The long-click listener is attached even for a null reply; the click listener and
            // the image load happen only when a reply exists.
            iv_img.setOnLongClickListener(rmVH.onLongClickListener);
            if (reply != null) {
                iv_img.setOnClickListener(rmVH.onClickListener);
                // Sizing and source choice are left to ImgLoadUtils, which gets the chat so it can
                // read its send state.
                ImgLoadUtils.imgLoad(context, rmVH.chat, reply, iv_img, flag, rmVH.isCompanyGroup);
            }
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public static class ItemVoiceViewHolder extends ItemTag {

        private Context context;

        /**
         * 回复的自己的语音布局容器
         */
        private LinearLayout ll_reply_voice;
        /**
         * 语音播放图标
         */
        public ChatVoiceIconView img_voice;
        /**
         * 语音条长度
         */
        private TextView tv_voice_length;

        private View view;// 回复语音布局容器

        /**
         * 回复别人的回复语音布局
         */
        private LinearLayout ll_reply_voice_l;
        /**
         * 语音图片
         */
        public ChatVoiceIconView img_voice_l;
        /**
         * 语音条长度
         */
        private TextView tv_voice_length_l;
        /**
         * 未读图标
         */
        private ImageView img_unread_l;

        /**
         * Both sides' containers come from the single item_reply_voice_r layout; setReply shows
         * one and hides the other, so one holder can serve either side.
         */
        public ItemVoiceViewHolder(Context context, int flag) {
            this.context = context;
            view = View.inflate(context, R.layout.item_reply_voice_r, null);
            ll_reply_voice = (LinearLayout) view.findViewById(R.id.ll_reply_voice);
            img_voice = (ChatVoiceIconView) view.findViewById(R.id.img_voice);
            tv_voice_length = (TextView) view.findViewById(R.id.tv_voice_length);
            ll_reply_voice_l = (LinearLayout) view.findViewById(R.id.ll_reply_voice_l);
            img_voice_l = (ChatVoiceIconView) view.findViewById(R.id.img_voice_l);
            tv_voice_length_l = (TextView) view.findViewById(R.id.tv_voice_length_l);
            img_unread_l = (ImageView) view.findViewById(R.id.img_unread_l);

            view.setTag(this);
        }

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            // Only FLAG_RIGHT uses the right-hand container; every other flag uses the left one.
            if (flag == FLAG_RIGHT) {
                ll_reply_voice_l.setVisibility(View.GONE);
                ll_reply_voice.setVisibility(View.VISIBLE);
                if (reply != null) {
                    // The media duration is shown followed by a double-quote character, so 12 is
                    // displayed as 12".
                    tv_voice_length.setText(reply.media.duration + "\"");
                    ll_reply_voice.setOnLongClickListener(rmVH.onLongClickListener);
                    ll_reply_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onclickPlayer(img_voice);
                        }
                    });
                }
            } else {
                ll_reply_voice_l.setVisibility(View.VISIBLE);
                ll_reply_voice.setVisibility(View.GONE);
                if (reply != null) {
                    tv_voice_length_l.setText(reply.media.duration + "\"");
                    // The unread icon shows only while the chat's freshState is 2; onclickPlayer
                    // clears it on the first play.
                    img_unread_l.setVisibility(2 == rmVH.chat.freshState ? View.VISIBLE : View.GONE);
                    ll_reply_voice_l.setOnLongClickListener(rmVH.onLongClickListener);
                    ll_reply_voice_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onclickPlayer(img_voice_l);
                        }
                    });

                }
            }
        }

        /**
         * Works as a toggle. If VoiceControl's checkSoundMsg is false for this chat, any current
         * voice is stopped and this one is started; otherwise playback is just stopped. The
         * parameter hides the field of the same name, so the icon of the clicked side is the one
         * animated.
         */
        private void onclickPlayer(final ChatVoiceIconView img_voice) {
            if (!VoiceControl.myControl().checkSoundMsg(rmVH.chat)) {
                VoiceControl.myControl().stopVoice();
                startVoice(rmVH, img_voice);
            } else {
                VoiceControl.myControl().stopVoice();
            }
            // The first play marks the message as read: freshState is set to 0 in memory, the icon
            // is hidden, the state is stored through QuanZiController, and a RefreshChatState
            // event is posted for other listeners. Later clicks skip this block.
            if (rmVH.chat.freshState == 2) {
                rmVH.chat.freshState = 0;
                if (img_unread_l != null) {
                    img_unread_l.setVisibility(View.GONE);
                }
                QuanZiController.updateChatMessageState(rmVH.chat.id, 0);
                EventBus.getDefault().post(new Event.RefreshChatState(rmVH.chat));
            }
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Only onStart and onStop drive the icon animation; the other callbacks do nothing.
         */
        private static void startVoice(final ReplyMsgViewHolder rmVH, final ChatVoiceIconView img_voice) {
            VoiceControl.myControl().startVoice(rmVH.chat, rmVH.isCompanyGroup, new VoiceControl.VoicePlayListener() {

                @Override
                public void onProgressUpdate(int currentTime) {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onStop() {
                    img_voice.stopPlay();
                }

                @Override
                public void onStart() {
                    img_voice.startPlay();
                }

                @Override
                public void onResume() {
                }
            });
        }
    }

    public static class ItemVideoViewHolder extends ItemTag {
        Context context;
        private View view;

        private RelativeLayout rl_video;// 视频部分的父布局
        private ImageView imgCover;// 视频封面
        private ChatVideoStateView view_video_state;// 视频加载情况、是视频还是视频小助手
        private RelativeLayout rl_description;// 视频描述文字
        private TextView tv_video_size;// 视频字节描述文字
        private TextView tv_video_length;// 视频时长

        private MsgViewListener msgViewListener;// 重新发送消息的监听.

        /**
         * msgViewListener may be null; the resend path checks it before use.
         */
        public ItemVideoViewHolder(Context mcontext, MsgViewListener msgViewListener) {
            this.context = mcontext;
            this.msgViewListener = msgViewListener;
            view = View.inflate(context, R.layout.item_reply_video, null);
            rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
            imgCover = (ImageView) view.findViewById(R.id.img_cover);
            view_video_state = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
            rl_description = (RelativeLayout) view.findViewById(R.id.rl_description);
            tv_video_size = (TextView) view.findViewById(R.id.tv_video_size);
            tv_video_length = (TextView) view.findViewById(R.id.tv_video_length);

            view.setTag(this);
        }

        @Override
        public void setReply(final Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            rl_video.setOnLongClickListener(rmVH.onLongClickListener);
            if (reply != null) {
                // VideoDownLoadUtils draws the cover and loading state before the type-specific
                // parts below are set.
                VideoDownLoadUtils.updateView(context, rmVH.chat, reply.media, imgCover, view_video_state, rmVH.isCompanyGroup);
                // 类型4不显示描述文字并显示播放按钮，其他类型显示描述文字
                if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
                    rl_description.setVisibility(View.GONE);
                    view_video_state.setHasPlayBtn(true);// 设置视频显示播放按钮
                } else {
                    rl_description.setVisibility(View.VISIBLE);
                    view_video_state.setHasPlayBtn(false);// 设置视频不显示播放按钮
                }
                if(reply.media!=null){
                    // Size and duration texts are filled only for REPLY_TYPE_VIDEO_FILE with media
                    // present; other types leave these texts untouched.
                    if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                        tv_video_size.setText(VideoUtils.getVideoSize(reply.media.size));
                        tv_video_length.setText(VideoUtils.getVideoDuration(reply.media.duration));
                    }
                }
                rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The path comes from the reply's media first and falls back to the
                        // message object's localFileUrl when that is empty.
                        String videoPath = reply.media.localPath;
                        if (TextUtils.isEmpty(videoPath)) {
                            videoPath = rmVH.getMsgObj().localFileUrl;
                        }
                        // 发送失败的消息处理
                        if (rmVH.chat.sendState == 3) {
                            // A chat with sendState 3 goes to the resend listener and returns
                            // before any playback or download.
                            if (msgViewListener != null) {
                                msgViewListener.onMsgResend(rmVH.chat);
                            }
                            return;
                        }
                        if (!TextUtils.isEmpty(videoPath)) {
                            // 检查文件是否已存在，已存在则进行播放，否则进行下载
                            File localFile = new File(videoPath);
                            if (localFile.exists()) {
                                // The found path is written back into the chat so the player opens
                                // that file; the holder's context must be an Activity for this
                                // cast.
                                rmVH.chat.localFileUrl = videoPath;
                                ChatPlayVideoActivity.intoPlayVideo((Activity) rmVH.getContext(), rmVH.chat);
                            } else {
                                // A missing file and an empty path both lead to a download chosen
                                // by reType; reply types other than the two video kinds do
                                // nothing.
                                if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
                                    rmVH.videoDownLoad(reply, rmVH.getMsgObj(), imgCover, view_video_state);
                                } else if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                                    rmVH.videoFileDownLoad(reply, rmVH.getMsgObj(), imgCover, view_video_state);
                                }
                            }
                        } else {
                            if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
                                rmVH.videoDownLoad(reply, rmVH.getMsgObj(), imgCover, view_video_state);
                            } else if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                                rmVH.videoFileDownLoad(reply, rmVH.getMsgObj(), imgCover, view_video_state);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
