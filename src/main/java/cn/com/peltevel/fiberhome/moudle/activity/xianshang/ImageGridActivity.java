/*
 * Screen showing a grid of images passed in the imagelist intent extra, where the user picks up to
 * XianShangActivity2.MAX of them. Selections live in the static XianShangActivity2.imagePathList.
 * ImageGridAdapter changes that list on each row click and then calls update to refresh the
 * next-step count. The preview button opens PhotoActivity only when something is selected, and the
 * next button opens UploadImgActivity.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.ImageItem;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

/**
 * 图片选择网格界面
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

	private List<ImageItem> dataList;

	private GridView gridView;

	private ImageGridAdapter adapter;

	private TextView bt;

	private TextView sacn, next;

	private AlbumHelper helper;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_image_grid;
	}

	@Override
	protected void initView() {

		gridView = (GridView) findViewById(R.id.gridview);

		sacn = (TextView) findViewById(R.id.iamge_scan);
		next = (TextView) findViewById(R.id.iamge_next);

		sacn.setOnClickListener(this);
		next.setOnClickListener(this);

		// The label reads 下一步 with no count when nothing is selected, or 下一步(2) when two images
		// are selected.
		next.setText("下一步" + (XianShangActivity2.imagePathList.size() == 0 ? "" : "(" + XianShangActivity2.imagePathList.size() + ")"));

		addLeftReturnMenu();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Unchecked cast: the extra must hold a serialized List of ImageItem.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");

		// A transparent selector hides the default pressed highlight on cells.
		gridView.setSelector(new ColorDrawable(0));

		adapter = new ImageGridAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This only redraws the grid. Choosing and unchoosing an image happen in the
				// adapter's row listener.
				adapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iamge_scan:
			// There is nothing to preview, so the user is warned and stays on this screen.
			if (XianShangActivity2.imagePathList.size() == 0) {
				ToastUtil.showShort(context, "请先选择图片");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("position", 0);
			bundle.putBoolean("showPoint", false);
			IntentUtil.goToActivity(context, PhotoActivity.class, bundle);
			break;
		case R.id.iamge_next:
			final Bundle bundle2 = new Bundle();
			IntentUtil.goToActivity(context, UploadImgActivity.class, bundle2);
			break;
		default:
			break;
		}

	}

	/**
	 * 选择当前数量更新
	 */
	public void update() {
		next.setText("下一步"
				+ (XianShangActivity2.imagePathList.size() == 0 ? "" : "(" + XianShangActivity2.imagePathList.size() + ")"));
	}

}
