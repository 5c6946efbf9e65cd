/*
 * Shows a topic page: a header image, a row of section tabs and one list that holds every
 * section's news in order. initView reads the ids from the intent and sets a default image height,
 * then initData sends one request. Its success handler sizes the image, adds the list header and
 * scroll callback, and flattens the sections into the adapter list, with a title row before each
 * section. It also builds the tabs, each remembering where its title row sits. Scrolling the list
 * slides the top area up and fades the image; a tab jumps the list to its section, and a tapped
 * row opens its detail page.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.MoveObservableListView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request070;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response070;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ZiXunType;
import cn.com.peltevel.fiberhome.moudle.activity.detail.SizeAdjustImageView;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.zixun.ZiXunAdapter;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.observablescrollview.ScrollUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.TypeAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题界面（含横滑列表的）
 */
public class ZhuanTi2Activity extends BaseActivity {

    /**
     * Both the furthest distance the top area is shifted upward and the scroll distance over which
     * the image fades from fully shown to hidden.
     */
    private final static int MIN_SCROLL_HEIGHT = BaseUtils.dip(210);
    private MoveObservableListView mListView;
    private String newsId, orgId;
    private ZiXunAdapter mAdapter;
    private ImageView zhuanti_icon;
    /**
     * One entry per section, in server order; each entry's index is the 1-based position of that
     * section's title row in the flattened adapter list.
     */
    private List<ZiXunType> list2 = new ArrayList<ZiXunType>();
    private List<ZiXunType> list3 = new ArrayList<ZiXunType>();
    private TypeAdapter adapter;
    private LinearLayout layout;
    private HorizontalScrollView mHorizontalScrollView;
    private RadioGroup myRadioGroup;
    private RadioButton oldRadioBtnButton;
    /**
     * Base for tab view ids: tab i gets id 2000 + i, so subtracting this from a checked id gives
     * the tab's position in the section list.
     */
    private int _id = 2000;
    private View topLayout;
    private SizeAdjustImageView imageView;
    private View listPaddingView;
    private int imageViewHeight;
    private RequestCall post;


    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_zhuanti2;
    }

    /**
     * Selection colour is set directly, overriding the colour state list assigned when the button
     * is created.
     */
    private void setRadioButtonTextProperty(RadioButton radio, boolean selected) {
        if (selected) {
            radio.setTextColor(Color.parseColor("#007aff"));
        } else {
            radio.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Rebuilds the tab row from scratch. The first tab starts selected and enlarged by 1.286 with
     * wider left padding. Its check happens before the listener is attached, so building the row
     * does not move the list.
     */
    private void initTabColumn(final List<ZiXunType> list) {
        myRadioGroup = new RadioGroup(context);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        // This clears the field; the LayoutParams local declared next reuses the name `layout` and
        // shadows the field for the rest of the method.
        layout.removeAllViews();
        layout.addView(myRadioGroup);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int i = 0;
        for (ZiXunType item : list) {
            RadioButton radio = new RadioButton(context);
            radio.setButtonDrawable(android.R.color.transparent);
            radio.setLayoutParams(layout);
            radio.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            radio.setGravity(Gravity.CENTER_VERTICAL);
            radio.setId(_id + i);
            radio.setText(item.name);
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setRadioButtonTextProperty(radio, i == 0);
            if (i == 0) {
                radio.setChecked(true);
                oldRadioBtnButton = radio;
                radio.setPadding(DensityUtils.dip2px(context, 22), 0,
                        DensityUtils.dip2px(context, 16), 0);
                radio.setScaleX(1.286f);
                radio.setScaleY(1.286f);
            } else {
                radio.setPadding(DensityUtils.dip2px(context, 16), 0,
                        DensityUtils.dip2px(context, 16), 0);
            }
            myRadioGroup.addView(radio);
            i++;
        }
        myRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        RadioButton rb = (RadioButton) myRadioGroup
                                .findViewById(checkedId);
                        // Only one tab is enlarged and blue at a time; the previous one is reset
                        // before oldRadioBtnButton moves to the new tab.
                        oldRadioBtnButton.setScaleX(1.0f);
                        oldRadioBtnButton.setScaleY(1.0f);
                        setRadioButtonTextProperty(oldRadioBtnButton, false);
                        oldRadioBtnButton = rb;
                        int currentPos = checkedId - _id;
                        rb.setScaleX(1.286f);
                        rb.setScaleY(1.286f);
                        setRadioButtonTextProperty(rb, true);
                        int currentCheckedRadioLeft = rb.getLeft();
                        // Scrolls the tab strip so the chosen tab sits one rdo2 dimension from the
                        // left edge, clamped by the scroll view at its ends.
                        mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft
                                - (int) getResources().getDimension(R.dimen.rdo2), 0);
                        // Converts the title row's 1-based index to a list position: e.g. section
                        // 1 as title plus three news fills indexes 1 to 4, so section 2's title
                        // gets index 5, which is adapter position 4 and list position 5 with one
                        // header.
                        mListView.setSelection(list.get(currentPos).index - 1 + mListView.getHeaderViewsCount());
                    }
                });
    }

    /**
     * Adds a blank header as tall as the image plus 94dp, so the first rows start below the top
     * area laid over the list. The success handler calls it only after imageViewHeight is updated,
     * and only when an image URL is present. Without an image, no header or scroll callback is
     * set.
     */
    public void initListView() {
        listPaddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageViewHeight + DensityUtils.dip2px(this, 94));
        listPaddingView.setLayoutParams(lp);
        listPaddingView.setClickable(true);
        mListView.addHeaderView(listPaddingView);
        mListView.setCallback(scrollCallback);
    }

    /**
     * Receives the list's scroll distance and moves the top area with it.
     */
    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {
        //首先是接收到移动的距离
        @Override
        public void positionMove(float detalY) {
            //根据移动的距离来设置头部的位置
            float top = ScrollUtils.getFloat(-detalY, -MIN_SCROLL_HEIGHT, 0);
            ViewHelper.setTranslationY(topLayout, top);
            //设置alpha
            float alpha = ScrollUtils.getFloat(1 - detalY / MIN_SCROLL_HEIGHT, 0, 1);
            ViewHelper.setAlpha(imageView, alpha);
        }

        @Override
        public void loadMore() {
        }

        @Override
        public void onDownEvent() {
        }
    };

    @Override
    protected void initView() {
        addLeftReturnMenu();
        topLayout = findViewById(R.id.top_lay);
        mListView = (MoveObservableListView) findViewById(R.id.data_list);
        imageView = (SizeAdjustImageView) findViewById(R.id.zhuanti_icon);
        // The intent must carry extras with a newsId; orgId may be absent, which selects the other
        // request type later.
        newsId = getIntent().getExtras().getString("newsId");
        orgId = getIntent().getExtras().getString("orgId");
        NotificationCenter.cancelNotification(newsId);
        layout = (LinearLayout) findViewById(R.id.lay);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        try {
            mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default image height at a 360:208 ratio, e.g. a 1080px wide screen gives 1080 /
        // 1.7307... = 624px.
        imageViewHeight = (int) (ScreenUtils.getScreenWidth(this) / (360f / 208f));
        EventBus.getDefault().post(new Event.PushEvent(1));
    }

    @Override
    protected void initData() {

        requestZiXun();
    }

    /**
     * Cancels the request if one was started, so its callback, which builds views and adapters, is
     * not run for this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (post != null) {
            post.cancel();
        }
    }

    /**
     * Sends a single request; with an orgId it uses message APP151 keyed by the organisation,
     * otherwise APP070 keyed by the news id.
     */
    private void requestZiXun() {
        Request070 request = new Request070();
        request.userId = userId;
        if (orgId != null) {
            request.msgId = "APP151";
            request.orgId = orgId;
        } else {
            request.msgId = "APP070";

            request.objectId = newsId;
        }

        final String requestString = GsonUtils.toJson(request);

        post = MyHttpUtils.post(false,true, this, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    LogUtil.i(context, result);
                    Response070 common = GsonUtils.fromJson(result, Response070.class);
                    if (common != null) {
                        // Only code 0 builds the page; any other code shows the server message and
                        // leaves the list empty.
                        if (common.code == 0) {
                            if (common.resultMap.attachList != null && common.resultMap.attachList.size() > 0) {
                                String mUrl = common.resultMap.attachList.get(0).url;
                                if (!TextUtils.isEmpty(mUrl)) {
                                    // Image type 1 uses a 360:75 banner (1080px wide gives 225px)
                                    // and type 2 uses 360:208; any other type keeps the height
                                    // from initView.
                                    if (common.resultMap.imageType == 1) {
                                        imageView.setRatio(360, 75);
                                        imageViewHeight = (int) (ScreenUtils.getScreenWidth(ZhuanTi2Activity.this) / (360f / 75f));
                                    } else if (common.resultMap.imageType == 2) {
                                        imageView.setRatio(360, 208);
                                        imageViewHeight = (int) (ScreenUtils.getScreenWidth(ZhuanTi2Activity.this) / (360f / 208f));
                                    }
                                    initListView();
                                    Glide.with(ZhuanTi2Activity.this)
                                            .load(ResServer.getAbsResUrl(mUrl))
                                            .placeholder(R.drawable.default_zixun)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .crossFade()
                                            .into(imageView);

                                }
                            }
                            // Flattens the sections: for each one, a title row carrying the
                            // section number and section count is added, then that section's news
                            // items.
                            List<NewInfo> list = new ArrayList<NewInfo>();
                            List<Response070.ObjList> objList = common.resultMap.objList;
                            if (objList != null && objList.size() > 0) {
                                for (int i = 0; i < objList.size(); i++) {
                                    list.add(new NewInfo(objList.get(i).title, 6, -1, i + 1, objList.size()));
                                    // Recorded after the title row is added, so list.size() is
                                    // that title row's 1-based index.
                                    list2.add(new ZiXunType(list.size(), objList.get(i).title));
                                    list.addAll(objList.get(i).newsList);
                                }
                                initTabColumn(list2);
                            }


                            mAdapter = new ZiXunAdapter(context);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the blank header; other positions are shifted
                                    // by the header count to index the adapter list.
                                    if (position != 0) {
                                        position = position - mListView.getHeaderViewsCount();
                                        NewInfo item = mAdapter.getList().get(position);
                                        // After one second the handler uses this position to raise
                                        // the item's view count and mark it viewed, so the list
                                        // shows the visit on return.
                                        handler.sendEmptyMessageDelayed(position, 1000);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("newsId", item.id);
                                        bundle.putInt("position", position);
                                        bundle.putBoolean("isAtlas", item.isAtlas);
                                        bundle.putString("categoryid", item.categoryId);
                                        bundle.putInt("type", item.type);
                                        IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
                                    }
                                }
                            });
                            mAdapter.addContent(list);
                        } else {
                            ToastUtil.showShort(context, common.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * msg.what is an index into the adapter list, as sent by the item click listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.getList().get(msg.what).pviews++;
            mAdapter.getList().get(msg.what).isView = true;
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs on the main thread when another screen reports a comment change: type 1 adds the count
     * to each item with a matching id, type 2 subtracts it, and other types only refresh.
     * event.infoId must not be null.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (mAdapter != null) {
            List<NewInfo> list = mAdapter.getList();
            for (NewInfo item : list) {
                if (event.infoId.equals(item.id)) {
                    if (event.type == 1) {
                        item.commentCount += event.count;
                    } else if (event.type == 2) {
                        item.commentCount -= event.count;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
