/*
 * Renders three kinds of chat message in one card layout (help-info articles, task notices and
 * party-fee notices) and sends a tap on the card to the matching detail screen. setMsgObj in the
 * base class calls updateDisplay, which branches on the message's contenttype. It fills the title,
 * description and image views found once in initView, and reattaches the click and long-click
 * listeners to shareBlock. Because a holder can be rebound to another message, some branches reset
 * state that another branch changes, such as the description's line limit or the image's
 * visibility and pending Glide load.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyDuesActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyPayDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MsgHelpInfoViewHolder extends MsgViewHolderWrapper {


	private TextView helpTitleTV;
	private TextView infoTitleTV;
	private TextView infoDesTV;
	/**
	 * Line limit read from the inflated layout in initView. The party-fee branch lifts the limit
	 * to Integer.MAX_VALUE, so the help-info branch restores this value when the holder is
	 * rebound.
	 */
	private int defaultDesMaxLines;
	private ImageView infoIV;
	private View shareBlock;

	public MsgHelpInfoViewHolder(int flag, View view,int sizeLevel,MsgViewListener messageListener) {
		super(flag, view,sizeLevel,messageListener);
	}
	public MsgHelpInfoViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel,MsgViewListener messageListener) {
		super(inflater, parent, flag,sizeLevel,messageListener);
	}

	@Override
	protected View inflateLayout(LayoutInflater inflater) {
		// Left and right bubbles use separate layouts; any other flag, including FLAG_MIDDLE, gets
		// null.
		if(flag == FLAG_LEFT){
			return inflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo, contentView, false);
		}else if(flag == FLAG_RIGHT){
			return inflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo_r, contentView, false);
		}else {
			return null;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		helpTitleTV = (TextView) view.findViewById(R.id.help_title);
		infoTitleTV = (TextView) view.findViewById(R.id.info_title);
		infoDesTV = (TextView) view.findViewById(R.id.info_des);
		// Read here, before updateDisplay can change the limit, so it holds the layout's own
		// value.
		defaultDesMaxLines = infoDesTV.getMaxLines();
		infoIV = (ImageView) view.findViewById(R.id.info_image);
		shareBlock = view.findViewById(R.id.share_block);
	}

	@Override
	public void updateDisplay() {
		super.updateDisplay();
		// The listeners are reattached on every bind. They call getMsgObj() only when fired, so
		// they act on whichever message is bound at tap time.
		shareBlock.setOnClickListener(onClickListener);
		shareBlock.setOnLongClickListener(onLongClickListener);

		// A contenttype other than these three only updates the listeners and leaves the views as
		// an earlier bind left them.
		if(getMsgObj().contenttype == Chat.TYPE_HELP_INFO){
			Chat.HelpMessageExt helpMessageExt = getMsgObj().getHelpContent();
			// With no parsed help content, the views keep whatever text and image they already
			// had.
			if(helpMessageExt == null){
				return;
			}
			helpTitleTV.setText(helpMessageExt.content);
			infoTitleTV.setText(helpMessageExt.title);
			infoDesTV.setMaxLines(defaultDesMaxLines);
			if(!TextUtils.isEmpty(helpMessageExt.digest)){
				infoDesTV.setText(helpMessageExt.digest);
			}else {
				// Cleared explicitly so a rebound row does not keep the previous message's digest.
				infoDesTV.setText("");
			}
			//显示资讯图片
			if(helpMessageExt.imageUrl != null && helpMessageExt.imageUrl.length > 0){
				infoIV.setVisibility(View.VISIBLE);
				String path = ResServer.getAbsResUrl(helpMessageExt.imageUrl[0],!isCompanyGroup);
				// Glide 3 API: SOURCE caches the original downloaded data, and the placeholder
				// shows until the load finishes. The result is then cropped to fill the view.
				Glide.with(getContext())
						.load(path)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.crossFade()
						.centerCrop().placeholder(R.drawable.ic_share_default).into(infoIV);
			}else {
				infoIV.setVisibility(View.GONE);
			}
		}else if(getMsgObj().contenttype == Chat.TYPE_TASK_NOTIFY){
			Chat.TaskNotify taskNotify = getMsgObj().getTaskNotify();
			if(taskNotify != null){
				helpTitleTV.setText(taskNotify.content);
				infoTitleTV.setText(taskNotify.taskname);
				infoDesTV.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				// enddate is parsed to a date and shown in month-day hour:minute form, followed by
				// the deadline suffix.
				infoDesTV.setText(DateUtil.getFormatDate(DateUtil.stringToDateSec(taskNotify.enddate),"MM月dd日 HH:mm") + " 截止");
				// Cancels any Glide load started by an earlier help-info bind, so that load cannot
				// later replace the local drawable set below.
				Glide.clear(infoIV);
				infoIV.setVisibility(View.VISIBLE);
				infoIV.setImageResource(R.drawable.ic_party_rect);
			}else {
				// Blanks the card when the task payload is missing; the visibility of infoIV is
				// left unchanged.
				helpTitleTV.setText("");
				infoTitleTV.setText("");
				infoDesTV.setText("");
				Glide.clear(infoIV);
				infoIV.setImageDrawable(null);
			}
		}else if(getMsgObj().contenttype == Chat.TYPE_PARTY_FEE){
			Chat.PartyFee partyFee = getMsgObj().getPartyFee();
			if(partyFee == null){
				return;
			}
			// Party-fee cards use a fixed heading instead of message content, hide the image, and
			// let the description wrap with no line limit.
			helpTitleTV.setText("党费缴纳");
			infoIV.setVisibility(View.GONE);
			infoDesTV.setMaxLines(Integer.MAX_VALUE);
			infoDesTV.setText(partyFee.content);
			infoTitleTV.setText(partyFee.title);
		}
	}

	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (msgViewListener != null){
				msgViewListener.onMsgLongClick(getMsgObj());
			}
			// Returning true consumes the long press, so the click listener does not also fire for
			// it.
			return true;
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Chat msg = getMsgObj();
			if (msg.contenttype == Chat.TYPE_HELP_INFO) {
				Chat.HelpMessageExt helpMessageExt = msg.getHelpContent();
				if (helpMessageExt != null) {
					// 如果当前企业不可见时，不让跳转
					if (!UserSession.session().canEnterCompany(helpMessageExt.companyId)) {
						ToastUtil.showShort("当前企业无法查看");
						return;
					}
					NewInfo newInfo = helpMessageExt.info;
					// With info present, targetType 1 goes to article screens and 2 to activity or
					// order screens; any other targetType does nothing. Without info, targetType 3
					// opens url in the browser and 4 opens a magazine.
					if (newInfo != null) {
						// targetType为1时是资讯类
						if (helpMessageExt.targetType == 1) {// 1表示资讯类型
							// Example: info type 2 with isAtlas true opens the atlas viewer at
							// position 0. Type 2 with isAtlas false falls through to the
							// InfoDetailsActivity branch.
							if (newInfo.type == 2 && newInfo.isAtlas) {// 如果为图集类型
								Bundle bundle = new Bundle();
								bundle.putString("newsId", helpMessageExt.targetId);
								bundle.putInt("position", 0);
								bundle.putInt("position2", 0);
								bundle.putBoolean("isOpenFromTuJi", true);
								IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
							} else if(newInfo.type == 6){
								Bundle bundle = new Bundle();
								bundle.putString("newsId", helpMessageExt.targetId);
								bundle.putInt("position", 0);
								bundle.putBoolean("isAtlas", newInfo.isAtlas);
								bundle.putString("categoryid", newInfo.categoryId);
								bundle.putInt("type", newInfo.type);

								IntentUtil.goToActivity(getContext(), ShareVideoDetailActivity.class, bundle);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("newsId", helpMessageExt.targetId);
								bundle.putInt("position", 0);
								bundle.putBoolean("isAtlas", newInfo.isAtlas);
								bundle.putString("categoryid", newInfo.categoryId);
								bundle.putInt("type", newInfo.type);

								IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
							}
						} else if (helpMessageExt.targetType == 2) {// 2表示活动或者订单类型
							if (newInfo.type == 7) {// type 为7表示订单
								Bundle bundle = new Bundle();
								bundle.putString("activityId", helpMessageExt.targetId);
								// typeid carries the info type as a string, e.g. 7 becomes "7".
								bundle.putString("typeid", String.valueOf(newInfo.type));

								IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class, bundle);
							} else {// 活动类型
								Bundle bundle = new Bundle();
								bundle.putString("activityId", helpMessageExt.targetId);
								bundle.putString("typeid", String.valueOf(newInfo.type));

								IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, bundle);
							}
						}
					} else {
						if (helpMessageExt.targetType == 3) {
							SystemUtils.openUrlInBrowser(getContext(), helpMessageExt.url);
						} else if (helpMessageExt.targetType == 4) {//杂志类型
							NewMagazineDetailActivity.startActivity(getContext(), helpMessageExt.targetId);
						}
					}
				}
			} else if (msg.contenttype == Chat.TYPE_TASK_NOTIFY) {
				Chat.TaskNotify taskNotify = msg.getTaskNotify();
				if (taskNotify == null) return;
				// isnew == 1 selects the newer task screen, which takes taskid as an int parsed
				// from the string. Otherwise the string taskid and usertaskid go to
				// TaskDetailActivity.
				if (taskNotify.isnew == 1) {
					PartyTaskDetailActivity.startAct(getContext(), Integer.parseInt(taskNotify.taskid), taskNotify.topicid, taskNotify.partyid, taskNotify.issend, taskNotify.level);
				} else {
					TaskDetailActivity.toActivity(getContext(), taskNotify.taskid, taskNotify.usertaskid);
				}

			} else if (msg.contenttype == Chat.TYPE_PARTY_FEE) {
				Chat.PartyFee partyFee = msg.getPartyFee();
				if (partyFee == null) return;
				// A paid fee opens the payment detail for orderId; an unpaid one opens the dues
				// screen with no arguments.
				if(partyFee.isPay){
					PartyPayDetailActivity.start(getContext(),partyFee.orderId);
				}else{
					PartyDuesActivity.start(getContext());
				}

			}

		}
	};
}
