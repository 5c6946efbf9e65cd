/*
 * Request for an invited friend's details, preset to APP092, using numeric user, record and group
 * ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 邀请到群的好友 详细信息    
 */

public class Request092 extends Request {
    public String msgId = "APP092";
    public long userId;
    public long id;
    public long groupId; // 群主id

}
