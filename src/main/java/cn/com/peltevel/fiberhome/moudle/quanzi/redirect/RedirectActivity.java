/*
 * A picker screen for where to forward chat messages or send a file. It shows a contacts entry, a
 * recent-chats header and then the user's groups, loaded on a background executor without the two
 * help group types; the search box filters those loaded groups by name. Intent extras choose the
 * mode: a list of Chat to forward, or a file given as a url or a RedirectFileBean. Tapping
 * contacts opens RedirectContactsActivity and relays its result to the caller, while tapping a
 * group opens a RedirectHelper confirm dialog.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

public class RedirectActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {
    private ListView listView;
    private YQEditTextView editText;
    private RedirectAdapter redirectAdapter;
    /**
     * Full list with both fixed entries first; filterName builds a separate list and restores this
     * one when the query is emptied.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private List<Chat> redirectChats;
    private boolean isBatch;
    private boolean isFromCompany;
    /**
     * Stays null until the background load finishes; until then a non-empty search changes
     * nothing.
     */
    private List<QuanZiGroup> dataSource;
    private RedirectHelper.RedirectFileBean redirectFileBean;
    private String fileURL;

    private boolean isSendFile;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据搜索框输入的内容，进行查询
                filterName(s.toString());
            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, "取消");
    }

    @Override
    protected void initData() {
        // Its layout type and title are what onItemClicked matches to open the contacts screen, so
        // changing either breaks that link.
        RedirectData redirectData = new RedirectData(3, "通讯录", R.drawable.ic_enterprise);
        redirectDatas.add(redirectData);
        RedirectData redirectData1 = new RedirectData(2);
        redirectData1.title = "最近聊天";
        redirectDatas.add(redirectData1);

        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public void postForeground(List<QuanZiGroup> result) {
                dataSource = result;

                // Help and sign-help groups are skipped here and in filterName, so neither can be
                // a target.
                for (QuanZiGroup quanZiGroup : result) {
                    if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP
                            || quanZiGroup.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                        continue;
                    }
                    RedirectData rd = new RedirectData(4);
                    rd.quanZiGroup = quanZiGroup;
                    rd.showIcon = true;
                    redirectDatas.add(rd);
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.invalidate();
                        }
                    });
                }
            }

            @Override
            public List<QuanZiGroup> run() {
                return QuanZiController.getMyQuanziList();
            }
        });

        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            // Only one mode's fields get filled: redirectChats in forward mode, fileURL and
            // redirectFileBean in send-file mode.
            redirectChats = (List<Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
            redirectFileBean = (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    /**
     * Case-sensitive substring match on the group's creator name; results contain no fixed entries
     * and, unlike the full list, do not set showIcon.
     */
    private void filterName(String name) {
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else if (dataSource != null) {
            List<RedirectData> redirectDatas = new ArrayList<>();
            for (QuanZiGroup quanZiGroup : dataSource) {
                if (quanZiGroup.getCreateName().contains(name)
                        && quanZiGroup.getType() != QuanZiGroup.TYPE_HELP
                        && quanZiGroup.getType() != QuanZiGroup.TYPE_SIGN_HELP) {
                    RedirectData redirectData = new RedirectData(4);
                    redirectData.quanZiGroup = quanZiGroup;
                    redirectDatas.add(redirectData);
                }
            }
            redirectAdapter.setRedirectDatas(redirectDatas);
        }
    }

    @Override
    public void onItemClicked(RedirectData redirectData) {
        // Any row other than the contacts entry is treated as a group row and its quanZiGroup is
        // passed on.
        if ((redirectData.layoutType == 3) && "通讯录".equals(redirectData.title)) {
            if (isSendFile) {
                // A file bean takes precedence over a plain url when both are present.
                if (redirectFileBean != null) {
                    RedirectContactsActivity.toActivityForSendFileResult(RedirectActivity.this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectFileBean);
                } else {
                    RedirectContactsActivity.toActivityForSendResult(RedirectActivity.this, RedirectHelper.REDIRECT_REQUEST_CODE, fileURL);
                }
            } else {
                RedirectContactsActivity.toActivityForResult(RedirectActivity.this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectChats);
            }
        } else {
            if (isSendFile) {
                if (redirectFileBean != null) {
                    RedirectHelper.showSendFileDialog(RedirectActivity.this, redirectFileBean, redirectData.quanZiGroup);
                } else {
                    RedirectHelper.showSendFileDialog(RedirectActivity.this, fileURL, redirectData.quanZiGroup);
                }
            } else {
                RedirectHelper.showRedirectDialog(RedirectActivity.this, redirectChats, redirectData.quanZiGroup, isBatch, isFromCompany);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contacts screen's result code and data go back to the caller unchanged and this
        // screen closes, so one choice there ends the whole flow; other request codes are ignored.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Leaves isBatch and isFromCompany at their default of false.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void toActivityForResult(Activity activity, int requestCode, List<Chat> chats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Sets isSendFile, so initData reads srcUrl and redirectChats stays null.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * The bean travels in a Bundle under redirectFile, which initData reads back with
     * getSerializableExtra.
     */
    public static void toActivityForSendFileResult(Activity activity, int requestCode, RedirectHelper.RedirectFileBean redirectFileBean) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("isSendFile", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("redirectFile", redirectFileBean);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }
}
