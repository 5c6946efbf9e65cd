/*
 * Builds the chat row holder for a numeric view type and defines the simple full-width holders
 * used for system rows. buildViewHolder maps each viewType to a holder class and bubble side. Most
 * codes below 100 build left bubbles, and each code of 100 or above builds the same class as its
 * value minus 100, with FLAG_RIGHT where that class takes a flag. Full-width holders receive a
 * layout already inflated here and return null from inflateLayout; bubble holders get the inflater
 * and parent and inflate their own layout. Each holder shows data only after setMsgObj triggers
 * its updateDisplay.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

/**
 * @Title: MsgViewHolderFactory
 * @Package cn.com.peltevel.fiberhome.moudle.quanzi.chat
 * @Description: 创建MsgViewHolder界面
 */
public class MsgViewHolderFactory {

	//根据不同的类型把聊天气泡分为左右两边和中间
	public static MsgViewHolder buildViewHolder(LayoutInflater inflater, int viewType, ViewGroup parent, int sizeLevel, MsgViewListener messageListener){
		MsgViewHolder holder;
		// Codes with no case, such as 23, 29 or 121, reach the default holder with FLAG_LEFT.
		switch (viewType){
			case 0:
			    // Loading-state row at the top of the list. Like the other middle-flag holders
			    // here, it takes a view inflated by the factory.
			    holder = new TopViewHolder(inflater.inflate(R.layout.recylcer_quanzi_chat_top_state,parent,false));
				break;

			case 1:
			// Codes 1 and 10 share the text holder, as 101 and 110 do on the right.
			case 10:
				holder = new TxtMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 2:
				holder = new PicMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 3:
				holder = new VoiceMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 4:
				holder = new VideoMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 5:
				holder = new LocationMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 6:
				holder = new SignMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 7:
			case 107:
				holder = new NoticeViewHolder(inflater.inflate(R.layout.recylcer_quanzi_chat_notice,parent,false));
				break;

			case 8:
			case 16:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 9:
				holder = new CommonFileMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 11:
				holder = new LinkMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 12:
				holder = new EmotionMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			// Codes 13, 15 and 26 all use the help-info card holder, whose updateDisplay picks the
			// content by contenttype rather than by view type.
			case 13:
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 14:
				holder = new VideoFileMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 15:
				//这里使用新闻通知类型的界面
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 17:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 18:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			// Six codes, three per side, share the invite-notice layout; the holder chooses the
			// tip text from contenttype.
			case 19:
			case 20:
			case 22:
			case 119:
			case 120:
			case 122:
				holder = new InviteNoticeViewHolder(inflater.inflate(R.layout.recylcer_quanzi_chat_link_notice,parent,false));
				break;

			case 21:
				holder = new DividerViewHolder(inflater.inflate(R.layout.recylcer_quanzi_chat_history_divider,parent,false));
				break;

			case 24:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 25:
				holder = new ReplyMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 26:
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			case 27:
				// Codes 27 and 28 build bubble-style holders but pass FLAG_MIDDLE, and no case 127
				// or 128 exists.
				holder = new SignRankMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_MIDDLE,sizeLevel,messageListener);
				break;

			case 28:
				holder = new SignQuanStatMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_MIDDLE,sizeLevel,messageListener);
				break;

			case 30:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;

			//我方
			case 101:
			case 110:
				holder = new TxtMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			// Example of the mirroring: 102 builds PicMsgViewHolder with FLAG_RIGHT, where 2
			// builds it with FLAG_LEFT.
			case 102:
				holder = new PicMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 103:
				holder = new VoiceMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 104:
				holder = new VideoMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 105:
				holder = new LocationMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 106:
				holder = new SignMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 108:
			case 116:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 109:
				holder = new CommonFileMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 111:
				holder = new LinkMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 112:
				holder = new EmotionMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 113:
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 114:
				holder = new VideoFileMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 115:
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 117:
			case 118:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 124:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 125:
				holder = new ReplyMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 126:
				holder = new MsgHelpInfoViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			case 130:
				holder = new ShareMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_RIGHT,sizeLevel,messageListener);
				break;

			default:
				// Fallback for unknown codes; it uses FLAG_LEFT even for codes of 100 or above.
				holder = new DefaultMsgViewHolder(inflater,parent,MsgViewHolder.FLAG_LEFT,sizeLevel,messageListener);
				break;
		}
		return holder;
	}

	/**
	 * 顶部加载状态Holder
	 */
	public static class TopViewHolder extends MsgViewHolder{
		/**
		 * Its background drives the loading animation.
		 */
		ImageView imgTopState;

		public TopViewHolder(View view) {
			super(FLAG_MIDDLE,view);
			imgTopState = (ImageView)view.findViewById(R.id.img_top_state);
		}

		@Override
		public void updateDisplay() {
			Chat item = getMsgObj();
			// The layout's background must be an AnimationDrawable, because it is cast without a
			// check.
			final AnimationDrawable mAnimationDrawable = (AnimationDrawable) imgTopState.getBackground();
			// sendState 2 hides the indicator and stops the animation; any other value shows it
			// and starts it.
			if(2 != item.sendState){
				imgTopState.setVisibility(View.VISIBLE);
				mAnimationDrawable.start();
			}else {
				imgTopState.setVisibility(View.GONE);
				mAnimationDrawable.stop();
			}
			// Requests a redraw after the visibility and animation changes.
			view.invalidate();
		}

		@Override
		protected View inflateLayout(LayoutInflater inflater) {
			// Full-width holders get their view from the factory, so there is nothing to inflate
			// here.
			return null;
		}
	}

	/**
	 * 通知消息界面
	 */
	public static class NoticeViewHolder extends MsgViewHolder implements MsgTimeDelegate{

		TextView txNotice;
		TextView txChatTime;

		public NoticeViewHolder(View view) {
			super(FLAG_MIDDLE,view);
			txNotice = (TextView) view.findViewById(R.id.tx_notice);
			txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);

		}

		@Override
		public void updateDisplay() {
			Chat msgObj = getMsgObj();
			// With a username, content and username go to getSpannableString together with the
			// colour "#00aeef". Without one, the plain content is shown.
			if( !TextUtils.isEmpty( msgObj.username ) ){
				SpannableString str = ContactSearchActivity.getSpannableString( msgObj.content, msgObj.username, "#00aeef" );
				txNotice.setText( str );
			}else{
				txNotice.setText(msgObj.content);
			}
		}

		@Override
		public void showMsgTime(boolean isShow) {
			// Hidden with GONE so the time bar takes no space. When shown, createdate is parsed as
			// yyyy-MM-dd HH:mm:ss and reformatted; any exception from parsing or formatting falls
			// back to the raw string.
			if(isShow){
				txChatTime.setVisibility(View.VISIBLE);
				try{
					String time = DateUtil.timeInfoDetail(DateUtil.parse(getMsgObj().createdate,"yyyy-MM-dd HH:mm:ss"));
					txChatTime.setText(time);
				}catch (Exception e){
					txChatTime.setText(getMsgObj().createdate);
				}
			}else {
				txChatTime.setVisibility(View.GONE);
			}
		}

		@Override
		protected View inflateLayout(LayoutInflater inflater) {
			return null;
		}
	}


	/**
	 * 邀请 消息界面
	 */
	public static class InviteNoticeViewHolder extends MsgViewHolder implements MsgTimeDelegate{

		TextView txNotice;
		TextView txChatTime;
		BaseChatItemViewGroup rootView;

		public InviteNoticeViewHolder(View view) {
			super(FLAG_MIDDLE,view);
			// The inflated root must be a BaseChatItemViewGroup, because updateDisplay drives its
			// background animation.
			rootView = (BaseChatItemViewGroup) view;
			txNotice = (TextView) view.findViewById(R.id.tx_notice);
			txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
			// A TextView passes touches to its spans through its movement method, so the span set
			// in updateDisplay depends on this line.
			txNotice.setMovementMethod(SuperLinker.YQLinkMethod.getInstance());
		}

		@Override
		public void updateDisplay() {
			Chat msgObj = getMsgObj();
			// displayState 102 plays the background animation once. The value is set to 100 at
			// once, so the next bind of the same message takes the stop branch.
			if( msgObj.displayState == 102){
				rootView.startBgAnimation();
				msgObj.displayState = 100;
			}else{
				rootView.stopBgAnimation();
			}
			String appendTips = "";
			// content is read as JSON into InviteNoticeInfo. The result may be null, and each
			// branch below checks for that before using it.
			Chat.InviteNoticeInfo noticeInfo = GsonUtils.fromJson(msgObj.content,Chat.InviteNoticeInfo.class);
			// Invite and QR-invite notices get a confirm tip and feedback notices get a view tip;
			// status 1 switches either tip to its done form. Other content types keep an empty
			// tip.
			if( msgObj.contenttype == Chat.TYPE_INVITE_NOTICE || msgObj.contenttype == Chat.TYPE_QRCODE_INVITE_NOTICE){
				if(noticeInfo == null){
					txNotice.setText(msgObj.content);
				}else{
					appendTips = "去确认";
					if(noticeInfo.status == 1){
						appendTips = "已确认";
					}
				}
			}else if(msgObj.contenttype == Chat.TYPE_FEEDBACK_NOTICE){
				appendTips = noticeInfo == null ? "" : "去查看";
				if(noticeInfo != null && noticeInfo.status == 1){
					appendTips = "已查看";
				}
			}
			String content = msgObj.content;
			if(noticeInfo != null){
				// Example: text "abc" with tip "去确认" gives content "abc 去确认", and indexOf returns
				// 4, the start offset given to the span.
				content = noticeInfo.text + " " + appendTips;
			}
			// The span receives the message and group identifiers, groupType, fileurl, the tip
			// text and the tip's offset in content.
			SuperLinker.InviteNoticeSpan inviteNoticeSpan = new SuperLinker.InviteNoticeSpan(msgObj.chatid,msgObj.contenttype,msgObj.groupId + "",groupType,msgObj.fileurl,
					appendTips,content.indexOf(appendTips),this.getContext());
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.clearSpans();
			style.setSpan(inviteNoticeSpan, inviteNoticeSpan.getStart(), inviteNoticeSpan.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The builder is set, not the plain string, so that the span reaches the TextView.
			txNotice.setText(style);
		}

		@Override
		public void showMsgTime(boolean isShow) {
			// Same time-bar behaviour as NoticeViewHolder.showMsgTime.
			if(isShow){
				txChatTime.setVisibility(View.VISIBLE);
				try{
					String time = DateUtil.timeInfoDetail(DateUtil.parse(getMsgObj().createdate,"yyyy-MM-dd HH:mm:ss"));
					txChatTime.setText(time);
				}catch (Exception e){
					txChatTime.setText(getMsgObj().createdate);
				}
			}else {
				txChatTime.setVisibility(View.GONE);
			}
		}

		@Override
		protected View inflateLayout(LayoutInflater inflater) {
			return null;
		}
	}

	/**
	 * 历史消息分割线
	 */
	public static class DividerViewHolder extends MsgViewHolder {
		public DividerViewHolder(View view) {
			super(FLAG_MIDDLE,view);
		}

		/**
		 * The divider layout is static, so there is no message data to bind.
		 */
		@Override
		public void updateDisplay() {

		}


		@Override
		protected View inflateLayout(LayoutInflater inflater) {
			return null;
		}
	}
}
