/*
 * Displays the vote results of one activity as a list of options, each with its share of all votes
 * as a percentage bar and an optional picture. initData reads the activity and the heading text
 * from the intent and calls requestData, which posts an APP030 request carrying the current offset
 * in index. The success callback either builds MyAdapter from the first page, with the user's own
 * choices placed on top, or appends later pages to it. The callback then moves index forward.
 * Tapping the list footer requests the next page, and the footer stays disabled until that
 * response arrives.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Topic.Option;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils.RequestCallback;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * index and voteCount are written by the request callback and read by the adapter, so every row's
 * percentage uses the voteCount from the latest response.
 */
public class TouPiaoResultActivity extends BaseActivity {
    private TitleView titleView;
    private ProgressBar footer_bar;

    private TextView footer_tv;
    private LinearLayout footerView;

    private ListView mListView;
    private TextView mName, my;
    /**
     * index starts at 0, which marks the first page: only then is the loading dialog shown and the
     * adapter created.
     */
    private int index, voteCount;
    private MyAdapter mAdapter;


    /**
     * Stays -1 until a first page brings the user's own options; the offset calculation clamps it
     * to 0.
     */
    private int myOptionSize = -1;
    private String activityId;
    private String name;
    private String digest;
    private int selectcount;
    /**
     * Taken from the optional "from" extra, default false; it decides what the back action does.
     */
    private boolean from;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_toupiao_result;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        mListView = (ListView) findViewById(R.id.mlistview);
        mName = (TextView) findViewById(R.id.toupiao_result_name);
        my = (TextView) findViewById(R.id.my_toupiao);

        addLeftReturnMenu();

        // The footer layout is wrapped in a centred LinearLayout, and clicks on that wrapper load
        // the next page.
        View temp = View.inflate(context, R.layout.footer_view, null);
        footerView = new LinearLayout(getApplicationContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.addView(temp);
        mListView.addFooterView(footerView);
        footer_bar = (ProgressBar) footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footer_tv = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        footer_tv.setText("展开更多投票项目");
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a network there is only a toast, and the footer stays enabled so the
                // user can try again.
                if (NetUtils.hasNetwork(getApplicationContext())) {
                    footer_bar.setVisibility(View.VISIBLE);
                    footer_tv.setText("正在加载中");
                    // Disabling the footer blocks a second request with the same index until the
                    // callback re-enables it.
                    footerView.setEnabled(false);
                    requestData();
                } else {
                    ToastUtil.showShort(getApplicationContext(), R.string.net_error);
                }

            }
        });
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * When from is false the screen is not finished here. ActivityDetailInfoActivity is started
     * with CLEAR_TOP and SINGLE_TOP, which bring an existing instance to the front, drop the
     * activities above it and deliver success=true to it.
     */
    @Override
    public void onBackPressed() {
        if (from) {
            finish();
        } else {
            Intent i = new Intent(this, ActivityDetailInfoActivity.class);
            i.putExtra("success", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }

    }

    @Override
    protected void initData() {
        // getExtras() must be non-null. selectcount comes as a String extra and must hold a
        // decimal integer for parseInt.
        activityId = getIntent().getExtras().getString("activityId");
        from= getIntent().getExtras().getBoolean("from",false);
        name = getIntent().getExtras().getString("name");
        digest = getIntent().getExtras().getString("digest");
        selectcount = Integer.parseInt(getIntent().getStringExtra("selectcount"));
        // A digest that is non-empty and not the literal text "null" replaces the name as the
        // heading.
        if (!TextUtils.isEmpty(digest) && !"null".equals(digest)) {
            name = digest;
        }
        // The heading gets a blue suffix: a single-choice note when selectcount is 1, otherwise a
        // note holding the maximum, for example 3.
        if (selectcount == 1) {
            mName.setText(Html.fromHtml(name + "<font color = #007aFF> (单选)</font>"));
        } else {
            mName.setText(Html.fromHtml(name + "<font color = #007aFF>(最多选" + selectcount + "项)</font>"));
        }
        requestData();

    }

    /**
     * Builds Request008 from the offset and the inherited mobile, userId and gson fields, and
     * posts it as JSON to Servers.server_network.
     */
    private void requestData() {
        Request008 request = new Request008();
        request.msgId = "APP030";
        request.index = "" + index;
        request.mobile = mobile;
        request.userId = userId;
        request.activityId = "" + activityId;
        final String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        if (index == 0) {
            showLoadingDialog("查询中");
        }
        MyHttpUtils.post(context, Servers.server_network, requestString, new RequestCallback() {

            @Override
            public void success(String result) {
                // The dialog is dismissed only for the first page, since only that page showed it.
                if (index == 0) {
                    dismissLoadingDialog();
                }
                // The footer is reset before the result is parsed, so after a null or error result
                // it can still be clicked.
                footerView.setEnabled(true);
                footer_bar.setVisibility(View.GONE);
                footer_tv.setText("展开更多投票项目");

                if (result == null) {
                    toggleEmptyView(true);
                } else {
                    LogUtil.i(context, result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            voteCount = response.resultMap.voteCount;
                            // With no votes there is only a toast: no adapter is built and index
                            // does not change.
                            if (voteCount == 0) {
                                ToastUtil.showShort(context, "还没有人投票哦");
                            } else {
                                List<Option> optionList = response.resultMap.optionList;
                                // A page with fewer than 10 options counts as the last one. For
                                // example, 7 options set the finished text and disable the footer.
                                if (optionList.size() < 10) {
                                    footer_tv.setText("数据加载完毕");
                                    footerView.setEnabled(false);
                                }
                                // The user's own options are inserted at positions 0 to n-1 ahead
                                // of the first page and flagged isMine, and the "my" label is
                                // shown.
                                if (mAdapter == null) {
                                    // The user's own choices go to the top of the first page
                                    List<Option> myOption = response.resultMap.myOption;
                                    if (myOption != null && myOption.size() > 0) {
                                        myOptionSize = myOption.size();
                                        for (int j = 0; j < myOption.size(); j++) {
                                            Option option = myOption.get(j);
                                            option.isMine = true;
                                            optionList.add(j, option);
                                        }
                                        my.setVisibility(View.VISIBLE);
                                    }

                                    // The row layout is chosen once, from the first item's url,
                                    // and then serves every row. An empty or "null" url selects
                                    // item2.
                                    if (TextUtils.isEmpty(optionList.get(0).url) || "null".equals(optionList.get(0).url)) {
                                        mAdapter = new MyAdapter(context, optionList, R.layout.activity_toupiao_result_item2);

                                    } else {
                                        mAdapter = new MyAdapter(context, optionList, R.layout.activity_toupiao_result_item);

                                    }

                                    mListView.setAdapter(mAdapter);
                                } else {
                                    // Later pages are appended to the existing adapter list.
                                    mAdapter.addAll(optionList);
                                }
                                // The next offset is the adapter's size less the prepended own
                                // options. For example, 10 options plus 2 of the user's give 10.
                                index = mAdapter.getList().size() - Math.max(myOptionSize, 0);
                            }
                        } else {
                            ToastUtil.showShort(context, response.message);

                        }
                    }

                }
            }

        });

    }

    /**
     * Rounds to a whole number, half up: 2.5 gives 3 and 33.33 gives 33.
     */
    private int getInt(double i) {
        return new BigDecimal(i).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Binds one Option per row. width and hight are 240dp and 8dp converted to pixels for the
     * current screen density.
     */
    class MyAdapter extends MyBaseAdapter<Option> {
        private int width;
        private int hight;

        public MyAdapter(Context context, List<Option> optionList, int resource) {
            super(context, optionList, resource);
            width = DensityUtils.dip2px(context, 240);
            hight = DensityUtils.dip2px(context, 8);
        }

        @Override
        public void onInitView(View view, int position) {
            View view_root = get(view, R.id.view_root);
            TextView works = (TextView) get(view, R.id.toupiao_result_works);
            TextView value = (TextView) get(view, R.id.toupiao_result_value);
            SeekBar seekBar = (SeekBar) get(view, R.id.progress_horizontal);
            final ImageView iv_iamge = (ImageView) get(view, R.id.iv_iamge);
            final Option option = getItem(position);
            // Clearing the listener keeps a row view that was bound earlier to a picture option
            // from keeping its click handler.
            if (TextUtils.isEmpty(option.url) || "null".equals(option.url)) {
                iv_iamge.setVisibility(View.GONE);
                view_root.setOnClickListener(null);
            } else {
                iv_iamge.setVisibility(View.VISIBLE);
                // The picture URL is the absolute resource URL plus Servers.newsRight. The flag
                // passed to getAbsResUrl depends on whether the session has company info. The load
                // shows a placeholder first and caches to disk.
                Glide.with(context)
                        .load(ResServer.getAbsResUrl(option.url, !UserSession.session().hasCompanyInfo())
                                + Servers.newsRight).placeholder(R.drawable.default_zixun)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(iv_iamge);
                view_root.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping opens PhotoActivity222 with a one-element url list, no news id
                        // and commenting off.
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", null);
                        bundle.putBoolean("isCanComment", false);
                        List<String> urls = new ArrayList<String>();
                        urls.add(option.url);
                        bundle.putSerializable("urls", (Serializable) urls);

                        bundle.putBoolean("isOpenFromTuJi", false);
                        bundle.putBoolean("requstData", false);
                        IntentUtil.goToActivity(TouPiaoResultActivity.this, PhotoActivity222.class, bundle);
                    }
                });

            }

            works.setText(option.content);

            // The share is the option's votes over all votes, rounded. For example, 3 of 8 votes
            // gives 37.5, which rounds to 38, and "38%" is shown.
            int progress = getInt((double) option.selectcount / voteCount * 100);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * progress / 100, hight);
            seekBar.setProgress(progress);
            value.setText(progress + "%");
            // Selected options get the highlighted progress drawable, and the others get the plain
            // one.
            if (option.isselect) {
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_seekbar_toupiao_frist));
            } else {
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_seekbar_toupiao));

            }

        }

        private String getThumbnailUrl(String oriUrl) {
            if (oriUrl != null) {
                if (oriUrl.toLowerCase().startsWith("http:")) {
                    StringBuffer result = new StringBuffer();
                    oriUrl = oriUrl.replace("oss", "imgservice");
                    result.append(oriUrl);
                    result.append("@");
                    result.append(100).append("h_").append(100).append("w_").append("1e_1c");
                    oriUrl = result.toString();
                }

            }
            return oriUrl;
        }

    }
}
