/*
 * Models one level of a progress tree. ProgressResultMap gives the total and number for the
 * current node, plus a list of child Members. Each Member carries its own totals and a haschild
 * flag that tells whether it has children of its own.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class PROGRESS_LISTResp extends BaseResponse {


    /**
     * id may hold a name; in the sample, id and name are the same string.
     */
    public static class Member {
        public String id;
        public String name;

        public boolean haschild;
        public int total;
        public int number;
    }

    public static class TaskMember {
        public String username;
        public String fullname;
        public String postname;
    }

    /**
     * resultMap : {"total":1,"number":0,"hasChild":false,"list":[{"id":"广东省","name":"广东省","haschild":true,"total":1,"number":0}]}
     */

    public ProgressResultMap resultMap;



    public static class ProgressResultMap {
        /**
         * total : 1
         * number : 0
         * hasChild : false
         * list : [{"id":"广东省","name":"广东省","haschild":true,"total":1,"number":0}]
         */

        public int total;
        public int number;
        /**
         * Spelled hasChild here but haschild in Member, matching the keys in the sample JSON.
         */
        public boolean hasChild;

        public List<Member> list;


    }
}
