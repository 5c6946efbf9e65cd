/*
 * Shows a screen built around one menu: a refreshable list whose header holds an auto-rotating
 * banner and a quick-entry bar. startUnionMainActivity packs the menu id and title into the
 * intent, and initView reads them back and wires the list. initData then starts three independent
 * loads: banners, menu entries for menuId, and the first page of news through UnionInfoDataSource.
 * The data source reports progress back through the OnDataChangeListener callbacks, which close
 * the loading dialog, stop the refresh or load-more indicators and toggle load-more. A banner
 * click routes by objectType and type to a detail screen and bumps a click counter.
 */
package cn.com.peltevel.fiberhome.moudle.union;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_UNION_BANNER;
import cn.com.peltevel.fiberhome.http.request.UnionMenuRequest;
import cn.com.peltevel.fiberhome.http.response.Response007;
import cn.com.peltevel.fiberhome.http.response.Response007.BannerInfo;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.http.response.UnionMenuResponse;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;
import cn.com.peltevel.fiberhome.moudle.mainpage.QuickEnterView;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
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

/**
 * Passed as the listener to its own data source in initData, so the data source's refresh and load
 * progress comes back through the callbacks below.
 */
public class UnionMainActivity extends BaseActivity implements OnDataChangeListener {
    private QuickEnterView quickEnterBar;
    private View headView;
    private RefreshListView listview;
    private InfoAdapter infoAdapter;
    private AutoBanner autoBanner;
    /**
     * Shared by the adapter and both list listeners. It is assigned only in initData, so those
     * listeners rely on initData having run first.
     */
    private UnionInfoDataSource dataSource;
    private String titleName;
    /**
     * Holds -1 when the intent lacks the extra, and that value is still sent with the menu
     * request.
     */
    private long menuId;

    /**
     * The extra keys must match the ones initView reads back.
     */
    public static void startUnionMainActivity(Context context, long menuId, String menuName) {
        Intent intent = new Intent(context, UnionMainActivity.class);
        intent.putExtra("menuId", menuId);
        intent.putExtra("titleName", menuName);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_union_main;
    }

    @Override
    protected void initView() {
        menuId = getIntent().getLongExtra("menuId", -1);
        titleName = getIntent().getStringExtra("titleName");
        titleView.setTitle(titleName);

        // Inflated without a parent because it becomes a list header. The banner stays hidden
        // until a banner response brings at least one item.
        headView = LayoutInflater.from(this).inflate(R.layout.union_main_top, null);
        autoBanner = (AutoBanner) headView.findViewById(R.id.banner_lay);
        autoBanner.setVisibility(View.GONE);
        quickEnterBar = (QuickEnterView) headView.findViewById(R.id.quick_enter_bar);

        listview = (RefreshListView) findViewById(R.id.mlistview);
        // Pull-to-refresh reloads from the first page.
        listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataSource.freshData();
            }
        });

        listview.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more runs only when no refresh is in progress. Otherwise the footer is
                // closed at once so the two loads never overlap.
                if (listview != null) {
                    if (listview.isRefreshComplete()) {
                        dataSource.loadMore();
                    } else
                        listview.onLoadMoreComplete();
                }
            }
        });

        listview.addHeaderView(headView);
        infoAdapter = new InfoAdapter(this);
        listview.setAdapter(infoAdapter);
        // The adapter also handles item clicks on the rows it supplies.
        listview.setOnItemClickListener(infoAdapter);
    }

    @Override
    protected void initData() {
        // This activity is passed twice, as the context and as the data-change listener.
        dataSource = new UnionInfoDataSource(this, this);
        infoAdapter.setDataSource(dataSource);
        // The three requests do not wait on each other, so the header parts and the list may fill
        // in any order.
        getBanners();
        getMenus();
        getNews();
    }

    private void getBanners() {
        GET_UNION_BANNER request = new GET_UNION_BANNER();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<Response007>() {
            @Override
            public Response007 parse(String jsonContent) {
                return GsonUtils.fromJson(jsonContent, Response007.class);
            }

            @Override
            public void onSuccess(final Response007 result) {
                // A missing or empty list hides the banner. Otherwise the pages, the indicator,
                // the 5-second turning and the click handling are set on it. This reads
                // result.resultMap without a null check.
                final List<Response007.BannerInfo> list = result.resultMap.objectList;
                if (list == null || list.size() == 0) {
                    autoBanner.setVisibility(View.GONE);
                } else {
                    autoBanner.setVisibility(View.VISIBLE);
                    autoBanner.setPages(
                            new ViewHolderCreator() {
                                @Override
                                public Object createHolder() {
                                    return new ImageViewHolder();
                                }
                            }, list);
                    autoBanner.startTurning(5000);
                    autoBanner.setPageIndicator(new int[]{R.drawable.point_black,
                            R.drawable.point_white});
                    autoBanner.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            // The position indexes the same list handed to setPages, so a page's
                            // click opens that page's own item.
                            clickBanner(list.get(position));
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                // These overrides only defer to the base callback. On an error the banner keeps
                // whatever visibility it had, which is hidden before the first success.
                super.onFinish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        });
    }

    private void getMenus() {
        UnionMenuRequest request = new UnionMenuRequest();
        request.menuId = menuId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<UnionMenuResponse>() {
            @Override
            public UnionMenuResponse parse(String jsonContent) {
                return GsonUtils.fromJson(jsonContent, UnionMenuResponse.class);
            }

            @Override
            public void onSuccess(final UnionMenuResponse result) {
                List<Response146.MenuInfo> menuList = result.resultMap.unionMenuList;
                // The menu list goes to the quick-entry bar as received, with no filtering.
                quickEnterBar.setEnters(menuList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        });
    }

    private void getNews() {
        // Results arrive later through onDataChanged and then onDataFreshEnd.
        dataSource.freshData();
    }

    @Override
    public void onDataFreshEnd() {
        // Each end callback closes the dialog and stops only its own indicator: refresh here,
        // load-more below.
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
        // After every change the load-more footer follows the data source's canLoadMore, and then
        // the rows are redrawn.
        if (dataSource.canLoadMore()) {
            listview.setCanLoadMore(true);
        } else {
            listview.setCanLoadMore(false);
        }
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {
        // The dialog shows only when no pull refresh is running, so the first load from getNews
        // gets the dialog while a pull refresh keeps only its own header indicator.
        if (listview.isRefreshComplete()) {
            showLoadingDialog();
        }
    }

    /**
     * Routes a banner by objectType, then by type. objectType 1 and 3 share one branch, 2 opens an
     * activity or order detail, and 4 and 5 open the two magazine screens. Any other objectType
     * opens nothing, but the click is still counted.
     */
    private void clickBanner(BannerInfo bannerInfo) {
        Bundle b = new Bundle();
        switch (bannerInfo.objectType) {
            case 3: // 文章格式(图集也算)
            case 1: // 咨讯
                Intent intent;
                // Within the first branch, type 4 opens the department screen and ignores isAtlas.
                // For example, objectType 3 with type 2 and isAtlas true opens the atlas viewer at
                // picture 0. Any other combination opens the info details screen with newsId,
                // isAtlas and type.
                if (bannerInfo.type == 4) {
                    DepartmentActivity.toActivity(UnionMainActivity.this, bannerInfo.id + "");
                } else {
                    if (bannerInfo.type == 2 && bannerInfo.isAtlas) {
                        intent = new Intent(UnionMainActivity.this, OnlyAtlasActivity.class);
                        b.putBoolean("isOpenFromTuJi", true);
                        b.putString("newsId", "" + bannerInfo.id);
                        b.putInt("position", 0);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        intent = new Intent(UnionMainActivity.this, InfoDetailsActivity.class);
                        b.putString("newsId", "" + bannerInfo.id);
                        b.putBoolean("isAtlas", bannerInfo.isAtlas);
                        b.putInt("type", bannerInfo.type);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
                break;
            case 2: // 活动
                // Both ids go out as strings. Type 7 picks the order detail screen and every other
                // type picks the activity detail screen, with the same extras.
                b.putString("activityId", "" + bannerInfo.id);
                b.putString("typeid", String.valueOf(bannerInfo.type));
                if (bannerInfo.type == 7) {
                    intent = new Intent(UnionMainActivity.this, OrderDetailInfoActivity.class);
                } else {
                    intent = new Intent(UnionMainActivity.this, ActivityDetailInfoActivity.class);
                }
                intent.putExtras(b);
                startActivity(intent);
                break;
            // 轻瀑期刊
            case 4:
                MagazineDetailActivity.startActivity(this, "" + bannerInfo.id, null, true);
                break;
            case 5:
                NewMagazineDetailActivity.startActivity(this, "" + bannerInfo.id);
                break;
            default:
                break;
        }
        // Counted after the switch, so this runs for every click whatever branch was taken.
        StatHelper.increase(StatConstants.BANNER_CLICK);
    }

    //autoBanner使用的实现类
    private class ImageViewHolder implements Holder<BannerInfo> {
        /**
         * Set in createView and reused by updateUI, so each holder draws into the single view it
         * created and createView must run first.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateUI(Context context, int position, BannerInfo data) {
            // Skips the load once the activity is destroyed, since Glide rejects loads started for
            // a destroyed activity.
            if (context == null || isActDestroyed) {
                return;
            }
            List<String> imgs = data.titleImage;
            if (imgs != null && imgs.size() != 0) {
                // Only the first title image is shown. It is made absolute, then turned into a
                // thumbnail URL sized to the screen width, and it shows the default banner
                // drawable while loading.
                String url = ResServer.getAbsResUrl(imgs.get(0));
                url = OSSAndroidUpload.getThumbnailResourceUrl(url, BaseUtils.getScreenWidth(context));
                Glide.with(context).load(url)
                        .placeholder(R.drawable.mainpage_banner_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(imageView);
            } else {
                // With no image, the default banner drawable fills the page so an empty item still
                // takes up its slot.
                Glide.with(context)
                        .load(R.drawable.mainpage_banner_default)
                        .crossFade()
                        .into(imageView);
            }
        }
    }
}
