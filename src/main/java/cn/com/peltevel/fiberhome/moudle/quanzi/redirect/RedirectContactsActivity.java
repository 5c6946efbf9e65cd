/*
 * Lets the user pick a contact to forward chat messages or a file to, or open the circle picker
 * from a title row at the top. initData first loads locally stored users on a background thread;
 * it falls back to the APP190 contacts request when that returns nothing and the contact list has
 * not been initialised. Both paths append divider and contact rows to redirectDatas, which the
 * search box and side bar then filter or scroll. Picking a contact requests a single-chat group
 * id, saves the group locally and shows the forward or send dialog. A result from the circle
 * picker is passed back to the caller, which closes this screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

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
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactUtils;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedirectContactsActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {

    private ListView listView;
    /**
     * Full unfiltered row list, starting with the title row; search results are built into
     * separate lists, so clearing the search can show this list again.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private RedirectAdapter redirectAdapter;
    private YQEditTextView editText;
    private SideBar sideBar;

    private List<Chat> redirectChats;
    /**
     * Sorted local users, set only when the database load returns users; filterContacts reads only
     * this list.
     */
    private List<QuanziUser> quanziUsers;
    private boolean isBatch;//是否是批量转发
    private boolean isFromCompany;
    private boolean isSendFile;
    private String fileURL;//发送文件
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
        // Letters the side bar offers; each letter scrolls to a divider whose title matches it
        // ignoring case, so the single family divider titled 家人 is never a target.
        sideBar.setCharIndex(new String[]{"@", "A", "B", "C", "D", "E", "F", "G",
                "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T",
                "U", "V", "W", "X", "Y", "Z"});
        listenerSoftInput();
    }

    @Override
    protected void initData() {
        RedirectData redirectData = new RedirectData(RedirectData.TYPE_TITLE, "我的圈子", R.drawable.ic_mycircle);
        redirectDatas.add(redirectData);
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);

        // The database read runs in run() off the main thread; postForeground then builds rows and
        // updates the adapter.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanziUser>>() {
            @Override
            public List<QuanziUser> run() {
                return QuanZiController.getAllUser(MyApplication.getApplication().getUserId_2());
            }

            @Override
            public void postForeground(List<QuanziUser> users) {
                if (users != null && users.size() != 0) {
                    ContactUtils.sortUserList(users);
                    quanziUsers = users;
                    String firstChar = "";
                    boolean hasAddFamilyTitle = false;
                    // A divider is added whenever the index char differs from the previous user's,
                    // so grouping depends on the sort having put equal chars next to each other.
                    for (QuanziUser quanziUser : users) {
                        // Type 1 users share one 家人 divider added before the first of them,
                        // whatever their index char.
                        if (quanziUser.getType() == 1) {
                            if (!hasAddFamilyTitle) {
                                RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                                rdChar.title = "家人";
                                redirectDatas.add(rdChar);
                                hasAddFamilyTitle = true;
                            }
                        } else {
                            if (!quanziUser.getIndexChar().equals(firstChar)) {
                                firstChar = quanziUser.getIndexChar();
                                RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                                rdChar.title = firstChar.toUpperCase();
                                redirectDatas.add(rdChar);
                            }
                        }
                        RedirectData rd = new RedirectData(RedirectData.TYPE_CONTACT);
                        rd.quanziUser = quanziUser;
                        redirectDatas.add(rd);
                    }
                    redirectAdapter.setRedirectDatas(redirectDatas);
                } else {
                    // 数据库中没有，则请求网络
                    if (!ContactListFragment.isInit) {
                        // This request sets ContactListFragment.isInit on success, so the network
                        // fallback is skipped on later opens while that flag stays set.
                        requestContactList(false);// 首次请求
                    }
                }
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
                filterContacts(s.toString());
            }
        });

        // Extras decide the payload: with isSendFile set, only srcUrl and redirectFile are read
        // and redirectChats stays null; otherwise only the chat list is read.
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            redirectChats = (List<Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
            redirectFileBean = (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    /**
     * Both lists are written by the contacts request: the friend list as returned and the mobile
     * numbers of family contacts.
     */
    private ArrayList<Response190.Contact> frienddataList;
    private ArrayList<String> familydataList = new ArrayList<String>();

    /**
     * With isUpdate false a loading dialog is shown and the result is added to the list and saved;
     * with true only the two friend and family fields are refreshed. An empty user id skips the
     * request and shows no dialog.
     */
    private void requestContactList(final boolean isUpdate) {
        final RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        if (!TextUtils.isEmpty(req.userId)) {
            if (!isUpdate)
                showLoadingDialog();
            YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts);
            yqNetWork.postRequest(req, new YQNetCallBack<Response190>() {
                @Override
                public void onFinish() {
                    if (!isUpdate)
                        dismissLoadingDialog();
                }

                @Override
                public void onSuccess(Response190 result) {
                    super.onSuccess(result);

                    // dataList joins friend and family contacts and is used both to build the rows
                    // and for the database save.
                    List<Response190.Contact> dataList = ContactListFragment.JointFrientFamily(result.resultMap.friend, result.resultMap.family);
                    familydataList.clear();
                    if (result.resultMap.family != null) {
                        for (Response190.Contact temp : result.resultMap.family) {
                            familydataList.add(temp.mobile);
                        }
                    }
                    // The flag is set on any successful response, even when the family list is
                    // null.
                    ContactListFragment.isInit = true;

                    frienddataList = result.resultMap.friend;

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
    }

    private void addContactToListView(List<Response190.Contact> dataList) {
        // Orders by relationtype, then by firstchar ignoring case; for example type 1 against type
        // 2 gives -1, so family comes first, and two type 2 contacts with firstchar "b" and "a"
        // give a positive value, so "a" comes first.
        Collections.sort(dataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                int co = lhs.relationtype - rhs.relationtype;
                if (co == 0)
                    co = lhs.firstchar.toLowerCase().compareTo(rhs.firstchar.toLowerCase());
                return co;
            }
        });
        String lastIndex = "";
        boolean hasAddFamilyTitle = false;
        for (Response190.Contact c : dataList) {
            // Family contacts get one 家人 divider; type 2 contacts get a divider per new first
            // letter, for example firstchar "zhang" gives lastIndex "z" and title "Z". A type 2
            // contact with empty firstchar, or any other type, adds no divider and falls under the
            // previous one.
            if (c.relationtype == 1) {
                if (!hasAddFamilyTitle) {
                    RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                    rdChar.title = "家人";
                    redirectDatas.add(rdChar);
                    hasAddFamilyTitle = true;
                }

            } else if (c.relationtype == 2 && !TextUtils.isEmpty(c.firstchar)) {
                String firstChar = c.firstchar.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    RedirectData rdChar = new RedirectData(RedirectData.TYPE_DIVIDER_GROUP);
                    rdChar.title = firstChar.toUpperCase();
                    redirectDatas.add(rdChar);
                }
            }
            RedirectData rd = new RedirectData(RedirectData.TYPE_CONTACT);
            // Contacts are converted to QuanziUser so rows from the network path match those from
            // the database path.
            rd.quanziUser = ContactListFragment.contactToUser(c);
            redirectDatas.add(rd);
        }
        redirectAdapter.setRedirectDatas(redirectDatas);
    }

    @Override
    public void onItemClicked(RedirectData redirectData) {
        // The title row opens the circle picker with the same payload; when sending a file, the
        // file bean takes precedence over the plain URL. Any other row forwards to that row's
        // user.
        if (redirectData.layoutType == RedirectData.TYPE_TITLE && ("我的圈子").equals(redirectData.title)) {
            if (isSendFile) {
                if (redirectFileBean != null) {
                    RedirectQuanziActivity.toActivityForSendFileResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectFileBean);
                } else {
                    RedirectQuanziActivity.toActivityForSendResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, fileURL);
                }
            } else {
                RedirectQuanziActivity.toActivityForResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectChats);
            }
        } else {
            redirectChats(redirectData.quanziUser);
        }
    }

    /**
     * Linear scan from 0, since a filtered list has no title row; the title row is never a divider.
     * The first matching divider wins, compared ignoring case, and an unmatched letter leaves the
     * list where it is.
     */
    private void scrollToPosition(String index) {
        if (redirectAdapter != null) {
            int i = -1;
            for (int j = 0; j < redirectAdapter.getCount(); j++) {
                RedirectData rd = redirectAdapter.getItem(j);
                if (rd.layoutType == RedirectData.TYPE_DIVIDER_GROUP && index.equalsIgnoreCase(rd.title)) {
                    i = j;
                    break;
                }
            }
            if (i >= 0) {
                listView.setSelection(i);
            }
        }
    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null) {
                scrollToPosition(s);
            }
        }
    };

    private void listenerSoftInput() {
        final View activityRootView = findViewById(R.id.root);
        ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gap between the window root height and this view's height grows when the
                // soft keyboard shrinks the layout.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A gap over 100 pixels is taken as keyboard shown; hiding the side bar keeps it
                // from sitting above the keyboard.
                if (heightDiff > 100) { // 说明键盘是弹出状态
                    sideBar.setVisibility(View.INVISIBLE);
                } else {
                    // 键盘收起后延迟显示索引栏
                    BGTaskExecutors.executors().post(new AsyncRunnable<Void>() {
                        @Override
                        public Void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void postForeground(Void aVoid) {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    private void redirectChats(final QuanziUser quanziUser) {
        final Request096 req = new Request096();
        // The ids pair is the current user's id and the chosen user's id; the response gives the
        // group id of their single chat.
        req.ids = new String[]{MyApplication.getApplication().getUserId_2(), "" + quanziUser.getUserId()};
        String requestString = GsonUtils.toJson(req);
        showLoadingDialog();
        MyHttpUtils.post(false, this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result or an unparsable response closes the loading dialog and does
                // nothing else; a non-zero code shows the server message.
                if (result != null) {
                    Response096 response = GsonUtils.fromJson(result, Response096.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // groupId is parsed as a long; an existing local group is reused,
                            // otherwise a new one is created with that id.
                            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(response.resultMap.groupId));
                            if (qzg == null) {
                                qzg = new QuanZiGroup(Long.parseLong(response.resultMap.groupId));
                            }

                            // The group is marked single, has no company, takes the chosen user's
                            // name and picture, and is saved before the dialog opens, so the
                            // dialog receives the stored group.
                            qzg.setOwnerId(Long.parseLong(userId));
                            qzg.setJoinDate(response.resultMap.createdate);
                            qzg.setType(QuanZiGroup.TYPE_SINGLE);
                            qzg.setCompanyId(null);
                            qzg.setCreateName(quanziUser.getName());
                            qzg.setUsersPic(quanziUser.getImgUrl());
                            qzg.saveOrUpdate();
                            // Same payload choice as onItemClicked: file bean first, then the URL,
                            // otherwise the chat list with the batch and company flags.
                            if (isSendFile) {
                                if (redirectFileBean != null) {
                                    RedirectHelper.showSendFileDialog(RedirectContactsActivity.this, redirectFileBean, qzg);
                                } else {
                                    RedirectHelper.showSendFileDialog(RedirectContactsActivity.this, fileURL, qzg);
                                }
                            } else {
                                RedirectHelper.showRedirectDialog(RedirectContactsActivity.this, redirectChats, qzg, isBatch, isFromCompany);
                            }
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    private void filterContacts(String name) {
        // Empty text restores the full list, title row included.
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else {
            // Without locally loaded users, typed text leaves the current rows as they are.
            if (quanziUsers == null) {
                return;
            }
            // Local list shadows the field, so the full list is kept.
            List<RedirectData> redirectDatas = new ArrayList<>();
            String firstChar = "";
            for (QuanziUser quanziUser : quanziUsers) {
                // A user matches when the name contains the text (case-sensitive) or the text
                // equals the index char ignoring case; for example typing "z" matches every user
                // whose index char is "z". Results have no title row and no 家人 divider, only
                // index-char dividers.
                if (quanziUser.getName().contains(name) || name.equalsIgnoreCase(quanziUser.getIndexChar())) {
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
        // Only results from the circle picker are handled; forwarding its result code and data and
        // finishing closes both screens in one step.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Forwards chats with isBatch and isFromCompany left at false.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Sends a file given only by its source URL; no chat list is passed.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * The bean goes into a Bundle under redirectFile, which initData reads with
     * getSerializableExtra.
     */
    public static void toActivityForSendFileResult(Activity activity, int requestCode, RedirectHelper.RedirectFileBean bean) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("isSendFile", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("redirectFile", bean);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }
}
