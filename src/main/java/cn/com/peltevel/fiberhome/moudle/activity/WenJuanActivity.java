/*
 * Runs a questionnaire one topic at a time. A WenJuanView is made for each topic in "list", and
 * showPage swaps the current one into the content frame and updates the counter and buttons. The
 * next button checks the current topic, then either moves on or, on the last topic, gathers every
 * page's answers and submits them as APP018. On success the screen returns to the activity detail
 * screen, and opens the lottery page when "lotteryUrl" is set.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查（"name" "list" "activityId" "lotteryUrl"）：每题一个 WenJuanView，逐题作答；
 * 提交 APP018（answerList），成功后回到活动详情，有抽奖地址时再打开抽奖页。
 */
public class WenJuanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * There is one view per topic, in topicList order, and current indexes this list.
     */
    private final List<WenJuanView> pages = new ArrayList<>();
    private List<Topic> topicList;
    private String activityId;
    private String lotteryUrl;
    /**
     * current is set only by showPage and is used by onClick to find the page to check.
     */
    private int current;
    private FrameLayout layContent;
    private TextView txProgress;
    private Button btnPrev, btnNext;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_wenjuan;
    }

    @Override
    protected void initView() {
        titleView.setTitle(getIntent().getStringExtra("name"));
        topicList = (List<Topic>) getIntent().getSerializableExtra("list");
        activityId = getIntent().getStringExtra("activityId");
        lotteryUrl = getIntent().getStringExtra("lotteryUrl");
        layContent = (FrameLayout) findViewById(R.id.lay_wenjuan_content);
        txProgress = (TextView) findViewById(R.id.tx_progress);
        btnPrev = (Button) findViewById(R.id.btn_prev);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // With no topics, pages stays empty, so onClick ignores both buttons.
        if (topicList == null || topicList.isEmpty()) {
            ToastUtil.showShort(context, "暂无问卷题目");
            return;
        }
        for (Topic topic : topicList) {
            // Views are made once here and reused by showPage, so going back shows the same view
            // object.
            pages.add(new WenJuanView(this, topic.type, topic, null));
        }
        showPage(0);
    }

    private void showPage(int index) {
        current = index;
        // The frame shows exactly one page, and a view can have only one parent, so the old page
        // is removed before the new one is added.
        layContent.removeAllViews();
        layContent.addView(pages.get(index).getContentView());
        txProgress.setText((index + 1) + "/" + pages.size());
        // Disabling prev on the first page keeps current - 1 from going below 0.
        btnPrev.setEnabled(index > 0);
        // On the last page the next button becomes the submit button.
        btnNext.setText(index == pages.size() - 1 ? "提交" : "下一题");
    }

    @Override
    public void onClick(View v) {
        if (pages.isEmpty()) {
            return;
        }
        // Going back skips checking, so a half-answered page can be left that way.
        if (v.getId() == R.id.btn_prev) {
            showPage(current - 1);
            return;
        }
        WenJuanView page = pages.get(current);
        List<Topic.Answer> result = page.getResult();
        Topic topic = page.getTopic();
        // A null result means the topic has not been answered.
        if (result == null) {
            ToastUtil.showShort(context, "请完成本题");
            return;
        }
        // Only type 2 topics have a minimum. With minItem 2 and one choice made, the toast appears
        // and the page stays.
        if (topic.type == 2 && result.size() < topic.minItem) {
            ToastUtil.showShort(context, "最少选择" + topic.minItem + "项");
            return;
        }
        // Only the current page is checked here; earlier pages were checked when they were last
        // left through the next button.
        if (current < pages.size() - 1) {
            showPage(current + 1);
        } else {
            List<Topic.Answer> answerList = new ArrayList<>();
            for (WenJuanView p : pages) {
                answerList.addAll(p.getResult());
            }
            commit(answerList);
        }
    }

    private void commit(List<Topic.Answer> answerList) {
        Request008 request = new Request008();
        request.msgId = "APP018";
        request.userId = userId;
        request.activityId = activityId;
        request.answerList = answerList;
        // The button stays disabled while the request is running so it cannot be sent twice; the
        // callback turns it back on.
        btnNext.setEnabled(false);
        showLoadingDialog("提交中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                btnNext.setEnabled(true);
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null || response.code != 0) {
                    // If the reply cannot be parsed, the app's network-error string is shown
                    // instead of a server message.
                    ToastUtil.showShort(context, response == null ? getString(R.string.net_error) : response.message);
                    return;
                }
                ToastUtil.showShort(context, "提交成功");
                Intent i = new Intent(context, ActivityDetailInfoActivity.class);
                i.putExtra("success", true);
                // CLEAR_TOP with SINGLE_TOP goes back to an existing detail screen in the task and
                // closes the screens above it. That screen then gets this intent, with "success",
                // instead of being recreated.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                // The lottery page is started after the detail screen so that it ends up on top.
                if (!TextUtils.isEmpty(lotteryUrl)) {
                    WebViewActivity.startActivity(context, lotteryUrl, true, "抽奖");
                }
                finish();
            }
        });
    }
}
