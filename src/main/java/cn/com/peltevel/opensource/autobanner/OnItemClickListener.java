package cn.com.peltevel.opensource.autobanner;

/**
 * Told of a tap on an AutoBanner page, with the index of its item in the list given to setPages.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
