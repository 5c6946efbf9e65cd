/*
 * Callbacks a data source uses to report changes and loading or refresh progress.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

public interface OnDataChangeListener {
    void onDataChanged();

    void onDataFreshStart();

    void onDataLoadEnd();

    void onDataFreshEnd();
}
