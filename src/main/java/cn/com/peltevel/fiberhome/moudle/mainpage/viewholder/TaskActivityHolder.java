/*
 * Binds an activity-type NewInfo item to a list row with its title, optional address, a shortened
 * deadline and a rounded banner image, and opens a detail screen on tap. initView hides the flag,
 * the participant count and the address at the start. setData stores the item in info and fills
 * the texts. It lets setLevel choose a flag icon and then hides the flag again, so in this row the
 * flag stays hidden. onItemClick reads info, posts an event and then starts either the order or
 * the activity detail screen.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.FormatUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class TaskActivityHolder extends BaseInfoViewHolder<NewInfo> {

	private TextView titleTV;
	private TextView timeTV;
	private TextView addressTV;
	private TextView joinNumTV;
	private ImageView placeHolderIV;
	private ImageView flagIV;
	/**
	 * Item last bound by setData; onItemClick does nothing while it is null.
	 */
	private NewInfo info;

	public TaskActivityHolder(Context ctx, ViewGroup parent) {
		super(ctx, parent, R.layout.list_item_activity);
	}

	@Override
	protected void initView() {
		joinNumTV = (TextView) findViewById(R.id.activity_joinnum);
		titleTV = (TextView) findViewById(R.id.activity_title);
		timeTV = (TextView) findViewById(R.id.activity_time);
		addressTV = (TextView) findViewById(R.id.activity_address);
		placeHolderIV = (ImageView) findViewById(R.id.img_placeholder);
		flagIV = (ImageView) findViewById(R.id.iv_flag);
		flagIV.setVisibility(View.GONE);
		joinNumTV.setVisibility(View.GONE);
		addressTV.setVisibility(View.GONE);
	}

	@Override
	protected void setData(NewInfo o) {
		this.info = o;
		joinNumTV.setText(o.participant + "人参加");
		// setLevel may make the flag visible with an icon, but the next line sets it back to GONE
		// on every bind.
		setLevel(o.createDate, o.participant, flagIV, o.endTime);
		flagIV.setVisibility(View.GONE);
		titleTV.setText(o.title);
		if (TextUtils.isEmpty(o.address)) {
			addressTV.setVisibility(View.GONE);
		} else {
			addressTV.setVisibility(View.VISIBLE);
			addressTV.setText(o.address);
		}
		timeTV.setText("截止时间: " + getEndTime2(o.endTime));

		if (null != o.titleImage && o.titleImage.size() > 0) {
			// info is the same object as o, assigned above.
			String imgUrl = ResServer.getAbsResUrl(info.titleImage.get(0), !UserSession.session().hasCompanyInfo());
			// GIF URLs are loaded as they are. Any other image gets Servers.activitytag appended.
			if (!imgUrl.endsWith(".gif")) {
				imgUrl += Servers.activitytag;
			}
			Glide.with(getContext()).load(imgUrl).transform(new GlideRoundTransform(getContext(), 4))
					.placeholder(R.drawable.default_banner).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.crossFade().into(placeHolderIV);
		} else {
			// Clearing before setting the placeholder keeps a recycled row from later receiving an
			// earlier item's banner.
			Glide.clear(placeHolderIV);
			placeHolderIV.setImageResource(R.drawable.default_banner);
		}
		ajustFontSize();
	}

	/**
	 * 判断当前活动等级，写入图标flag
	 * 
	 * @param createdate
	 *            活动创建时间
	 * @param participant
	 *            参加活动人数
	 */
	public void setLevel(String createdate, int participant, ImageView level, String endtime) {
		// Priority: a finished activity shows the over tip, otherwise more than 50 participants
		// shows hot, otherwise a creation date of today shows new, otherwise the view is hidden.
		// For example, 80 participants on an unfinished activity gives hot even if it was created
		// today.
		boolean isFinish = FormatUtil.activityIsFinish(currentDate, endtime);
		if (isFinish) {
			level.setVisibility(View.VISIBLE);
			level.setImageResource(R.drawable.tip_activity_over);
		} else if (participant > 50) {
			level.setVisibility(View.VISIBLE);
			level.setImageResource(R.drawable.tip_activity_hot);
		} else if (DateUtils.isToday(FormatUtil.getLongTime(createdate))) {
			level.setVisibility(View.VISIBLE);
			level.setImageResource(R.drawable.tip_activity_new);
		} else {
			level.setVisibility(View.GONE);
		}
	}

	/**
	 * Same mapping as the other holders. The title gets 16, 18, 24, 30 or 36 for settings 1 to 5,
	 * and the time, participant and address labels get 11, 12, then 13 from setting 3 up. Other
	 * values change nothing.
	 */
	private void ajustFontSize() {
		switch (FontSizeManager.getIns().getFontSize()) {
		case 1:
			titleTV.setTextSize(16);
			timeTV.setTextSize(11);
			joinNumTV.setTextSize(11);
			addressTV.setTextSize(11);
			break;
		case 2:
			titleTV.setTextSize(18);
			timeTV.setTextSize(12);
			joinNumTV.setTextSize(12);
			addressTV.setTextSize(12);
			break;
		case 3:
			titleTV.setTextSize(24);
			timeTV.setTextSize(13);
			joinNumTV.setTextSize(13);
			addressTV.setTextSize(13);
			break;
		case 4:
			titleTV.setTextSize(30);
			timeTV.setTextSize(13);
			joinNumTV.setTextSize(13);
			addressTV.setTextSize(13);
			break;
		case 5:
			titleTV.setTextSize(36);
			timeTV.setTextSize(13);
			joinNumTV.setTextSize(13);
			addressTV.setTextSize(13);
			break;
		default:
			break;
		}
	}

	// 当年的截止时间省略年份
	private String getEndTime2(String endTime) {
		// endTime must be non-null, at least 16 characters long and start with a four-digit year.
		// A value shaped yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm in another year and MM-dd
		// HH:mm in the current year. Shorter strings throw StringIndexOutOfBoundsException.
		if (!(Calendar.getInstance().get(Calendar.YEAR) + "").equals(endTime.substring(0, 4))) {
			return endTime.substring(0, 16);
		} else {
			return endTime.substring(5, 16);
		}
	}

	@Override
	public void onItemClick() {
		if (info != null) {
			// An event with code 11 is posted on the default EventBus before navigation, whatever
			// the type.
			EventBus.getDefault().post(new Event.PushEvent(11));
			// Type 7 opens the order detail screen and any other type the activity detail screen.
			// Both receive the id and the type as strings under activityId and typeid.
			if (info.type == 7) {
				Intent mIntent = new Intent(getContext(), OrderDetailInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("activityId", String.valueOf(info.id));
				b.putString("typeid", String.valueOf(info.type));
				mIntent.putExtras(b);
				getContext().startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(getContext(), ActivityDetailInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("activityId", String.valueOf(info.id));
				b.putString("typeid", String.valueOf(info.type));
				mIntent.putExtras(b);
				getContext().startActivity(mIntent);
			}
		}
	}

}
