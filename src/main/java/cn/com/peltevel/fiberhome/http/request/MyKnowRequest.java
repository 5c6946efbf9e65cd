/*
 * queryType starts at 1 and createDate starts null. For a month query, set queryType to 2 and give
 * createDate.
 */
package cn.com.peltevel.fiberhome.http.request;

public class MyKnowRequest extends Request
{
    public String msgId = "MY_KNOWLEDGE";
    /**
     * 当前月份
     */
    public String createDate;
    /**
     * 2:月份
     */
    public int queryType = 1;
}
