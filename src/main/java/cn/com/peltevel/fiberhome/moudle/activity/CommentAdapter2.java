/*
 * Drives the same three-picture grid as the single-purpose picker, but cell 0 is a camera tile and
 * all later cells are selectable images tied to the static CommentActivity.imagePathList. The
 * camera tile's button checks the three-picture cap and then hands the context, cast to
 * SelectImage2, and the stored file name to GetImage.getImageFromCamera. Image cells work as in
 * the plain picker: each bind sets the check mark from list membership, and each tap toggles the
 * path and calls update() on the SelectImage2 context.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.GetImage;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CommentAdapter2 extends MyBaseAdapter<Image> {

    private List<Image> list;
    private int selectTotal = 0;
    private int screenWidth;
    private Context context;
    private String fileName;


    /**
     * fileName is the name passed to the camera capture, and the context is kept so the click
     * listeners can cast it to SelectImage2.
     */
    public CommentAdapter2(Context context, List<Image> list, String fileName) {
        super(context, list, R.layout.item_image_grid2);
        this.context = context;
        this.fileName = fileName;
        screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);
    }

    @Override
    public void onInitView(View view, final int position) {
        final ImageView selected = (ImageView) get(view, R.id.image);
        final ImageView isselected = (ImageView) get(view, R.id.isselected);

        RelativeLayout photo = (RelativeLayout) get(view, R.id.phote);
        Button btn = (Button) get(view, R.id.photo_btn);
        RelativeLayout list_view = (RelativeLayout) get(view, R.id.list_view);

        final Image item = getItem(position);
        // The item at a position may be null, so only the tag is guarded here; its path is read
        // only in the branch for positions above zero.
        if (item != null) {
            selected.setTag(item.getPath());
        }

        // One params object sizes both the thumbnail and the camera tile, so the tile matches the
        // image cells at a third of the usable width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        selected.setLayoutParams(params);
        photo.setLayoutParams(params);

        // Position 0 always shows the camera tile, whatever item sits there in the list.
        if (position == 0) {
            list_view.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            // Views are recycled, so a view that was an image cell could still carry its toggle
            // listener; clearing it makes only the button react on the tile.
            view.setOnClickListener(null);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera is not opened once three pictures are picked, which keeps a new
                    // photo from passing the cap.
                    if (CommentActivity.imagePathList.size() >= 3) { // 限制数量
                        ToastUtil.showShort(context, "最多只能选择" + CommentActivity.imagePathList.size() + "张");
                    } else {
                        GetImage.getImageFromCamera((SelectImage2) context, fileName);
                    }
                }
            });
        } else {
            photo.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.SOURCE makes Glide keep the loaded source data in its disk cache.
            Glide.with(context).load(item.getPath()).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(selected);
            // List membership decides the selection again on every bind, so item flags and
            // recycled check marks stay in step with the shared list.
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
                    Image imageItem = getList().get(position);
                    String path = imageItem.getPath();
                    if (!imageItem.isSelected) {
                        // Only adding is capped at three; a tap on an already selected cell always
                        // removes it.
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
                    // The flag is flipped after the list changes, so it stays equal to list
                    // membership; the early return at the cap skips this.
                    imageItem.isSelected = !imageItem.isSelected;
                    ((SelectImage2) context).update();
                }
            });
        }

    }
}
