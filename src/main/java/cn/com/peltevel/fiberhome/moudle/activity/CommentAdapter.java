/*
 * Drives a three-column image grid in which the user picks at most three pictures, and keeps the
 * picks in the static CommentActivity.imagePathList that the activity also reads. Each bind sizes
 * the thumbnail to a third of the usable screen width, loads it with Glide, and sets the check
 * mark from whether the path is in that list. A tap adds or removes the path and then calls
 * update() on the context, which must therefore be a SelectImage.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter<Image> {

    private List<Image> list;
    private int selectTotal = 0;
    private int screenWidth;

    public CommentAdapter(Context context, List<Image> list) {
        super(context, list, R.layout.item_image_grid);
        // The width is the screen width minus 2dp, and each cell is a third of it; on a 1080px
        // screen at density 3 this is 1080 - 6 = 1074, so each cell is 358px square.
        screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);
    }

    @Override
    public void onInitView(View view, final int position) {
        final ImageView selected = (ImageView) get(view, R.id.image);
        final ImageView isselected = (ImageView) get(view, R.id.isselected);
        final Image item = getItem(position);
        selected.setTag(item.getPath());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        selected.setLayoutParams(params);

        if (!TextUtils.isEmpty(item.getPath())) {
            Glide.with(context).load(item.getPath()).placeholder(R.drawable.default_zixun).crossFade().into(selected);
        }
        // The shared path list decides the selection, so item.isSelected and the check mark are
        // set again on every bind and a recycled view never keeps an old state.
        if (CommentActivity.imagePathList.contains(item.getPath())) {
            item.isSelected = true;
            isselected.setImageResource(R.drawable.icon_data_select);
        } else {
            item.isSelected = false;
            isselected.setImageResource(R.drawable.icon_data_select2);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is looked up again by the captured position when the tap happens, and
                // its flag decides whether this tap selects or deselects.
                Image imageItem = getList().get(position);
                String path = imageItem.getPath();
                if (!imageItem.isSelected) {
                    // The cap applies only when adding, and deselecting is always allowed; when
                    // the cap is hit the size is 3, so the toast shows 3.
                    if (CommentActivity.imagePathList.size() >= 3) { // 限制数量
                        ToastUtil.showShort(context, "最多只能选择" + CommentActivity.imagePathList.size() + "张");
                        return;
                    }
                    isselected.setImageResource(R.drawable.icon_data_select);
                    selectTotal++;
                    CommentActivity.imagePathList.add(path);
                } else {
                    isselected.setImageResource(R.drawable.icon_data_select2);
                    selectTotal--;
                    CommentActivity.imagePathList.remove(path);
                }
                // The flag is flipped only after the list has changed, which keeps it equal to
                // list membership; an early return at the cap leaves both untouched.
                imageItem.isSelected = !imageItem.isSelected;
                ((SelectImage) context).update();
            }
        });

    }
}
