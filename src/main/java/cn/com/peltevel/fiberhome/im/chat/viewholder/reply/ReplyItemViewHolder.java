/*
 * Builds the small views that show the quoted part of a chat reply: an image, a voice clip, a text
 * or a video. Each nested holder extends ItemTag, inflates its layout in the constructor and tags
 * the root view with itself. The caller binds through ItemTag.setReply(reply, rmVH), which stores
 * the outer ReplyMsgViewHolder and then calls the type-specific setReply with rmVH.flag. The
 * listeners, the message and its listened state are read from rmVH. The video holder downloads a
 * missing file, writes the new local path back into the message's custom content and saves the
 * message through the chat SDK.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder.reply;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.chat.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.chat.viewholder.ReplyMsgViewHolder;
import cn.com.peltevel.fiberhome.im.chat.viewholder.VoiceControl;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVoiceIconView;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;

public class ReplyItemViewHolder {

    /**
     * Side flags compared with the flag passed to setReply; the voice and text holders treat any
     * value other than FLAG_RIGHT as the left side.
     */
    public static final int FLAG_LEFT = 2;
    public static final int FLAG_RIGHT = 1;

    //=============================== 引用图片 =====================================//
    public static class ItemImgViewHolder extends ItemTag{
        Context context;
        View view;
        ImageView iv_img;

        /**
         * Inflates the layout and tags the root with this holder, so the holder can be fetched
         * back from the view.
         */
        public ItemImgViewHolder(Context context) {
            this.context = context;
            view = View.inflate(context, R.layout.item_reply_img, null);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            view.setTag(this);
        }

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            iv_img.setOnLongClickListener(rmVH.onLongClickListener);
            if(reply != null){
                iv_img.setOnClickListener(rmVH.onClickListener);
                ImgLoadUtils.imgLoad(context, reply, iv_img);
            }
        }

        @Override
        public View getView() {
            return view;
        }

    }

    //=============================== 引用语音 =====================================//
    public static class ItemVoiceViewHolder extends ItemTag{

        /**
         * The flag argument is not read: the layout holds both the right and the left voice rows,
         * and setReply picks one by visibility on each bind.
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

        private Context context;
        private View view;

        private LinearLayout ll_reply_voice;
        public ChatVoiceIconView img_voice;
        private TextView tv_voice_length;

        private LinearLayout ll_reply_voice_l;
        public ChatVoiceIconView img_voice_l;
        private TextView tv_voice_length_l;
        private ImageView img_unread_l;

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            // Unlike the other holders, this reads reply.media without a null check, so reply must
            // not be null here.
            Content.ReplyMedia submedia = reply.media;
            if(flag == FLAG_RIGHT){
                ll_reply_voice_l.setVisibility(View.GONE);
                ll_reply_voice.setVisibility(View.VISIBLE);
                if(submedia != null){
                    // The duration is shown followed by a double-quote mark, so a duration of 5
                    // shows as 5".
                    tv_voice_length.setText(submedia.duration + "\"");
                    ll_reply_voice.setOnLongClickListener(rmVH.onLongClickListener);
                    ll_reply_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onclickPlayer(img_voice);
                        }
                    });
                }
            }
            else{
                ll_reply_voice_l.setVisibility(View.VISIBLE);
                ll_reply_voice.setVisibility(View.GONE);
                if(submedia != null){
                    tv_voice_length_l.setText(submedia.duration + "\"");
                    // The unread dot exists only on the left row and stays visible until the
                    // message is marked listened.
                    img_unread_l.setVisibility(rmVH.chat.isListened() ? View.GONE : View.VISIBLE);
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

        @Override
        public View getView() {
            return view;
        }

        /**
         * Acts as a toggle. When checkSoundMsg returns false for this message, any current
         * playback is stopped and this clip starts. When it returns true, playback is only
         * stopped, so a second tap stops it. Either way the first tap marks the message listened,
         * hides the dot and posts an event so the message list refreshes.
         */
        private void onclickPlayer(ChatVoiceIconView img_voice) {
            if (!VoiceControl.myControl().checkSoundMsg(rmVH.chat)) {
                VoiceControl.myControl().stopVoice();
                startVoice(rmVH, img_voice);
            } else {
                VoiceControl.myControl().stopVoice();
            }
            if (!rmVH.chat.isListened()) {//是否听过
                // findViewById gives null when the layout lacks the view, and the dot is then
                // skipped.
                if(img_unread_l != null)
                img_unread_l.setVisibility(View.GONE);
                rmVH.chat.setListened(true);
                EventBus.getDefault().post(new Event.UpdateMessageListEvent());
            }
        }

    }

    /**
     * Plays rmVH.chat through the shared VoiceControl. Only onStart and onStop are handled, and
     * they start and stop the icon animation; the other callbacks are ignored.
     */
    private static void startVoice(final ReplyMsgViewHolder rmVH, final ChatVoiceIconView img_voice) {
        VoiceControl.myControl().startVoice(rmVH.chat, true, new VoiceControl.VoicePlayListener() {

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

            @Override
            public void onProgressUpdate(int step) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    //=============================== 引用文字 =====================================//
    public static class ItemTextViewHolder extends ItemTag{
        Context context;
        View view;
        TextView tv_content;

        /**
         * The layout root is itself the TextView, so the inflated view is cast directly instead of
         * being looked up.
         */
        public ItemTextViewHolder(Context context) {
            this.context = context;
            view = View.inflate(context, R.layout.item_reply_text, null);
            view.setTag(this);
            tv_content = (TextView) view;
        }

        @Override
        public void setReply(Content.Reply reply, int flag) {
            super.setReply(reply, flag);
            // The size is applied on each bind, so a changed font setting shows the next time the
            // view is bound.
            ajustTextSize();
            // Both branches set the same colour, so the side flag has no visible effect on the
            // text.
            if(FLAG_RIGHT == flag){
                tv_content.setTextColor(context.getResources().getColor(R.color.black_back));
            }
            else{
                tv_content.setTextColor(context.getResources().getColor(R.color.black_back));
            }
            if(reply != null){
                tv_content.setText(reply.reContent);
            }
            else{
                // With no reply, it falls back to the message's own text, but only when
                // convertMsgType2Local returns 1, the case in which the body is cast to
                // EMTextMessageBody; otherwise the text is left unchanged.
                if(EaseMsgHelper.convertMsgType2Local(rmVH.chat) == 1){
                    tv_content.setText(((EMTextMessageBody)rmVH.chat.getBody()).getMessage());
                }
            }
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Maps font levels 1 to 5 to 16, 18, 21, 24 and 30 sp. Any other level leaves the current
         * size as it is.
         */
        private void ajustTextSize(){
            switch (FontSizeManager.getIns().getFontSize()){
                case 1:
                    tv_content.setTextSize(16.0F);
                    break;
                case 2:
                    tv_content.setTextSize(18.0F);
                    break;
                case 3:
                    tv_content.setTextSize(21.0F);
                    break;
                case 4:
                    tv_content.setTextSize(24.0F);
                    break;
                case 5:
                    tv_content.setTextSize(30.0F);
                    break;
            }
        }

    }

    public static class ItemVideoViewHolder extends ItemTag{
        Context context;
        private MsgViewListener msgViewListener;
        private View view;
        private RelativeLayout rl_video;
        private ImageView imgCover;
        private ChatVideoStateView view_video_state;
        private RelativeLayout rl_description;
        private TextView tv_video_size;
        private TextView tv_video_length;

        public ItemVideoViewHolder(Context context, MsgViewListener msgViewListener) {
            this.context = context;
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
            if(reply != null){
                EMMessage mVideoMsg = rmVH.getMsgObj();
                // When the holder now shows a different message from rmVH.getOldMsgObj(), the
                // cover is reset to black first, so the earlier thumbnail does not stay while the
                // new one loads.
                if (!mVideoMsg.equals(rmVH.getOldMsgObj())) {
                    imgCover.setImageResource(android.R.color.black);
                }
                showVideoThumbView(reply, imgCover);

                //已成功的接收消息或已下载到本地的消息以成功状态显示
                if(((mVideoMsg.direct() == EMMessage.Direct.RECEIVE || FileUtil.isFileExist(reply.media.localPath))
                        && mVideoMsg.status().equals(EMMessage.Status.SUCCESS))){
                    view_video_state.showSuccess();
                }else if(mVideoMsg.direct() == EMMessage.Direct.SEND){
                    view_video_state.showSuccess();
                }

                // Binding with isPlay false does nothing when the file is present, and otherwise
                // starts the download at once, so the video is fetched before any tap.
                downloadVideo(rmVH.chat, reply, view_video_state, false);

                // Only REPLY_TYPE_VIDEO gets a play button. Other types show the description row
                // instead, and its size and duration are filled in only for REPLY_TYPE_VIDEO_FILE
                // with media present.
                view_video_state.setHasPlayBtn(reply.reType == Content.Reply.REPLY_TYPE_VIDEO);
                rl_description.setVisibility(reply.reType == Content.Reply.REPLY_TYPE_VIDEO ? View.GONE : View.VISIBLE);
                if(reply.media != null && reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE){
                    tv_video_size.setText(VideoUtils.getVideoSize(reply.media.size));
                    tv_video_length.setText(VideoUtils.getVideoDuration(reply.media.duration));
                }
                // The tap passes isPlay true: it plays at once when the file exists, and otherwise
                // it plays after the download finishes.
                rl_video.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    downloadVideo(rmVH.chat, reply, view_video_state, true);
                                                }
                                            }
                );

            }
        }

        @Override
        public View getView() {
            return view;
        }


        /**
         * Requires reply.media with a url. When localPath names an existing file, it only plays if
         * isPlay is set. Otherwise it downloads the file into the chat video folder, named after
         * the last url segment.
         */
        public void downloadVideo(EMMessage message, Content.Reply reply, final ChatVideoStateView viewVideoState, final boolean isPlay){
            final Content.ReplyMedia body = reply.media;
            final String localFilePath = body.localPath;
            if (localFilePath != null && new File(localFilePath).exists()) {
                if(isPlay){
                    ChatPlayVideoActivity.intoPlayVideo((Activity)context, message);
                }
            }else {
                // For example, a url ending in /v/abc.mp4 gives the name abc.mp4.
                final String videoName = body.url.substring(body.url.lastIndexOf("/") + 1);
                final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), videoName);
                String url = ResServer.getAbsResUrl(body.url, false);
                MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), videoName) {

                    @Override
                    public void inProgress(final float progress, final long total, int id) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress is a fraction, so 0.42 becomes 42 percent. The view
                                // is updated on the UI thread.
                                viewVideoState.setCurrPercent((int)(progress*100));
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("==onError==", "error: " + e.getMessage());
                        if(localFilePath != null){
                            File file = new File(localFilePath);
                            if(file.exists()){
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if(response.exists()){
                            response.renameTo(saveFile);
                        }
                        body.localPath = saveFile.getAbsolutePath();
                        // The updated reply is written back into the message's custom content,
                        // serialized into the msg_custom_content attribute and saved with
                        // updateMessage, so later binds find the local file.
                        Content content = EaseMsgHelper.getCustomContent(message, Content.class);
                        reply.media = body;
                        content.resetResReply(reply);
                        message.setAttribute("msg_custom_content" , GsonUtils.toJson(content));
                        EMClient.getInstance().chatManager().updateMessage(message);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewVideoState.showSuccess();
                                if(isPlay){
                                    ChatPlayVideoActivity.intoPlayVideo((Activity)context, message);
                                }
                            }
                        });
                    }
                });
            }

        }

        /**
         * Uses the in-memory cache first, keyed by coverThumbnail. On a miss it shows black, and a
         * background task picks the local coverThumbnail if that file exists or else
         * remoteThumUrl. Glide then loads that path on the foreground into the imgCover field,
         * which is the view that setReply passes in as iv.
         */
        private void showVideoThumbView(final Content.Reply reply, final ImageView iv) {
            final Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(reply.media.coverThumbnail);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }else{
                iv.setImageResource(android.R.color.black);
                BGTaskExecutors.executors().post(new AsyncRunnable<String>() {
                    @Override
                    public void postForeground(String result) {
                        // An empty path is skipped, so the black placeholder stays.
                        if(!TextUtils.isEmpty(result)){
                            GlideWrapper
                                    .with(context)
                                    .load(result)
                                    .crossFade()
                                    .centerCrop()
                                    .into(imgCover);
                        }

                    }

                    @Override
                    public String run() {
                        String path;
                        if(FileUtil.isFileExist(reply.media.coverThumbnail))
                            path = reply.media.coverThumbnail;
                        else
                            path = reply.media.remoteThumUrl;
                        return path;
                    }
                });

            }
        }
    }

    /**
     * The shared base for every holder. It keeps the current reply and the outer
     * ReplyMsgViewHolder that the subclasses use for listeners and the message.
     */
    public static abstract class ItemTag{
        Content.Reply reply;
        ReplyMsgViewHolder rmVH;
        public abstract View getView();

        /**
         * Subclasses call this first, so the reply field holds the current value before they bind.
         */
        public void setReply(Content.Reply reply, int flag){
            this.reply = reply;
        }

        /**
         * The entry point for binding. rmVH must be stored before the subclass's setReply runs,
         * because each subclass reads rmVH for its listeners.
         */
        public void setReply(Content.Reply reply, ReplyMsgViewHolder rmVH){
            this.rmVH = rmVH;
            setReply(reply, rmVH.flag);
        }
    }
}
