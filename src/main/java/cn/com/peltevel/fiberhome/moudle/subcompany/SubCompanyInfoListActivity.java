/*
 * Shows the news list of one sub-company, chosen by the companyType and companyName intent extras.
 * initView builds the title, a hidden banner, the quick-enter bar, the filter menu and a
 * pull-to-refresh list; initData requests banners and menus. The menu response fills the quick
 * entries and filters and selects the first filter. That selection picks one of three lazily
 * created, reused data sources, hands it to the adapter and refreshes it. The activity is the
 * OnDataChangeListener of those sources and turns their start, change and end events into the
 * loading dialog, the list indicators and adapter refreshes.
 */
package cn.com.peltevel.fiberhome.moudle.subcompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.CompatBaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchFrameLayout;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request001;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.CategoryInfoDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.FilterMenuView;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.QuickEnterView;
import cn.com.peltevel.fiberhome.moudle.mainpage.ViewClickManager;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentDataSource;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.youshi.YouShiDataSource;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.opensource.autobanner.AutoBanner;
import cn.com.peltevel.opensource.autobanner.Holder;
import cn.com.peltevel.opensource.autobanner.OnItemClickListener;
import cn.com.peltevel.opensource.autobanner.ViewHolderCreator;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class SubCompanyInfoListActivity extends CompatBaseActivity implements OnDataChangeListener {
    private FilterMenuView filterMenu;
    private RefreshListView listview;
    private InfoAdapter infoAdapter;
    private LinearLayout container_filterMenu;

    /**
     * Currently selected source. It stays null until setFilterMenu picks one.
     */
    private InfoLayoutDataSource dataSource;


    /**
     * These three are created on first use and reused on later selections, so switching filters
     * back and forth keeps the same instances.
     */
    private YouShiDataSource youShiDataSource;
    private DepartmentDataSource departmentDataSource;
    private CategoryInfoDataSource categoryInfoDataSource;

    private AutoBanner autoBanner;
    private QuickEnterView quickEnterBar;


    private CustomTouchFrameLayout rootLay;
    private View headView;
    private View headView1;

    private ViewClickManager clickManager;

    /**
     * Static: read from the intent in initView, passed to the quick-enter bar and both requests,
     * and set to null in onDestroy.
     */
    public static String companyType;
    private String companyName;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_subcompany_infolist;
    }

    @Override
    protected void initView() {

        companyType = getIntent().getStringExtra("companyType");
        companyName = getIntent().getStringExtra("companyName");

        // Must run before setClickManager below, because it creates clickManager; otherwise the
        // filter menu would receive null.
        initClickListener();//处理fm事件

        titleView.setTitle(companyName);

        listview = (RefreshListView) this.findViewById(R.id.mlistview);

        autoBanner = (AutoBanner) findViewById(R.id.banner_lay);
        // The banner stays hidden unless the banner request returns a non-empty list.
        autoBanner.setVisibility(View.GONE);
        quickEnterBar = (QuickEnterView) findViewById(R.id.quick_enter_bar);
        quickEnterBar.setCompanyType(companyType);
        filterMenu = (FilterMenuView) findViewById(R.id.filter_menu);
        filterMenu.setOnMenuFilterListener(new FilterMenuView.OnMenuFilterListener() {
            @Override
            public void onMenuFiltered(Response146.FilterInfo filterInfo) {
                setFilterMenu(filterInfo);
            }
        });
        filterMenu.setClickManager(clickManager);



        infoAdapter = new InfoAdapter(this);

        listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no source selected yet, a pull only closes the refresh indicator.
                if (dataSource != null) {
                    dataSource.freshData();
                } else {
                    listview.onRefreshComplete();
                }
            }
        });

        listview.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (listview != null) {
                    // A page is fetched only when no refresh is in progress; otherwise the load
                    // indicator closes at once, so a load-more never overlaps a refresh.
                    if (listview.isRefreshComplete()) {
                        dataSource.loadMore();
                    } else {
                        listview.onLoadMoreComplete();
                    }
                }
            }
        });

        listview.setAdapter(infoAdapter);
        // The adapter also handles item clicks.
        listview.setOnItemClickListener(infoAdapter);

    }

    @Override
    protected void initData() {
        // The two requests are independent. The list stays empty until the menu response selects a
        // filter.
        getBanners();
        getMenus();
    }

    private void initClickListener() {
        rootLay = (CustomTouchFrameLayout) getViewById(R.id.root_lay);
        clickManager = new ViewClickManager(rootLay);
        rootLay.addDispatchHook(new CustomTouchFrameLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent motionEvent) {
                // Each motion event passing through the root layout is also forwarded to
                // FontSizeManager.
                FontSizeManager.getIns().changeEvent(motionEvent);
            }
        });
    }

    private void getBanners() {
        Request007 request007 = new Request007();
        request007.msgId = "APP007";
        request007.department = MyApplication.getApplication().getDepartment();
        request007.userId = MyApplication.getApplication().getUserId_2();
        request007.companyType = companyType;

        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_newsactivity, true);
        yqNetWork.getCacheAndPost(request007, new YQNetCallBack<Response007>() {

            @Override
            public void onSuccess(Response007 response) {
                final List<Response007.BannerInfo> list = response.resultMap.objectList;
                // A null or empty list hides the banner and skips the page setup.
                if (list == null || list.size() == 0) {
                    autoBanner.setVisibility(View.GONE);
                    return;
                }
                autoBanner.setVisibility(View.VISIBLE);
                autoBanner.setPages(new ViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new ImageViewHolder();
                    }
                }, list);

                // Pages turn every 5000 ms.
                autoBanner.startTurning(5000L);
                autoBanner.setPageIndicator(new int[]{R.drawable.point_black, R.drawable.point_white});
                autoBanner.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // list is the same final list that built the pages, so the clicked
                        // position indexes the matching banner.
                        clickBanner(list.get(position));
                    }
                });
            }

            @Override
            public Response007 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response007.class);
            }
        });
    }

    private void getMenus() {
        // 获取菜单;
        Request001 request001 = new Request001();
        // The request is parsed as Response146 in parse below.
        request001.msgId = "APP146";
        request001.companyType = companyType;


        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity, false);
        yqNetWork.postRequest(true, true, request001, new YQNetCallBack<Response146>() {

            @Override
            public void onSuccess(Response146 result) {
                List<Response146.MenuInfo> menuList = result.resultMap.menuList;
                quickEnterBar.setEnters(menuList);

                List<Response146.FilterInfo> filterList = result.resultMap.filterList;

                // The first filter is selected by default, when the server sends at least one.
                if (filterList != null && !filterList.isEmpty()) {
                    filterMenu.setFilters(filterList);
                    Response146.FilterInfo filterInfo = filterList.get(0);//默认选择第一个筛选条件
                    setFilterMenu(filterInfo);
                }

            }

            @Override
            public Response146 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response146.class);
            }

            // These overrides only delegate to the base callback.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
        });
    }

    /**
     * Maps a filter's (type, id) to a data source. With type 0, ids -1, -2, -3 and -6 use the
     * category source, -4 uses the YouShi source, and any other id leaves dataSource unchanged, so
     * the previous source is refreshed again. With any other type, id 11 uses the department
     * source and every other id uses the category source; for example, type 2 and id 5 retarget
     * the category source to (5, 2).
     */
    private void setFilterMenu(Response146.FilterInfo filterMenu) {
        if (filterMenu.type == 0) {
            switch (filterMenu.id) {
                case -6:
                case -3:
                case -2:
                case -1:
                    dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
                    break;
                case -4:
                    dataSource = getYouShiDataSource();
                    break;
                default:
                    break;
            }
        } else {
            if (filterMenu.id == 11) {
                dataSource = getDepartmentDataSource();
            } else {
                dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
            }
        }

        // The adapter is pointed at the source before the refresh, so the rows appear when
        // onDataChanged fires.
        infoAdapter.setDataSource(dataSource);

        // dataSource is still null only if no source has been selected yet.
        if (dataSource != null) {
            dataSource.freshData();
        }
    }

    /**
     * The single category instance is retargeted with setCategory before it is returned and
     * refreshed.
     */
    private CategoryInfoDataSource getCategoryInfoDataSource(int categoryId, int categoryType) {
        if (categoryInfoDataSource == null) {
            categoryInfoDataSource = new CategoryInfoDataSource(this, this);
        }
        categoryInfoDataSource.setCategory(categoryId, categoryType);
        return categoryInfoDataSource;
    }

    private DepartmentDataSource getDepartmentDataSource() {
        if (departmentDataSource == null) {
            departmentDataSource = new DepartmentDataSource(this, this);
        }
        return departmentDataSource;
    }

    private YouShiDataSource getYouShiDataSource() {
        if (youShiDataSource == null) {
            youShiDataSource = new YouShiDataSource(this, this);
        }
        return youShiDataSource;
    }

    /**
     * Routes a banner click by objectType, then type. Each branch puts the id into the extras or
     * arguments of the screen it opens.
     */
    private void clickBanner(Response007.BannerInfo bannerInfo) {
        Response007.BannerInfo info = bannerInfo;
        final Bundle b = new Bundle();
        switch (info.objectType) {
            // For objectType 1 or 3, type 4 opens the department screen. Type 2 with isAtlas opens
            // the atlas viewer at position 0. Anything else opens the news detail screen with the
            // id, isAtlas and type.
            case 1:
            case 3:
                if (info.type == 4) {
                    DepartmentActivity.toActivity(this, String.valueOf(info.id));
                    break;
                }
                if (info.type == 2 && info.isAtlas) {
                    Intent intent = new Intent(SubCompanyInfoListActivity.this, OnlyAtlasActivity.class);
                    b.putBoolean("isOpenFromTuJi", true);
                    b.putString("newsId", String.valueOf(info.id));
                    b.putInt("position", 0);
                    intent.putExtras(b);
                    startActivity(intent);
                    break;
                }
                Intent intent = new Intent(SubCompanyInfoListActivity.this, InfoDetailsActivity.class);
                b.putString("newsId", String.valueOf(info.id));
                b.putBoolean("isAtlas", info.isAtlas);
                b.putInt("type", info.type);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case 2:
                // The id and the type are both passed as strings; type 7 selects the order detail
                // screen instead of the activity detail screen.
                b.putString("activityId", String.valueOf(info.id));
                b.putString("typeid", String.valueOf(info.type));
                Intent intentActivity;
                if (info.type == 7) {
                    intentActivity = new Intent(this, OrderDetailInfoActivity.class);
                } else {
                    intentActivity = new Intent(this, ActivityDetailInfoActivity.class);
                }
                intentActivity.putExtras(b);
                startActivity(intentActivity);
                break;
            case 4: // 4 期刊
                // Only type 1 opens a screen; other types do nothing.
                if (info.type == 1) {
                    MagazineDetailActivity.startActivity(this, info.id + "", null, true);
                }
                break;
            case 5: // 5 新版期刊
                if (info.type == 1) {
                    NewMagazineDetailActivity.startActivity(this, info.id + "");
                }
                break;
            default:
                break;
        }
        // Counts every banner click, including those that open no screen.
        StatHelper.increase(StatConstants.BANNER_CLICK);
    }

    @Override
    public void onDataFreshEnd() {
        // The dialog is dismissed and the refresh indicator closed for both network success and
        // network failure.
        dismissLoadingDialog();
        listview.onRefreshComplete();
    }

    @Override
    public void onDataLoadEnd() {
        dismissLoadingDialog();
        listview.onLoadMoreComplete();
    }

    @Override
    public void onDataChanged() {

        // Copies the source's canLoadMore onto the list on every change, so an empty page turns
        // off the load-more trigger.
        if (dataSource.canLoadMore()) {
            listview.setCanLoadMore(true);
        } else {
            listview.setCanLoadMore(false);
        }
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {
        // The dialog appears only when the list reports no refresh in progress, for example a
        // refresh started by selecting a filter rather than by pulling the list.
        if (listview.isRefreshComplete()) {
            showLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        companyType = null;
    }


    /**
     * One banner page. createView makes a single ImageView stretched with FIT_XY, and updateUI
     * loads the first title image into it.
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
            // A banner without title images shows the default banner drawable.
            if (imgs == null || imgs.size() == 0) {
                Glide.with(context).load(R.drawable.mainpage_banner_default).crossFade().into(imageView);
                return;
            }

            String url = ResServer.getAbsResUrl(imgs.get(0));

            // The URL is rewritten to a thumbnail sized to the screen width before loading.
            url = OSSAndroidUpload.getThumbnailResourceUrl(url, BaseUtils.getScreenWidth(context));

            Glide.with(context).load(url)
                    .placeholder(R.drawable.mainpage_banner_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(imageView);
        }
    }
}
