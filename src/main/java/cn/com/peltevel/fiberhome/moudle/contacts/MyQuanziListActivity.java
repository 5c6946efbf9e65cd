/*
 * Lists the signed-in user's circles from the local database, grouped under work, life and bus
 * divider rows. Each onResume starts a background query through BGTaskExecutors. The query runs in
 * the AsyncRunnable's run(), and postForeground hands the rows to setGroupList, which splits them
 * by type, sorts each part with groupInfoComparator and pushes a flat list of divider and group
 * items into MyQuanziAdapter. Tapping a group row goes back through OnRecyclerViewListener to open
 * a chat screen. isFirstEnter is shared by initView and the refresh so that the loading dialog
 * appears only for the first load.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.moudle.quanzi.SearchQuanziActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.view.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyQuanziListActivity extends BaseActivity {
    /**
     * View-type codes stored in QuanziItem.type and returned by getItemViewType;
     * onCreateViewHolder inflates the group row only for ITEM_TYPE_QUANZI and the divider row for
     * any other value.
     */
    static final int ITEM_TYPE_DIVIDE = 1;
    static final int ITEM_TYPE_QUANZI = 2;
    private MyQuanziAdapter adapter;
    private RecyclerView mListView;
    private LinearLayoutManager linearLayoutManager;
    private FrameLayout searchLayout;
    private WebView mWebView;
    private WebSettings settings;
    /**
     * Set in initView and cleared by the first completed refresh; while it is true, each refresh
     * shows the loading dialog and the next result dismisses it.
     */
    private boolean isFirstEnter;

    /**
     * Orders groups within one section: pinned groups first, then newer last message first, then
     * newer join date first. Groups with an empty last message date go after those that have one,
     * and an empty join date goes last.
     */
    private Comparator<QuanZiGroup> groupInfoComparator = new Comparator<QuanZiGroup>() {
        @Override
        public int compare(QuanZiGroup q1, QuanZiGroup q2) {
            int result;
            if (q1.isPlacedTop() && q2.isPlacedTop() || (!q1.isPlacedTop() && !q2.isPlacedTop())) {
                if (!TextUtils.isEmpty(q1.getLastMessageDate()) && !TextUtils.isEmpty(q2.getLastMessageDate())) {
                    // Dates are compared as plain strings and the sign is flipped for descending
                    // order. For example, "B" against "A" gives 1, which becomes -1, so "B" is
                    // listed first.
                    result = q1.getLastMessageDate().compareTo(q2.getLastMessageDate()) * -1;
                } else if (TextUtils.isEmpty(q1.getLastMessageDate()) && TextUtils.isEmpty(q2.getLastMessageDate())) {
                    if (!TextUtils.isEmpty(q1.getJoinDate()) && !TextUtils.isEmpty(q2.getJoinDate())) {
                        result = q1.getJoinDate().compareTo(q2.getJoinDate()) * -1;
                    } else if (TextUtils.isEmpty(q1.getJoinDate())) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                } else if (TextUtils.isEmpty(q1.getLastMessageDate())) {
                    result = 1;
                } else {
                    result = -1;
                }

            } else if (!q1.isPlacedTop()) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.my_quanzi_list;

    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.quanzi_list);
        mWebView = (WebView) this.findViewById(R.id.webview);
        // The adapter is assigned inline so that the click listener below and setGroupList can use
        // the same instance.
        mListView.setAdapter(adapter = new MyQuanziAdapter());
        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        // With no item animator, the full notifyDataSetChanged refreshes made on every resume run
        // without change animations.
        mListView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, final QuanZiGroup group) {
                // Type 8 opens the sign-assistant screen. Every other type opens the regular chat,
                // which also receives the group's lucky-draw flag.
                if (group.getType() == 8) {//群签助手
                    GroupSignAssistantActivity.intoChat(MyQuanziListActivity.this, group.getGroupId());
                } else {
                    ChatActivity.intoChat(MyQuanziListActivity.this, group.getGroupId(), group.isLuckyDraw());
                }
            }
        });
        searchLayout = (FrameLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAll", true);
                IntentUtil.goToActivity(MyQuanziListActivity.this, SearchQuanziActivity.class, bundle);
                // Passing 0 for both transitions makes the search screen open with no animation.
                MyQuanziListActivity.this.overridePendingTransition(0, 0);
            }
        });
        addLeftReturnMenu();
        // This marks the next refresh as the first one, so freshQuanziListFromDbAync shows the
        // loading dialog.
        isFirstEnter = true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from the database every time the activity comes back to the
        // foreground, so changes made while another screen was open show up here.
        freshQuanziListFromDbAync();
    }

    /*************************************************************************************
     * 更新群列表
     *************************************************************************************/
    private void freshQuanziListFromDbAync() {
        if (isFirstEnter) {
            showLoadingDialog();
        }
        // run() performs the query and its returned list is delivered to postForeground. The
        // dialog handling and setGroupList therefore run only after the query has finished.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                // Only the first result dismisses the dialog that freshQuanziListFromDbAync
                // showed, which keeps every show paired with exactly one dismiss.
                if (isFirstEnter) {
                    isFirstEnter = false;
                    dismissLoadingDialog();
                }
                setGroupList(quanZiList);
            }

            @Override
            public List<QuanZiGroup> run() {

                // Both queries are limited to the current user's rows and exclude types 4, 6, 7
                // and 8. Without a company id, only rows whose companyid is null are returned.
                // With one, rows for that company are returned as well as rows with a null
                // companyid.
                if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
                    // The database sort here is replaced within each section by the comparator in
                    // setGroupList, which also breaks ties using the join date.
                    return DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                            .where("ownerId = ? and type != ? and type != ? and type != ? and type != ?  and companyid is null", MyApplication.getApplication().getUserId_2(), String.valueOf(4), String.valueOf(6),String.valueOf(7),String.valueOf(8)).find(QuanZiGroup.class);
                } else {
                    return DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                            .where("ownerId = ? and type != ? and type != ? and type != ? and type != ? and (companyid = ? or companyid is null) ", MyApplication.getApplication().getUserId_2(), String.valueOf(4),String.valueOf(6),String.valueOf(7),String.valueOf(8), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
                }
            }
        });
    }

    /**
     * Builds the flat adapter list as: work divider and work groups, then life, then bus. A
     * section with no groups gets no divider. For example, types [5, 1, 3] give [work divider,
     * type 3, life divider, type 5, bus divider, type 1]. A null input hands an empty list to the
     * adapter, which clears the screen.
     */
    private void setGroupList(List<QuanZiGroup> groupList) {
        List<QuanziItem> mCurrDataList = new ArrayList<>();
        if (groupList != null) {
            List<QuanZiGroup> workList = new ArrayList<>();
            List<QuanZiGroup> lifeList = new ArrayList<>();
            List<QuanZiGroup> busList = new ArrayList<>();

            //先分组
            for (QuanZiGroup groupInfo : groupList) {
                // Type 5 goes to the life section and type 1 to the bus section. Every other type
                // goes to the work section.
                if (groupInfo.getType() == 5) {//生活圈
                    lifeList.add(groupInfo);
                } else if (groupInfo.getType() == 1) {//班车
                    busList.add(groupInfo);
                } else {//工作群
                    workList.add(groupInfo);
                }
            }
            //整理工作群
            if (workList.size() > 0) {
                Collections.sort(workList, groupInfoComparator);
                mCurrDataList.add(new QuanziItem(null, ITEM_TYPE_DIVIDE, "工作圈"));
                for (QuanZiGroup group : workList) {
                    // Group rows carry an empty divideText; only divider rows use that field.
                    mCurrDataList.add(new QuanziItem(group, ITEM_TYPE_QUANZI, ""));
                }
            }
            //整理生活群
            if (lifeList.size() > 0) {
                Collections.sort(lifeList, groupInfoComparator);
                mCurrDataList.add(new QuanziItem(null, ITEM_TYPE_DIVIDE, "生活圈"));
                for (QuanZiGroup group : lifeList) {
                    mCurrDataList.add(new QuanziItem(group, ITEM_TYPE_QUANZI, ""));
                }
            }
            //整理班车群
            if (busList.size() > 0) {
                Collections.sort(busList, groupInfoComparator);
                mCurrDataList.add(new QuanziItem(null, ITEM_TYPE_DIVIDE, "班车圈"));
                for (QuanZiGroup group : busList) {
                    mCurrDataList.add(new QuanziItem(group, ITEM_TYPE_QUANZI, ""));
                }
            }

        }
        adapter.setGroupList(mCurrDataList);

        if (mListView != null) {
            // The invalidate is posted so that it runs after the current message, once
            // notifyDataSetChanged has been issued.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidate();
                }
            });
        }
    }
   
    /**
     * Shows the web view and loads Servers.server_network_webview into it.
     */
    private void showNoDataPage() {
        mWebView.setVisibility(View.VISIBLE);
        // The settings and the WebViewClient are set up only on the first call, which is when
        // settings is still null. Later calls only reload the page.
        if (settings == null) {
            settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);// 允许js代码
            settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS弹窗
            //settings是否缩放刚好铺满手机屏幕，默认false
            settings.setLoadWithOverviewMode(true);
            mWebView.setWebViewClient(new WebViewClient() {
                /**
                 * 所有跳转的链接都在此方法中回调
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each link loads inside this same WebView. Returning true tells the WebView
                    // that the navigation has been handled here.
                    view.loadUrl(url);
                    return true;
                }

                /*** 开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                /*** 在页面加载结束时调用。我们可以关闭loading 条，切换程序动作 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                /*** 页面加载出错时调用 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                /*** 证书有问题时取消加载 */
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of continuing with it.
                    handler.cancel();
                }
            });
        }
        // This runs on every call, before each load, not only during the first-time setup.
        SystemUtils.removeUnsafeJsIntf(mWebView);
        mWebView.loadUrl(Servers.server_network_webview);
    }

    /**
     * One row of the adapter list. For a divider, quanzi is null and divideText holds the label.
     * For a group row, quanzi holds the group and divideText is empty.
     */
    static class QuanziItem {
        QuanZiGroup quanzi;
        int type;
        String divideText;

        QuanziItem(QuanZiGroup quanzi, int type, String divideText) {
            this.quanzi = quanzi;
            this.type = type;
            this.divideText = divideText;
        }

    }

    /**
     * Orders a mixed list of dividers and group rows. The work divider sorts before other
     * dividers. A divider sorts before a group row when it is the work divider or the group is a
     * bus group (type 1). Bus groups sort after every other group. The remaining groups follow the
     * same pinned, last-message and join-date rules as groupInfoComparator.
     */
    static class ComparatorQuanziItem implements Comparator<QuanziItem> {
        @Override
        public int compare(QuanziItem item1, QuanziItem item2) {
            // If none of the branches assigns a value, the default of -1 puts item1 first.
            int result = -1;
            //1:null,null;
            if (item1.type == ITEM_TYPE_DIVIDE && item2.type == ITEM_TYPE_DIVIDE) {
                if (item1.divideText.equals("工作圈")) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else if (item1.type == ITEM_TYPE_DIVIDE && item2.type == ITEM_TYPE_QUANZI) {//2:null,quanzi
                // A non-work divider still sorts before a bus group, so that the bus groups follow
                // their own divider.
                if (item1.divideText.equals("工作圈") || (item2.quanzi.getType() == 1)) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else if (item1.type == ITEM_TYPE_QUANZI && item2.type == ITEM_TYPE_DIVIDE) {
                if (item2.divideText.equals("工作圈")) {
                    result = 1;
                } else if (item1.quanzi.getType() == 1) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {//3:quanzi,quanzi
                QuanZiGroup q1 = item1.quanzi;
                QuanZiGroup q2 = item2.quanzi;
                if (q1.getType() == 1) {
                    result = 1;
                } else if (q2.getType() == 1) {
                    result = -1;
                } else if (q1.isPlacedTop() && q2.isPlacedTop() || (!q1.isPlacedTop() && !q2.isPlacedTop())) {
                    if (!TextUtils.isEmpty(q1.getLastMessageDate()) && !TextUtils.isEmpty(q2.getLastMessageDate())) {
                        result = q1.getLastMessageDate().compareTo(q2.getLastMessageDate()) * -1;
                    } else if (TextUtils.isEmpty(q1.getLastMessageDate()) && TextUtils.isEmpty(q2.getLastMessageDate())) {
                        if (!TextUtils.isEmpty(q1.getJoinDate()) && !TextUtils.isEmpty(q2.getJoinDate())) {
                            result = q1.getJoinDate().compareTo(q2.getJoinDate()) * -1;
                        } else if (TextUtils.isEmpty(q1.getJoinDate())) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    } else if (TextUtils.isEmpty(q1.getLastMessageDate())) {
                        result = 1;
                    } else {
                        result = -1;
                    }

                } else if (!q1.isPlacedTop()) {
                    result = 1;
                } else {
                    result = -1;
                }

            }
            return result;
        }
    }

    static class MyQuanziAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * setGroupList replaces this reference instead of copying into it. The click handler's
         * indexOf therefore searches whatever list was set most recently.
         */
        private List<QuanziItem> groupList = new ArrayList<>();
        private final ComparatorQuanziItem comparatorQuanziItem = new ComparatorQuanziItem();

        public MyQuanziAdapter() {

        }

        /**
         * The caller's list becomes the adapter's data, and notifyDataSetChanged rebinds every
         * visible row.
         */
        public void setGroupList(List<QuanziItem> groupList) {
            this.groupList = groupList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return groupList.get(position).type;
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_TYPE_QUANZI) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_quanzi_item, viewGroup, false);
                holder = new QuanziHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_index_item, viewGroup, false);
                holder = new DivideHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // This guard skips binding when the position is no longer inside the current list.
            if (position < groupList.size()) {
                final QuanziItem item = groupList.get(position);
                if (item.type == ITEM_TYPE_QUANZI) {
                    QuanziHolder holder = (QuanziHolder) viewHolder;
                    holder.quanziItem = item;
                    holder.txGroupName.setText(item.quanzi.getCreateName());
                    // Types 6, 7 and 8 show a fixed icon in viewLogo2. Every other type hides that
                    // icon and draws the composite logo from usersPic.
                    if (item.quanzi.getType() == 6) {//设置logo
                        holder.viewLogo2.setVisibility(View.VISIBLE);
                        holder.viewLogo2.setImageResource(R.drawable.ic_horn);
                    } else if (item.quanzi.getType() == 7) {//设置logo
                        holder.viewLogo2.setVisibility(View.VISIBLE);
                        holder.viewLogo2.setImageResource(R.drawable.ic_file_helper);
                    } else if (item.quanzi.getType() == 8) {//设置logo
                        holder.viewLogo2.setVisibility(View.VISIBLE);
                        holder.viewLogo2.setImageResource(R.drawable.ic_sign_helper);
                    } else {
                        holder.viewLogo2.setVisibility(View.GONE);
                        final GroupLogoView logoView = holder.viewGroupLogo;
                        // The view is tagged with the picture string at bind time. The posted
                        // runnable draws the images only if the tag still matches, so a recycled
                        // holder that has since been bound to another group does not get this
                        // group's images.
                        logoView.setTag(item.quanzi.getUsersPic());
                        holder.viewGroupLogo.post(new Runnable() {
                            @Override
                            public void run() {
                                String pic = item.quanzi.getUsersPic();
                                if (!TextUtils.isEmpty(pic) && pic.equals(logoView.getTag())) {
                                    // usersPic is a "#"-separated list, and each piece is passed
                                    // to the logo view as one image. For example, "a#b" gives two
                                    // entries.
                                    logoView.setImageDatas(item.quanzi.getUsersPic().split("#"), false);
                                } else {
                                    // An empty picture string, or a tag that no longer matches,
                                    // sets the logo's data to null.
                                    logoView.setImageDatas(null);
                                }
                            }
                        });
                    }
                    // This runs on every bind, because recycled holders keep whatever text size
                    // they had last.
                    ajustQuanziSize(holder);
                } else {
                    DivideHolder holder = (DivideHolder) viewHolder;
                    holder.indexName.setText(item.divideText);
                }
            }
        }

        class QuanziHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            QuanziItem quanziItem;
            GroupLogoView viewGroupLogo;
            ImageView viewLogo2;
            TextView txGroupName;
            View itemView;
            int currViewSize;

            public QuanziHolder(View view) {
                super(view);
                viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
                viewLogo2 = (ImageView) view.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) view.findViewById(R.id.tx_group_name);
                view.setOnClickListener(this);
                itemView = view;
            }

            @Override
            public void onClick(View v) {
                QuanziItem item = quanziItem;
                // The position is found by searching the current list, which uses reference
                // equality because QuanziItem does not override equals. After the list has been
                // replaced, a stale item gives -1 and only the error is logged.
                int position = groupList.indexOf(item);
                if (position >= 0 && item.type == ITEM_TYPE_QUANZI) {
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onItemClick(position, item.quanzi);
                    }
                } else {
                    LogUtil.e("RecyclerAdapter 错误的 position[" + position + "]");
                }
            }
        }

        class DivideHolder extends RecyclerView.ViewHolder {
            TextView indexName;

            public DivideHolder(View view) {
                super(view);
                indexName = (TextView) view.findViewById(R.id.index_name);
            }
        }

    }


    public interface OnRecyclerViewListener {

        void onItemClick(int position, QuanZiGroup group);
    }


    /**
     * Maps font-size levels 1 to 5 to text sizes of 17, 19, 21, 24 and 30; setTextSize(float)
     * interprets these values as sp. Any other level leaves the view's current size unchanged.
     */
    private static void ajustQuanziSize(MyQuanziAdapter.QuanziHolder viewHolder) {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                viewHolder.txGroupName.setTextSize(17f);
                break;
            case 2:
                viewHolder.txGroupName.setTextSize(19f);
                break;
            case 3:
                viewHolder.txGroupName.setTextSize(21f);
                break;
            case 4:
                viewHolder.txGroupName.setTextSize(24f);
                break;
            case 5:
                viewHolder.txGroupName.setTextSize(30f);
                break;

        }

    }

}
