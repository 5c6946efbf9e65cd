/*
 * Keeps its own copy of the folder list, replaced whole by bindFolder. Each row gets a name, a
 * count and a cover, with a check mark on checkedIndex. A row tap moves checkedIndex, redraws all
 * rows to move the mark, then passes the row's position, name and images to the listener. Covers
 * load with Glide from each folder's first image path, with a placeholder when there is none.
 */
package cn.com.peltevel.fiberhome.moudle.me.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the folder list in FolderWindow: cover, name, count, and a mark on the chosen folder.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String name, List<LocalMedia> folders);
    }

    private final Context context;
    /**
     * Filled by copying in bindFolder, so later changes to the caller's list show only after
     * binding again.
     */
    private final List<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * The marked row starts at position 0, which LocalMediaLoader fills with all pictures.
     * bindFolder does not reset it, so a new list keeps the same position marked.
     */
    private int checkedIndex = 0;
    private OnItemClickListener onItemClickListener;

    public ImageFolderAdapter(Context context) {
        this.context = context;
    }

    public void bindFolder(List<LocalMediaFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LocalMediaFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        // Shows the stored count rather than the size of the images list.
        holder.count.setText(folder.getImageNum() + "张");
        holder.check.setVisibility(position == checkedIndex ? View.VISIBLE : View.GONE);
        if (folder.getFirstImagePath() != null) {
            Glide.with(context).load(new File(folder.getFirstImagePath())).placeholder(R.drawable.default_zixun).centerCrop().into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.default_zixun);
        }
        // The click listener is set again on each bind, capturing this bind's position and folder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedIndex = position;
                // One redraw of the whole list both clears the old mark and draws the new one.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    // The folder's own images list is passed, not a copy.
                    onItemClickListener.onItemClick(position, folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView check;
        TextView name;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.first_image);
            check = (ImageView) itemView.findViewById(R.id.is_selected);
            name = (TextView) itemView.findViewById(R.id.folder_name);
            count = (TextView) itemView.findViewById(R.id.image_num);
        }
    }
}
