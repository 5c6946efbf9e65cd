/*
 * Helpers for the family-contact screens: reading the signed-in user's locally stored family
 * members, saving a registered contact as one, sending add and invite requests to the contacts
 * server, and searching the phone's address book. The phone search runs in two stages. First a
 * background task reads every phone row into a sorted list with letter header items. Then
 * postForeground either hands the whole list over or filters it by the search text. Both network
 * requests go to one endpoint and report through FamilyCallback only when the response body is
 * non-empty.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.INVITE_FAMILY;
import cn.com.peltevel.fiberhome.http.request.Request195;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity.ContactItem;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchUtil {
    public static final String INTERNATIONAL_PHONE_NUMBER_CODE = "86";
    public static final String INTERNATIONAL_PHONE_NUMBER_PREFIX = "00";
    /**
     * Positions in the projection array built in querySpecifiedPhoneContacts; getContactList reads
     * cursor columns by these indexes, so the array order and these values must stay in step.
     */
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_SORT_KEY_INDEX = 4;

    /**
     * Outcome of a server request: success for response code 0, error with the server's message
     * for any other code.
     */
    public interface FamilyCallback {
        void success();

        void error(String msg);
    }


    /**
     * Returns the mobile numbers of the QuanziUser rows with type 1 owned by the current user, in
     * query order; the list is empty, not null, when none are stored.
     */
    public static ArrayList<String> getFamilyList() {
        ArrayList<String> data = new ArrayList<>();
        List<QuanziUser> list = DataSupport.where("type = 1 and ownerId = " + MyApplication.getApplication().getUserId_2()).find(QuanziUser.class);
        if (list != null && list.size() != 0) {
            for (QuanziUser temp : list) {
                data.add(temp.getMobile());
            }
        }
        return data;
    }
    /**
     * Writes the registered contact into the local store as a type 1 entry owned by the current
     * user, updating the type 1 row for that user id if one is found. It then posts a FamilyEvent
     * with code 4 and empty text.
     */
    public static void save(AddPhoneContactActivity.ContacterRegisteredNode node){
        QuanziUser contact = QuanZiController.getQuanZiUser(Long.valueOf(node.userId), 1);
        if(contact == null){
            contact = new QuanziUser();
        }
        contact.setUserId(BaseUtils.safeParseLong(node.userId));
        contact.setImgUrl(node.txpic);
        contact.setName(node.userName);
        contact.setState(0);
        contact.setType(1);
        contact.setOwnerId(BaseUtils.safeParseLong(MyApplication.getApplication().getUserId_2()));
        String dept = node.department;
        // A null or empty department is replaced by a fixed phone-contacts label.
        if(TextUtils.isEmpty(node.department)){
            dept = "手机通讯录";
        }
        contact.setDept(dept);
        contact.saveOrUpdate();
        EventBus.getDefault().post(new Event.FamilyEvent(4, ""));
    }
    /**
     * Adds the given user id as family: the request's ids carry the current user id first and the
     * target id second. A loading dialog is shown first when the top activity is a BaseActivity.
     */
    public static void addFamilyRequest(String id,final FamilyCallback callback){
        if(ActivityCollector.getTop() instanceof BaseActivity){
            ((BaseActivity)ActivityCollector.getTop()).showLoadingDialog();
        }
        Request195 request = new Request195();
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), id};
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                // An empty body reaches neither callback method, so the caller gets no answer in
                // that case.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if(response.code == 0){
                        callback.success();
                    }else{
                        callback.error(response.message);
                    }
                }
                // The dialog is dismissed for every answer, after the callback when there was one,
                // and also when the body is empty or the request failed; again only for a
                // BaseActivity on top.
                if(ActivityCollector.getTop() instanceof BaseActivity){
                    ((BaseActivity)ActivityCollector.getTop()).dismissLoadingDialog();
                }
            }
        });
    }
    /**
     * Invites a phone number with a description text. Unlike addFamilyRequest it shows no loading
     * dialog, and on an empty body neither callback method runs.
     */
    public static void yaoqingRequest(String mobile, String desc,final FamilyCallback callback){
        INVITE_FAMILY request = new INVITE_FAMILY();
        request.mobile = mobile;
        request.description = desc;
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if(response.code == 0){
                        callback.success();
                    }else{
                        callback.error(response.message);
                    }
                }
            }
        });
    }


    /**
     * Public entry for the contact search; the result list is forwarded unchanged to the caller's
     * callback.
     */
    public static void queryInThePhoneContactActivity(Context context, String searchStr, final PhoneContactQueryCallback callback) {
        querySpecifiedPhoneContacts(context, searchStr, new PhoneContactQueryCallback() {

            @Override
            public void onQuerySuccess(List<ContactItem> ret) {
                callback.onQuerySuccess(ret);
            }
        });
    }

    /**
     * run() builds the full contact list through BGTaskExecutors, and its return value is passed
     * to postForeground, which applies the search text.
     */
    private static void querySpecifiedPhoneContacts(final Context ctx, final String searchStr, final PhoneContactQueryCallback callback) {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ContactItem>>() {
            @Override
            public void postForeground(List<ContactItem> result) {

                // With no search text the full list is returned, header items included; filtered
                // results never contain headers.
                if (TextUtils.isEmpty(searchStr)) {
                    callback.onQuerySuccess(result);
                } else {
                    List<ContactItem> queryList = generateQueryResults(searchStr, result);
                    callback.onQuerySuccess(queryList);
                }

            }

            @Override
            public List<ContactItem> run() {
                // Column order must match the PHONES_*_INDEX constants; data1 holds the number for
                // phone rows.
                String[] projection = new String[]{"display_name", "data1", "photo_id", "contact_id", "sort_key"};
                // From API 19 the sort-key slot asks for phonebook_label; if that query yields no
                // rows, the read is repeated with sort_key in that slot.
                if (Build.VERSION.SDK_INT >= 19) {
                    projection[PHONES_SORT_KEY_INDEX] = "phonebook_label";
                }
                List<ContactItem> result = getContactList(ctx, projection);
                if ((result.size() == 0) && (Build.VERSION.SDK_INT >= 19)) {
                    projection[PHONES_SORT_KEY_INDEX] = "sort_key";
                    result = getContactList(ctx, projection);
                }
                return result;
            }
        });
    }


    /**
     * Queries all phone rows ordered by sort_key and turns them into ContactItems. A header item
     * (type 2, id 0, empty number) is added each time the first index letter changes, then one
     * item (type 1) for each distinct normalised number. Any exception is printed and the items
     * collected so far are returned; the cursor is closed in every case.
     */
    private static List<ContactItem> getContactList(Context ctx, String[] projection) {
        Cursor phoneCursor = null;
        ArrayList<ContactItem> itemList = new ArrayList<ContactItem>();
        String sortorder = "sort_key COLLATE LOCALIZED asc";
        try {
            ContentResolver resolver = ctx.getContentResolver();
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortorder);
            ContactItem item = null;
            Set<String> set = new HashSet<String>();
            String contactName = "";
            String phoneNumber = "";
            String sortkey = "";
            String firstIndex = "";
            String lastIndex = "";
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {

                    contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                    sortkey = phoneCursor.getString(PHONES_SORT_KEY_INDEX);
                    int contactID = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
                    // The group key is the upper-cased first character of the sort key, e.g. sort
                    // key "zhang" gives "Z"; a leading digit such as "1" becomes "#".
                    firstIndex = sortkey.substring(0, 1);
                    firstIndex = firstIndex.toUpperCase();

                    if (Character.isDigit(firstIndex.charAt(0)))
                        firstIndex = "#";
                    // 首字母变化时插入分组标题项
                    if (!lastIndex.equals(firstIndex)) {
                        lastIndex = firstIndex;
                        itemList.add(new ContactItem(0, firstIndex, "", 2, firstIndex));
                    }

                    String standardPhoneNum = processPhoneNumberFromContactDB(phoneNumber);
                    // Duplicates are judged on the normalised number, so "138-0000-0000" and "+86
                    // 13800000000" keep only the first row seen; the header was already added
                    // before this check.
                    if (set.add(standardPhoneNum)) {//去重
                        item = new ContactItem(contactID, contactName, standardPhoneNum, 1, firstIndex);
                        itemList.add(item);
                    }
                }
            }

            set.clear();
            // Whenever either side is "#" the comparison is reversed, which puts the "#" group
            // after the letter groups: comparing "#" with "A" returns "A".compareTo("#") > 0, so
            // "#" sorts later. Collections.sort is stable, so items with the same index keep their
            // cursor order, headers included.
            Collections.sort(itemList, new Comparator<ContactItem>() {
                @Override
                public int compare(ContactItem lhs, ContactItem rhs) {
                    if ((rhs.index.equalsIgnoreCase("#")) || (lhs.index.equalsIgnoreCase("#")))
                        return rhs.index.compareTo(lhs.index);
                    return lhs.index.compareTo(rhs.index);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return itemList;
    }

    /**
     * Normalises a stored number for comparison and display. It strips surrounding blanks, all
     * spaces and dashes, then removes a leading country code written as "86", "+86" or "0086".
     * Examples: "+86 138-0000-0000" becomes "13800000000", and "008613800000000" becomes
     * "13800000000". A number that simply begins with 86 also loses those two digits.
     */
    private static String processPhoneNumberFromContactDB(String number) {//-和空格都一样的视为同一个号码

        String retNum = number.trim().replace(" ", "").replace("-", "");
        if (retNum.startsWith(INTERNATIONAL_PHONE_NUMBER_CODE))
            retNum = retNum.substring(INTERNATIONAL_PHONE_NUMBER_CODE.length());
        String tmpNationCode = new StringBuffer().append("+").append(INTERNATIONAL_PHONE_NUMBER_CODE).toString();

        if (retNum.startsWith(tmpNationCode))
            retNum = retNum.substring(tmpNationCode.length());
        String tmpInternationPrefix = new StringBuffer().append(INTERNATIONAL_PHONE_NUMBER_PREFIX).append(INTERNATIONAL_PHONE_NUMBER_CODE).toString();

        if (retNum.startsWith(tmpInternationPrefix))
            retNum = retNum.substring(tmpInternationPrefix.length());
        return retNum;
    }

    /**
     * Keeps the non-header items whose name or normalised number contains the search text as a
     * case-sensitive substring, in list order; e.g. "138" matches number "13800000000". Returns an
     * empty list for null or empty input.
     */
    private static List<ContactItem> generateQueryResults(String searchStr, List<ContactItem> allContacts) {

        List<ContactItem> queryRes = new ArrayList<ContactItem>();
        if ((allContacts != null) && (allContacts.size() != 0))
            for (ContactItem item : allContacts) {
                if (item.type != 2) {
                    if (item.name.indexOf(searchStr) != -1) {
                        queryRes.add(item);
                    } else if (item.phonenumber.indexOf(searchStr) != -1){
                        queryRes.add(item);
                    }
                }
            }
        return queryRes;
    }


    /**
     * Receives the list delivered by postForeground.
     */
    public interface PhoneContactQueryCallback {
        void onQuerySuccess(List<ContactItem> res);
    }
}
