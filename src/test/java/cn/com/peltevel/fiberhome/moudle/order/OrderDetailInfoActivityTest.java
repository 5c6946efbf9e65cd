/*
 * One Robolectric test follows a meal order, activity 3007, from its detail page through the web
 * food list and back. detail builds the activity through an ActivityController rather than the
 * base's open, so the test can later hand an intent to the same instance with newIntent. The web
 * page's way back is imitated by calling the WebView's client with a back-to-native URL. A second
 * detail page then shows that the like was kept and that liking again leaves the count unchanged.
 */
package cn.com.peltevel.fiberhome.moudle.order;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meal order activity (typeid 7): its details, a like, the food list page and the page's way back. */
public class OrderDetailInfoActivityTest extends AppTestBase {

    /**
     * Each call builds and sets up a new activity; the controller is returned so a caller can
     * deliver newIntent to that same instance.
     */
    private static ActivityController<OrderDetailInfoActivity> detail() throws Exception {
        ActivityController<OrderDetailInfoActivity> c = Robolectric.buildActivity(OrderDetailInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailInfoActivity.class).putExtra("activityId", "3007")).setup();
        // The title is the sign that the activity's details have arrived; the assertions that
        // follow rely on that.
        waitFor("the meal order", () -> "端午节订餐".equals(text(c.get(), R.id.tx_act_title)));
        return c;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderMealThroughTheFoodListPage() throws Exception {
        login();
        ActivityController<OrderDetailInfoActivity> c = detail();
        OrderDetailInfoActivity a = c.get();
        assertEquals("取货时间：2024-06-10 11:30:00", text(a, R.id.tv_order_qu));
        Button order = ((NewCommentToolBar) a.findViewById(R.id.comment_toolbar)).btn_bottom_join;
        waitFor("the order button", () -> "我要订餐".equals(order.getText().toString()));
        a.findViewById(R.id.lay_collect).performClick();
        waitFor("the like", () -> "1".equals(text(a, R.id.tx_count_collect)));

        order.performClick();
        // No wait is used here, so the test expects the click to start the food list page at once.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), page.getComponent().getClassName());
        // The URL is passed as the failure message, so a mismatch shows the address actually sent.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/bookDinner/html/foodList.html?activityId=3007"));
        OrderActivity web = open(OrderActivity.class, page);
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The client is called directly with the URL the page would navigate to, cancel=0, which
        // makes the web screen start the detail page again.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://youqu-h5-back-to-native-orders/?cancel=0");
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(OrderDetailInfoActivity.class.getName(), back.getComponent().getClassName());
        // newIntent reaches the instance held by c, so the order button and view_order checked
        // below are the views of that first page.
        c.newIntent(back);
        assertEquals("查看菜品", order.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_order).getVisibility());

        // The new instance loads its like count again; staying at 1 after another click shows that
        // one user's second like is not counted.
        OrderDetailInfoActivity again = detail().get();
        assertEquals("1", text(again, R.id.tx_count_collect));
        again.findViewById(R.id.lay_collect).performClick();
        assertEquals("1", text(again, R.id.tx_count_collect));
    }
}
