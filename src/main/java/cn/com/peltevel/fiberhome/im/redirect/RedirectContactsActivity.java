/*
 * Shows a pickable list of the current user's contacts so that chat messages, a file bean or a
 * file URL passed in by the caller can be forwarded to one of them. initData puts the "我的圈子" title
 * row first, then fills the same redirectDatas list from the local store on a background task,
 * falling back to a network request when the store is empty; the adapter is reset after each
 * change. The search box, the letter side bar and the keyboard listener all work on the adapter's
 * current rows. Picking the title row hands the payload to RedirectQuanziActivity, whose result is
 * passed straight back to this activity's caller.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.YQEditTextView;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactUtils;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedirectContactsActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {

    /**
     * Full row list: the "我的圈子" title row at index 0, then divider and contact rows appended by
     * whichever load path runs; the search restores this list when the query is emptied.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();

    private ListView listView;
    private RedirectAdapter redirectAdapter;
    private YQEditTextView editText;
    private SideBar sideBar;

    private List<RedirectHelper.RedirectContentBean> mRedirectChats = new ArrayList<>();
    /**
     * Set from the friend part of the last network contact response.
     */
    private ArrayList<Response190.Contact> frienddataList;
    /**
     * Mobile numbers of family contacts, cleared and refilled on each successful network response.
     */
    private ArrayList<String> familydataList = new ArrayList<>();

    /**
     * Sorted users from the local store, set only on the database path; filterContacts searches
     * only this list and leaves the rows unchanged while it is null.
     */
    private List<QuanziUser> quanziUsers;
    /**
     * 转发文件消息
     */
    private boolean isSendFile;
    /**
     * Source address used for a file forward when no redirectFileBean was passed.
     */
    private String fileURL;
    /**
     * 批量转发标记
     * */
    private boolean isBatch;
    /**
     * Read from the launch intent alongside isBatch.
     */
    private boolean isFromCompany;
    /**
     * File to forward; when present it takes precedence over fileURL in every forwarding branch.
     */
    private RedirectHelper.RedirectFileBean redirectFileBean;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        sideBar = (SideBar) findViewById(R.id.contact_index);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnTouchingLetterChangedListener(indexTouchListener);
        // Side bar letters are "@" then A to Z; touches go to indexTouchListener, which scrolls to
        // the matching divider row.
        sideBar.setCharIndex(new String[]{"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O" ,
                "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"});
        // Registers the layout listener that hides the side bar while the soft keyboard is shown.
        listenerSoftInput();
    }

    @Override
    protected void initData() {
        // The title row is added before any contacts so it stays at position 0 of the full list.
        RedirectData redirectData = new RedirectData(RedirectData.TYPE_TITLE, "我的圈子", R.drawable.icon_quanzi);
        redirectDatas.add(redirectData);
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);

        // run loads the stored users in the background and postForeground builds the rows from its
        // result.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanziUser>>() {

            @Override
            public void postForeground(List<QuanziUser> result) {
                // An empty store triggers the network path only while the shared
                // ContactListFragment.isInit flag is false; if contacts were already loaded
                // elsewhere, the list keeps just the title row.
                if (result == null || result.size() == 0) {
                    // 联系人还没有保存到数据库,需要重新获取
                    if (!ContactListFragment.isInit) {
                        requestContactList(false);
                    }
                    return;
                }
                List<QuanziUser> contactUsers = result;
                ContactUtils.sortUserList(contactUsers);
                quanziUsers = contactUsers;
                // Family users (type 1) share one "家人" divider placed before the first of them;
                // every other user gets a new divider whenever its index char differs from the
                // previous one's, e.g. index chars a, a, b give dividers A and B.
                String firstChar = "";
                boolean hasAddFamilyTitle = false;
                for (QuanziUser quanziUser : contactUsers) {
                    if (quanziUser.getType() == 1) {
                        if (!hasAddFamilyTitle) {
                            RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                            rdChar.title = "家人";
                            redirectDatas.add(rdChar);
                            hasAddFamilyTitle = true;
                        }
                    } else if (!quanziUser.getIndexChar().equals(firstChar)) {
                        firstChar = quanziUser.getIndexChar();
                        RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                        rdChar.title = firstChar.toUpperCase();
                        redirectDatas.add(rdChar);
                    }
                    RedirectData rd = new RedirectData(RedirectData.TYPE_CONTACT);
                    rd.quanziUser = quanziUser;
                    redirectDatas.add(rd);
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
            }

            @Override
            public List<QuanziUser> run() {
                return QuanZiController.getAllUser(MyApplication.getApplication().getUserId_2());
            }


        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit; an emptied box restores the full list.
                filterContacts(s.toString());
            }
        });

        // Extras set by the static launchers below: a chat list when not sending a file, otherwise
        // the URL and/or file bean.
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            mRedirectChats = (List<RedirectHelper.RedirectContentBean>) intent.getSerializableExtra("key_redirect_chats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
            redirectFileBean = (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }

        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);

    }

    /**
     * 请求联系人
     */
    private void requestContactList(final boolean isUpdate) {

        // msgId "APP190" selects the contact request whose reply parses as Response190; an empty
        // user id stops before any dialog or request.
        RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        if (TextUtils.isEmpty(req.userId)) {
            return;
        }

        // isUpdate true runs silently: no loading dialog, and on success no rows or database
        // write. This class only passes false.
        if (!isUpdate) {
            showLoadingDialog();
        }

        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts);
        yqNetWork.postRequest(req, new YQNetCallBack<Response190>() {

            @Override
            public void onFinish() {
                if (!isUpdate) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(Response190 result) {
                super.onSuccess(result);
                // JointFrientFamily merges friends and family into the single list used for rows
                // and the store.
                List<Response190.Contact> dataList = ContactListFragment.JointFrientFamily(result.resultMap.friend, result.resultMap.family);
                familydataList.clear();
                for (Response190.Contact temp : result.resultMap.family) {
                    familydataList.add(temp.mobile);
                }
                // Marks contacts as loaded so a later empty database read in initData does not
                // request again.
                ContactListFragment.isInit = true;
                frienddataList = result.resultMap.friend;
                // 显示联系人
                if (!isUpdate) {
                    addContactToListView(dataList);
                    ContactListFragment.saveToDb(dataList);
                }
            }

            @Override
            public Response190 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response190.class);
            }
        });
    }

    /**
     * 添加联系人到listview
     */
    private void addContactToListView(List<Response190.Contact> dataList) {
        // Orders family (relationtype 1) before friends (2) by subtracting the types, e.g. 1 - 2 =
        // -1; ties compare firstchar ignoring case, so firstchar must be non-null for contacts of
        // the same type.
        Collections.sort(dataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                int co = lhs.relationtype - rhs.relationtype;
                if (co == 0) {
                    co = lhs.firstchar.toLowerCase().compareTo(rhs.firstchar.toLowerCase());
                }
                return co;
            }
        });

        String lastIndex = "";
        boolean hasAddFamilyTitle = false;
        RedirectData rd;
        // Same row building as the database path, but friend dividers use only the first letter of
        // firstchar, lowercased for the comparison and uppercased for the title; friends with an
        // empty firstchar and contacts of other types get no divider and join the previous group.
        for (Response190.Contact c : dataList) {
            // 1: 家人, 2: 好友
            if (c.relationtype == 1) {
                if (!hasAddFamilyTitle) {
                    RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                    rdChar.title = "家人";
                    redirectDatas.add(rdChar);
                    hasAddFamilyTitle = true;
                }
            } else if (c.relationtype == 2) {
                if (!TextUtils.isEmpty(c.firstchar)) {
                    String firstChar = c.firstchar.substring(0, 1).toLowerCase();
                    if (!lastIndex.equals(firstChar)) {
                        lastIndex = firstChar;
                        RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                        rdChar.title = firstChar.toUpperCase();
                        redirectDatas.add(rdChar);
                    }
                }
            }

            rd = new RedirectData(RedirectData.TYPE_CONTACT);
            // contactToUser converts each contact so rows carry the same QuanziUser type as rows
            // from the database path.
            rd.quanziUser = ContactListFragment.contactToUser(c);
            redirectDatas.add(rd);
        }
        redirectAdapter.setRedirectDatas(redirectDatas);
    }

    @Override
    public void onItemClicked(RedirectData redirectData) {
        RedirectHelper.RedirectTargetBean targetBean = RedirectHelper.getTargetBean(redirectData);
        // 我的圈子群组特殊处理
        if (redirectData.layoutType == RedirectData.TYPE_TITLE && "我的圈子".equals(redirectData.title)) {
            if (isSendFile) {
                // A file bean wins over the bare URL.
                if (redirectFileBean != null) {
                    RedirectQuanziActivity.toActivityForSendFileResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectFileBean);
                } else {
                    RedirectQuanziActivity.toActivityForSendResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, fileURL);
                }
            } else {
                RedirectQuanziActivity.toActivityForResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, mRedirectChats);
            }
            return;
        }
        // Any other row confirms the forward in a dialog with the resolved target.
        if (isSendFile) {
            if (redirectFileBean != null) {
                RedirectHelper.showSendFileDialog(this, redirectFileBean, targetBean);
            } else {
                RedirectHelper.showSendFileDialog(this, fileURL, targetBean);
            }
        } else {
            RedirectHelper.showRedirectDialog(this, mRedirectChats, targetBean);
        }
    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar
            .OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String str) {
            // Null letters are ignored.
            if (str != null) {
                scrollToPosition(str);
            }
        }
    };

    /**
     * The search starts at index 0, since a filtered list has no "我的圈子" title row; that title row
     * is never a letter divider. Sidebar letters match divider titles case-insensitively.
     */
    private void scrollToPosition(String index) {
        if (redirectAdapter != null) {
            // i stays -1 when no divider matches, and the list then does not move; e.g. touching
            // "B" matches a divider titled "B" or "b" and selects its row.
            int i = -1;
            RedirectData rd;
            for (int j = 0; j < redirectAdapter.getCount(); j++) {
                rd = redirectAdapter.getItem(j);
                if (rd.layoutType == RedirectData.TYPE_DIVIDER_GROUP) {
                    if (index.equalsIgnoreCase(rd.title)) {
                        i = j;
                        break;
                    }
                }
            }
            if (i >= 0) {
                listView.setSelection(i);
            }
        }
    }


    /**
     * 监测键盘的打开关闭状态
     *
     */
    private void listenerSoftInput() {
        // Compares the whole window's root height with this layout's height on every layout pass.
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // rootview是该布局的顶层布局
                        int rootViewHeight = activityRootView.getRootView()
                                .getHeight();
                        int rect = activityRootView.getHeight();

                        final int heightDiff = rootViewHeight - rect;
                        // 如果之差大于100就说明键盘弹起了
                        if (heightDiff > 100) {
                            sideBar.setVisibility(View.INVISIBLE);
                        } else {
                            // Otherwise the side bar is shown again after a 200 ms pause on a
                            // background task; each such layout pass posts its own delayed task.
                            BGTaskExecutors.executors().post(new AsyncRunnable<Void>() {
                                @Override
                                public Void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                public void postForeground(Void result) {
                                    sideBar.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                });
    }

    private void filterContacts(String name) {
        // An empty query restores the field list, title row included.
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else if (quanziUsers != null) {
            // This local list shadows the field, so filtering never alters the full list.
            List<RedirectData> redirectDatas = new ArrayList<>();
            String firstChar = "";
            for (QuanziUser quanziUser : quanziUsers) {
                // Matches when the name contains the query (case-sensitive) or the query equals
                // the index char ignoring case, e.g. "z" lists every user indexed Z. Filtered rows
                // have no title row and no "家人" divider; family users fall under their own index
                // char.
                if (quanziUser.getName().contains(name) || name.equalsIgnoreCase(quanziUser.getIndexChar())) {
                    // Dividers compare index chars case-sensitively, then show them uppercased.
                    if (!quanziUser.getIndexChar().equals(firstChar)) {
                        firstChar = quanziUser.getIndexChar();
                        RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                        rdChar.title = firstChar.toUpperCase();
                        redirectDatas.add(rdChar);

                    }
                    RedirectData rd = new RedirectData(RedirectData.TYPE_CONTACT);
                    rd.quanziUser = quanziUser;
                    redirectDatas.add(rd);
                }
            }
            redirectAdapter.setRedirectDatas(redirectDatas);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forwarding sub-screen's result is relayed: its result code and data go to this
        // activity's caller and this screen closes, so the caller sees the outcome of a forward
        // done there.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Launches for forwarding chat messages; the list must be Serializable at runtime or the cast
     * throws ClassCastException.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<RedirectHelper.RedirectContentBean> chats) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("key_redirect_chats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.fade_out);
    }

    /**
     * 批量转发
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<RedirectHelper.RedirectContentBean> chats,boolean isBatch,boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("key_redirect_chats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.fade_out);
    }


    /**
     * 按地址发送
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.fade_out);
    }

    /**
     * 发送文件
     */
    public static void toActivityForSendFileResult(Activity activity, int requestCode, RedirectHelper.RedirectFileBean bean) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("redirectFile", bean);
        intent.putExtras(bundle);
        intent.putExtra("isSendFile", true);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.fade_out);
    }
}
