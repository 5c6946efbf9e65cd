/*
 * Hosts the main page: a banner carousel, a quick-entry bar, a filter menu and a news list, all
 * stacked in one root layout. After the views are built, a presenter is created and asked for
 * banners and menus, and it answers through the view callbacks. Picking a filter chooses one of
 * several lazily created data sources; that source reports progress back through the
 * OnDataChangeListener callbacks, which drive the adapter, the empty view, the footer text and the
 * refresh header. The list's scroll callback slides and fades the top area over a placeholder
 * header row, and a pull-down gesture reloads both the banners and the current list.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.CustomRefreshLayout;
import cn.com.peltevel.fiberhome.common.view.CustomTouchFrameLayout;
import cn.com.peltevel.fiberhome.common.view.MoveObservableListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.liveroom.LiveRoomActivity;
import cn.com.peltevel.fiberhome.moudle.liveroom.LiveRoomListActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.youshi.YouShiDataSource;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ZiXunSearchActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.autobanner.AutoBanner;
import cn.com.peltevel.opensource.autobanner.Holder;
import cn.com.peltevel.opensource.autobanner.OnItemClickListener;
import cn.com.peltevel.opensource.autobanner.ViewHolderCreator;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.observablescrollview.ScrollUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainpageFragment extends BaseFragment implements MainPageContract.IMainPageView,
        OnDataChangeListener {
    /**
     * Height added or removed by showBannerView and hideBannerView; it also shortens the scroll
     * range while the banner is hidden.
     */
    private final static int HIDE_MARGIN_TOP = BaseUtils.dip(188);
    /**
     * Scroll distance over which the top area slides out fully. With the banner hidden, the range
     * becomes dip(286) - dip(188), about dip(98).
     */
    private final static int MIN_SCROLL_HEIGHT = BaseUtils.dip(286);
    private final static int SEARCH_TEXT_CHANGE_BOUND = BaseUtils.dip(70);
    /**
     * Pull distance that switches the refresh label from the keep-pulling text to the release
     * text.
     */
    private final static int refreshSlop = BaseUtils.dip(70);

    //初始化标志
    private boolean isHideBanner = false;  //是否隐藏 轮播 部分

    private FrameLayout topLayout;
    private CustomRefreshLayout refreshLayout;   //刷新 部分
    private ViewGroup refreshTextLay;     //刷新部分 文字部分 父布局
    private TextView refreshText;           //刷新部分 文字

    private AutoBanner<Response007.BannerInfo> autoBanner;  // 轮播
    private QuickEnterView quickEnterBar;          // 快捷入口
    private MoveObservableListView listView;  //全部消息列表
    private CustomTouchFrameLayout rootLay;        //根节点
    private FilterMenuView filterMenu;             //筛选菜单试图
    private LinearLayout searchText;                //搜索
    private ImageView scan;
    private MainPageContract.IMainPagePresenter presenter;
    private TextView footerView;        //列表底部条目 (加载更多, 加载完成)
    private InfoLayoutDataSource dataSource;
    private InfoAdapter infoAdapter;
    /**
     * Header row as tall as the banner plus quick-entry area. The list content starts below that
     * area while the area floats above the list and is translated by scrolling.
     */
    private View listPaddingView;   //用于占用 轮播+快捷入口 高度

    private AllInfoDataSource allInfoDataSource;
    private CategoryInfoDataSource categoryInfoDataSource;
    private DepartmentDataSource departmentDataSource;
    private YouShiDataSource youShiDataSource;

    private Drawable imgLeftGray;
    private Drawable imgLeftWhit;

    private ViewClickManager clickManager;

    private CommonNavWindow nav_dialog;     //首页弹出窗口
    /**
     * Font size captured when the fragment is built. onResume compares it to the current size so
     * that a change made while paused still redraws the list.
     */
    private int lastFontSize = FontSizeManager.getIns().getFontSize();

    @Override
    protected int setContentViewResId() {
        return R.layout.mainpage_fragment;
    }

    @Override
    protected void initView() {
        // Must run first because it creates clickManager, which the quick-entry bar and filter
        // menu receive later in this method. initListView must also run before initRefreshLayout,
        // which hands listView to the refresh layout.
        initClickListener();
        initSearchView();   //搜索view
        initTopLay();   //顶部区域： 轮播+刷新 view
        initQuickEnterView();   //快捷入口 view
        initListView();     //消息列表 view
        initRefreshLayout();
        initFilterMenu();       //筛选菜单 view
    }

    private void initSearchView() {
        searchText = (LinearLayout) getViewById(R.id.search_text);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.goToActivity(activity, ZiXunSearchActivity.class);
            }
        });

        // Both search icons are loaded here but nothing in this class applies them.
        imgLeftGray=getResources().getDrawable(R.drawable.icon_search_gray);
        imgLeftWhit=getResources().getDrawable(R.drawable.icon_search_white);
        scan = (ImageView) getViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CaptureActivity.class);
                // Request code 1. onActivityResult checks only the result code, not this request
                // code.
                startActivityForResult(intent, 1);
                CaptureActivity.setEnterAnimation(getActivity());
            }
        });
    }

    private void initTopLay() {
        topLayout = (FrameLayout) getViewById(R.id.top_lay);

        autoBanner = (AutoBanner<Response007.BannerInfo>) getViewById(R.id.banner_lay);

        refreshTextLay = (ViewGroup) getViewById(R.id.refresh_lay);
        refreshText = (TextView) getViewById(R.id.refresh_text);
    }

    private void initQuickEnterView() {
        quickEnterBar = (QuickEnterView) getViewById(R.id.quick_enter_bar);
        quickEnterBar.setClickManager(clickManager);
    }

    private void initRefreshLayout() {
        refreshLayout = (CustomRefreshLayout) getViewById(R.id.list_lay);
        //设置下拉刷新的区域view
        View headView = new TextView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(60));
        headView.setLayoutParams(params);
        refreshLayout.setHeaderView(headView);
        refreshLayout.setContentView(listView);
        refreshLayout.setRefreshCallback(refreshCallback);
    }

    /** 消息列表布局 */
    private void initListView() {
        listView = (MoveObservableListView) getViewById(R.id.data_list);

        //列表头占位
        listPaddingView = new View(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.mainpage_top));
        listPaddingView.setLayoutParams(lp);
        // Making the placeholder clickable keeps a tap on the empty header from being treated as a
        // list item click.
        listPaddingView.setClickable(true);
        listView.addHeaderView(listPaddingView);

        listView.setCallback(scrollCallback);
        infoAdapter = new InfoAdapter(activity);
        listView.setAdapter(infoAdapter);

        // The adapter is also the item click listener, so the positions it gets include the
        // placeholder header row.
        listView.setOnItemClickListener(infoAdapter);
        
        // Footer text shows the load-more state: empty while more pages exist or on an empty list,
        // the completion label when all rows are loaded, and the loading label during loadMore.
        footerView = new TextView(activity);
        footerView.setHeight(BaseUtils.dip(40));
        footerView.setGravity(Gravity.CENTER);
        listView.addFooterView(footerView);
    }

    /** 筛选菜单 view */
    private void initFilterMenu() {
        filterMenu = (FilterMenuView) getViewById(R.id.filter_menu);
        filterMenu.setClickManager(clickManager);
        filterMenu.setOnMenuFilterListener(new FilterMenuView.OnMenuFilterListener() {
            @Override
            public void onMenuFiltered(Response146.FilterInfo filterInfo) {
                // Each menu pick rebuilds the list from scratch through setFilterMenu.
                setFilterMenu(filterInfo);
            }
        });
    }

    /** 初始化点击事件 */
    private void initClickListener() {
        rootLay = (CustomTouchFrameLayout) getViewById(R.id.root_lay);
        clickManager = new ViewClickManager(rootLay);
        //拦截回调
        CustomTouchFrameLayout.IDispatchHook hook = new CustomTouchFrameLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent motionEvent) {
                // Every touch on the root layout is sent to the font size manager before normal
                // dispatch. This feeds the gesture that ends in sizeChangeCb.
                FontSizeManager.getIns().changeEvent(motionEvent);
            }
        };
        rootLay.addDispatchHook(hook);
    }

    @Override
    protected void initData() {
        // The presenter calls back into this fragment: showBannerView or hideBannerView for
        // banners, then showQuickEnterView and showFilterMenu for menus.
        presenter = new MainPagePresenter(this);
        presenter.getBanners(this);
        presenter.getQuickEnterAndMenus(this);
        // Opens the navigation window before the presenter replies, so hideBannerView can later
        // pass it the reduced top margin.
        showDialogs();
    }

    @Override
    public void showBannerView(final List<Response007.BannerInfo> list) {
        // Only undoes a previous hide. Example: hide then show moves topMargin by -188 and then
        // +188 dp, and the placeholder height by the same amount, which returns both to the layout
        // values.
        if (isHideBanner) {
            //显示轮播布局
            autoBanner.setVisibility(View.VISIBLE);
            //重新设置 轮播+刷新布局 的坐标和 占位View 的高度
            int topH = HIDE_MARGIN_TOP;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
            params.topMargin += topH;
            topLayout.setLayoutParams(params);

            ViewGroup.LayoutParams viewParams = listPaddingView.getLayoutParams();
            viewParams.height += topH;
            listPaddingView.setLayoutParams(viewParams);

            quickEnterBar.setBackGroudVisible(true);
        }
        // Set after the check so a second showBannerView call does not add the height again.
        isHideBanner = false;

        autoBanner.setPages(new ViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new ImageViewHolder();
            }
        }, list);
        // Turns pages every 5000 ms.
        autoBanner.startTurning(5 * 1000); //开始自动滚动
        autoBanner.setPageIndicator(new int[]{R.drawable.point_black, R.drawable.point_white});
        autoBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the same list passed to setPages, which this listener
                // captures.
                clickBanner(list.get(position));
            }
        });
    }

    /** 点击banner事件 */
    private void clickBanner(Response007.BannerInfo bannerInfo) {
        Context context = getActivity();
        Bundle b = new Bundle();
        Intent intent;
        // Routes by objectType and then by type. An objectType outside 1 to 5 opens nothing, but
        // the click statistic below is still counted.
        switch (bannerInfo.objectType) {
            case 1:
            case 3:
                if (bannerInfo.type == 4) {
                    //部门
                    DepartmentActivity.toActivity(context, String.valueOf(bannerInfo.id));
                } else if (bannerInfo.type == 2 && bannerInfo.isAtlas) {
                    intent = new Intent(context, OnlyAtlasActivity.class);
                    b.putBoolean("isOpenFromTuJi", true);
                    b.putString("newsId", String.valueOf(bannerInfo.id));
                    b.putInt("position", 0);
                    intent.putExtras(b);
                    context.startActivity(intent);
                } else if (bannerInfo.type == 10) { //直播间(跳转到新的列表)
                    // With no channel, the live room list opens, titled by the banner or by a
                    // default title. With a channel but no liveMap, nothing opens.
                    if (TextUtils.isEmpty(bannerInfo.channel)) {
                        LiveRoomListActivity.startActivity(context, TextUtils.isEmpty(bannerInfo.title) ? "现场直播" : bannerInfo.title);
                    } else if (bannerInfo.liveMap != null) {
                        LiveRoomActivity.startAudience(context, bannerInfo.liveMap.chatRoomId, bannerInfo.liveMap.httpPullUrl, bannerInfo.liveMap.liveName, bannerInfo.liveMap.livepic);
                    }
                } else {
                    intent = new Intent(context, InfoDetailsActivity.class);
                    b.putString("newsId", String.valueOf(bannerInfo.id));
                    b.putBoolean("isAtlas", bannerInfo.isAtlas);
                    b.putInt("type", bannerInfo.type);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
                break;
            case 2:
                b.putString("activityId", String.valueOf(bannerInfo.id));
                // Both the activity and order screens receive the id and type as strings. Type 7
                // alone selects the order screen.
                b.putString("typeid", String.valueOf(bannerInfo.type));
                if (bannerInfo.type == 7) {
                    intent = new Intent(context, OrderDetailInfoActivity.class);
                } else {
                    intent = new Intent(context, ActivityDetailInfoActivity.class);
                }
                intent.putExtras(b);
                context.startActivity(intent);
                break;
            case 4://旧杂志
                MagazineDetailActivity.startActivity(context,bannerInfo.id+"",null,true);
                break;
            case 5://新杂志
                NewMagazineDetailActivity.startActivity(context,bannerInfo.id+"");
                break;
        }
        // Counted for every banner tap, whatever the routing did.
        StatHelper.increase(StatConstants.BANNER_CLICK);
    }

    @Override
    public void hideBannerView() {
        // Hidden on every call, but the layout shift below runs only on the first call after a
        // show.
        autoBanner.setVisibility(View.GONE);
        if (!isHideBanner) {
            //重新设置 轮播+刷新布局 的坐标和 占位View 的高度
            int topH = HIDE_MARGIN_TOP;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
            params.topMargin -= topH;
            topLayout.setLayoutParams(params);

            ViewGroup.LayoutParams viewParams = listPaddingView.getLayoutParams();
            viewParams.height -= topH;
            listPaddingView.setLayoutParams(viewParams);

            quickEnterBar.setBackGroudVisible(false);

            // The navigation window is told about the same height change so its position matches
            // the moved top area.
            if (nav_dialog != null)
                nav_dialog.updateMainPageMarginTop(topH);
        }
        isHideBanner = true;
    }

    @Override
    public void showQuickEnterView(List<Response146.MenuInfo> menus) {
        quickEnterBar.setEnters(menus);
    }

    @Override
    public void showFilterMenu(List<Response146.FilterInfo> filters) {
        filterMenu.setFilters(filters);

        // Expects at least one filter. The first is selected at once, which starts the first list
        // load.
        Response146.FilterInfo filterInfo = filters.get(0);
        setFilterMenu(filterInfo);
    }

    //筛选某个菜单
    private void setFilterMenu(Response146.FilterInfo filterMenu) {      //点击筛选菜单
        // Resets the list's load state and footer before the source changes, so the previous
        // source's load-complete state does not block loading the new one.
        initListState();    //初始化列表 view

        // Type 0 marks built-in menus: ids -1, -2, -3 and -6 share the category source, and -4
        // uses its own source. Any other type-0 id keeps the previous dataSource. A nonzero type
        // uses the department source for id 11 and the category source otherwise.
        if (filterMenu.type == 0) {
            switch (filterMenu.id) {
                case -1:
                case -2:
                case -3:
                case -6:
                    dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
                    break;
                case -4:
                    dataSource = getYouShiDataSource();
                    break;
            }
        } else {
            if (filterMenu.id == 11) {
                dataSource = getDepartmentDataSource();
            } else {
                dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
            }
        }
        // The adapter is switched even when dataSource is still null, so it never reads a stale
        // source; freshData then runs only on a real source.
        infoAdapter.setDataSource(dataSource);
        if (dataSource != null) {
            dataSource.freshData();
        }
    }

    //列表查询结果没有数据, 显示界面数据为空
    private void setEmptyViewVisible(boolean visible) {
        ViewGroup emptyView = (ViewGroup) getViewById(R.id.empty_lay);
        ViewUtils.setVisible(emptyView, visible);
    }

    @Override
    public void onDataFreshEnd() {
        // Dismisses the dialog shown by onDataFreshStart; after a pull refresh no dialog was
        // shown.
        dismissLoadingDialog();

        if (dataSource != null) {
            // An empty result shows the empty view and blanks the footer. The branch below then
            // still sets the load-complete flag, but leaves the footer blank because count is 0.
            if (dataSource.count() == 0) {
                setEmptyViewVisible(true);
                footerView.setText("");
            } else {
                setEmptyViewVisible(false);
            }

            // 更新 listview 上拉加载更多条目
            if (dataSource.canLoadMore()) {
                footerView.setText("");     // 上拉加载更多  --> ""
                listView.setLoadComplete(false);
            } else {
                if (dataSource.count() > 0) {
                    footerView.setText("加载完成");   // "" -->  加载完成
                }
                listView.setLoadComplete(true);
            }
        }

        // Called on every fresh end, even without a source, so the header always retracts.
        refreshLayout.refreshComplete();

        //列表刷新后, 滚动列表到指定位置
        if (listView.getCount() == 2 || listView.getFirstVisiblePosition() > 1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.resetState();  //重置状态
                    listView.smoothScrollToPosition(0); //指定第一个条目
                }
            });
        }
    }

    @Override
    public void onDataLoadEnd() {
        // Clears the list's loading flag so the next loadMore can fire. The footer is then updated
        // with the same rules as onDataFreshEnd, except that the empty view is left alone.
        listView.loadFinish();

        // 更新 listview 上拉加载更多条目
        if (dataSource != null) {
            if (dataSource.canLoadMore()) {
                footerView.setText("");     // 上拉加载更多  --> ""
                listView.setLoadComplete(false);
            } else {
                if (dataSource.count() > 0) {
                    footerView.setText("加载完成");   // "" -->  加载完成
                }
                listView.setLoadComplete(true);
            }
        }
    }

    @Override
    public void onDataChanged() {
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {
        // A pull refresh already shows its own header text, so the dialog appears only for loads
        // started in other ways, such as a filter change or a push event.
        if (!refreshLayout.isRefreshing()) {
            showLoadingDialog();
        }
    }

    /**
     * Each getter builds its source once with this fragment as listener and then reuses it. The
     * category source is reconfigured on every call with the new id and type.
     */
    private AllInfoDataSource getAllInfoDataSource(int type) {
        if (allInfoDataSource == null) {
            allInfoDataSource = new AllInfoDataSource(activity, this);
        }
        allInfoDataSource.setType(type);
        return allInfoDataSource;
    }

    private CategoryInfoDataSource getCategoryInfoDataSource(int categoryId, int categoryType) {
        if (categoryInfoDataSource == null) {
            categoryInfoDataSource = new CategoryInfoDataSource(activity, this);
        }
        categoryInfoDataSource.setCategory(categoryId, categoryType);
        return categoryInfoDataSource;
    }

    private DepartmentDataSource getDepartmentDataSource() {
        if (departmentDataSource == null) {
            departmentDataSource = new DepartmentDataSource(activity, this);
        }
        return departmentDataSource;
    }

    private YouShiDataSource getYouShiDataSource() {
        if (youShiDataSource == null) {
            youShiDataSource = new YouShiDataSource(activity, this);
        }
        return youShiDataSource;
    }

    private void initListState() {
        listView.resetState();
        footerView.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so onEventMainThread handlers run even while
        // the view is paused. EventBus calls methods with this name on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onEventMainThread(Event.PushEvent event) {
        // Only push events with position 2 reload the current list; other positions are ignored.
        if (event.position == 2) {
            if (dataSource != null) {
                dataSource.freshData();
            }
        }
    }

    /** 更新当前列表资讯的评论数 */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (infoAdapter != null) {
            List<InfoLayoutData> datas = infoAdapter.getDatas();

            if (datas != null) {
                for (InfoLayoutData item : datas) {
                    // Only these layout types hold a NewInfo in data, so the cast is limited to
                    // them. Other rows are skipped.
                    switch (item.layoutType) {
                        case INFO_TEXT:
                        case INFO_IMGS:
                        case INFO_BIGIMG:
                        case INFO_NORMAL:
                        case ACTIVITY_NORMAL:
                        case VIDEO_SMALL:
                        case VIDEO_BIG:
                            NewInfo info = (NewInfo) item.data;
                            if (info.id.equals(event.infoId)) {
                                // Type 1 adds the count and type 2 subtracts it. Example: 5
                                // comments with type 1 and count 2 becomes 7. Any other type
                                // changes nothing, but a matching id still causes a redraw.
                                if (event.type == 1) {
                                    info.commentCount += event.count;
                                } else if (event.type == 2) {
                                    info.commentCount -= event.count;
                                }
                                infoAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the list back to the top, with a null check in case the view does not exist yet.
     */
    public void clickBottom() {
        if (listView != null)
            listView.smoothScrollToPosition(0);
    }

    private void showDialogs() {
        nav_dialog = CommonNavWindow.displayNav(activity, 2);
        showFirstBootHint();
    }

    private void showFirstBootHint() {
        // The hint shows once per install: the step flag is written as 1 before the dialog opens,
        // so later launches skip it. Devices from other manufacturers never see it.
        if ("HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            // 华为手机提示
            int bootStep = PreferenceUtils.getPrefInt(MyApplication.getContext(), "pref_boot_step", 0);
            if (bootStep != 1) {
                PreferenceUtils.setPrefInt(MyApplication.getContext(), "pref_boot_step", 1);
                new CommonDialog(activity).setTitleText("新消息通知设置")
                        .setContentText("悠趣在后台，部分华为手机需要如下设置才能收到消息：\n1. 打开系统设置\n2. 选择全部设置\n3. 选择受保护的后台应用\n4. 将悠趣设置为受保护")
                        .setOneBtnText("我知道了")
                        .setCancelable(false).show();
            }
        }
    }

    //顶部刷新  view 回调
    CustomRefreshLayout.IRefreshCallback refreshCallback = new CustomRefreshLayout.IRefreshCallback() {
        @Override
        public void positionChange(int posY, byte status) {
            // The top area and the refresh text follow the pull offset. This is the same
            // translationY that scrollCallback sets, so the two callbacks write over each other.
            ViewHelper.setTranslationY(topLayout, posY);
            ViewHelper.setTranslationY(refreshTextLay, posY);

            // Status 1 clears the text and status 2 chooses between pull and release text by posY
            // against refreshSlop. Statuses 3 and 4 show the refreshing and finished texts; any
            // other value clears the text.
            switch (status) {
                case 1:
                    refreshText.setText("");
                    break;
                case 2:
                    if (posY < refreshSlop) {
                        refreshText.setText("..继续拉..");
                    } else {
                        refreshText.setText("..放手啦..");
                    }
                    break;
                case 3:
                    refreshText.setText("..刷新中..");
                    break;
                case 4:
                    refreshText.setText("..刷新完成..");
                    break;
                default:
                    refreshText.setText("");
                    break;
            }
        }

        @Override
        public void startRefresh() {
            // Banners reload along with the list, so showBannerView or hideBannerView may shift
            // the layout during the refresh.
            if (presenter != null) {
                presenter.getBanners(MainpageFragment.this);
            }
            if (dataSource != null) {
                // Category and department sources are refreshed through freshDataByDelay; any
                // other source calls freshData right away.
                if (dataSource instanceof CategoryInfoDataSource) {
                    ((CategoryInfoDataSource) dataSource).freshDataByDelay();
                } else if (dataSource instanceof DepartmentDataSource) {
                    ((DepartmentDataSource) dataSource).freshDataByDelay();
                } else {
                    dataSource.freshData();
                }
            } else {
                // Without a source, onDataFreshEnd would never run, so the header is completed
                // here to keep it from staying open.
                listView.loadFinish();
                refreshLayout.refreshComplete();
            }
        }
    };

    /**
     * Largest scroll offset applied so far. Smaller offsets are ignored unless the first row shown
     * is the placeholder header.
     */
    private float lastDetalY = 0;
    //消息列表的 滚动监听
    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {

        @Override
        public void positionMove(float detalY) {
            //只对移动的前5个条目响应
            if (listView.getFirstVisiblePosition() <= 5) {
                if (detalY < 0) {
                    return;
                }

                //隐藏布局时减小移动范围最大距离
                int scrollVMax = MIN_SCROLL_HEIGHT;
                if (isHideBanner) {
                    scrollVMax -= HIDE_MARGIN_TOP;
                }
                //检查筛选菜单是否可以点击
                if (detalY > scrollVMax) {
                    filterMenu.setFilterLayClickable(true);
                } else {
                    filterMenu.setFilterLayClickable(false);
                }

                // When scrolling back, a smaller offset is ignored until the header row is visible
                // again, so the top area does not come back early.
                if (detalY < lastDetalY && listView.getFirstVisiblePosition() != 0) {
                    return;
                }
                lastDetalY = detalY;

                //更新布局透明度
                float alpha = ScrollUtils.getFloat(1F - detalY / scrollVMax, 0, 1);

                //更新布局坐标
                float translationY = ScrollUtils.getFloat(-detalY, -scrollVMax, 0);
                ViewHelper.setTranslationY(topLayout, translationY);

                //轮播和广播添加透明度
                ViewHelper.setAlpha(autoBanner, alpha);
                ViewHelper.setAlpha(refreshTextLay, alpha);
                ViewHelper.setAlpha(quickEnterBar, alpha);
            }
        }

        //列表行数达到要加载的边界时, 执行加载更多
        @Override
        public void loadMore() {
            // Asks only when the source says more pages exist. onDataLoadEnd later replaces the
            // loading label.
            if (dataSource != null && dataSource.canLoadMore()) {
                footerView.setText("..加载中..");        // 加载中..
                dataSource.loadMore();

            }
        }

        @Override
        public void onDownEvent() {
            // Any touch-down on the list closes an open filter menu.
            filterMenu.hideMenu();
        }
    };

    /**
     * The carousel calls createView once per page and then updateUI with that page's banner. The
     * holder keeps its own ImageView between the two calls.
     */
    private class ImageViewHolder implements Holder<Response007.BannerInfo> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateUI(Context context, int position, Response007.BannerInfo data) {
            List<String> imgs = data.titleImage;
            // Without a title image the default banner image is shown. Otherwise only the first
            // image is used, made absolute and then requested as a thumbnail sized to the screen
            // width.
            if (imgs == null || imgs.size() == 0) {
                Glide.with(context).load(R.drawable.mainpage_banner_default).crossFade().into(imageView);
            } else {
                String url = ResServer.getAbsResUrl(imgs.get(0));
                url = OSSAndroidUpload.getThumbnailResourceUrl(url, BaseUtils.getScreenWidth(context));
                Glide.with(context).load(url)
                        .placeholder(R.drawable.mainpage_banner_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
                        .into(imageView);
            }
        }
    }

    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            changeFontSize(size);
            // The hint shows whether or not the size changed. Only a change redraws the list.
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };

    private void changeFontSize(int size) {
        // Rows read the font size when they are bound, so a redraw applies the new size. Recording
        // it keeps onResume from redrawing twice.
        infoAdapter.notifyDataSetChanged();
        lastFontSize = size;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while visible; onPause removes it. A size changed elsewhere meanwhile is
        // caught by the comparison below.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if (lastFontSize != FontSizeManager.getIns().getFontSize()) {
            changeFontSize(FontSizeManager.getIns().getFontSize());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result arrives with result code 1. The decoded text is read from the "result"
        // extra and passed on to CaptureResult for handling.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");

            CaptureResult.handleResult(activity, result);

        }
    }
}
