/*
 * An ObservableListView that forwards scroll offsets and down touches to an IScrollCallback, and
 * asks it to load more when scrolling stops on the last item. The listeners are attached in
 * onFinishInflate, so this behaviour only exists when the view is inflated from a layout.
 * isLoading blocks repeat requests until loadFinish or resetState is called, and
 * setLoadComplete(true) stops further requests.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import cn.com.peltevel.opensource.view.observablescrollview.ObservableListView;
import cn.com.peltevel.opensource.view.observablescrollview.ObservableScrollViewCallbacks;
import cn.com.peltevel.opensource.view.observablescrollview.ScrollState;

public class MoveObservableListView extends ObservableListView {
    private boolean isLoading = false;
    private boolean isLoadComplete = false;
    IScrollCallback callback;
    public MoveObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScrollViewCallbacks(scrollCallback);
        setOnScrollListener(scrollListener);
    }

    private ObservableScrollViewCallbacks scrollCallback = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            if(callback != null){
                callback.positionMove(scrollY);
            }
        }
        @Override
        public void onDownMotionEvent() {
            if(callback != null){
                callback.onDownEvent();
            }
        }
        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {}
        @Override
        public void onScrollBottomEvent(boolean isBottom) {}
    };
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Fires only when scrolling is idle, the last row is visible, no load is running and
            // loading is not complete; callback must be set by then, since it is not null-checked
            // here.
            if(!isLoadComplete && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount()-1 && !isLoading){
                isLoading = true;
                callback.loadMore();
            }
        }
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Clears both flags so the next idle stop at the bottom requests more again.
     */
    public void resetState(){
        isLoading = false;
        isLoadComplete = false;
    }
    /**
     * Allows the next load request and leaves the complete flag untouched.
     */
    public void loadFinish(){
        isLoading = false;
    }
    public void setLoadComplete(boolean loadComplete) {
        isLoadComplete = loadComplete;
    }
    public void setCallback(IScrollCallback callback){
        this.callback = callback;
    }
    public interface IScrollCallback{
        void loadMore();
        void positionMove(float position);
        void onDownEvent();
    }
}
