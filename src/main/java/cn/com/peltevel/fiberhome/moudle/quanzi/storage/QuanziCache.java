/*
 * Keeps one in-memory list of QuanZiGroup records shared by all callers and mirrors each change
 * into the database. The list is loaded from QuanZiController.getMyQuanziList, either by
 * initQuanzi or on demand by the getter. saveOrupdate and setLastMessage both choose by getId():
 * new records are appended and saved, while stored ones are replaced in place and updated by id.
 * deleteQuanzi drops the first match by groupId from the list, then deletes rows for the current
 * owner and company.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.storage;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

public class QuanziCache {

    /**
     * Every public method is synchronized on the class, so the private helpers below rely on their
     * callers already holding that lock.
     */
    private static List<QuanZiGroup> quanZiGroupList = new ArrayList<>();

    public synchronized static void initQuanzi() {
        quanZiGroupList = QuanZiController.getMyQuanziList();
    }

    public static synchronized List<QuanZiGroup> getQuanZiGroupList() {
        // An empty list counts as not loaded, so a user with no groups triggers a reload on every
        // call.
        if (quanZiGroupList.size() == 0) {
            quanZiGroupList = QuanZiController.getMyQuanziList();
        }
        return quanZiGroupList;
    }

    public static synchronized void saveOrupdate(QuanZiGroup quanZiGroup) {
        if (quanZiGroup != null) {
            // An id of 0 means the record was never saved, so it cannot be in the list yet.
            if (quanZiGroup.getId() == 0) {
                addToCache(quanZiGroup);
                quanZiGroup.save();
            } else {
                updateCache(quanZiGroup);
                quanZiGroup.update(quanZiGroup.getId());
            }
        }
    }

    private static void addToCache(QuanZiGroup quanzi) {
        quanZiGroupList.add(quanzi);
    }

    private static void updateCache(QuanZiGroup quanzi) {
        // The group must already be in the list as judged by its equals; otherwise indexOf returns
        // -1 and set fails.
        int index = quanZiGroupList.indexOf(quanzi);
        quanZiGroupList.set(index, quanzi);
    }

    /**
     * Copies the chat's id, date, content, sender, file, type and send state onto the group as its
     * last-message summary, then persists it the same way as saveOrupdate.
     */
    public static synchronized void setLastMessage(QuanZiGroup quanZiGroup, Chat chat) {
        if (quanZiGroup != null && chat != null) {
            quanZiGroup.setLastChatid(chat.chatid);
            quanZiGroup.setLastMessageDate(chat.createdate);
            quanZiGroup.setLastMessageContent(chat.content);
            quanZiGroup.setLastUserId(chat.userid);
            quanZiGroup.setLastUserPic(chat.txpic);
            quanZiGroup.setLastUserName(chat.username);
            quanZiGroup.setLastFileUrl(chat.fileurl);
            quanZiGroup.setLastMessageType(chat.contenttype);
            quanZiGroup.setLastMessageSendState(chat.sendState);
            if (quanZiGroup.getId() == 0)//尚未保存过则添加至集合并保存
            {
                addToCache(quanZiGroup);
                quanZiGroup.save();
            } else {
                updateCache(quanZiGroup);
                quanZiGroup.update(quanZiGroup.getId());
            }
        }
    }

    public synchronized static void deleteQuanzi(long groupId) {
        for (QuanZiGroup quanzi : quanZiGroupList) {
            // Breaking right after remove is required: continuing the for-each after a structural
            // change would throw ConcurrentModificationException.
            if (quanzi.getGroupId() == groupId) {
                quanZiGroupList.remove(quanzi);
                break;
            }
        }
        // With no company id, only company-less rows are deleted; with one, rows for that company
        // and company-less rows both go.
        if (TextUtils.isEmpty(UserSession.session().getCompanyId()))
            DataSupport.deleteAll(QuanZiGroup.class, "groupId = ? and ownerId = ? and companyId is null", String.valueOf(groupId), MyApplication.getApplication().getUserId_2());
        else
            DataSupport.deleteAll(QuanZiGroup.class, "groupId = ? and ownerId = ? and (companyId = ? or companyId is null)", String.valueOf(groupId), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId());
    }
}
