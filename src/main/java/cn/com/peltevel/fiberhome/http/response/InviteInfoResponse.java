/*
 * Models the invitation details seen by an invitee: the inviter as InviteUser, the accept or
 * refuse status as a string, and the list of invited users. Both user types are Serializable.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 查看被邀请信息
 */

public class InviteInfoResponse extends BaseResponse {

   public ResultMap resultMap;

    public static class ResultMap {


        /**
         * 被邀请状态，0拒绝，1接受
         */
        public String status;

        public InviteUser user;
        /**
         * 被邀请用户列表
         */
        public List<InviteInfo> userList;

    }

    /**
     * 发起邀请用户的信息
     */
    public static class InviteUser implements Serializable{
        public String id;
        public String name;
        public String txpic;
        public String reason;
    }

    /**
     * 被邀请的用户信息
     */
    public static class InviteInfo implements Serializable {
        //实体的id
        public int id;
        //拒绝原因
        public String reason;

        public String name;
        public String txpic;
        //邀请是否有权限 false :无权限  true: 有权限
        public boolean isconfirm;
        /**
         * Unlike a constant, this is a per-instance field that starts at 1 for each InviteInfo.
         */
        public int SELECTOR_TYPE = 1;
    }

}
