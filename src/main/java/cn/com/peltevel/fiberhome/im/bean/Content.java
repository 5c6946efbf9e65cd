/*
 * Models one reply message as an ordered list of Reply parts (text, picture, voice, video, video
 * file) plus a BeReply naming the message being answered. parseReplyListContentFromEdit walks the
 * ReplySpan marks in an EditText and splits its text into those parts, and
 * parseReplyContentFromEdit and checkMediaReplyFromEdit build on it. Static factories build single
 * media parts. getResReply and resetResReply find or swap the first media part in replys.
 */
package cn.com.peltevel.fiberhome.im.bean;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import cn.com.peltevel.fiberhome.im.chat.viewholder.reply.ReplySpan;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Content implements Serializable {
    /**
     * Cap on picture or video parts in one reply; getReplyMediaMaxHint puts it into the hint text.
     */
    public static final int REPLY_MEDIA_MAT_COUNT = 1;
    public static final String REPLY_MEDIA_MAX_COUNT_HINT_FORMAT = "一次只能回复%d张图片或视频哦";

    public static final String CONTENT_TYPE_PIC = "[图片]";
    public static final String CONTENT_TYPE_VOICE = "[语音]";
    public static final String CONTENT_TYPE_VIDEO = "[视频]";

    /**
     * Parts in the order they appear in the edit box, so text and media interleave as typed.
     */
    public List<Reply> replys;
    public BeReply beReply;

    /**
     * Points at the replied-to message; the constructor leaves content unset.
     */
    public static class BeReply implements Serializable {
        public String userid;
        public String msgId;
        public String username;
        public String content;

        public BeReply(String msgId, String userid, String name) {
            this.userid = userid;
            this.msgId = msgId;
            this.username = name;
        }
    }

    /**
     * 获取附带的资源消息
     */
    public Reply getResReply() {
        // Returns the first part whose type is picture, voice, video or video file, skipping text
        // parts; null when replys is null or holds no such part.
        if (replys != null) {
            for (Reply r : replys) {
                switch (r.reType) {
                    case Reply.REPLY_TYPE_PIC:
                    case Reply.REPLY_TYPE_VOICE:
                    case Reply.REPLY_TYPE_VIDEO:
                    case Reply.REPLY_TYPE_VIDEO_FILE:
                        return r;
                }
            }
        }
        return null;
    }

    /**
     * 获取消息列表中资源消息的下标位置，没有资源消息时返回最后一条消息的下标
     */
    private int getResReplyIndex() {
        // Starting at -1 and incrementing before the check makes the result the part's position; a
        // null or empty list gives -1, and a list with no media part falls through with the last
        // position.
        int index = -1;
        if (replys != null) {
            for (Reply r : replys) {
                index++;
                switch (r.reType) {
                    case Reply.REPLY_TYPE_PIC:
                    case Reply.REPLY_TYPE_VOICE:
                    case Reply.REPLY_TYPE_VIDEO:
                    case Reply.REPLY_TYPE_VIDEO_FILE:
                        return index;
                }
            }
        }
        return index;
    }

    /**
     * 用传入的消息替换消息列表中的资源消息，没有资源消息时替换最后一条消息
     */
    public void resetResReply(Reply reply) {
        // With no media part the last part is replaced, and with -1 nothing changes. Example:
        // [text, pic, text] gives 1, the picture is removed and the new part inserted at 1.
        int index = getResReplyIndex();
        if (index >= 0) {
            replys.remove(index);
            // After removal, a list that has shrunk to index means the removed part was last, e.g.
            // [text] gives 0, so the new part is appended.
            if (replys.size() == index) {
                replys.add(reply);
            } else {
                replys.add(index, reply);
            }
        }
    }


    public static Reply createVideoReply(String videoPath, boolean isLongVideo) {
        // Passing zero duration makes the three-argument form probe the file for its length.
        return createVideoReply(videoPath, isLongVideo, 0, 0);
    }

    public static Reply createVideoReply(String videoPath, boolean isLongVideo, int duration, long size) {
        ReplyMedia replyMedia = new ReplyMedia();
        replyMedia.localPath = videoPath;
        // Thumbnail path is derived from the video path for both short and long videos.
        replyMedia.coverThumbnail = VideoUtils.getVideoThumbPath(videoPath);
        Reply reply = new Reply();
        if (isLongVideo) {
            reply.reType = Reply.REPLY_TYPE_VIDEO_FILE;
            replyMedia.duration = duration;
            replyMedia.size = size;
        } else {
            reply.reType = Reply.REPLY_TYPE_VIDEO;
        }
        // Short videos always land here, and long videos too when the caller passed zero duration;
        // size is only set for long ones.
        if (replyMedia.duration == 0) {
            replyMedia.duration = VideoUtils.getVideoLength(videoPath);
        }
        reply.media = replyMedia;
        return reply;
    }

    public static Reply createPicReply(String path, boolean isOriginal) {
        ReplyMedia replyMedia = new ReplyMedia();
        replyMedia.localPath = path;
        // Kept with the part so a sender can tell whether the full-size picture was chosen.
        replyMedia.isOriginal = isOriginal;
        Reply reply = new Reply();
        reply.reType = Reply.REPLY_TYPE_PIC;
        reply.media = replyMedia;
        return reply;
    }

    public static Reply createVoiceReply(String voicePath, int duration) {
        ReplyMedia replyMedia = new ReplyMedia();
        replyMedia.localPath = voicePath;
        replyMedia.duration = duration;
        Reply reply = new Reply();
        reply.reType = Reply.REPLY_TYPE_VOICE;
        reply.media = replyMedia;
        return reply;
    }

    public static String getReplyMediaMaxHint() {
        // Fills the hint's %d with the cap, currently 1.
        return String.format(REPLY_MEDIA_MAX_COUNT_HINT_FORMAT, REPLY_MEDIA_MAT_COUNT);
    }


    public static class ReplyMedia implements Serializable {
        public String url;
        public String localPath;

        public String coverThumbnail;
        public String remoteThumUrl;

        public boolean isOriginal;
        public int duration;
        public int w;
        public int h;

        public long size;

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ReplyMedia)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            ReplyMedia other = (ReplyMedia) obj;
            boolean result = false;
            // Identity is the remote url when set, else the local path; when both are empty, only
            // the same instance counts as equal.
            if (!TextUtils.isEmpty(url)) {
                result = url.equals(other.url);
            } else if (!TextUtils.isEmpty(localPath)) {
                result = localPath.equals(other.localPath);
            }
            return result;
        }
    }

    public static class Reply implements Serializable {
        /**
         * 1：文本
         * 2：图片
         * 3：语音
         * 4：视频
         * 5:  视频文件
         */
        public static final int REPLY_TYPE_TEXT = 1;
        public static final int REPLY_TYPE_PIC = 2;
        public static final int REPLY_TYPE_VOICE = 3;
        public static final int REPLY_TYPE_VIDEO = 4;
        public static final int REPLY_TYPE_VIDEO_FILE = 5;

        public int reType;
        public String reContent;
        public ReplyMedia media;

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof Reply)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            Reply other = (Reply) obj;
            // Parts of different types never match, even with equal content.
            if (other.reType != reType) {
                return false;
            }
            boolean result = false;
            // Text content wins when present; otherwise media decides, and a part with neither
            // only equals itself.
            if (!TextUtils.isEmpty(reContent)) {
                result = reContent.equals(other.reContent);
            } else if (media != null) {
                result = media.equals(other.media);
            }
            return result;
        }

        /**
         * 获取回复的描述
         */
        public String getReplyDescription() {
            String replyInfo;
            // Media types map to bracketed placeholders, and both video types share one; text and
            // any unknown type return reContent, which may be null.
            if (reType == REPLY_TYPE_PIC) {
                replyInfo = Content.CONTENT_TYPE_PIC;
            } else if (reType == REPLY_TYPE_VOICE) {
                replyInfo = Content.CONTENT_TYPE_VOICE;
            } else if (reType == REPLY_TYPE_VIDEO || reType == REPLY_TYPE_VIDEO_FILE) {
                replyInfo = Content.CONTENT_TYPE_VIDEO;
            } else {
                replyInfo = reContent;
            }
            return replyInfo;
        }
    }


    public static Content parseReplyContentFromEdit(BeReply beReply, EditText editText) {
        Content content = new Content();
        content.beReply = beReply;
        // The parts reflect the edit box at call time; the content object does not track later
        // edits.
        List<Reply> replyList = parseReplyListContentFromEdit(editText);
        content.replys = replyList;
        return content;
    }

    /**
     * 解析是否包含多媒体回复
     *
     * @return true 包含图片或视频回复
     */
    public static boolean checkMediaReplyFromEdit(EditText editText) {
        boolean result = false;
        List<Reply> replyList = parseReplyListContentFromEdit(editText);
        // Voice parts do not count here, only picture and both video types.
        for (Reply r : replyList) {
            if (r.reType == Reply.REPLY_TYPE_PIC || r.reType == Reply.REPLY_TYPE_VIDEO || r.reType == Reply.REPLY_TYPE_VIDEO_FILE) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * EditText解析出回复消息
     */
    public static List<Reply> parseReplyListContentFromEdit(EditText editText) {
        List<Reply> replyList = new ArrayList<Reply>();

        Editable editable = editText.getText();

        // Each ReplySpan covers a stretch of text and carries the part it stands for.
        ReplySpan[] spans = editable.getSpans(0, editText.length(), ReplySpan.class);
        int lastStrStart = 0;
        for (int i = 0; i < spans.length; i++) {
            ReplySpan span = spans[i];
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            Log.e("zzzzz", "parseChatEditContent spanStart: " + spanStart + ", spanEnd: " + spanEnd);

            // 前面有普通文字消息，需要补全
            if (spanStart > lastStrStart) {
                Reply reply = new Reply();
                reply.reType = Reply.REPLY_TYPE_TEXT;
                reply.reContent = editable.toString().substring(lastStrStart, spanStart);
                replyList.add(reply);
            }
            // 保存span对应的回复信息
            replyList.add(span.getReplyInfo());
            // The span's own characters are never copied as text.
            lastStrStart = spanEnd;
        }

        // 后面有后续的文字消息，进行补全
        int strLength = editable.toString().length();
        // Leftover text after the last span, or the whole text when there are no spans, becomes a
        // final text part; an empty box yields an empty list.
        if (strLength > lastStrStart) {
            Reply reply = new Reply();
            reply.reType = Reply.REPLY_TYPE_TEXT;
            reply.reContent = editable.toString().substring(lastStrStart, strLength);
            replyList.add(reply);
        }
        return replyList;
    }
}
