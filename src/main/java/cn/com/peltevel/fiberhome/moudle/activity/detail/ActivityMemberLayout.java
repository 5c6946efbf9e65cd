/*
 * Shows the member or leaderboard strip of an activity detail screen. It draws up to eight avatars
 * in a row, followed by a cell holding the count, and shows an empty-state image when there are
 * none. setData rebuilds the row from scratch and stores the count, list and type. addMember and
 * removeMember change that stored list and count, then call setData again. The hosting Context
 * must implement ViewCallback, which receives a click on the whole layout.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.graphics.Color;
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
import cn.com.peltevel.fiberhome.http.response.Response042;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityMemberLayout extends LinearLayout {
	
	private AvatarTextImageView imgHead1;
	private AvatarTextImageView imgHead2;
	private AvatarTextImageView imgHead3;
	private AvatarTextImageView imgHead4;
	private AvatarTextImageView imgHead5;
	private LinearLayout lay_member_wrapper;
	private ImageView imgEmptydata;

	/**
	 * One LayoutParams instance is shared by every avatar and by the count cell, so they all get
	 * the same square size and an 8dp right margin.
	 */
	private LayoutParams params;
	
	/**
	 * The most avatars shown in one row.
	 */
	private static final int COUNT_MEMBER = 8;

	private View layCountMember;
	private TextView txCountMember;
	private TextView txRankTitle;
	
	/**
	 * Holds the logged-in user's id and avatar, read from MyApplication when the layout is
	 * constructed.
	 */
	Response042.ObjList mUserInfo;
	
	private ViewCallback viewCallback;
	

	public ActivityMemberLayout(Context context) {
		this(context, null);
	}

	public ActivityMemberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast fails with ClassCastException unless the hosting Context implements
		// ViewCallback.
		viewCallback = (ViewCallback)context;
		
		LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_member, this);

		imgEmptydata = (ImageView)findViewById(R.id.img_emptydata);

		lay_member_wrapper = (LinearLayout)findViewById(R.id.lay_member_wrapper);
		
		//动态设置图片宽高
		//内边距(12dp * 2) + marginRight(8dp * 8sum)
		int size = (ScreenUtils.getScreenWidth(context) - BaseUtils.dipToPx(12) * 2 - BaseUtils.dipToPx(8) * 8) / 9;
		// The width is split into nine equal squares: eight avatars plus the count cell. For
		// example, on a 1080px screen at density 3, the padding is 2×36px and the margins are
		// 8×24px, so (1080 − 72 − 192) / 9 = 90px, with integer division dropping the remainder.
		params = new LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		params.rightMargin = BaseUtils.dipToPx(8);
		
		layCountMember = findViewById(R.id.lay_count_member_wrapper);
		txCountMember  = (TextView) findViewById(R.id.tx_count_member);
		txRankTitle = (TextView) findViewById(R.id.tx_rank_title);
		// Taps anywhere in the layout, not just on an avatar, are reported as a member-detail
		// request.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewCallback.onViewCallback(ViewCallback.LAY_MEMBER_QUERY_DETAIL_INFO);
			}
		});
		
		//获取用户自己的信息
		mUserInfo = new Response042.ObjList();
		mUserInfo.userid = MyApplication.getApplication().getUserId_2();
		mUserInfo.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
	}
	
	/**
	 * 绑定数据
	 * @param userInfoList
	 */
	public void setData(int count,List<Response042.ObjList> userInfoList, int type){
		//为空就新建，忽略==empty
		if(userInfoList == null){
			// A null list is treated as empty. The placeholder image is then shown and no avatars
			// or count cell are added.
			userInfoList = new ArrayList<Response042.ObjList>();
		}
		lay_member_wrapper.removeAllViews();
		// The caller's list object is stored as-is, so addMember and removeMember change that same
		// list.
		currUserInfoList = userInfoList;
		currCount = count;
		currType = type;
		//学习排行特殊显示
		if (type == 6) {
			// For the ranking type (6), the header count shown is capped at 8. The count cell
			// further down still prints the uncapped count argument.
			currCount = (currCount >= 8 ? 8 : currCount);
		}
		layCountMember.setVisibility(currCount == 0 ? GONE : VISIBLE);
		txCountMember.setText(currCount + "人");
		imgEmptydata.setImageResource((type == 6) ? R.drawable.rank_click : R.drawable.activity_member_empty);
		txRankTitle.setText((type == 6) ? "学霸排行" : "参与人员");
		imgEmptydata.setVisibility((currUserInfoList.size() != 0) ? GONE : VISIBLE);
		if (currUserInfoList.size() > 0) {
			// The loop bound comes from count, not from the list size. With count 12, eight
			// avatars are drawn, so the list must hold at least min(count, 8) entries or get(i)
			// throws.
			int number = (count >= COUNT_MEMBER ? COUNT_MEMBER : count);
			for (int i = 0; i < number; i++) {
				AvatarTextImageView imageView = new AvatarTextImageView(getContext());
				imageView.setLayoutParams(params);
				String userHeadUrl = ResServer.getUserHeadThumbnail(userInfoList.get(i).txpic);
				imageView.setImage(getContext(), userHeadUrl, R.drawable.ic_default_avatar, 4, userInfoList.get(i).name, 8);
				lay_member_wrapper.addView(imageView);
			}
			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(R.drawable.activity_member_countbg);
			tv.setTextSize(10);
			tv.setTextColor(Color.parseColor("#FF8A01"));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params);
			// The count cell always goes after the avatars. For example, count 12 gives eight
			// avatars and then "12".
			tv.setText("" + count);
			lay_member_wrapper.addView(tv);
		}
	}
	
	/**
	 * Values from the last setData call, reused by addMember and removeMember when they re-render.
	 */
	private int currCount;
	private List<Response042.ObjList> currUserInfoList;
	private int currType;

	private AvatarTextImageView getImageViewByPosition(int position) {
		AvatarTextImageView avatarTextImageView = null;
		switch (position) {
		case 0:
			avatarTextImageView = imgHead1;
			break;
		case 1:
			avatarTextImageView = imgHead2;
			break;
		case 2:
			avatarTextImageView = imgHead3;
			break;
		case 3:
			avatarTextImageView = imgHead4;
			break;
		case 4:
			avatarTextImageView = imgHead5;
			break;
		}
		return avatarTextImageView;
	}
	
	/**
	 * 添加成员
	 * @param userInfo
	 */
	public void addMember(Response042.ObjList userInfo){
		if(currUserInfoList == null){
			currUserInfoList = new ArrayList<Response042.ObjList>();
		}
		// Duplicates are detected with the list's contains, which compares with equals. A user
		// already in the list is not added again, but the strip is still redrawn.
		if(!currUserInfoList.contains(userInfo)){
			// In ranking mode, the list stops accepting new entries once it holds 10.
			if (currType == 6 && currUserInfoList.size() >= 10) {
				return;
			}
			// New members go to the front, so their avatar is drawn first.
			currUserInfoList.add(0, userInfo);
			currCount++;
		}
		setData(currCount, currUserInfoList, currType);
	}
	
	public boolean removeMember(Response042.ObjList userInfo){
		if(currUserInfoList == null){
			return false;
		}
		// The count drops only when the entry was actually found. The strip is redrawn in both
		// cases.
		boolean isRemoved = currUserInfoList.remove(userInfo);
		if(isRemoved) currCount--;
		setData(currCount, currUserInfoList, currType);
		return isRemoved;
	}	
}
