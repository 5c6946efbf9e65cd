/*
 * Holds the view for one emoji page and supplies it when the pager asks for it. instantiateItem
 * hands the call to a registered listener, passing this page as the entity, and falls back to the
 * stored root view when no listener is set.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.view.View;
import android.view.ViewGroup;

/**
 * 一个表情页面的实体类
 */
public class PageEntity<T extends PageEntity> implements PageViewInstantiateListener<T> {
    /**
     * 布局界面
     */
    protected View mRootView;
    /**
     * 回调接口
     */
    protected PageViewInstantiateListener mPageViewInstantiateListener;

    /**
     * 设置view监听事件
     *
     * @param pageViewInstantiateListener PageViewInstantiateListener实现的类
     * */
    public void setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
        mPageViewInstantiateListener = pageViewInstantiateListener;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    public PageEntity() {
    }

    public PageEntity(View rootView) {
        this.mRootView = rootView;
    }

    /**
     * 返回当前表情页的展示View
     */
    @Override
    public View instantiateItem(ViewGroup container, int position, T object) {
        // With a listener, the object argument is ignored and this entity is passed instead;
        // without one, the result is null unless a root view was given through the constructor or
        // setRootView.
        return mPageViewInstantiateListener != null ? mPageViewInstantiateListener
                .instantiateItem(container, position, this) : getRootView();
    }
}
