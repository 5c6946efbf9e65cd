/*
 * Shows the device's images in a grid through the adapter returned by createAdapter. The chosen
 * paths live in the static CommentActivity.imagePathList, which both this screen and the adapter
 * read. update refreshes the counter on the finish button and redraws the grid. The button returns
 * the chosen paths under "list" with RESULT_OK. createAdapter is the hook a subclass overrides.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.moudle.activity.xianshang.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论选图：系统相册网格，选中的路径记在 CommentActivity.imagePathList；“完成”把它们以 "list"
 * 交回调用方。
 */
public class SelectImage extends BaseActivity {

    private TextView next;
    private BaseAdapter adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_select_image;
    }

    @Override
    protected void initView() {
        titleView.setTitle("选择图片");
        next = (TextView) findViewById(R.id.iamge_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // A new ArrayList is built from the static selection list, so the result holds its
                // own list of the chosen paths.
                data.putStringArrayListExtra("list", new ArrayList<>(CommentActivity.imagePathList));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        adapter = createAdapter((List<Image>) new ImageProvider(this).getList());
        ((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
        // update uses next, so initView has to have run before this point.
        update();
    }

    protected BaseAdapter createAdapter(List<Image> list) {
        return new CommentAdapter(this, list);
    }

    public void update() {
        int n = CommentActivity.imagePathList.size();
        // The count appears only when something is chosen: 0 gives "完成" and 2 gives "完成(2)".
        next.setText("完成" + (n == 0 ? "" : "(" + n + ")"));
        adapter.notifyDataSetChanged();
    }
}
