/*
 * Shows device images from ImageProvider in a grid for picking and offers preview, next-step
 * upload and album buttons. The picked paths, a photo map, the activity id and a title are static
 * fields, so other screens can read and change them without passing them along. onResume refreshes
 * the grid and the count label from that shared state, and onDestroy clears it so the next visit
 * starts empty.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.ImageGridAdapter2;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.ImageProvider;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.UploadImgActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XianShangActivity2 extends BaseActivity implements View.OnClickListener {

	protected static final Bitmap bimap = null;
	/**
	 * 用户选择的图片路径
	 */
	public static List<String> imagePathList = new ArrayList<String>();
	/**
	 * Filled from the launching intent in initView and passed on to the album screen.
	 */
	public static String activityId;
	public static int MAX;
	public static String title;
	private ImageGridAdapter2 adapter;
	private TextView next;
	private GridView gridView;
	public static Map<String, String> photeMap = new HashMap<String, String>();

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_xianshang2;
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		next = (TextView) findViewById(R.id.iamge_next);

		findViewById(R.id.iamge_scan).setOnClickListener(this);
		next.setOnClickListener(this);
		findViewById(R.id.xiangce).setOnClickListener(this);

		// The launching intent must carry extras, since getExtras() is used without a null check.
		activityId = getIntent().getExtras().getString("activityId");
		// -1 when the intent has no "imagecount" extra.
		MAX = getIntent().getExtras().getInt("imagecount", -1);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.iamge_scan:// 预览图片
			// Preview is offered only once at least one path is selected, and it opens at the
			// first image.
			if (imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
			} else {
				bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putInt("position", 0);
				bundle.putBoolean("showPoint", false);
				IntentUtil.goToActivity(context, PhotoActivity.class, bundle);
			}
			break;
		case R.id.iamge_next:// 下一步
			bundle = new Bundle();
			IntentUtil.goToActivity(context, UploadImgActivity.class, bundle);
			break;
		case R.id.exit:// 返回
			finish();
			break;
		case R.id.xiangce:
			bundle = new Bundle();
			bundle.putString("activityId", activityId);
			IntentUtil.goToActivity(context, XianShangActivity.class, bundle);
			break;
		}
	}

	@Override
	protected void initData() {
		ImageProvider pr = new ImageProvider(context);
		List<Image> list = (List<Image>) pr.getList();
		adapter = new ImageGridAdapter2(this, list);
		gridView.setAdapter(adapter);
	}

	/**
	 * Shows the selected count on the next button. For example, 3 paths give "下一步(3)", and none
	 * gives "下一步".
	 */
	public void update() {
		next.setText("下一步" + (imagePathList.size() == 0 ? "" : ("(" + imagePathList.size() + ")")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid and label on each return, picking up changes made to the shared
		// static selection while this screen was hidden.
		adapter.notifyDataSetChanged();
		update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared selection state so a new visit starts empty. MAX is left as set and is
		// replaced on the next initView.
		imagePathList.clear();
		activityId = null;
		title = null;
		photeMap.clear();
	}
}
