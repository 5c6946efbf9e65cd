/*
 * Shows one magazine issue's table of contents and opens articles from it. initView reads the
 * issue id from the launching Intent, wires the list and the swipe detector, then calls getData.
 * getData posts a catalog request, and init flattens the grouped response into adapter rows while
 * also filling ids with every article id in reading order. Tapping a row or swiping left opens
 * MagazineDetailActivity with that ids list. oldPosition is shared between the tap and swipe
 * handlers: it holds the last tapped row, which the swipe reopens and the adapter greys out.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_MAGAZINE_CATALOG;
import cn.com.peltevel.fiberhome.http.response.MagazineCatalogResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogActivity extends BaseActivity {
    private String id;
    private boolean isHavePast;
    private String columnid;
    private ListView listview;
    private CatalogAdapter mAdapter;
    /**
     * Article ids only, in list order; header rows add nothing here, so an index into ids is not
     * an adapter position.
     */
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<MyCatalog> catalogList = new ArrayList<>();
    /**
     * Adapter position of the last tapped article row; -1 until the first tap, which makes a swipe
     * start from the first article instead.
     */
    private int oldPosition = -1;
    private View netView;
    private int mTouchSlop;
    private GestureDetector mGestureDetector;

    /**
     * The extra keys written here are the ones initView reads back, so both places must change
     * together.
     */
    public static void startActivity(Context context, String id, String columnid, boolean isHavePast) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isHavePast", isHavePast);
        intent.putExtra("columnid", columnid);
        context.startActivity(intent);
    }

    // 手势动作
    private void initGestureDetector() {
        // The detector is built only once; dispatchTouchEvent assumes it is non-null, so this must
        // run before any touch arrives.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
                // Guards against opening the detail screen more than once per gesture; onDown
                // clears it at the start of each new touch.
                private boolean mSwiped;

                @Override
                public boolean onDown(MotionEvent e) {
                    mSwiped = false;
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Example: down at x=600,y=400 and now at x=300,y=420 gives 300 > 250 left and
                    // 20 < 60 vertical, so this counts as a swipe.
                    if (e1.getX() - e2.getX() > 250 && Math.abs(e1.getY() - e2.getY()) < 60) {// 向左滑动且y轴滑动距离小于60,跳转到目录文章
                        if (!mSwiped && ids != null && ids.size() > 0) {
                            mSwiped = true;
                            if (oldPosition == -1) {
                                MagazineDetailActivity.startActivity(CatalogActivity.this, ids.get(0), ids, false);
                            } else {
                                MagazineDetailActivity.startActivity(CatalogActivity.this, mAdapter.getItem(oldPosition).item.id, ids, false);
                            }
                        }
                        // Returning true for the whole qualifying swipe makes dispatchTouchEvent
                        // skip super, so the list neither scrolls nor registers a tap during it.
                        return true;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first; only events it does not consume reach the normal
        // view hierarchy.
        return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);

    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine_catalog;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        initGestureDetector();
        netView = findViewById(R.id.network_error_layout);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        id = getIntent().getStringExtra("id");
        isHavePast = getIntent().getBooleanExtra("isHavePast", false);
        columnid = getIntent().getStringExtra("columnid");
        // The past-issues title action appears only when the launcher passed true; it forwards
        // columnid to PastActivity.
        if (isHavePast) {
            titleView.addRightText(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CatalogActivity.this, PastActivity.class);
                    intent.putExtra("columnId", columnid);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing PastActivity in the back stack
                    // rather than stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }, "往期");
        }
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(mAdapter = new CatalogAdapter(this));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Opens the article immediately; header rows cannot reach here because the adapter
                // reports them as disabled.
                MagazineDetailActivity.startActivity(CatalogActivity.this, mAdapter.getItem(position).item.id, ids, false);
                // The read-state recolouring waits one second, so it is applied while the detail
                // screen is already covering this list.
                listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On the first tap there is no previous row, so old and new are the same
                        // row: it is set to 0 and then immediately to 1.
                        if (oldPosition == -1) {
                            oldPosition = position;
                        }
                        mAdapter.getItem(oldPosition).state = 0;//旧目录变成默认颜色
                        mAdapter.getItem(position).state = 1;//新目录变成读过的颜色
                        oldPosition = position;//把新目录设为旧目录
                        mAdapter.notifyDataSetChanged();
                    }
                }, 1000);

            }
        });
        getData();
    }

    @Override
    protected void initData() {
    }

    /**
     * Requests the catalog for the issue id taken from the Intent; the response callback runs the
     * rest of the loading flow.
     */
    private void getData() {
        showLoadingDialog();
        GET_MAGAZINE_CATALOG request = new GET_MAGAZINE_CATALOG();
        request.magazineId = id;
        String requestString = gson.toJson(request);
        MyHttpUtils.post(false, true, context, Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result is treated as a network failure; the error layout then acts as a
                // retry button that calls getData again.
                if (result == null) {//当网络异常时
                    netView.setVisibility(View.VISIBLE);
                    netView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData();
                        }
                    });
                } else {
                    if (netView.getVisibility() == View.VISIBLE) {//当之前是网络异常的布局显示，现在成功，取消显示
                        netView.setVisibility(View.GONE);
                    }
                    MagazineCatalogResponse response = GsonUtils.fromJson(result, MagazineCatalogResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Only code 0 fills the list; any other code just shows the server
                            // message, and a null parse result does nothing.
                            init(response.resultMap.catalogList);
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }

        });
    }

    /**
     * Each map's entries become an optional header row followed by numbered article rows, appended
     * to whatever the adapter already holds.
     */
    private void init(List<Map<String, List<MagazineCatalogResponse.Catalog>>> resultList) {
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        // The counter runs across all groups. Example: group A with 2 articles and group B with 1
        // yields rows A, 1, 2, B, 3.
        int num = 1;
        List<Catalog> list = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, List<MagazineCatalogResponse.Catalog>> map = resultList.get(i);
            for (Map.Entry<String, List<MagazineCatalogResponse.Catalog>> entry : map.entrySet()) {
                List<MagazineCatalogResponse.Catalog> valueList = entry.getValue();
                // Empty or null groups get no header row, so a header is never shown without
                // articles under it.
                if (valueList != null && valueList.size() > 0) {
                    list.add(new Catalog(entry.getKey()));
                }
                if (valueList == null) {
                    continue;
                }
                for (MagazineCatalogResponse.Catalog temp : valueList) {
                    list.add(new Catalog(temp, num + ""));
                    ids.add(temp.id);
                    // A digest that is the literal text "null" is stored as a real null in the
                    // parallel MyCatalog list.
                    catalogList.add(new MyCatalog(temp.id, temp.titleimage, ((temp.digest != null && !temp.digest.equals("null")) ? temp.digest : null),
                            temp.viewcount, temp.votecount, temp.commentcount));
                    num++;
                }
            }
        }
        // All rows are handed over in one call, so the list refreshes once.
        mAdapter.addContent(list);

    }
}
