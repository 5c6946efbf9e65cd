/*
 * Models a chat reply: an optional BeReply naming the message and user being answered, plus an
 * ordered list of Reply parts, each text, a sticker or a media item described by ReplyMedia. The
 * static parse methods build that list from an EditText by walking its ReplySpan spans and cutting
 * the plain text between them into text parts. The create methods build single media parts for
 * pictures, videos and voice. Part equality compares type and then text or media address, and
 * getReplyDescription turns media parts into bracketed labels.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.ReplySpan;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Content implements Serializable {
	public BeReply beReply;
	public List<Reply> replys;

	/**
	 * Fills the format with REPLY_MEDIA_MAT_COUNT, so with the count of 1 the %d becomes 1.
	 */
	public static String getReplyMediaMaxHint() {
		return String.format(REPLY_MEDIA_MAX_COUNT_HINT_FORMAT, REPLY_MEDIA_MAT_COUNT);
	}

	/**
	 * Returns the first part in list order whose type is picture, video, video file or voice; text
	 * and sticker parts are skipped, and a null list or one without media gives null.
	 */
	public Reply getResReply(){
		if(replys!=null){
			for(Reply reply:replys){
				switch (reply.reType){
					case Reply.REPLY_TYPE_PIC:
					case Reply.REPLY_TYPE_VIDEO:
					case Reply.REPLY_TYPE_VIDEO_FILE:
					case Reply.REPLY_TYPE_VOICE:
						return reply;
				}
			}
		}
		return null;
	}

	public static class BeReply implements Serializable {

		public String username;// 被回复者用户名
		public long userid;// 被回复者用户Id
		public String content;// 内容
		public long chatid;// 微望消息Id

		/**
		 * content is not set here and stays null until assigned.
		 */
		public BeReply(long chid, long uid, String username) {
			this.userid = uid;
			this.chatid = chid;
			this.username = username;
		}
	}

	public static class Reply implements Serializable {
		public static final int REPLY_TYPE_TEXT = 1;// 文本
		public static final int REPLY_TYPE_PIC = 2;// 图片
		public static final int REPLY_TYPE_VOICE = 3;// 语音
		public static final int REPLY_TYPE_VIDEO = 4;// 视频
		public static final int REPLY_TYPE_VIDEO_FILE = 5;// 长视频
		public static final int REPLY_TEXT_EXT = 6;//表情包
		public String remark;// 备注

		public int reType;// 回复信息类型 1：文本，2：图片，3：语音，4：视频，5：视频文件，6：表情包
		public String reContent;// 回复信息内容

		public ReplyMedia media;

		/**
		 * Parts match only when both are Reply with the same reType; then a non-empty reContent
		 * decides by string equality, otherwise media decides through ReplyMedia.equals. With
		 * empty text and null media the result is false unless both are the same object. Example:
		 * two picture parts with empty text and the same media url are equal.
		 */
		@Override
		public boolean equals(Object o) {
			boolean r = false;
			if (o != null && o instanceof Reply) {
				if (o == this) {
					r = true;
				} else {
					Reply reply = (Reply) o;
					if (reply.reType == reType) {
						if (!TextUtils.isEmpty(reContent)) {
							r = reContent.equals(reply.reContent);
						} else if(media!=null) {
							r = media.equals(reply.media);
						}
					}
				}
			}
			return r;
		}

		/**
		 * Picture, voice and both video types map to the bracketed labels; text, sticker or any
		 * other type returns reContent as it is, which may be null.
		 */
		public String getReplyDescription(){
			if(reType == REPLY_TYPE_PIC){
				return CONTENT_TYPE_PIC;
			}else if(reType == REPLY_TYPE_VOICE){
				return CONTENT_TYPE_VOICE;
			}else if(reType == REPLY_TYPE_VIDEO || reType == REPLY_TYPE_VIDEO_FILE){
				return CONTENT_TYPE_VIDEO;
			}
			return  reContent;
		}
	}

	/**
	 * Labels that getReplyDescription returns in place of media content.
	 */
	public static final String CONTENT_TYPE_PIC = "[图片]";
	public static final String CONTENT_TYPE_VOICE = "[语音]";
	public static final String CONTENT_TYPE_VIDEO = "[视频]";


	public static class ReplyMedia implements Serializable{
		/*本地地址*/
		public String localPath;
		/*远程地址*/
		public String url;

		/*图片宽高*/
		public int w;
		public int h;

		/*时长*/
		public long duration;
		public long size;

		/*视频的缩略图*/
		public String coverThumbnail;

		/*原图标识*/
		public boolean isOriginal;

		/**
		 * Compares by url when this object has one, otherwise by localPath; so media holding a url
		 * never equals one known only by local path, and two with neither are equal only when they
		 * are the same object.
		 */
		@Override
		public boolean equals(Object o) {
			boolean r = false;
			if (o != null && o instanceof ReplyMedia) {
				if (o == this) {
					r = true;
				} else {
					ReplyMedia media = (ReplyMedia) o;
					if(!TextUtils.isEmpty(url)){
						r = url.equals(media.url);
					}else if(!TextUtils.isEmpty(localPath)){
						r = localPath.equals(media.localPath);
					}
				}
			}
			return r;
		}
	}

	/*回复媒体文件（图片、视频）的最大数*/
	public static final int REPLY_MEDIA_MAT_COUNT = 1;

	//一次只能回复1张图片或视频
	public static final String REPLY_MEDIA_MAX_COUNT_HINT_FORMAT = "一次只能回复%d张图片或视频哦";

	/**
	 * Builds a Content from the given BeReply and the parts parsed from the editor.
	 */
	public static Content parseReplyContentFromEdit(BeReply beReply, EditText editText){

		Content content = new Content();
		content.beReply = beReply;

		List<Reply> replys = parseReplyListContentFromEdit(editText);
		content.replys = replys;
		GsonUtils.toJson(content);
		return content;
	}

	/**
	 * Reparses the editor and stops at the first picture, video or video file part; unlike
	 * getResReply, voice parts do not count, and text-only input gives false.
	 */
	public static boolean checkMediaReplyFromEdit(EditText editText){
		boolean r = false;
		List<Reply> replys = parseReplyListContentFromEdit(editText);
		for(Reply reply:replys){
			if(reply.reType==Reply.REPLY_TYPE_PIC
					||reply.reType==Reply.REPLY_TYPE_VIDEO
					||reply.reType==Reply.REPLY_TYPE_VIDEO_FILE){
				r =true;
				break;
			}
		}
		return r;
	}

	/**
	 * Walks the ReplySpan spans, emitting a text part for any gap before each span, then the
	 * span's own Reply, then moving the cursor to the span's end. The gap logic assumes spans
	 * arrive in text order without overlap. Example: for "ab[img]cd" with one span over 2..7, the
	 * result is text "ab", the span's part, then text "cd". Empty input gives an empty list.
	 */
	public static List<Reply> parseReplyListContentFromEdit(EditText editText){
		List<Reply> replys = new ArrayList<Reply>();

		Editable spanText = editText.getText();
		ReplySpan[] replySpans = spanText.getSpans(0,editText.length(), ReplySpan.class);

		// Marks where the next pending plain text begins, that is, the end of the last consumed
		// span.
		int lastStrStart = 0;

		for(ReplySpan replySpan:replySpans){

			int start = spanText.getSpanStart(replySpan);
			int end = spanText.getSpanEnd(replySpan);
			Log.e("zzzzz", "parseChatEditContent spanStart: "+start+", spanEnd: "+end);

			if(start>lastStrStart){
				Reply replyItem = new Reply();
				replyItem.reType = Reply.REPLY_TYPE_TEXT;
				replyItem.reContent = spanText.toString().substring(lastStrStart,start);
				replys.add(replyItem);
			}

			Reply info = replySpan.getReplyInfo();
			replys.add(info);

			lastStrStart = end;
		}

		// Text after the last span, or all text when there are no spans, becomes one final text
		// part.
		int textLength = spanText.toString().length();
		if(textLength>lastStrStart){
			Reply replyItem = new Reply();
			replyItem.reType = Reply.REPLY_TYPE_TEXT;
			replyItem.reContent = spanText.toString().substring(lastStrStart,textLength);
			replys.add(replyItem);
		}

		return replys;
	}

	/**
	 * 创建视频回复
	 * @param coverPath
	 * @param isLongVideo
	 * @param duration
	 * @return
	 */
	public static Reply createVideoReply(String coverPath,boolean isLongVideo,long duration,long size){

		ReplyMedia media = new ReplyMedia();
		media.localPath = coverPath;

		Reply reply = new Reply();

		if(isLongVideo){
			reply.reType = Reply.REPLY_TYPE_VIDEO_FILE;
			media.duration = duration;
			media.size = size;
		}else{
			reply.reType = Reply.REPLY_TYPE_VIDEO;
		}
		reply.media = media;
		return reply;
	}

	/**
	 * 创建图片回复
	 * @param picPath
	 * @param isOriginal
	 * @return
	 */
	public static Reply createPicReply(String picPath,boolean isOriginal){

		ReplyMedia media = new ReplyMedia();
		media.localPath = picPath;
		media.isOriginal = isOriginal;

		Reply reply = new Reply();
		reply.reType = Reply.REPLY_TYPE_PIC;
		reply.media = media;
		return reply;
	}

	/**
	 * 创建语音回复
	 * @param audioPath
	 * @param length
	 * @return
	 */
	public static Reply createVoiceReply(String audioPath,int length){

		ReplyMedia media = new ReplyMedia();
		media.localPath = audioPath;
		media.duration = length;

		Reply reply = new Reply();
		reply.reType = Reply.REPLY_TYPE_VOICE;
		reply.media = media;
		return reply;
	}
}
