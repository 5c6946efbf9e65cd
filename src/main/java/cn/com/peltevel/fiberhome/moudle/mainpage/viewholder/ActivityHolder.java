/*
 * Binds a NewInfo record into an activity list row showing the participant count, title, optional
 * address, shortened deadline, a rounded cover image and a status badge. The base constructor
 * inflates the row and calls initView, which looks up the views once. Each bind goes through
 * setLayoutData into setData, which fills the views, picks the badge via setLevel and resizes text
 * for the current font level. The bound record is kept so onItemClick can open the detail screen
 * that matches its type; the badge check also reads the static currentDate shared with the base
 * class.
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

public class ActivityHolder extends BaseInfoViewHolder<NewInfo> {

    private ImageView placeHolderIV, flagIV;
    private TextView joinNumTV, titleTV, timeTV, addressTV;


    /**
     * Record from the last setData, read by onItemClick; while it is null a click does nothing.
     */
    private NewInfo info;

    public ActivityHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_activity);
    }

    @Override
    protected void initView() {
        joinNumTV = (TextView) findViewById(R.id.activity_joinnum);
        titleTV = (TextView) findViewById(R.id.activity_title);
        timeTV = (TextView) findViewById(R.id.activity_time);
        addressTV = (TextView) findViewById(R.id.activity_address);
        placeHolderIV = (ImageView) findViewById(R.id.img_placeholder);
        flagIV = (ImageView) findViewById(R.id.iv_flag);
    }

    @Override
    protected void setData(NewInfo data) {

        info = data;
        // The count is followed by a fixed suffix, so a participant value of 12 shows as "12人参加".
        joinNumTV.setText(data.participant + "人参加");

        // Badge is decided before the text fields are filled; see setLevel for the priority order.
        setLevel(data.createDate, data.participant, flagIV, data.endTime);

        titleTV.setText(data.title);

        // A null or empty address hides the view with GONE so it takes no space, and VISIBLE is
        // set back explicitly because the same holder can be bound again to a record that has an
        // address.
        if (TextUtils.isEmpty(data.address)) {
            addressTV.setVisibility(View.GONE);
        } else {
            addressTV.setVisibility(View.VISIBLE);
            addressTV.setText(data.address);
        }

        // The deadline is shortened by getEndTime2, and an empty end time leaves only the label.
        timeTV.setText("截止时间: " + this.getEndTime2(data.endTime));
        // Only the first title image is used; a null or empty list falls through to the default
        // banner.
        if (data.titleImage != null && data.titleImage.size() > 0) {

            // The second argument is true when the current session has no company info, which
            // selects how the relative path is resolved.
            String mUrl = ResServer.getAbsResUrl(data.titleImage.get(0), !UserSession.session().hasCompanyInfo());
            // GIF URLs are loaded as they are; every other URL gets Servers.activitytag appended.
            if (!mUrl.endsWith(".gif")) {
                mUrl = mUrl + Servers.activitytag;
            }
            // Shows default_banner while loading, then center-crops and rounds the corners with a
            // radius of 4, caching the source image on disk.
            Glide.with(getContext())
                    .load(mUrl)
                    .placeholder(R.drawable.default_banner)
                    .centerCrop()
                    .transform(new GlideRoundTransform(getContext(), 4))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(placeHolderIV);
        } else {
            // Clearing cancels any request still pending from an earlier record, so a late image
            // cannot replace the default banner.
            Glide.clear(placeHolderIV);
            placeHolderIV.setImageResource(R.drawable.default_banner);
        }
        // Text sizes are reapplied on every bind, so a font level changed since the last bind
        // takes effect.
        ajustFontSize();
    }


    /**
     * Badge priority is finished, then hot, then new, then none. A record that is not finished,
     * has 51 participants and was created today gets the hot badge, while 50 participants is not
     * enough for hot. Finished is judged by FormatUtil from the shared currentDate and the end
     * time.
     */
    public void setLevel(String createdate, int participant, ImageView level, String endtime) {
        boolean isFinish = FormatUtil.activityIsFinish(currentDate, endtime);
        if (isFinish) {
            level.setVisibility(View.VISIBLE);
            level.setImageResource(R.drawable.tip_activity_over);
            return;
        } else {
            if (participant > 50) {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.tip_activity_hot);
                return;
            }
            // Created-today is checked with DateUtils.isToday on the millisecond value that
            // FormatUtil parses from createdate.
            if (DateUtils.isToday(FormatUtil.getLongTime(createdate))) {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.tip_activity_new);
                return;
            }
        }
        // Reached only when no badge applies; hiding it also clears a badge left over from a
        // previous record.
        level.setVisibility(View.GONE);
    }

    private void ajustFontSize() {
        // Font levels 1 to 5 map to title/detail sizes in sp, for example level 3 gives 24 and 13;
        // any other level leaves the sizes unchanged.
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
        }
    }

    // Drops the year when the end time falls in the current year
    private String getEndTime2(String endTime) {
        // A non-empty endTime must have at least 16 characters, or substring throws. When its
        // first four characters equal the current year, characters 5 to 15 (month, day, hour,
        // minute) are returned; otherwise the first 16 characters are returned.
        if (TextUtils.isEmpty(endTime)) {
            return "";
        } else {
            Calendar c = Calendar.getInstance();
            return ((c.get(Calendar.YEAR) + "").equals(endTime.substring(0, 4)) ? endTime.substring(5, 16) : endTime.substring(0, 16));
        }
    }


    @Override
    public void onItemClick() {
        if (info != null) {
            // Posts a PushEvent with code 11 to the default EventBus before navigating, for
            // whichever subscribers handle it.
            EventBus.getDefault().post(new Event.PushEvent(11));

            // Type 7 opens OrderDetailInfoActivity and every other type opens
            // ActivityDetailInfoActivity. Both screens receive the id and type as strings under
            // "activityId" and "typeid".
            if (info.type == 7) {

                Intent intent = new Intent(getContext(), OrderDetailInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("activityId", String.valueOf(info.id));
                b.putString("typeid", String.valueOf(info.type));
                intent.putExtras(b);
                getContext().startActivity(intent);

            } else {
                Intent intent = new Intent(getContext(), ActivityDetailInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("activityId", String.valueOf(info.id));
                b.putString("typeid", String.valueOf(info.type));
                intent.putExtras(b);
                getContext().startActivity(intent);
            }
        }
    }

}
