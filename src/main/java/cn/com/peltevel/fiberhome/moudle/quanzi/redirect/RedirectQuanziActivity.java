/*
 * A screen where the user picks a circle group as the target for forwarding chats or for sending a
 * file. Static launchers put extras on an Intent, and initData reads them back. initData also
 * loads every group on a background executor and turns them into header rows and group rows.
 * Typing in the search box swaps in a flat list of groups whose creator name contains the text,
 * and clearing it restores the full list. Tapping a row opens a RedirectHelper dialog, and
 * isSendFile decides whether that is the chat-forwarding dialog or the file dialog.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.YQEditTextView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedirectQuanziActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {

    private ListView listView;
    private RedirectAdapter redirectAdapter;
    /**
     * Full grouped list, filled once by the background load and shown again whenever the search
     * text is empty.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    /**
     * Stays null until the background load returns, and until then filterName leaves the list
     * unchanged.
     */
    private List<QuanZiGroup> dataSource;
    private YQEditTextView editText;
    private List<Chat> redirectChats;
    /**
     * When true, fileURL or redirectFileBean is read from the intent. When false, redirectChats is
     * read instead.
     */
    private boolean isSendFile;
    private String fileURL;
    private RedirectHelper.RedirectFileBean redirectFileBean;
    private boolean isBatch;
    private boolean isFromCompany;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }


    @Override
    protected void initView() {
        addLeftReturnMenu();
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after every edit, including the edit that empties the box.
                filterName(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        redirectAdapter = new RedirectAdapter(this);
        // The adapter starts with the still-empty list and is reset once the groups arrive.
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);
        //显示群组列表
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public void postForeground(List<QuanZiGroup> result) {
                dataSource = result;
                // Starting at -1 makes the first group open a header. A header is added only when
                // the type changes from the previous group, so the result must be grouped by type
                // to get one header per type. For example, types 1,1,2 give header, group, group,
                // header, group, while types 1,2,1 give three headers.
                int type = -1;
                for (QuanZiGroup quanZiGroup : result) {
                    if (type != quanZiGroup.getType()) {
                        type = quanZiGroup.getType();
                        if (type == 1) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "班车圈";
                            redirectDatas.add(rd);
                        } else if (type == 2) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "工作圈";
                            redirectDatas.add(rd);
                        } else if (type == 5) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "生活圈";
                            redirectDatas.add(rd);
                        } else if (type == 3) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "固定圈";
                            redirectDatas.add(rd);
                        } else if (type == 4) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "单聊";
                            redirectDatas.add(rd);
                        }
                    }
                    // The header check runs before this skip, so help and sign-help groups never
                    // appear as rows but can still open a header.
                    if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP || quanZiGroup.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                        continue;
                    }
                    // Row kind 4 marks a group row and row kind 2 a header row, in both the full
                    // list and the filtered list.
                    RedirectData rd = new RedirectData(4);
                    rd.quanZiGroup = quanZiGroup;
                    redirectDatas.add(rd);
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
            }

            @Override
            public List<QuanZiGroup> run() {
                // Runs off the main thread, and its result is delivered to postForeground.
                return QuanZiController.getAllQuanziList();
            }
        });
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            // Unchecked cast of the list that the toActivityForResult launchers stored as
            // Serializable.
            redirectChats = (List<Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
            // Only toActivityForSendFileResult sets this. After toActivityForSendResult it stays
            // null, so onItemClicked falls back to fileURL.
            redirectFileBean = (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }
        // Both flags default to false, which is what the three-argument launcher and the file
        // launchers leave them as.
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    /**
     * Matches groups on getCreateName with a case-sensitive contains and returns group rows only,
     * with no headers. The local list shadows the field, so the full grouped list is kept for when
     * the text is cleared.
     */
    private void filterName(String name) {
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else {
            if (dataSource != null) {
                List<RedirectData> redirectDatas = new ArrayList<>();
                for (QuanZiGroup quanZiGroup : dataSource) {
                    if (quanZiGroup.getCreateName().contains(name)) {
                        if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP || quanZiGroup.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                            continue;
                        }
                        RedirectData redirectData = new RedirectData(4);
                        redirectData.quanZiGroup = quanZiGroup;
                        redirectDatas.add(redirectData);
                    }
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
            }
        }
    }


    @Override
    public void onItemClicked(RedirectData redirectData) {
        // A file bean takes precedence over a plain URL. Otherwise the selected chats are
        // forwarded with the batch and company flags from the intent.
        if (isSendFile) {
            if (redirectFileBean != null) {
                RedirectHelper.showSendFileDialog(this, redirectFileBean, redirectData.quanZiGroup);
            } else {
                RedirectHelper.showSendFileDialog(this, fileURL, redirectData.quanZiGroup);
            }
        } else {
            RedirectHelper.showRedirectDialog(this, redirectChats, redirectData.quanZiGroup, isBatch, isFromCompany);
        }
    }

    /**
     * Forwarding launcher that leaves isBatch and isFromCompany at their default of false.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats, boolean isBatch,
                                           boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Sends a file given only by its source URL.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Passes the bean through a Bundle under "redirectFile", which initData reads with
     * getSerializableExtra.
     */
    public static void toActivityForSendFileResult(Activity activity, int requestCode, RedirectHelper.RedirectFileBean redirectFileBean) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("isSendFile", true);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("redirectFile", redirectFileBean);
        intent.putExtras(mBundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

}
