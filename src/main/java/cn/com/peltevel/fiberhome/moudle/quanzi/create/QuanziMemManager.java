/*
 * Keeps one shared set of ids from the joined-circle list, which isQuanMember answers lookups
 * against. It also defines an identity bean for circle members.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.http.response.Response079;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuanziMemManager {

    private static QuanziMemManager mIntance;

    private QuanziMemManager() {
    }

    /**
     * Lazily builds the single instance on first call, checking again under the class lock so two
     * threads do not both create it.
     */
    public static QuanziMemManager getInstance() {
        if (mIntance == null) {
            synchronized (QuanziMemManager.class) {
                if (mIntance == null) {
                    mIntance = new QuanziMemManager();
                }
            }
        }
        return mIntance;
    }

    private Set<String> mMemSet = new HashSet<>();

    /**
     * Replaces the whole set rather than adding to it; duplicate ids collapse, and the list must
     * not be null.
     */
    public void setQuanMembersSet(List<Response079.QuanInfo> joinQuanInfos) {
        mMemSet.clear();
        for (Response079.QuanInfo info : joinQuanInfos) {
            mMemSet.add(info.id);
        }
    }

    public void clear() {
        mMemSet.clear();

    }

    public boolean isQuanMember(String id) {
        // A null or empty id is never treated as a member.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return mMemSet.contains(id);
    }

    /**
     * 圈子成员标识：用户id或邮箱任一相同即视为同一成员
     */
    public static  class QuanMemIdBean {
        public String userId, userEmail;

        public QuanMemIdBean(String userId, String userEmail) {
            this.userId = userId;
            this.userEmail = userEmail;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof QuanMemIdBean)) {
                return false;
            }
            QuanMemIdBean other = (QuanMemIdBean) o;
            // An empty field on this side never matches. Example: ("u1","") equals ("u1","e2")
            // through the id, and ("","e1") equals ("u2","e1") through the email.
            boolean idEqual = !TextUtils.isEmpty(userId) && userId.equals(other.userId);
            boolean emailEqual = !TextUtils.isEmpty(userEmail) && userEmail.equals(other.userEmail);
            return idEqual || emailEqual;
        }

        /**
         * Equality can rest on either field alone, so no field can feed the hash; a constant keeps
         * equal beans in the same bucket.
         */
        @Override
        public int hashCode() {
            return 0;
        }
    }
}
