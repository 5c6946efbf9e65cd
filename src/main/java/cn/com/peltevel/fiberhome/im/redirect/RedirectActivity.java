/*
 * Lets the user pick where to forward chat content or a file. The list shows a contacts entry, a
 * "recent chats" divider, then every local conversation except two fixed ids, sorted by getSort. A
 * search box narrows the conversation rows by name. The intent sets the mode: with isSendFile true
 * it carries a file bean or a source URL; otherwise it carries a serializable list of content
 * beans under KEY_REDIRECT_CHATS. Tapping a conversation opens the matching RedirectHelper
 * confirmation dialog. Tapping the contacts entry opens RedirectContactsActivity for a result,
 * which is handed straight back to this screen's caller.
 */
package cn.com.peltevel.fiberhome.im.redirect;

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
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 消息转发
 */
public class RedirectActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {

    /**
     * Intent extra key for the list of content beans to forward. Both toActivityForResult
     * overloads write it, and initData reads it only when isSendFile is false.
     */
    public static final String KEY_REDIRECT_CHATS = "key_redirect_chats";

    private ListView listView;
    private RedirectAdapter redirectAdapter;

    /**
     * Full row list: two fixed header rows followed by one row per loaded conversation. filterName
     * falls back to this list when the query is empty, so it must keep the headers.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private YQEditTextView editText;

    /**
     * Conversations returned by the background load, kept so filterName can search them. It stays
     * an empty list until a load finishes with at least one result.
     */
    private List<EmConversationWrapper> dataSource = new ArrayList<>();

    /**
     * Content to forward in chat mode. initData replaces it with the intent extra, so it becomes
     * null if that extra is absent.
     */
    private List<RedirectHelper.RedirectContentBean> mRedirectChats = new ArrayList<>();
    private boolean isBatch;
    private boolean isFromCompany;

    /**
     * File mode flag, read from the "isSendFile" extra. It decides which RedirectHelper and
     * RedirectContactsActivity calls onItemClicked makes.
     */
    private boolean isSendFile;
    private String fileURL;
    /**
     * In file mode a non-null bean is sent in preference to fileURL.
     */
    private RedirectHelper.RedirectFileBean redirectFileBean;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        // Every edit reruns filterName with the whole current text, so the rows always match the
        // latest query.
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
        // The right-hand cancel button closes the screen without setting a result.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "取消");
    }

    @Override
    protected void initData() {
        // A layoutType 3 row with an icon. onItemClicked recognises it by type 3 plus this exact
        // title, so the title text and that check must change together.
        RedirectData redirectData = new RedirectData(3, "通讯录", R.drawable.icon_tongxunlu);
        redirectDatas.add(redirectData);

        // Type 2 is a section divider; the adapter attaches no click listener to type 2 rows.
        RedirectData redirectData0 = new RedirectData(2);
        redirectData0.title = "最近聊天";
        redirectDatas.add(redirectData0);

        // The listener is set before setAdapter because the adapter copies it into each holder at
        // the moment that holder is created.
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);

        listView.setAdapter(redirectAdapter);

        // run() reads and sorts conversations off the main thread. postForeground then appends
        // them as type 5 rows on the UI side. If the load yields nothing, only the two header rows
        // remain.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EmConversationWrapper>>() {
            @Override
            public void postForeground(List<EmConversationWrapper> result) {
                if(result == null || result.size() == 0) {
                    return;
                }
                // The rows below are appended to the same list the adapter already holds.
                // setRedirectDatas is called again to trigger notifyDataSetChanged.
                dataSource = result ;
                for (EmConversationWrapper wrapper : result) {
                    RedirectData rd = new RedirectData(5);
                    rd.wrapper = wrapper;
                    rd.showIcon = true;
                    redirectDatas.add(rd);
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
                if(listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.invalidate();
                        }
                    });
                }
            }

            @Override
            public List<EmConversationWrapper> run() {
                return loadConversationList();
            }
        }) ;

        // These extras are read synchronously within initData on the main thread, so they are in
        // place before any row click can be handled.
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            // Unchecked cast of the serialized list; a missing extra yields null here.
            mRedirectChats = (List<RedirectHelper.RedirectContentBean>) intent.getSerializableExtra(KEY_REDIRECT_CHATS);
        }else{
            fileURL = intent.getStringExtra("srcUrl");
            redirectFileBean =
                    (RedirectHelper.RedirectFileBean) intent.getSerializableExtra("redirectFile");
        }
        // Both flags default to false when absent, as with the shorter toActivityForResult
        // overload.
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }


    /**
     * Takes the chat client's conversation map, skips the two listed ids, wraps each remaining
     * conversation and sorts the result.
     */
    private List<EmConversationWrapper> loadConversationList() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<EmConversationWrapper> sortList = new ArrayList<EmConversationWrapper>();
        // The loop locks the map it iterates, so code that also synchronizes on this map cannot
        // change it mid-pass.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if("as9001".equals(conversation.conversationId()) ||
                        "as9000".equals(conversation.conversationId()) ) continue;
                sortList.add(new EmConversationWrapper(conversation));
            }
        }
        Collections.sort(sortList, new Comparator<EmConversationWrapper>() {
            @Override
            public int compare(final EmConversationWrapper con1, final EmConversationWrapper con2) {
                // Larger getSort values come first because of the -1; ties fall back to
                // conversationId ascending. Example: with equal sort values, ids "b" and "a" come
                // out as "a" then "b".
                if (con1.getSort().equals(con2.getSort()))
                    return con1.getConversation().conversationId().compareTo(con2.getConversation().conversationId());
                else return con1.getSort().compareTo(con2.getSort()) * -1;
            }
        });
        return sortList;
    }

    /**
     * Empty text restores the full list with headers. Otherwise it keeps only conversation rows
     * whose display name contains the query, matching case-sensitively. Single chats use the user
     * name, or the conversation id when no local user exists. Group chats use the group name, or
     * "" when the group is unknown. Other types stay "" and so never match a non-empty query.
     * Example: query "张" keeps a row named "张三".
     */
    private void filterName(String name) {
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else if(dataSource != null) {
            // A fresh local list, so the field list keeps its headers and all conversations for
            // when the query is cleared.
            List<RedirectData> redirectDatas = new ArrayList<RedirectData>();
            for (EmConversationWrapper wrapper : dataSource) {
                EMConversation item = wrapper.getConversation();
                int itemType = ConvertTypeUtil.conversationType2local(item.getType());
                String conversation_name = "" ;
                if (1 == itemType) {
                    EmUser user = EmUserHelper.getInstance().getUserById(item.conversationId());
                    if (user == null) {
                        conversation_name = item.conversationId();
                    } else {
                        conversation_name = user.getUserName() ;
                    }
                } else if (2 == itemType) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(item.conversationId());
                    conversation_name = group == null ? "" : group.getGroupName() ;
                }
                if(conversation_name.contains(name)) {
                    RedirectData redirectData = new RedirectData(5);
                    redirectData.wrapper = wrapper;
                    redirectDatas.add(redirectData);
                }
            }
            redirectAdapter.setRedirectDatas(redirectDatas);
        }
    }

    /**
     * The target is computed for every tap but used only for conversation rows. The contacts row
     * passes the current payload to RedirectContactsActivity; any other row opens the matching
     * confirmation dialog directly.
     */
    @Override
    public void onItemClicked(RedirectData redirectData) {
        RedirectHelper.RedirectTargetBean targetBean = RedirectHelper.getTargetBean(redirectData);
        if (redirectData.layoutType == 3 && "通讯录".equals(redirectData.title)) {

            if(isSendFile) {
                // In file mode the bean takes priority; fileURL is used only when no bean arrived.
                if (redirectFileBean != null) {
                    RedirectContactsActivity.toActivityForSendFileResult(this, RedirectHelper.REDIRECT_REQUEST_CODE,
                            redirectFileBean);
                }else {
                    RedirectContactsActivity.toActivityForSendResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, fileURL);
                }
            }else {
                RedirectContactsActivity.toActivityForResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, mRedirectChats);
            }
        } else {
            if(isSendFile){

                if(redirectFileBean!=null) {
                    RedirectHelper.showSendFileDialog(this, redirectFileBean, targetBean);
                }else{
                    RedirectHelper.showSendFileDialog(this, fileURL, targetBean);
                }
            }else {
                RedirectHelper.showRedirectDialog(this, mRedirectChats, targetBean);
            }
        }
    }

    /**
     * Only the contacts picker's request code is handled. Its result code and data become this
     * screen's result and the screen closes, so the original caller sees the picker's outcome
     * directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Chat-mode launcher. The cast to Serializable means the list object passed in must itself be
     * serializable. isBatch and isFromCompany are left unset and read as false.
     */
    public static void toActivityForResult(Activity activity, int requestCode,
                                           List<RedirectHelper.RedirectContentBean> chats) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra(KEY_REDIRECT_CHATS, (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void toActivityForResult(Activity activity, int requestCode,
                                           List<RedirectHelper.RedirectContentBean> chats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra(KEY_REDIRECT_CHATS, (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * File-mode launcher with only a source URL. redirectFileBean stays null, so clicks use
     * fileURL.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode,
                                           String srcUrl) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * File-mode launcher with a bean. Putting the bean in through a Bundle and putExtras still
     * lets initData read it with getSerializableExtra under "redirectFile".
     */
    public static void toActivityForSendFileResult(Activity activity, int requestCode,RedirectHelper.RedirectFileBean bean) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("isSendFile", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("redirectFile", bean);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

}
