/*
 * A popup that wraps a RecyclerView of folder rows; bindFolder and setOnItemClickListener only
 * pass through to the ImageFolderAdapter it owns. It is full width and 60% of the screen height,
 * focusable and touchable outside, so a tap outside or back dismisses it. Showing through
 * showAsDropDown(View, int, int) reports false to the listener, and every dismissal reports true.
 */
package cn.com.peltevel.fiberhome.moudle.me.photo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list of picture folders under a picker's title. Its listener hears true when it is
 * dismissed and false when it is shown (to turn the title's arrow).
 */
public class FolderWindow extends PopupWindow {

    public interface MyDismissListener {
        void isDismiss(boolean isDismiss);
    }

    private final ImageFolderAdapter adapter;
    private MyDismissListener myDismissListener;

    public FolderWindow(Context context) {
        super(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundColor(0xffffffff);
        adapter = new ImageFolderAdapter(context);
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // On a 1920 px tall screen this gives 1152 px.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f));
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is what lets outside taps and back dismiss the popup on older
        // platform versions; here it is half-transparent black.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (myDismissListener != null) {
                    myDismissListener.isDismiss(true);
                }
            }
        });
    }

    public void bindFolder(List<LocalMediaFolder> folders) {
        adapter.bindFolder(folders);
    }

    public void setOnItemClickListener(ImageFolderAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setMyDismissListener(MyDismissListener listener) {
        myDismissListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // The listener is told after the popup is shown.
        if (myDismissListener != null) {
            myDismissListener.isDismiss(false);
        }
    }
}
