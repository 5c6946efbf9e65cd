/*
 * A fragment that lists the user's chat conversations from the EMClient chat manager in a
 * ListView. A header row holds web-login, network-error and search entries, and a title-bar plus
 * button opens a drop-down menu. initData calls freshQuanziListFromDbAync, which runs
 * loadConversationList on a background executor and hands the wrappers to QuanziAdapter on the
 * foreground callback. Local broadcasts registered in onCreate trigger full reloads or single-row
 * updates, and EventBus events keep the network banner and web-login row current. Each register
 * call is paired with its undo: the receiver and EventBus in onCreate/onDestroy, and the font-size
 * callback in onResume/onPause.
 */
package cn.com.peltevel.fiberhome.im.circle;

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
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.NetworkErrorActivity;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.CreateGroupStep1Activity;
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;
import cn.com.peltevel.fiberhome.im.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.AddContactsActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddShuttlebusListActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.WeiChatLoginActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.PlusAction;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子
 *
 */
public class QuanZiFragment extends BaseFragment {
    /**
     * Set to true after the first load that returns a non-null list and never reset here; being
     * public static, it is shared by every instance of this fragment.
     */
    public static boolean isInit = false;
    private ListView quanziList;
    private QuanziAdapter quanziAdapter;
    /**
     * The title-bar ActionView animates between these two shapes: closeAction while the popup menu
     * is open, and plusAction again once it is dismissed.
     */
    private final Action plusAction = new PlusAction();
    private final Action closeAction = new CloseAction();
    private ActionView viewAction;
    // 右上菜单栏
    private PopupWindow popRightMenu;
    /**
     * 右上角菜单栏点击
     */
    private View.OnClickListener onPopActClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold an Activity class; in this fragment only viewMenu5
            // is wired here, tagged with QuanZiAddShuttlebusListActivity. The else branch records
            // the raw stat id 31003.
            Class<?> clazz = (Class<?>) v.getTag();
            startActivity(new Intent(getActivity(), clazz));
            if (clazz.equals(AddContactsActivity.class)) {
                StatHelper.increase(StatConstants.CLICK_GROUP_ADD_GROUP_USER);
            } else {
                StatHelper.increase(31003);
            }
            // Dismissing runs the popup's OnDismissListener, which restores the plus icon and the
            // window alpha.
            popRightMenu.dismiss();

        }
    };
    private TitleView titleView;
    /**
     * The web-login header row, shown only while MyApplication's isWebLogin flag is set (see
     * onResume and the weiChatEvent handler).
     */
    private ViewGroup webChatView;
    private ViewGroup networkErrorLay;
    private ViewGroup searchLay;
    /**
     * Shown behind the list and hidden by checkIsEmptyQuanZi as soon as the adapter holds at least
     * one conversation.
     */
    private WebView mWebView;

    @Override
    protected void initView() {

        mWebView = (WebView) getViewById(R.id.webview);
        // Returning true consumes every touch, so the web view can be neither scrolled nor tapped.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        SystemUtils.removeUnsafeJsIntf(mWebView);

        // The header must be added before setAdapter (required on older Android versions). It
        // occupies list position 0, so adapter item i sits at list position i + 1, an offset
        // findNextUnreadPosition relies on. clickListener and viewCallback are non-null here
        // because field initializers run during construction, before initView.
        View listHeader = LayoutInflater.from(context).inflate(R.layout.quanzi_list_head, null);
        webChatView = (ViewGroup) listHeader.findViewById(R.id.weichat_view);
        webChatView.setOnClickListener(clickListener);
        networkErrorLay = (ViewGroup) listHeader.findViewById(R.id.network_error_layout);
        networkErrorLay.setOnClickListener(clickListener);
        searchLay = (ViewGroup) listHeader.findViewById(R.id.search_layout);
        searchLay.setOnClickListener(clickListener);
        quanziList = (ListView) this.getViewById(R.id.quanzi_list);
        quanziList.addHeaderView(listHeader);
        quanziList.setAdapter(quanziAdapter = new QuanziAdapter(viewCallback));

        titleView = (TitleView) getViewById(R.id.titleView);
        titleView.setBackgroundColor(Color.parseColor("#DF2929"));
        titleView.setTitleColor(Color.parseColor("#ffffff"));
        titleView.setDivider(true);
        // The plus/close button is built in code as a 42dp square with 8dp padding and is attached
        // to the title bar's right-menu area at the end of initView.
        viewAction = new ActionView(getActivity());
        int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.parseColor("#ffffff"));
        viewAction.setAction(plusAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the close shape (the second argument 1 is passed through to
                // ActionView). It then drops the menu below the button and dims the activity
                // window by setting FLAG_DIM_BEHIND and window alpha 0.7; the popup's dismiss
                // listener undoes both.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        View menus = LayoutInflater.from(getActivity()).inflate(R.layout.pop_activity_detail_menu_56, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu1.setTag(AddContactsActivity.class);
        viewMenu1.setText("添加好友");
        // Opens QuanZiAddMemberActivity with isBrowse=true instead of the class in the tag. It
        // does not dismiss the popup itself; onPause does that when the new activity takes over.
        viewMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.increase(StatConstants.CLICK_GROUP_ADD_GROUP_USER);
                Bundle b = new Bundle();
                b.putBoolean("isBrowse",true);
                IntentUtil.goToActivity(activity, QuanZiAddMemberActivity.class,b);
            }
        });
        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        viewMenu2.setTag(CaptureActivity.class);
        viewMenu2.setText("扫一扫");
        viewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.increase(StatConstants.CLICK_GROUP_SCAN);
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 1 is sent, but onActivityResult only tests resultCode, so the scan
                // result is handled whatever request produced it.
                startActivityForResult(intent, 1);
                CaptureActivity.setEnterAnimation(getActivity());
                popRightMenu.dismiss();
            }
        });
        TextView viewMenu3 = (TextView) menus.findViewById(R.id.tx_pop_menu_3);
        viewMenu3.setText("创建生活圈");
        viewMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatHelper.increase(StatConstants.CLICK_GROUP_CREATE_LIFE_GROUP);
                CreateGroupStep1Activity.startActivityToCreateGroup(getActivity(), QuanZiGroup.TYPE_LIFE);
            }
        });

        TextView viewMenu4 = (TextView) menus.findViewById(R.id.tx_pop_menu_4);
        viewMenu4.setText("创建工作圈");
        viewMenu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatHelper.increase(StatConstants.CLICK_GROUP_CREATE_WORK_GROUP);
                CreateGroupStep1Activity.startActivityToCreateGroup(getActivity(), QuanZiGroup.TYPE_WORK);
            }
        });

        TextView viewMenu5 = (TextView) menus.findViewById(R.id.tx_pop_menu_5);
        viewMenu5.setTag(QuanZiAddShuttlebusListActivity.class);
        viewMenu5.setText("查找班车圈");
        viewMenu5.setOnClickListener(onPopActClickListener);

        // The rows pop_menu_4 and pop_menu_5 wrap the work-circle and shuttlebus items. They
        // appear only when the session reports enterCompany() and createWorkQZ() respectively,
        // re-evaluated each time initView runs.
        if (!UserSession.session().enterCompany()) {

            menus.findViewById(R.id.pop_menu_4).setVisibility(View.GONE);
        } else {

            menus.findViewById(R.id.pop_menu_4).setVisibility(View.VISIBLE);
        }

        if (!UserSession.session().createWorkQZ()) {

            menus.findViewById(R.id.pop_menu_5).setVisibility(View.GONE);
        } else {

            menus.findViewById(R.id.pop_menu_5).setVisibility(View.VISIBLE);
        }

        // A non-null background drawable (fully transparent ColorDrawable(0)) together with
        // setOutsideTouchable lets taps outside the popup dismiss it on older platform versions.
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The button is disabled for 200 ms after dismissal, so a tap that closes the
                // popup by touching the button cannot reopen it at once. The delayed runnable
                // restores alpha 1 and clears the dim flag only while the fragment still has an
                // activity.
                viewAction.setAction(plusAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != activity) {
                            if (viewAction != null) {
                                viewAction.setClickable(true);
                            }
                            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                            params.alpha = 1f;
                            activity.getWindow().setAttributes(params);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                    }
                }, 200);
            }
        });
        titleView.addRightMenu(viewAction);
        rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
        // Every touch dispatched to the root layout is fed to FontSizeManager first. The row click
        // handlers check its isScaling() to ignore taps made during that gesture.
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


        // The first load shows the loading dialog; reloads triggered by broadcasts pass false and
        // run silently.
        freshQuanziListFromDbAync(true);
    }

    /**
     * A resultCode of 1 (not RESULT_OK, which is -1) marks a scanner return. data is then expected
     * to carry a "result" string extra, which CaptureResult interprets.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(activity, result);
        }
    }

    /**
     * Holds the last long-press menu so its items can dismiss it after acting; it is replaced on
     * each long press.
     */
    private Dialog dlgMessageMenu;
    private IViewCallback viewCallback = new IViewCallback() {
        @Override
        public void onQuanziClick(View v, final EMConversation group) {
            // Taps are ignored during a font-size gesture. The conversation id "as9001" is routed
            // to GroupSignAssistantActivity, and every other id opens NewChatActivity with its SDK
            // type converted to the local type code.
            if (FontSizeManager.getIns().isScaling()) {
                return;
            }

            if (group != null) {

                if (group.conversationId().equals("as9001")) {

                    GroupSignAssistantActivity.intoChat(getActivity());
                } else {

                    NewChatActivity.startAct(getActivity(), ConvertTypeUtil.conversationType2local(group.getType()), group.conversationId());
                }

            }
        }

        @Override
        public void onQuanziLongClick(View v, final EMConversation group) {
            if (FontSizeManager.getIns().isScaling()) {
                return;
            }

            // The read/unread toggle is offered unless EaseConversationHelper.isAss matches the
            // id, and its label follows the unread count. For example, 3 unread shows "标记已读" and
            // calls tagRead(group, true), while 0 unread shows "标记未读" and calls tagRead(group,
            // false). "删除" is always added.
            List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();

            if (!EaseConversationHelper.isAss(group.conversationId())) {

                int unread = EaseConversationHelper.getUnreadCount(group);
                final boolean z = unread > 0;
                String s = z ? "标记已读" : "标记未读";
                menuList.add(new DialogUtil.CenterMenuBuidler.Menu(s, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EaseConversationHelper.tagRead(group, z);
                        EaseConversationHelper.refreshQuanziList();
                        if (dlgMessageMenu != null) {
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

            dlgMessageMenu = showOperationDialog(menuList);
        }
    };
    private CustomTouchLinearLayout rootLay;

    /**
     * Shared between the broadcast receiver and the load callback; each call to
     * freshQuanziListFromDbAync clears it before posting the background task.
     */
    private boolean hasNewWhenLoad = false;

    /**
     * loadConversationList runs on the BGTaskExecutors thread, and postForeground receives its
     * list. If hasNewWhenLoad is true by then, the result is dropped and a silent reload starts
     * instead of updating the adapter. A null list skips the adapter update, but the empty check
     * and the posted invalidate still run.
     */
    private void freshQuanziListFromDbAync(final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }

        hasNewWhenLoad = false;
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EmConversationWrapper>>() {
            @Override
            public void postForeground(List<EmConversationWrapper> quanZiList) {
                if (showLoading) {
                    dismissLoadingDialog();
                }

                if (hasNewWhenLoad) {
                    freshQuanziListFromDbAync(false);
                } else {
                    if (quanZiList != null) {
                        quanziAdapter.reloadQuanziFromLocal(quanZiList);
                        if (!isInit) {
                            isInit = true;
                        }
                    }
                    checkIsEmptyQuanZi();
                    if (quanziList != null) {
                        // Invalidation is posted to the list's message queue, so it runs after the
                        // adapter change has been handled in the current message.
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
            public List<EmConversationWrapper> run() {
                return loadConversationList();
            }
        });
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Header-row taps. The search entry opens SearchQuanziActivity with isAll=true, and
            // overridePendingTransition(0, 0) suppresses the transition animation.
            switch (view.getId()) {
                case R.id.weichat_view:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("login", true);
                    IntentUtil.goToActivity(getActivity(), WeiChatLoginActivity.class, bundle);
                    break;
                case R.id.network_error_layout:
                    NetworkErrorActivity.into(getActivity());
                    break;
                case R.id.search_layout:
                    Bundle b = new Bundle();
                    b.putBoolean("isAll",true);
                    IntentUtil.goToActivity(getActivity(), SearchQuanziActivity.class, b);
                    getActivity().overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, because the web-login flag can change while another screen
        // is in front.
        if (MyApplication.getApplication().isWebLogin) {
            ViewUtils.setVisible(webChatView, true);
        } else {
            ViewUtils.setVisible(webChatView, false);
        }


        // The connectivity check is delayed 100 ms and re-checks both views, since the fragment's
        // views may be gone by the time it runs. It applies the same banner/title states as the
        // NetworkEvent handler.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkErrorLay == null || titleView == null) {
                    return;
                }
                if (NetUtils.isNetConnected(getActivity())) {
                    networkErrorLay.setVisibility(View.GONE);
                    titleView.setTitle("圈子");

                } else {
                    networkErrorLay.setVisibility(View.VISIBLE);
                    titleView.setTitle("圈子（未连接）");
                }
            }
        }, 100);

        // Registered here and unregistered in onPause, so font changes are only reported while the
        // fragment is resumed; checkFontChange then catches up on any change made elsewhere.
        FontSizeManager.getIns().registerCb(sizeChangeCb);

        if (quanziAdapter != null) {
            quanziAdapter.checkFontChange();
        }
    }

    /**
     * Font-size callback: a real change redraws the rows through notifyDataSetChanged before the
     * hint popup is shown over rootLay, while no change only shows the hint.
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
     * The receiver and the EventBus subscription live from onCreate to onDestroy, so broadcasts
     * and events can reach this fragment while it is paused. EventBus delivers to the
     * onEventMainThread methods on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_ID");
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");

        MyApplication.getApplication().getLocalBroadcastManager().registerReceiver(mMessageReceiver, filter);
        EventBus.getDefault().register(this);
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GROUP_LIST sets hasNewWhenLoad and reloads everything silently. GROUP_ID refreshes
            // one row named by the KEY_ACTION_ID extra. The DELAY_START/DELAY_END pair switches
            // the title between "收取中..." with a spinner and plain "圈子".
            if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST".equals(intent.getAction())) {
                hasNewWhenLoad = true;
                freshQuanziListFromDbAync(false);
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_ID".equals(intent.getAction())) {
                String groupId = intent.getStringExtra("KEY_ACTION_ID");
                updateQuanzi(groupId);
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(intent.getAction())) {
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
     * A null id is ignored. If the chat manager no longer has the conversation, the row is
     * removed; otherwise it is replaced with a freshly wrapped conversation. The empty check
     * follows either way.
     */
    private void updateQuanzi(String groupId) {
        if (groupId != null) {
            EMConversation mQ = EMClient.getInstance().chatManager().getConversation(groupId);
            if (mQ == null) {
                quanziAdapter.removeQuanzi(groupId);
            } else {
                quanziAdapter.updateQuanzi(new EmConversationWrapper(mQ));
            }
            checkIsEmptyQuanZi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getApplication().getLocalBroadcastManager().unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载会话列表，删除已不存在的群组和聊天室会话
     */
    private List<EmConversationWrapper> loadConversationList() {
        // Runs on the background thread and locks the SDK's conversation map while iterating it.
        // Local type 2 is checked against groupManager and type 3 against chatroomManager; a
        // conversation with no matching group or room is deleted from the chat manager and left
        // out. All other types are kept. Items come out in the map's iteration order, and no
        // sorting is done in this method.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<EmConversationWrapper> sortList = new ArrayList<EmConversationWrapper>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                int type = ConvertTypeUtil.conversationType2local(conversation.getType());
                if (type == 2) {
                    if (EMClient.getInstance().groupManager().getGroup(conversation.conversationId()) == null) {
                        EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                        continue;
                    }
                } else if (type == 3) {
                    if (EMClient.getInstance().chatroomManager().getChatRoom(conversation.conversationId()) == null) {
                        EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                        continue;
                    }
                }
                sortList.add(new EmConversationWrapper(conversation));
            }
        }
        return sortList;
    }


    /**
     * The web view is only ever hidden here, so once the list has had items it stays hidden even
     * if the list later empties.
     */
    private void checkIsEmptyQuanZi() {
        if (quanziAdapter.getCount() > 0) {
            mWebView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(Event.weiChatEvent event) {
        if (event.type == 2) {   //移除
            MyApplication.getApplication().isWebLogin = false;
            ViewUtils.setVisible(webChatView, false);
        }
    }

    /**
     * Mirrors the delayed check in onResume, but runs directly whenever the network state changes.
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

    /**
     * Scrolls to list position 0, the header, and does nothing when the adapter holds no
     * conversations.
     */
    public void clickBottom() {
        if (null != quanziAdapter && null != quanziAdapter.getList()) {
            if (quanziAdapter.getCount() == 0) {
                return;
            }
            quanziList.smoothScrollToPosition(0);
        }
    }

    public void doubleClickBottom() {
        // At least one child must be laid out; the target is computed now, and the scroll is
        // posted so it runs after any pending layout.
        if (null == quanziList || quanziList.getChildCount() < 1)
            return;

        final int nextPos = findNextUnreadPosition();
        quanziList.post(new Runnable() {
            @Override
            public void run() {
                quanziList.smoothScrollToPositionFromTop(nextPos, 0);
            }
        });
    }

    /**
     * Returns a list position, not an adapter index. The scan starts at adapter index equal to the
     * first visible list position, which skips the item already at the top, and wraps to the
     * start. Returning i + 1 converts back for the header. Example: with the header visible (0
     * becomes 1) and unread items at indices 0 and 4, the first pass returns 5. With item 4 then
     * at the top, the wrap pass returns 1. With no unread items, it returns 0.
     */
    private int findNextUnreadPosition() {
        List<EmConversationWrapper> itemList = quanziAdapter.getList();
        if (null == itemList || itemList.size() == 0) {
            return 0;
        }
        int currentPos = quanziList.getFirstVisiblePosition();
        if (currentPos == 0) {
            currentPos = 1;
        }
        int i = currentPos;
        for (; i < itemList.size(); i++) {
            EMConversation item = itemList.get(i).getConversation();
            if (EaseConversationHelper.getUnreadCount(item) > 0) {
                return i + 1;
            }
        }
        i = 0;
        for (; i < currentPos; i++) {
            EMConversation item = itemList.get(i).getConversation();
            if (EaseConversationHelper.getUnreadCount(item) > 0) {
                return i + 1;
            }
        }
        return 0;
    }

    private Dialog showOperationDialog(List<DialogUtil.CenterMenuBuidler.Menu> menuList) {
        // The two true flags are passed through to CenterMenuBuidler.create unchanged; the shown
        // dialog is returned so the caller can dismiss it later.
        return DialogUtil.CenterMenuBuidler.init(getActivity()).create(menuList, true, true).show();
    }

    /**
     * After deleting the conversation from the chat manager, the list is refreshed through
     * EaseConversationHelper rather than by removing the adapter row here.
     */
    private void deleteQuanzi(EMConversation group) {
        EMClient.getInstance().chatManager().deleteConversation(group.conversationId(), true);
        EaseConversationHelper.refreshQuanziList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here runs the dismiss listener, so the window alpha and dim flag are restored
        // before another screen covers this one.
        if (popRightMenu != null) {
            popRightMenu.dismiss();
        }

        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    /**
     * viewCallback implements these callbacks and is passed to QuanziAdapter, which reports row
     * taps and long presses with the row's conversation.
     */
    public interface IViewCallback {
        void onQuanziClick(View v, EMConversation group);

        void onQuanziLongClick(View v, EMConversation group);
    }
}
