/*
 * Checks that an Alipay payment answered as unpaid changes nothing. The bill's text is read before
 * paying, and the pay sheet is driven to its failure message. The dues screen, opened anew, must
 * then show the same text, and the order list must show a dues order as cancelled.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

public class PartyDuesActivityTest extends PartyTestBase {

    @Test
    public void payingThroughAlipayThatAnswersUnpaidLeavesTheBillUnpaid() throws Exception {
        login();
        PartyDuesActivity dues = open(PartyDuesActivity.class, intent(PartyDuesActivity.class));
        waitText(dues, "个月");
        // All visible text is captured, so a change to any part of the bill breaks the later
        // equality.
        String before = texts(dues);
        org.junit.Assert.assertFalse(before.contains("暂无党费记录"));
        dues.findViewById(R.id.tv_pay).performClick();
        PartyPayInfoActivity pay = open(PartyPayInfoActivity.class, next(dues));
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay-method sheet and the failure message are dialogs, each reached through the
        // latest dialog's view.
        waitFor("the pay-method sheet", () -> find(dialogView(), "支付宝支付") != null);
        dialogView().findViewById(R.id.view_zhifubao).performClick();
        dialogView().findViewById(R.id.btn_pay).performClick();
        waitFor("the payment to fail", () -> find(dialogView(), "支付失败，请重新支付！") != null);
        // A fresh dues screen reloads the bill, so a payment the server had recorded would show
        // here.
        PartyDuesActivity again = open(PartyDuesActivity.class, intent(PartyDuesActivity.class));
        waitText(again, "个月");
        org.junit.Assert.assertEquals(before, texts(again));
        // the app told the server the payment failed: the dues order is listed as cancelled
        InfoActivity orders = open(InfoActivity.class, intent(InfoActivity.class).putExtra("type", 2).putExtra("title", "我的订单"));
        waitText(orders, "已取消");
        org.junit.Assert.assertTrue(texts(orders).contains("党费"));
    }
}
