/*
 * Drives the points shop and the order screens: buying points up to the payment step, listing
 * goods, the points-in and points-out ledgers, and paying an order with PaymentUtils.alipay.
 * tappable finds a view by its exact text and climbs to a clickable parent so the click reaches a
 * handler. sheet gives the root view of the latest dialog, where the pay-method choices are. In
 * both payment tests the payment is refused, and the order list opened through orders is checked
 * afterwards.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.me.IntegralBuyActivity;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentCallBack;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The points shop: its goods, the user's orders, and paying an order through Alipay. */
public class ShopActivityTest extends AppTestBase {

    /** The order list as the shop's "我的订单" menu opens it. */
    private static InfoActivity orders() throws Exception {
        // Type 2 with the title 我的订单 opens InfoActivity as the order list, which counts as ready
        // once 保温杯 shows.
        InfoActivity a = open(InfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("type", 2).putExtra("title", "我的订单"));
        waitFor("the orders", () -> texts(a).contains("保温杯"));
        return a;
    }

    /** The view showing text, or its nearest clickable parent; null when none shows it. */
    private static View tappable(View v, String text) {
        // contentEquals compares against the view's CharSequence, which may be styled text,
        // without converting it to a String first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Climbs until a clickable view or a parent that is not a View, such as the view root;
            // in the second case the topmost view reached is returned.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Searches depth-first through the children in order, so the first match wins. A view that
        // isn't a group and has other text gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View sheet() {
        // Only the latest dialog is searched, so it has to be the pay-method sheet, or what that
        // sheet shows after paying, whenever this is called.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void pointsPurchaseIsListedByItsGoods() throws Exception {
        login();
        IntegralBuyActivity buy = open(IntegralBuyActivity.class, new Intent(RuntimeEnvironment.getApplication(), IntegralBuyActivity.class));
        // Once the offer appears it is tapped through its clickable parent, and the pay button
        // then opens the pay-method sheet.
        waitFor("the offers", () -> tappable(buy.getWindow().getDecorView(), "500积分") != null);
        tappable(buy.getWindow().getDecorView(), "500积分").performClick();
        buy.findViewById(R.id.pay_btn).performClick();
        waitFor("the pay-method sheet", () -> tappable(sheet(), "支付宝支付") != null);
        sheet().findViewById(R.id.view_zhifubao).performClick();
        // view_zhifubao is selected before btn_pay is pressed, and both are looked up in the
        // latest dialog.
        sheet().findViewById(R.id.btn_pay).performClick();
        // the order is made before the payment, which the Alipay stand-in cancels
        waitFor("the failed payment", () -> tappable(sheet(), "支付失败，请重新支付！") != null);
        InfoActivity list = orders();
        waitFor("the purchase in my orders", () -> texts(list).contains("积分充值"));
        // The purchase is listed under its goods, 积分充值, and no 党费 item shows. texts is passed as
        // the message so a failure prints the list.
        assertFalse(texts(list), texts(list).contains("党费"));
    }

    @Test
    public void goodsAreListed() throws Exception {
        login();
        ShopActivity shop = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("title", "积分兑换"));
        waitFor("the goods", () -> texts(shop).contains("保温杯") && texts(shop).contains("电影票"));
    }

    @Test
    public void ledgerTabsShowPointsInAndOut() throws Exception {
        login();
        ShopActivity shop = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("title", "积分兑换"));
        waitFor("both ledgers", () -> texts(shop).contains("参加园区健步走") && texts(shop).contains("兑换保温杯"));
        String shown = texts(shop);
        // Each amount must carry its own sign: +500 for the walk and -200 for the cup exchange,
        // never the reverse.
        assertTrue(shown, shown.contains("+500") && shown.contains("-200") && !shown.contains("-500") && !shown.contains("+200"));
    }

    @Test
    public void cancelledAlipayPaymentLeavesTheOrderUnpaid() throws Exception {
        login();
        InfoActivity a = orders();
        assertTrue(texts(a).contains("待支付"));
        final Object[] answer = new Object[1];
        // The callback stores the result boxed in an Object array, so null means no answer yet.
        PaymentUtils.alipay("9001", a, new PaymentCallBack() {
            @Override
            public void onResult(boolean result, String message) {
                answer[0] = result;
            }
        });
        waitFor("the payment's answer", () -> answer[0] != null);
        // The stored result is a boxed Boolean, so it is compared with false as an object.
        assertEquals(false, answer[0]);
        // orders() opens a fresh order list, so 待支付 is read after the refused payment.
        assertTrue(texts(orders()).contains("待支付"));
    }
}
