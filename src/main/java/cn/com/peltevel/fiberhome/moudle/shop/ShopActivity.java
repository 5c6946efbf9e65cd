/*
 * Builds a three-page pager whose page 0 is the goods list kept in the goodsFragment field, while
 * pages 1 and 2 are JiFenFragment instances told which ledger to show by a "key" argument. The
 * adapter's instantiateItem keeps that field pointing at the goods fragment the FragmentManager
 * actually attached. Launching through startActivity with CLEAR_TOP and SINGLE_TOP reuses an open
 * instance, which then receives onNewIntent. That path refreshes only the goods page, through the
 * stored field.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoAdapter;
import cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener;

/**
 * 积分兑换（"title"）：可兑换的商品（GET_SHOP_GOODS_LIST），积分进账（APP106）与出账（APP107）明细；
 * 标题右侧“我的订单”。已打开时再进入回到这一页并刷新商品。
 */
public class ShopActivity extends BaseActivity {

    /**
     * The array length drives getCount and its index drives the tab text, so the order must match
     * getItem: 0 goods, 1 income, 2 spending.
     */
    private static final String[] TABS = {"积分商品", "积分进账", "积分出账"};
    /**
     * Replaced in instantiateItem because a restored FragmentManager hands back its old fragment
     * without calling getItem. The new instance made in initView then never gets a view, so its
     * refresh would find a null dataSource and do nothing.
     */
    private GoodsFragment goodsFragment;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("title", title);
        // If an instance is already on the back stack, the activities above it are closed and it
        // gets onNewIntent instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the default heading.
        titleView.setTitle(TextUtils.isEmpty(title) ? "积分兑换" : title);
        titleView.addRightTextMenu(this, R.string.shop_my_order, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.toActivity(ShopActivity.this, 2, "我的订单");
            }
        });
        goodsFragment = new GoodsFragment();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page within reach of the current one, so
        // switching tabs never destroys a page and forces it to reload.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment is stored under the
                // page's tag, so this is where page 0 is first handed out.
                if (position == 0) {
                    return goodsFragment;
                }
                JiFenFragment fragment = new JiFenFragment();
                Bundle args = new Bundle();
                // Position 1 gets "jin" (income) and position 2 gets "chu" (spending).
                args.putString("key", position == 1 ? "jin" : "chu");
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns the existing fragment when the FragmentManager already
                // holds one, and that may not be the instance made in initView.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    goodsFragment = (GoodsFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Does nothing if the goods page has not created its view yet, because refresh checks for
        // a null dataSource.
        goodsFragment.refresh();
    }

    /** 商品页：积分商城的商品列表，点开看详情并兑换。 */
    public static class GoodsFragment extends Fragment implements OnDataChangeListener {

        private InfoAdapter adapter;
        private JIfenDataSource dataSource;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView listView = new ListView(getActivity());
            adapter = new InfoAdapter(getActivity());
            // The fragment registers itself as listener, so data arriving from freshData reaches
            // onDataChanged and redraws the list.
            dataSource = new JIfenDataSource(getActivity(), this);
            adapter.setDataSource(dataSource);
            listView.setAdapter(adapter);
            // The adapter also handles row taps, which open the detail and exchange flow.
            listView.setOnItemClickListener(adapter);
            // Each new view builds a fresh adapter and data source and loads from scratch.
            dataSource.freshData();
            return listView;
        }

        /**
         * Package-private so that only the activity's onNewIntent triggers a reload.
         */
        void refresh() {
            if (dataSource != null) {
                dataSource.freshData();
            }
        }

        @Override
        public void onDataChanged() {
            adapter.notifyDataSetChanged();
        }

        /**
         * Left empty because the list shows no progress or end-of-load state.
         */
        @Override
        public void onDataFreshStart() {
        }

        @Override
        public void onDataLoadEnd() {
        }

        @Override
        public void onDataFreshEnd() {
        }
    }
}
