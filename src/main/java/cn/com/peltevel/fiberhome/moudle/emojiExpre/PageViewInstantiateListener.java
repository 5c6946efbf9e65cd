package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.view.View;
import android.view.ViewGroup;

/**
 * 这个接口是把内容设置到适配器的回调
 *
 * @param <T>
 */
public interface PageViewInstantiateListener<T extends PageEntity> {
    /**
     * 当前表情页的展示View
     */
    public View instantiateItem(ViewGroup container, int position, T pageEntity);
}
