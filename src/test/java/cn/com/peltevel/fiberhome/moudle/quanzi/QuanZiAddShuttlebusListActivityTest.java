/*
 * Checks the shuttle bus list after login. One test taps a route row and expects a detail screen
 * showing plate 鄂A12345 and 光谷广场. The other shrinks the sticky-header list and scrolls it so the
 * first header is pinned. It then drags from that header and checks that the route row is still
 * shown, so its group stayed open.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.view.stickylist.ExpandableStickyListHeadersListView;

import static org.junit.Assert.assertTrue;


public class QuanZiAddShuttlebusListActivityTest extends CircleTestBase {
    @Test
    public void shuttleListOpensTheRouteDetail() throws Exception {
        login();
        QuanZiAddShuttlebusListActivity buses = open(QuanZiAddShuttlebusListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanZiAddShuttlebusListActivity.class));
        waitFor("the shuttle list", () -> texts(buses).contains("东湖园区"));
        tap(buses, "光谷广场 ------- 东湖园区");
        QuanZiAddShuttlebusDetailActivity detail = next(buses);
        waitFor("the route detail", () -> texts(detail).contains("鄂A12345") && texts(detail).contains("光谷广场"));
    }

    @Test
    public void dragFromThePinnedHeaderLeavesItsGroupOpen() throws Exception {
        login();
        QuanZiAddShuttlebusListActivity buses = open(QuanZiAddShuttlebusListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanZiAddShuttlebusListActivity.class));
        waitFor("the shuttle list", () -> texts(buses).contains("东湖园区"));
        ExpandableStickyListHeadersListView list = (ExpandableStickyListHeadersListView) buses.findViewById(R.id.list_sticky);
        // a list shorter than its rows, scrolled a little, so the first header is pinned over them
        list.setLayoutParams(new LinearLayout.LayoutParams(list.getWidth(), 100));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // An offset of -10 puts position 0 ten pixels above the top, so its header sits pinned
        // over the rows rather than at its own row.
        list.setSelectionFromTop(0, -10);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The list is drawn once onto a throwaway bitmap before the touches, so the pinned header
        // has been drawn where y = 5 falls.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Down at (50, 5), a move to (50, 200) 100 ms later, and up there 100 ms after that: a
        // 195-pixel drag that starts on the header rather than a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 200, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(buses).contains("光谷广场 ------- 东湖园区"));
    }
}
