package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.view.ViewGroup;

/**
 * Binds one cell of an EmotionGridAdapter page in place of the adapter's own binding.
 */
public interface EmotionDisplayListener<T> {
    void onBindView(int position, ViewGroup parent, EmotionGridAdapter.ViewHolder viewHolder, T object, boolean isDelBtn);
}
