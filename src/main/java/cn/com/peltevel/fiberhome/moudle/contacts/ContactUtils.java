/*
 * Sorts cached contact users in place by type, then by index chars ignoring case, the same order
 * addUserToListView uses.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import cn.com.peltevel.fiberhome.database.QuanziUser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactUtils {
    /**
     * 对联系人列表进行排序，按照type->字符串
     * @param dataList
     */
    public static void sortUserList(List<QuanziUser> dataList) {
        Collections.sort(dataList, new Comparator<QuanziUser>() {
            @Override
            public int compare(QuanziUser lhs, QuanziUser rhs) {
                // Lower type comes first, e.g. 1 before 2; equal types compare lowercased index
                // chars, so "Ab" and "ab" tie.
                int co = lhs.getType() - rhs.getType();
                if (co == 0) {
                    co = lhs.getIndexChar().toLowerCase().compareTo(rhs.getIndexChar().toLowerCase());
                }
                return co;
            }
        });
    }
}
