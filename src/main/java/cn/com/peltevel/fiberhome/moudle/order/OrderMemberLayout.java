/*
 * Shows an order's participant strip: a member count, up to five avatars, and an empty-state image
 * when there are none. setData rebuilds the whole strip from a count, an activity id and a user
 * list, and keeps those values. addMember and removeMember add or remove the current user's entry
 * in that same list, adjust the count, and call setData again. Tapping the avatar area opens
 * ParticipantsActvity for the stored activity id, but only while the list has entries.
 */
package cn.com.peltevel.fiberhome.moudle.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response216;
import cn.com.peltevel.fiberhome.moudle.activity.ParticipantsActvity;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderMemberLayout extends LinearLayout {

    private Context context;
    private LinearLayout view_add_icon;
    private LinearLayout view_add_icon_wrapper;//+注册的点击事件区域
    private List<Response216.UserInfo> currUserInfoList;
    private int count;// 真实人数
    private String activityId;
    private TextView view_member_number;
    private ImageView imgEmptydata;

    /**
     * Current user's entry, built once in the constructor. addMember and removeMember insert or
     * remove this object, and List.contains and List.remove decide a match through UserInfo's
     * equals.
     */
    private Response216.UserInfo mUserInfo;

    public OrderMemberLayout(Context context) {
        this(context, null);
    }

    public OrderMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.count = count;
        LayoutInflater.from(context).inflate(R.layout.activity_order_detail_info_part_member, this);
        imgEmptydata = (ImageView) findViewById(R.id.img_emptydata);
        view_member_number = (TextView) findViewById(R.id.view_member_number);
        view_add_icon = (LinearLayout) findViewById(R.id.view_add_icon);
        view_add_icon_wrapper = (LinearLayout) findViewById(R.id.view_add_icon_wrapper);
        view_add_icon_wrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without participants there is nothing to list, so the tap is ignored. setData
                // also hides the wrapper in that case.
                if (currUserInfoList != null && currUserInfoList.size() != 0) {
                    Bundle bundleMember = new Bundle();
                    bundleMember.putString("activityId", activityId);
                    Intent intentMember = new Intent(context, ParticipantsActvity.class);
                    intentMember.putExtras(bundleMember);
                    context.startActivity(intentMember);
                }
            }
        });

        mUserInfo = new Response216.UserInfo();
        // Integer.parseInt throws NumberFormatException when the stored id is not a decimal
        // integer, so the view can only be built when that id parses.
        mUserInfo.userid = Integer.parseInt(MyApplication.getApplication().getUserId_2());
        mUserInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();

    }

    /**
     * The list reference is kept, not copied, so addMember and removeMember change the caller's
     * list too. The count is shown as given and can differ from the list size.
     */
    public void setData(int count, String activityId, List<Response216.UserInfo> userInfoList) {
        this.activityId = activityId;
        this.count = count;
        this.currUserInfoList = userInfoList;
        // Clearing old avatars first keeps repeated calls from stacking duplicates.
        view_add_icon.removeAllViews();
        if (this.currUserInfoList == null || this.currUserInfoList.size() == 0) {
            imgEmptydata.setImageResource(R.drawable.activity_member_empty);
            imgEmptydata.setVisibility(View.VISIBLE);
            view_add_icon_wrapper.setVisibility(View.GONE);
        } else {
            imgEmptydata.setVisibility(View.GONE);
            view_add_icon_wrapper.setVisibility(View.VISIBLE);
            // The label uses count, not the list size. For example, count 8 with a list of 8 shows
            // "8人" but only five avatars.
            view_member_number.setText(count + "人");
            for (int i = 0; i < this.currUserInfoList.size(); i++) {
                // Each avatar is 30dp square. Every avatar after the first gets a 12dp left margin
                // so they sit in a spaced row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 30));
                if (i != 0) {
                    params.setMargins(DensityUtils.dip2px(context, 12), 0, 0, 0);
                }
                AvatarTextImageView imageView = new AvatarTextImageView(context);
                params.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(params);
                String userHeadUrl = ResServer.getAbsCommResUrl(this.currUserInfoList.get(i).txpic);
                imageView.setImage(context, userHeadUrl, R.drawable.ic_default_avatar, 0, this.currUserInfoList.get(i).name,10);
                view_add_icon.addView(imageView);

                // The loop stops once five avatars are added, so any further users are reachable
                // only through the participants screen.
                if (view_add_icon.getChildCount() == 5) {
                    break;
                }
            }
        }
    }

    public void addMember() {
        if (this.currUserInfoList == null) {
            this.currUserInfoList = new ArrayList<Response216.UserInfo>();
        }
        if (!this.currUserInfoList.contains(mUserInfo)) {
            // The entry goes in at index 0 so the current user's avatar is drawn first. The count
            // rises only when the entry was absent, so repeated calls add it once.
            this.currUserInfoList.add(0, mUserInfo);
            this.count++;
        }
        setData(this.count, this.activityId, this.currUserInfoList);
    }

    public boolean removeMember() {
        if (currUserInfoList == null) {
            return false;
        }
        // The count drops only when an entry was actually removed. The strip is redrawn either
        // way, and emptying the list switches to the empty-state image.
        boolean result = currUserInfoList.remove(mUserInfo);
        if (result) {
            this.count--;
        }
        setData(this.count, this.activityId, this.currUserInfoList);
        return result;
    }

}
