/*
 * Pairs an order id with the id of its activity.
 */
package cn.com.peltevel.fiberhome.model;

public class Order {
	public String orderId;
	public String activityId;
}
