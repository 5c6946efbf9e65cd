/*
 * Shows the user's circles (group chats) in a list. Groups are read from the local database on a
 * background thread; when that read finds none, the list is fetched from the server, saved locally
 * and loaded into the adapter. Local broadcasts and EventBus events keep rows, the title and the
 * network banner up to date while the fragment exists: both are registered in onCreate and dropped
 * in onDestroy. A title-bar plus button opens a popup menu and dims the window while it is open.
 * Long-pressing a row offers mark read/unread and delete. The bottom-tab callbacks scroll to the
 * top or to the next unread row.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.NetworkErrorActivity;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request078;
import cn.com.peltevel.fiberhome.http.request.Request124;
import cn.com.peltevel.fiberhome.http.response.Response078;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.AddContactsActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneListActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.PlusAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * initView must have run before initData, onResume's delayed task and the receivers fire. They use
 * the adapter, title view, list and web view that initView creates, mostly without null checks.
 */
public class QuanZiFragment extends BaseFragment {
    private ListView quanziList;
    private QuanziAdapter quanziAdapter;
    private ViewGroup searchLay;
    private ViewGroup networkErrorLay;
    private WebView mWebView;
    private WebSettings settings;
    private TitleView titleView;
    private ViewGroup webChatView;

    private ActionView viewAction;
    private final Action plusAction = new PlusAction();
    private final Action closeAction = new CloseAction();
    private PopupWindow popRightMenu;
    private CustomTouchLinearLayout rootLay;
    private Dialog dlgMessageMenu;
    /**
     * Static, so it is shared by every instance in the process. Once a local load has found groups
     * and set it, later loads skip requestLatestRecord. Nothing in this class sets it back to
     * false.
     */
    public static boolean isInit = false;
    /**
     * Shared by the popup items whose tag holds the Activity class to start; only the add-friend
     * and shuttle-bus items use it. Add-friend clicks are counted under their named stat key, and
     * any other tagged item under the numeric key.
     */
    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class<?> clazz = (Class<?>) v.getTag();
            startActivity(new Intent(getActivity(),clazz));
            if(clazz.equals(AddContactsActivity.class)){
                StatHelper.increase(StatConstants.CLICK_GROUP_ADD_GROUP_USER);
            }else {
                StatHelper.increase(31003);
            }
            // Dismissing runs the popup's dismiss listener, which restores the plus icon and
            // removes the window dimming.
            popRightMenu.dismiss();
        }
    };

    @Override
    protected void initView() {
        mWebView = getViewById(R.id.webview);
        // 拦截所有触摸事件
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        SystemUtils.removeUnsafeJsIntf(mWebView);

        // The header is inflated without a parent because ListView.addHeaderView attaches it. The
        // header is list position 0, so adapter item n sits at list position n + 1, which
        // findNextUnreadPosition relies on.
        View listHeader = LayoutInflater.from(context).inflate(R.layout.quanzi_list_head,
                null);
        webChatView = (ViewGroup) listHeader.findViewById(R.id.weichat_view);
        webChatView.setOnClickListener(clickListener);
        networkErrorLay = (ViewGroup) listHeader.findViewById(R.id.network_error_layout);
        networkErrorLay.setOnClickListener(clickListener);
        searchLay = (ViewGroup) listHeader.findViewById(R.id.search_layout);
        searchLay.setOnClickListener(clickListener);
        quanziList = getViewById(R.id.quanzi_list);
        // Added before setAdapter: older Android versions throw when a header is added after an
        // adapter is set.
        quanziList.addHeaderView(listHeader);
        quanziAdapter = new QuanziAdapter(viewCallback);
        quanziList.setAdapter(quanziAdapter);
        titleView = getViewById(R.id.titleView);
        titleView.setBackGround(Color.WHITE);
        titleView.setTitleColor(Color.parseColor("#333333"));

        viewAction = new ActionView(getActivity());
        // A 42dp square button with 8dp padding on every side, centred vertically at the left of
        // its frame.
        int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.parseColor("#333333"));
        // Starts as the plus icon. The click handler swaps in the close icon, and the popup's
        // dismiss listener swaps it back.
        viewAction.setAction(plusAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the close icon, opens the popup just below the button, then sets the
                // window alpha to 0.7 with FLAG_DIM_BEHIND. onDismiss undoes both the alpha and
                // the flag.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        View menus = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_activity_detail_menu_56, null);
        //添加好友按钮
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        // The tag is the Activity class that onPopActClickListener casts and starts.
        viewMenu1.setTag(AddContactsActivity .class);
        viewMenu1.setText("添加好友");
        viewMenu1.setOnClickListener(onPopActClickListener);
        //扫一扫按钮
        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        // This tag is not read, because this item has its own listener below.
        viewMenu2.setTag(CaptureActivity.class);
        viewMenu2.setText("扫一扫");
        viewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.increase(StatConstants.CLICK_GROUP_SCAN);
                //开启摄像头扫描二维码
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // Request code 1. onActivityResult checks only the result code, not this request code.
            startActivityForResult(intent, 1);
            CaptureActivity.setEnterAnimation(getActivity());
           popRightMenu.dismiss();
            }
        });
        //创建生活圈按钮
        TextView viewMenu3 = (TextView) menus.findViewById(R.id.tx_pop_menu_3);
        viewMenu3.setText("创建生活圈");
        viewMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.increase(StatConstants.CLICK_GROUP_CREATE_LIFE_GROUP);
                // This item and the work-circle item below start the selection screen without
                // dismissing the popup; onPause dismisses it later.
                SelectQuanMemberActivity.startActivityToCreateGroup(getActivity(), QuanZiGroup.TYPE_LIFE);
            }
        });
        //创建工作圈按钮
        TextView viewMenu4 = (TextView) menus.findViewById(R.id.tx_pop_menu_4);
        viewMenu4.setText("创建工作圈");
        viewMenu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.increase(StatConstants.CLICK_GROUP_CREATE_WORK_GROUP);
                SelectQuanMemberActivity.startActivityToCreateGroup(getActivity(), QuanZiGroup.TYPE_WORK);
            }
        });
        //查找班车圈按钮
        TextView viewMenu5 = (TextView) menus.findViewById(R.id.tx_pop_menu_5);
        viewMenu5.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu5.setText("查找班车圈");
        viewMenu5.setOnClickListener(onPopActClickListener);

        // Without a company the create-work-circle row is hidden. Both visibility checks run only
        // once, when the view is built, so later session changes show up only after initView runs
        // again.
        if(!UserSession.session().enterCompany()){
            //如果没公司不显示创建工作圈
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.GONE);
        }else {
            menus.findViewById(R.id.pop_menu_4).setVisibility(View.VISIBLE);
        }

        if(!UserSession.session().createWorkQZ()){
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.GONE);
        }else {
            menus.findViewById(R.id.pop_menu_5).setVisibility(View.VISIBLE);
        }
        // The popup sizes itself to the inflated menu layout.
        popRightMenu = new PopupWindow(menus, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // An outside touch can dismiss the popup. A non-null background, here the fully
        // transparent ColorDrawable(0), is needed on older Android versions for that to work.
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The button is made unclickable for 200 ms, so the touch that closed the popup
                // can't reopen it at once. The dimming is also cleared after that delay.
                viewAction.setAction(plusAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity field may be null by the time the delayed task runs, for
                        // example after detaching. Then the alpha and flag restore is skipped.
                        if (activity != null) {
                            if (viewAction != null) {
                                viewAction.setClickable(true);
                            }
                            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                            params.alpha = 1.0f;
                            activity.getWindow().setAttributes(params);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    }
                }, 200);
            }
        });
        titleView.addRightMenu(viewAction);
        rootLay = getViewById(R.id.root_lay);
        // Every touch that reaches the root layout is first passed to FontSizeManager. The row
        // callbacks later ask it whether a scaling gesture is in progress.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_quanzi;
    }

    @Override
    protected void initData() {
        // The first load shows the loading dialog. Loads started by broadcasts pass false and
        // refresh silently.
        freshQuanziListFromDbAync(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner's result arrives under the "result" extra and is handed to CaptureResult
        // with this fragment's activity.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(activity, result);
        }
    }

    /**
     * Reads all groups from the database on a background thread, then applies them on the main
     * thread. A non-empty result reloads the adapter. An empty one triggers the server request
     * instead.
     */
    private void freshQuanziListFromDbAync(final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        // Cleared before the query starts. A refresh broadcast during the query sets it again, so
        // postForeground drops the possibly stale result and queries once more without the dialog.
        // The load → broadcast → reload cycle repeats until a query finishes with no broadcast in
        // between.
        hasNewWhenLoad = false;
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {

            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                if (showLoading) {
                    dismissLoadingDialog();
                }
                if (hasNewWhenLoad) {
                    freshQuanziListFromDbAync(false);
                } else {
                    // A null or empty local list means nothing has been saved yet, so the list
                    // comes from the server through requestMyQuanZiList, which saves it and fills
                    // the adapter itself.
                    if (quanZiList != null && quanZiList.size() > 0) {
                        quanziAdapter.reloadQuanziFromLocal(quanZiList);
                        if(!isInit){
                            isInit = true;
                            requestLatestRecord();
                        }
                    } else {
                        // 如果本地数据查询不到
                        requestMyQuanZiList();
                        requestLatestRecord();
                    }
                    if (quanziList != null) {
                        // The invalidate is posted so it runs after the adapter's changes have
                        // reached the list.
                        quanziList.post(new Runnable() {

                            @Override
                            public void run() {
                                quanziList.invalidate();
                            }
                        });
                    }
                }
            }

            @Override
            public List<QuanZiGroup> run() {
                // Runs on the background executor; only postForeground touches views.
                return QuanZiController.getMyQuanziList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web-chat entry in the header follows the application's isWebLogin flag each time the
        // fragment resumes.
        if (MyApplication.getApplication().isWebLogin) {
            ViewUtils.setVisible(webChatView, true);
        } else {
            ViewUtils.setVisible(webChatView, false);
        }
        // The network check is posted 100 ms later, and both views are null-checked because the
        // fragment may be torn down by then. The title and banner then match those set by the
        // network event handler.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkErrorLay != null && titleView != null) {
                    if (NetUtils.isNetConnected(getActivity())) {
                        networkErrorLay.setVisibility(View.GONE);
                        titleView.setTitle("圈子");
                    } else {
                        networkErrorLay.setVisibility(View.VISIBLE);
                        titleView.setTitle("圈子（未连接）");
                    }
                }
            }
        }, 100);
        // The callback is registered here and unregistered in onPause, so font-size changes reach
        // this fragment only while it is resumed.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if (quanziAdapter != null) {
            quanziAdapter.checkFontChange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered with the application's LocalBroadcastManager, so only
        // broadcasts sent inside the app process reach it. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");

        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_START");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL");
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START"); //收信延时消息开始
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END"); //收信延时消息结束
        MyApplication.getApplication().getLocalBroadcastManager()
                .registerReceiver(mMessageReceiver, filter);
        // With this version of EventBus, the onEventMainThread methods below are found by name and
        // called on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 判断需要消息进行中有没有新消息
     */
    private boolean hasNewWhenLoad = false;
    /**
     * Dispatches on the intent action. Group-list and notice broadcasts set hasNewWhenLoad, so a
     * local load still running will reload when it finishes.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST".equals(intent.getAction())) {
                hasNewWhenLoad = true;
                long updateGroupId = intent.getLongExtra("groupId", 0L);
                // A groupId of 0, or no extra at all, means reload the whole list silently. Any
                // other id refreshes only that row.
                if (updateGroupId != 0L) {
                    updateQuanzi(updateGroupId);
                } else {
                    freshQuanziListFromDbAync(false);
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
                hasNewWhenLoad = true;
                long updateGroupId = intent.getLongExtra("groupId", 0L);
                int noticetype = intent.getIntExtra("noticeType", 0);
                // These notice types refresh the single row from the database. Type 2 removes the
                // row: for example groupId 42 builds a QuanZiGroup(42) key for removeQuanzi. Any
                // other type only runs the empty check.
                if (noticetype == 1 || noticetype == 4
                        || noticetype == 3
                        || noticetype == 5
                        || noticetype == 10
                        || noticetype == 11
                        || noticetype == 21) {
                    updateQuanzi(updateGroupId);
                } else if (noticetype == 2) {
                    QuanZiGroup tempQuanziDeleted = new QuanZiGroup(updateGroupId);
                    quanziAdapter.removeQuanzi(tempQuanziDeleted);
                }
                checkIsEmptyQuanZi();
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS".equals(intent.getAction())
                    || "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING".equals(intent.getAction())
                    || "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL".equals(intent.getAction())
                    || "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_START".equals(intent.getAction())) {
                // Send, loading and failure states only redraw the affected row. An id of 0 is
                // ignored, because updateQuanzi acts only on positive ids.
                long updateGroupId = intent.getLongExtra("groupId", 0L);
                updateQuanzi(updateGroupId);
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(intent.getAction())) {
                // Between the delay-start and delay-end broadcasts the title shows a receiving
                // text with a loading indicator; the end broadcast restores the plain title.
                if (titleView != null) {
                    titleView.setTitle("收取中...");
                    titleView.setLoadingVisibility(true);
                }
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END".equals(intent.getAction())) {
                if (titleView != null) {
                    titleView.setTitle("圈子");
                    titleView.setLoadingVisibility(false);
                }
            }
        }
    };

    /**
     * Both outcomes show the font-size hint over the root layout. Only an actual size change
     * redraws the rows.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            if (quanziAdapter != null) {
                quanziAdapter.notifyDataSetChanged();
            }
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };

    /**
     * Reads the group from the database on the calling thread. If no record exists, the row is
     * removed by id. A record marked deleted is neither updated nor removed here. Otherwise the
     * adapter updates that row.
     */
    private void updateQuanzi(long updateGroupId) {
        if (updateGroupId > 0) {
            QuanZiGroup mQ = QuanZiController.getQuanZiGoup(updateGroupId);
            if (mQ == null) {
                quanziAdapter.removeQuanzi(updateGroupId);
            } else if (!mQ.isDeleted()) {
                quanziAdapter.updateQuanzi(mQ);
            }
            checkIsEmptyQuanZi();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister since the activity is about to be closed.
        MyApplication.getApplication().getLocalBroadcastManager()
                .unregisterReceiver(mMessageReceiver);
        // Pairs with the registrations in onCreate, so no broadcast or event reaches this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the id of the header view that was clicked: search, network-error
            // banner or web-chat entry.
            switch (view.getId()) {
                case R.id.search_layout:
                    Bundle b = new Bundle();
                    b.putBoolean("isAll", true);
                    IntentUtil.goToActivity(getActivity(), SearchQuanziActivity.class, b);
                    // Zero animation resources make the search screen appear without a transition.
                    getActivity().overridePendingTransition(0, 0);
                    break;
                case R.id.network_error_layout:
                    NetworkErrorActivity.into(getActivity());
                    break;
                case R.id.weichat_view:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("login", true);
                    IntentUtil.goToActivity(getActivity(), WeiChatLoginActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * Fetches the user's groups from the server. The ordinary groups come first, then the remind,
     * file-helper and sign groups, each only if the response has it, in that order. The combined
     * list is saved and shown by initMyData.
     */
    private void requestMyQuanZiList() {
        Request078 req078 = new Request078();
        req078.userId = MyApplication.getApplication().getUserId_2();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_group);
        yqNetWork.postRequest(req078, new YQNetCallBack<Response078>() {
            @Override
            public Response078 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response078.class);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response078 response) {
                super.onSuccess(response);
                List<Response078.GroupInfo> list = new ArrayList<>();
                if (response.resultMap.objList != null && response.resultMap.objList.size() > 0) {
                    list.addAll(response.resultMap.objList);
                }
                if (response.resultMap.remindGroup != null) {
                    list.add(response.resultMap.remindGroup);
                }
                if (response.resultMap.fileHelperGroup != null) {
                    list.add(response.resultMap.fileHelperGroup);
                }
                if (response.resultMap.signGroup != null) {
                    list.add(response.resultMap.signGroup);
                }
                initMyData(list);
                // This check runs before initMyData's background save finishes. The check in
                // initMyData's postForeground covers the list once the adapter is filled.
                checkIsEmptyQuanZi();

            }
        });
    }

    /**
     * Saves each server group on the background thread and collects the saved QuanZiGroup objects
     * in server order. The adapter is updated with them on the main thread.
     */
    private void initMyData(final List<Response078.GroupInfo> objList) {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {

            @Override
            public void postForeground(List<QuanZiGroup> result) {
                quanziAdapter.updateQuanziList(result);
                checkIsEmptyQuanZi();
            }

            @Override
            public List<QuanZiGroup> run() {
                List<QuanZiGroup> currDataList = new ArrayList<QuanZiGroup>();
                StringBuilder correctId = new StringBuilder();
                for (int i = 0; i < objList.size(); i++) {
                    Response078.GroupInfo groupInfo = objList.get(i);
                    QuanZiGroup quanziGroup = Response078.GroupInfo.saveOrUpdateToQuanZiGroup(groupInfo);
                    // Builds a comma-led id list: ids 5, 9 and 12 give ",5,9,12", and the
                    // substring below turns it into "5,9,12".
                    correctId.append(",").append(groupInfo.id);
                    currDataList.add(quanziGroup);
                }
                // An empty server list leaves the builder empty, so initQuanziByCollectId is not
                // called.
                if (correctId.length() > 0) {
                    String mCorrectId = correctId.substring(",".length());
                    QuanZiController.initQuanziByCollectId(mCorrectId);
                }
                return currDataList;
            }
        });
    }

    private void requestLatestRecord() {
    }

    @Override
    public void onPause() {
        // Dismissing here also runs the dismiss listener, so the window is not left dimmed when
        // the fragment pauses.
        super.onPause();
        if (popRightMenu != null) {
            popRightMenu.dismiss();
        }
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }


    /**
     * Hides the web view as soon as the adapter has any rows. Nothing in this class makes it
     * visible again.
     */
    private void checkIsEmptyQuanZi() {
        if (quanziAdapter.getCount() > 0) {
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Given to the adapter in initView, which calls it for row taps, long presses and the phone
     * entry.
     */
    private IViewCallback viewCallback = new IViewCallback() {

        @Override
        public void onQuanziClick(View v, QuanZiGroup group) {
            // Taps are ignored while FontSizeManager reports a scaling gesture, so a pinch does
            // not open a chat.
            if(!FontSizeManager.getIns().isScaling()){
                if (group != null) {
                    // Sign-helper groups open their own assistant screen. Every other type opens
                    // the normal chat with its lucky-draw flag.
                    if (group.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                        GroupSignAssistantActivity.intoChat(getActivity(), group.getGroupId());
                    } else {
                        ChatActivity.intoChat(getActivity(), group.getGroupId(),group.isLuckyDraw());
                    }
                }
            }
        }

        @Override
        public void onQuanziLongClick(View v, final QuanZiGroup group) {
            if(!FontSizeManager.getIns().isScaling()){
                List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<DialogUtil.CenterMenuBuidler.Menu>();
                // Helper, sign-helper and file-helper groups get only the delete entry. Every
                // other group also gets a read toggle.
                if(!(group.getType() == QuanZiGroup.TYPE_HELP || group.getType() == QuanZiGroup.TYPE_SIGN_HELP || group.getType() == QuanZiGroup.TYPE_FILE_HELP)){
                    // The label and the action are fixed when the menu is built. A group with 3
                    // unread shows mark-read, and choosing it sets unread to 0.
                    final boolean isMarkRead = group.getUnread() > 0;
                    String menuText = isMarkRead ? "标记已读" : "标记未读";
                    menuList.add(new DialogUtil.CenterMenuBuidler.Menu(menuText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMarkRead) {
                                group.setUnread(0);
                            } else {
                                // Marking unread sets the count to 1. When the last message type
                                // is 6, ignoreunread is also set to 1.
                                group.setUnread(1);
                                if(group.getLastMessageType() == 6){
                                    group.setIgnoreunread(1);
                                }
                            }
                            group.saveOrUpdate();
                            // The group is saved before refreshQuanziList is called, so the
                            // refresh helper sees the new unread state.
                            QuanziListHelper.refreshQuanziList(group.getGroupId());
                            if(dlgMessageMenu != null){
                                dlgMessageMenu.dismiss();
                            }
                        }
                    }));
                }
                menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteQuanzi(group);
                        if (dlgMessageMenu != null) {
                            dlgMessageMenu.dismiss();
                        }
                    }
                }));
                // Kept in a field so the entry handlers above can close the dialog after acting.
                dlgMessageMenu = showOperationDialog(menuList);
            }
        }

        @Override
        public void onPhoneClick() {
            WorkPhoneListActivity.into(getActivity());
        }
    };

    private Dialog showOperationDialog(List<DialogUtil.CenterMenuBuidler.Menu> menuList) {
        return DialogUtil.CenterMenuBuidler.init(getActivity())
                .create(menuList, true, true).show();
    }

    /**
     * Sends the delete request to the server chosen by isCompany, under a loading dialog. A zero
     * result code marks the local record deleted with no unread and removes its row. Any other
     * code shows the server message. A null body or a parse result of null only closes the dialog.
     */
    private void deleteQuanzi(final QuanZiGroup group) {
        Request124 req124 = new Request124();
        req124.userId = MyApplication.getApplication().getUserId_2();
        req124.groupId = String.valueOf(group.getGroupId());
        String groupServer = group.isCompany() ? Servers.server_network_group
                : CommonServer.server_network_group;
        showLoadingDialog("删除中");
        MyHttpUtils.post(false, groupServer, req124, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            group.setDeleted(true);
                            group.setUnread(0);
                            // The local row is updated by its database id, so later local loads
                            // and updateQuanzi see the group as deleted.
                            group.update(group.getId());

                            quanziAdapter.removeQuanzi(group);
                            QuanziListHelper.refreshQuanziList(group.getGroupId());
                            checkIsEmptyQuanZi();
                        } else {
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * Event type 2 clears the application's web-login flag and hides the entry. Other types are
     * ignored.
     */
    public void onEventMainThread(Event.weiChatEvent event) {
        if (event.type == 2) {
            MyApplication.getApplication().isWebLogin = false;
            ViewUtils.setVisible(webChatView, false);
        }
    }

    /**
     * Called on every connectivity event; it sets the same banner and title as onResume's delayed
     * check.
     */
    public void onEventMainThread(Event.NetworkEvent event) {
        if (event.type == Event.NETWORK_CONNECTED) {
            networkErrorLay.setVisibility(View.GONE);
            titleView.setTitle("圈子");
        } else {
            networkErrorLay.setVisibility(View.VISIBLE);
            titleView.setTitle("圈子（未连接）");
        }
    }

    public void onEventMainThread(Event.RefreshWorkPhone event) {
        requestLatestRecord();
    }

    /**
     * Scrolls to the top only when the adapter has items. With no adapter or an empty list it does
     * nothing.
     */
    public void clickBottom() {
        if (quanziAdapter != null) {
            List<QuanziAdapter.ListItem> list = quanziAdapter.getList();
            if (list == null || quanziAdapter.getCount() == 0) {
                return;
            }
            quanziList.smoothScrollToPosition(0);
        }
    }

    /**
     * Needs at least one child view on screen. The target is computed now, and the scroll is
     * posted to run after pending layout.
     */
    public void doubleClickBottom() {
        if (quanziList == null || quanziList.getChildCount() < 1) {
            return;
        }
        final int nextPos = findNextUnreadPosition();
        quanziList.post(new Runnable() {

            @Override
            public void run() {
                quanziList.smoothScrollToPositionFromTop(nextPos, 0);
            }
        });
    }

    /**
     * Returns a list position (item index + 1, because of the header), cycling forward from the
     * current view. The loop starts at item index firstVisiblePosition, which is the item below
     * the top visible row. It then wraps to the start and falls back to 0. Only rows with itemType
     * 1 are checked for unread counts.
     */
    private int findNextUnreadPosition() {
        List<QuanziAdapter.ListItem> itemList = quanziAdapter.getList();
        if (itemList == null || itemList.size() == 0) {
            return 0;
        }
        // A first visible position of 0 (header on top) becomes 1, so the forward pass starts at
        // item 1 and item 0 is left to the wrap pass.
        int currentPos = quanziList.getFirstVisiblePosition();
        if (currentPos == 0) {
            currentPos = 1;
        }
        for (int i = currentPos; i < itemList.size(); i++) {
            QuanziAdapter.ListItem item = itemList.get(i);
            if ((item.itemType == 1)
                    && (item.quanZiGroup.getUnread() > 0)) {
                // Example: first visible position 3, items 4 and 7 unread → returns 5, the list
                // position of item 4. Only item 1 unread → the wrap pass returns 2.
                return i + 1;
            }
        }

        for (int j = 0; j < currentPos; j++) {
            QuanziAdapter.ListItem item = itemList.get(j);
            if ((item.itemType == 1)
                    && (item.quanZiGroup.getUnread() > 0)) {
                return j + 1;
            }
        }
        return 0;
    }

    /**
     * Implemented by viewCallback and passed to QuanziAdapter, which uses it to report row and
     * phone clicks back to this fragment.
     */
    public interface IViewCallback {
        /**
         * 圈子点击
         */
        void onQuanziClick(View v, QuanZiGroup group);


        /**
         * 圈子长按
         *
         * @param v
         * @param group
         */
        void onQuanziLongClick(final View v, final QuanZiGroup group);

        /**
         * 打电话点击
         */
        void onPhoneClick();
    }

}
