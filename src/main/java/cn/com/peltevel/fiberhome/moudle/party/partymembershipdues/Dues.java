/*
 * Serializable record of one dues entry, built by one of three constructors. The year-only
 * constructor sets type 1. The full constructor sets type 2 and fills in the payment details and
 * id. The four-argument constructor leaves type, month and id at 0 and ispay at false.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import java.io.Serializable;

public class Dues implements Serializable {
    public Dues(int month) {
        super();
        this.type = 1;
        this.month = month;
    }

    public Dues(int month, String payway, String paydate, long id, String shouldpaydate, String money, boolean ispay) {
        super();
        this.month = month;
        this.payway = payway;
        this.paydate = paydate;
        this.type = 2;
        this.id = id;
        this.shouldpaydate = shouldpaydate;
        this.money = money;
        this.ispay = ispay;
    }

    public Dues(String payway, String paydate, String shouldpaydate, String money) {
        super();
        this.payway = payway;
        this.paydate = paydate;
        this.shouldpaydate = shouldpaydate;
        this.money = money;
    }

    /**
     * Records which constructor built the entry: 1 for a year-only header, 2 for a full entry, 0
     * for the four-argument form.
     */
    public int type;
    public int month;
    public String payway;//支付方式
    public String paydate;//时间
    public String shouldpaydate;
    public String money;//本月应缴
    public boolean ispay;
    public long id;
}
