/*
 * Serializable product with a name, description and payment amount as BigDecimal.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class Product implements Serializable {
    public String descrpt;
    public String name;
    public BigDecimal payMoney;
}
