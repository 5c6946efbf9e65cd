/*
 * Lets the user pick one of the chat groups known to the Hyphenate client as the target for
 * forwarding chat messages or a file. initData loads all groups on a background executor, wraps
 * each group in a RedirectData row and hands the rows to RedirectAdapter. The search box
 * re-filters the same group snapshot by name on every edit. The launching intent decides the mode:
 * isSendFile selects file forwarding, either by RedirectFileBean or by URL, and otherwise a
 * serialized list of chat contents is forwarded. A row click turns the chosen RedirectData into a
 * target bean, and RedirectHelper then shows the matching confirmation dialog.
 */
package cn.com.peltevel.fiberhome.im.redirect;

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

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedirectQuanziActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {
    private RedirectAdapter redirectAdapter;
    private ListView listView;
    /**
     * Full, unfiltered row list, filled once in postForeground; filterName puts it back on the
     * adapter whenever the search text becomes empty.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private YQEditTextView editText;
    /**
     * Chat contents to forward, read from the intent only when isSendFile is false; it stays null
     * in file mode.
     */
    private List<RedirectHelper.RedirectContentBean> redirectChats;
    /**
     * Chooses between file forwarding and chat forwarding in onItemClicked; it defaults to false
     * when the extra is absent.
     */
    private boolean isSendFile;
    private String fileURL;
    private boolean isBatch;
    /**
     * Group snapshot used for searching; it is null until the background load finishes, so before
     * then filterName does nothing for a non-empty keyword.
     */
    private List<EMGroup> dataSource;
    private boolean isFromCompany;
    /**
     * Set only when launched through toActivityForSendFileResult; when it is non-null it takes
     * precedence over fileURL.
     */
    private RedirectHelper.RedirectFileBean redirectFileBean;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        this.addLeftReturnMenu();
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        // Filtering runs in afterTextChanged so it sees the final text after each edit; the other
        // two callbacks are left empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterName(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter is bound to the still-empty field list first, so the ListView already has an
        // adapter before the groups arrive.
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);
        showLoadingDialog();
        // run() executes off the UI thread, and its result is delivered to postForeground, which
        // touches the views; the loading dialog is dismissed there for every outcome, including a
        // null or empty result.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMGroup>>() {
            @Override
            public void postForeground(List<EMGroup> result) {
                dismissLoadingDialog();
                dataSource = result;
                if (result == null || result.size() == 0) return;
                // Copies the result so that later filtering iterates a list owned by this activity
                // rather than the list returned by the group manager.
                List<EMGroup> arrayList = new ArrayList<>(result);
                dataSource = arrayList;
                for (EMGroup all : arrayList) {
                    // Each group becomes a row with the same type code 4 that filterName uses, so
                    // filtered rows and full rows render alike.
                    RedirectData rd = new RedirectData(4);
                    rd.group = all;
                    redirectDatas.add(rd);
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
            }

            @Override
            public List<EMGroup> run() {
                return EMClient.getInstance().groupManager().getAllGroups();
            }
        });
        Intent intent = getIntent();
        // isSendFile is read first because it decides which payload extras matter; for example, a
        // launch from toActivityForSendResult carries isSendFile=true and srcUrl, so redirectChats
        // stays null.
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile)
            redirectChats = (List<RedirectHelper.RedirectContentBean>) intent.getSerializableExtra("key_redirect_chats");
        else{
            fileURL = intent.getStringExtra("srcUrl");
            redirectFileBean = (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }

        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    private void filterName(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
            return;
        }
        if (dataSource != null) {
            // A fresh list is built for each keyword, and the local name shadows the field, so the
            // full list stays untouched.
            List<RedirectData> redirectDatas = new ArrayList<>();
            for (EMGroup all : dataSource) {
                // Case-sensitive substring match on the group name; for example, keyword "dev"
                // matches "dev-team" but not "Dev".
                if (all.getGroupName().contains(keyword)) {
                    RedirectData redirectData = new RedirectData(4);
                    redirectData.group = all;
                    redirectDatas.add(redirectData);
                }
            }
            redirectAdapter.setRedirectDatas(redirectDatas);
        }
    }

    @Override
    public void onItemClicked(RedirectData redirectData) {
        // The target is resolved before branching because both dialog kinds need it.
        RedirectHelper.RedirectTargetBean targetBean = RedirectHelper.getTargetBean(redirectData);
        if (isSendFile) {
            // A file bean, when present, wins over the URL; a URL-only launch leaves the bean null
            // and falls through to fileURL.
            if(redirectFileBean != null)
                RedirectHelper.showSendFileDialog(this, redirectFileBean, targetBean);
            else {
                RedirectHelper.showSendFileDialog(this, fileURL, targetBean);
            }
        } else
            RedirectHelper.showRedirectDialog(this, redirectChats, targetBean);
    }

    /**
     * Starts chat forwarding with isBatch and isFromCompany left absent, so both read as false;
     * the result returns to the onActivityResult of act under requestCode.
     */
    public static void toActivityForResult(Activity act, int requestCode, List<RedirectHelper.RedirectContentBean> redirectChats) {
        Intent intent = new Intent(act, RedirectQuanziActivity.class);
        intent.putExtra("key_redirect_chats", (Serializable) redirectChats);
        act.startActivityForResult(intent, requestCode);
        // Set right after starting the activity so that the slide-in animation applies to this
        // transition.
        act.overridePendingTransition(cn.com.peltevel.R.anim.slide_bottom_in, cn.com.peltevel.R.anim.fade_out);
    }

    public static void toActivityForResult(Activity act, int requestCode,
                                           List<RedirectHelper.RedirectContentBean> redirectChats, boolean isBatch, boolean isFormCompany) {
        Intent intent = new Intent(act, RedirectQuanziActivity.class);
        intent.putExtra("key_redirect_chats", (Serializable) redirectChats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFormCompany);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(cn.com.peltevel.R.anim.slide_bottom_in, cn.com.peltevel.R.anim.fade_out);
    }

    /**
     * 文件转发时使用
     *
     * @param act
     * @param requestCode
     */
    public static void toActivityForSendResult(Activity act, int requestCode, String fileURL) {
        Intent intent = new Intent(act, RedirectQuanziActivity.class);
        // URL-only file mode; redirectFileBean stays null, so onItemClicked falls back to fileURL.
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", fileURL);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(cn.com.peltevel.R.anim.slide_bottom_in, cn.com.peltevel.R.anim.fade_out);
    }

    public static void toActivityForSendFileResult(Activity act, int requestCode, RedirectHelper.RedirectFileBean redirectFileBean) {
        Intent intent = new Intent(act, RedirectQuanziActivity.class);
        // Extras go through a Bundle here but land in the same intent extras that initData reads
        // with getBooleanExtra and getSerializableExtra.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSendFile", true);
        bundle.putSerializable("redirectFile", redirectFileBean);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(cn.com.peltevel.R.anim.slide_bottom_in, cn.com.peltevel.R.anim.fade_out);
    }
}
