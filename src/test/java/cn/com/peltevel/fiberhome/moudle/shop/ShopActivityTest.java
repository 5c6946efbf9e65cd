package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentCallBack;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points shop: its goods, the user's orders, and paying an order through Alipay. */
public class ShopActivityTest extends AppTestBase {

    /** The order list as the shop's "我的订单" menu opens it. */
    private static InfoActivity orders() throws Exception {
        InfoActivity a = open(InfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("type", 2).putExtra("title", "我的订单"));
        waitFor("the orders", () -> texts(a).contains("保温杯"));
        return a;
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
        assertTrue(shown, shown.contains("+500") && shown.contains("-200") && !shown.contains("-500") && !shown.contains("+200"));
    }

    @Test
    public void cancelledAlipayPaymentLeavesTheOrderUnpaid() throws Exception {
        login();
        InfoActivity a = orders();
        assertTrue(texts(a).contains("待支付"));
        final Object[] answer = new Object[1];
        PaymentUtils.alipay("9001", a, new PaymentCallBack() {
            @Override
            public void onResult(boolean result, String message) {
                answer[0] = result;
            }
        });
        waitFor("the payment's answer", () -> answer[0] != null);
        assertEquals(false, answer[0]);
        assertTrue(texts(orders()).contains("待支付"));
    }
}
