/*
 * Shows a topic page whose tabs, or banners, each hold their own news list, with pull-to-refresh,
 * paging and a share menu. On start the extras give objectId and orgId, and getBanners posts one
 * request whose resultMap supplies the share data and the tab titles. Picking a tab creates a
 * DepartmentInfoDataSource for that banner, or reuses the cached one in diDatas, and hands it to
 * the shared InfoAdapter. The activity is every source's OnDataChangeListener, so the source's
 * start, change and end callbacks drive the loading dialog, empty view, footer text and refresh
 * state. A header view sized to the SwitchWidget's height keeps the first list rows below the
 * widget.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.CustomRefreshLayout;
import cn.com.peltevel.fiberhome.common.view.MoveObservableListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request181;
import cn.com.peltevel.fiberhome.http.response.Response181;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentActivity extends BaseActivity
        implements OnDataChangeListener {
    private SwitchWidget switchWidget;
    private MoveObservableListView listView;
    private DepartmentInfoDataSource departmentInfoDataSource;
    /**
     * One data source per banner, keyed by the Banner object with whatever equality Banner
     * defines, so going back to a tab shows its loaded items without a new request.
     */
    private Map<Response181.Banner, DepartmentInfoDataSource> diDatas = new HashMap<>();
    private TextView footerView;

    private InfoAdapter infoAdapter;
    /**
     * Index into banners of the selected tab, set from the SwitchWidget selection.
     */
    private int currentIndex;
    private List<Response181.Banner> banners;
    private View topLay;

    private CustomRefreshLayout refreshLayout;
    private View emptyView;

    private View freshLayout;
    private TextView refreshText;
    /**
     * Last measured SwitchWidget height in pixels, used as the empty view's top margin.
     */
    private int height;
    private View listPaddingView;
    private MoreMenuUI moreOperUI;
    private Response181.Result resultMap;
    private String objectId;
    private String departmentId;

    private static int MIN_SCROLL_HEIGHT = BaseUtils.dip(120);

    /**
     * Pull distance in pixels, 70dp, at which the pull hint switches from keep pulling to release.
     */
    private final static int refreshSlop = BaseUtils.dip(75 - 5);
    /**
     * positionChange stretches freshLayout to the current pull offset posY, then picks the hint
     * from status: 2 is dragging, 3 refreshing, 4 finished, and 1 or any other value clears the
     * text.
     */
    CustomRefreshLayout.IRefreshCallback refreshCallback = new CustomRefreshLayout.IRefreshCallback() {
        @Override
        public void positionChange(int posY, byte status) {
            ViewUtils.setVisible(freshLayout, true);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) freshLayout.getLayoutParams();
            lp.height = posY;
            freshLayout.setLayoutParams(lp);
            switch (status) {
                case 1:
                    refreshText.setText("");
                    break;
                case 2:
                    // A drag of 60dp is under the 70dp slop, so the hint says to keep pulling; at
                    // 70dp or more it says to let go.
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
            // Before any banner is selected there is no source to refresh, so the list's
            // loadFinish is called and the refresh is completed at once instead.
            if (departmentInfoDataSource != null) {
                departmentInfoDataSource.freshData();
            } else {
                listView.loadFinish();
                refreshLayout.refreshComplete();
            }
        }
    };
    private boolean isHide = false;

    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {
        @Override
        public void positionMove(float detalY) {
            // Only re-layout the padding when scrolling down
            if (!(detalY < 0)) {
                setPaddingHeight();
            }
        }

        @Override
        public void onDownEvent() {
        }

        // Paging only starts when a source exists and reports more pages; the "loading" footer set
        // here is replaced by onDataLoadEnd when the page arrives.
        @Override
        public void loadMore() {
            if (departmentInfoDataSource != null && departmentInfoDataSource.canLoadMore()) {
                footerView.setText("..加载中..");
                departmentInfoDataSource.loadMore();
            }
        }
    };
    /**
     * Builds a share from resultMap, which must already be loaded by getBanners since the menu
     * only exists after that response. Without network the menu is closed with a toast and nothing
     * is shared.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            // The share image is the first title image, so with no title image nothing is shared.
            if (resultMap.titleImage == null || resultMap.titleImage.size() == 0) return;
            boolean isCompany = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 5;
            quanziModel.targetId = objectId;
            quanziModel.orgid = departmentId;
            // The image URL is resolved with the negation of whether the session has company info.
            quanziModel.imageUrl = ResServer.getAbsResUrl(resultMap.titleImage.get(0), !isCompany);
            quanziModel.title = resultMap.title;
            quanziModel.digest = resultMap.digest;
            shareModel.quanziModel = quanziModel;
            shareModel.setTitle(resultMap.title);
            shareModel.setText(resultMap.digest);
            shareModel.setImageUrl(quanziModel.imageUrl);
            // Only the in-app share row redirects with the share and logs a share statistic; any
            // other id just closes the menu.
            switch (v.getId()) {
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(
                            DepartmentActivity.this, shareModel,
                            RedirectHelper.SHARE_REQUEST_CODE);
                    StatHelper.addInfoShare(objectId, StatConstants.INFO_TYPE_TOPIC, StatConstants.SHATE_TYPE_CHAT);
                    break;
                default:
                    break;
            }
            moreOperUI.dismiss();
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_department_layout;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("专题");
        switchWidget = (SwitchWidget) findViewById(R.id.switch_widget);
        topLay = findViewById(R.id.top_lay);
        listView = (MoveObservableListView) findViewById(R.id.data_list);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.list_lay);
        emptyView = findViewById(R.id.empty_lay);

        freshLayout = findViewById(R.id.fresh_layout);
        refreshText = (TextView) findViewById(R.id.fresh_txt);

        listView.setCallback(scrollCallback);
        // Blank header row whose height setPaddingHeight keeps equal to the SwitchWidget height,
        // so list items start below the widget.
        listPaddingView = new View(this);
        listPaddingView.setClickable(true);
        listView.addHeaderView(listPaddingView);
        infoAdapter = new InfoAdapter(this);
        listView.setAdapter(infoAdapter);
        listView.setOnItemClickListener(infoAdapter);
        refreshLayout.setContentView(listView);
        refreshLayout.setRefreshCallback(refreshCallback);
        // A 60dp TextView is given to the refresh layout as its header.
        View headView = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(60));
        headView.setLayoutParams(params);
        refreshLayout.setHeaderView(headView);

        // Selection is ignored until getBanners has filled banners; the index is assumed to lie
        // within that list.
        switchWidget.setOnItemSelectedListener(new SwitchWidget.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                currentIndex = index;
                if (banners != null)
                    initCurrentList(banners.get(currentIndex));
            }
        });
        // Opening or closing the switch menu changes the widget height, so the padding row and
        // empty-view margin are recomputed.
        switchWidget.setSwitchMenuPackListener(new SwitchWidget.SwitchMenuPackListener() {
            @Override
            public void onMenuPack(boolean isOpen) {
                setPaddingHeight();
            }
        });

        footerView = new TextView(this);
        footerView.setHeight(BaseUtils.dip(40));
        footerView.setGravity(Gravity.CENTER);
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // Which extras exist depends on the launcher used; a missing objectId or orgId reads as
        // null and is sent that way in the requests.
        Bundle bundle = getIntent().getExtras();
        objectId = bundle.getString("objectId");
        departmentId = bundle.getString("orgId");
        if (bundle.getBoolean("updatetitle", false)) {
            titleView.setTitle("部门专题");
        }
        getBanners();
    }

    /**
     * 初始化分享按钮及事件
     */
    private void initMenuShare() {
        //是否显示分享
        if (resultMap.isshare) {
            // The menu icon is added only when sharing is allowed; tapping it initializes ShareSDK
            // before the dialog opens.
            titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareSDK.initSDK(DepartmentActivity.this);
                            showShareDialog();
                        }
                    }
            );
        }
    }

    /**
     * A new source is registered with this activity as listener and loads from the network. For a
     * cached source no request is made; calling onDataFreshStart then onDataFreshEnd directly
     * resets the empty view, footer and paging state from the data it already holds.
     */
    private void initCurrentList(Response181.Banner banner) {
        if (!diDatas.containsKey(banner)) {
            departmentInfoDataSource = new DepartmentInfoDataSource(banner.id, objectId, departmentId);
            diDatas.put(banner, departmentInfoDataSource);
            infoAdapter.setDataSource(departmentInfoDataSource);
            departmentInfoDataSource.setDataListener(this);
            departmentInfoDataSource.freshData();
        } else {
            departmentInfoDataSource = diDatas.get(banner);
            infoAdapter.setDataSource(departmentInfoDataSource);
            onDataFreshStart();
            onDataFreshEnd();
        }
        infoAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the page data once. On code 0 it stores resultMap, sets up the share menu, defaults
     * an empty title to "专题" (topic) and passes the banner titles to the SwitchWidget. Code 5
     * shows the server's message, and any other failure shows a generic load-failed toast. Empty
     * responses and responses after the activity is destroyed are dropped after the loading view
     * is dismissed.
     */
    private void getBanners() {
        Request181 request181 = new Request181();
        request181.objectId = objectId;
        request181.orgId = departmentId;
        showLoadingView();
        MyHttpUtils.post(true, context, Servers.server_network_newsactivity, request181,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingView();
                        if (TextUtils.isEmpty(result)) return;
                        if (isActDestroyed) return;
                        Response181 response181 = GsonUtils.fromJson(result, Response181.class);
                        if (response181 != null && response181.code == 0) {
                            resultMap = response181.resultMap;
                            initMenuShare();   //初始化分享数据
                            if (TextUtils.isEmpty(resultMap.title))
                                resultMap.title = "专题";
                            // banners is assigned before setTitles so a selection made from the
                            // new titles finds the list.
                            banners = response181.resultMap.objList;
                            List<String> lists = new ArrayList<>();
                            if (banners != null) {
                                for (Response181.Banner banner : banners) {
                                    lists.add(banner.title);
                                }
                                switchWidget.setTitles(lists, true);
                            }
                        } else if (response181 != null && response181.code == 5) {
                            ToastUtil.showShort(response181.message);
                        } else {
                            ToastUtil.showShort(DepartmentActivity.this, "数据加载失败");
                        }
                    }
                });
    }

    /**
     * Sizes the header padding row to the SwitchWidget height and moves the empty view down by the
     * same amount, for example 48dp of widget height gives a 48dp row and a 48dp top margin.
     */
    private void setPaddingHeight() {
        height = switchWidget.getSWHeight();
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, switchWidget.getSWHeight());
        listPaddingView.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams ma = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
        ma.topMargin = height;
    }

    /**
     * Ends a full refresh. The empty view shows when there is no source or no items. The footer is
     * cleared while more pages exist and reads "加载完成" (load finished) only when all pages are
     * loaded and at least one item exists. For example count 0 with no more pages gives the empty
     * view, a blank footer and setLoadComplete(true). The refresh layout is always completed.
     */
    @Override
    public void onDataFreshEnd() {
        dismissLoadingDialog();
        if (departmentInfoDataSource == null || departmentInfoDataSource.count() == 0)
            emptyView.setVisibility(View.VISIBLE);
        if (departmentInfoDataSource != null) {
            if (departmentInfoDataSource.count() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                footerView.setText("");
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (departmentInfoDataSource.canLoadMore()) {
                footerView.setText("");
                listView.setLoadComplete(false);
            } else {
                if (departmentInfoDataSource.count() > 0) {
                    footerView.setText("加载完成");
                }
                listView.setLoadComplete(true);
            }
        }
        refreshLayout.refreshComplete();
    }

    /**
     * Ends a load-more page. loadFinish clears the list's loading state, then the footer and
     * load-complete flag follow the same rules as onDataFreshEnd; the empty view and refresh
     * layout are left untouched.
     */
    @Override
    public void onDataLoadEnd() {
        listView.loadFinish();
        if (departmentInfoDataSource != null) {
            if (departmentInfoDataSource.canLoadMore()) {
                listView.setLoadComplete(false);
                footerView.setText("");
            } else {
                if (departmentInfoDataSource.count() > 0) {
                    footerView.setText("加载完成");
                }
                listView.setLoadComplete(true);
            }
        }
    }

    @Override
    public void onDataChanged() {
        infoAdapter.notifyDataSetChanged();
    }

    /**
     * The loading dialog is skipped during a pull refresh, where the pull header already shows
     * progress.
     */
    @Override
    public void onDataFreshStart() {
        emptyView.setVisibility(View.GONE);
        if (!refreshLayout.isRefreshing()) {
            showLoadingDialog();
        }
    }

    /**
     * Opens the page with only objectId, so orgId is null and the default title is kept.
     */
    public static void toActivity(Context context, String objectId) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toActivity(Context context, String objectId, boolean updatetitle) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        bundle.putBoolean("updatetitle", updatetitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A non-empty orgId also sets updatetitle, so the page is titled "部门专题" (department topic).
     */
    public static void toActivity(Context context, String objectId, String orgId) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        bundle.putString("orgId", orgId);
        if (!TextUtils.isEmpty(orgId)) {
            bundle.putBoolean("updatetitle", true);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the page with only orgId, so objectId reads as null.
     */
    public static void toDepartActivity(Context context, String orgid) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The menu is created once and reused, but its flags are reset from resultMap on every show.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
        }
        moreOperUI.setHideFavorite(true);
        moreOperUI.setShowShare(resultMap.isshare);
        moreOperUI.setInnerShare(resultMap.isinnershare);
        moreOperUI.show();
    }

}
