package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request016;
import cn.com.peltevel.fiberhome.http.request.Request018;
import cn.com.peltevel.fiberhome.http.response.Response045;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 答题考试（"activityId" "userId" "department" "isRadomExam" "selectcount" "examtime"）：
 * APP016 取题，逐题作答（type 1 单选，其余多选），交卷 APP018，再进入考试结果页，由结果页带
 * success/isCompleted 回到活动详情。examtime（分钟）大于 0 时倒计时，到时自动交卷。
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener {

    private String activityId;
    private String department;
    private boolean isRadomExam;
    private int selectcount;
    private int examtime;
    private final List<Response045.Topic> topics = new ArrayList<>();
    private final List<Set<Long>> answers = new ArrayList<>();
    private int current;
    private long startTime;
    private CountDownTimer timer;
    private boolean submitting;

    private TextView txProgress, txTime, txTitle;
    private LinearLayout layOptions;
    private Button btnPrev, btnNext;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_exam;
    }

    @Override
    protected void initView() {
        titleView.setTitle("答题考试");
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");
        isRadomExam = getIntent().getBooleanExtra("isRadomExam", false);
        try {
            selectcount = Integer.parseInt(getIntent().getStringExtra("selectcount"));
        } catch (Exception e) {
            selectcount = 0;
        }
        examtime = getIntent().getIntExtra("examtime", 0);
        txProgress = (TextView) findViewById(R.id.tx_progress);
        txTime = (TextView) findViewById(R.id.tx_time);
        txTitle = (TextView) findViewById(R.id.tx_t_title);
        layOptions = (LinearLayout) findViewById(R.id.lay_options);
        btnPrev = (Button) findViewById(R.id.btn_prev);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Request016 request = new Request016();
        request.msgId = "APP016";
        request.userId = userId;
        request.department = department;
        request.activityId = activityId;
        showLoadingDialog("加载中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                Response045 response = GsonUtils.fromJson(result, Response045.class);
                if (response == null) {
                    return;
                }
                if (response.code != 0 || response.resultMap == null || response.resultMap.topiclist == null
                        || response.resultMap.topiclist.isEmpty()) {
                    ToastUtil.showShort(context, response.code != 0 ? response.message : "暂无试题");
                    return;
                }
                List<Response045.Topic> list = new ArrayList<>(response.resultMap.topiclist);
                if (isRadomExam) {
                    Collections.shuffle(list);
                }
                if (selectcount > 0 && selectcount < list.size()) {
                    list = list.subList(0, selectcount);
                }
                topics.addAll(list);
                for (int i = 0; i < topics.size(); i++) {
                    answers.add(new HashSet<Long>());
                }
                startTime = System.currentTimeMillis();
                if (examtime > 0) {
                    timer = new CountDownTimer(examtime * 60000L, 1000) {
                        @Override
                        public void onTick(long left) {
                            txTime.setText(String.format("剩余 %02d:%02d", left / 60000, left / 1000 % 60));
                        }

                        @Override
                        public void onFinish() {
                            ToastUtil.showShort(context, "考试时间到，自动交卷");
                            submit();
                        }
                    }.start();
                }
                showTopic(0);
            }
        });
    }

    private void showTopic(int index) {
        current = index;
        final Response045.Topic topic = topics.get(index);
        final Set<Long> chosen = answers.get(index);
        txProgress.setText((index + 1) + "/" + topics.size());
        txTitle.setText(topic.title + (topic.type == 1 ? "（单选）" : "（多选）"));
        layOptions.removeAllViews();
        char label = 'A';
        for (final Response045.Option option : topic.options) {
            CheckBox box = new CheckBox(this);
            box.setText(label++ + ". " + option.content);
            box.setChecked(chosen.contains(option.id));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (topic.type == 1) {
                            chosen.clear();
                        }
                        chosen.add(option.id);
                    } else {
                        chosen.remove(option.id);
                    }
                    if (topic.type == 1 && isChecked) {
                        showTopic(current);
                    }
                }
            });
            layOptions.addView(box);
        }
        btnPrev.setEnabled(index > 0);
        btnNext.setText(index == topics.size() - 1 ? "交卷" : "下一题");
    }

    @Override
    public void onClick(View v) {
        if (topics.isEmpty()) {
            return;
        }
        if (v.getId() == R.id.btn_prev) {
            showTopic(current - 1);
        } else if (current < topics.size() - 1) {
            showTopic(current + 1);
        } else {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).isEmpty()) {
                    ToastUtil.showShort(context, "第" + (i + 1) + "题还未作答");
                    showTopic(i);
                    return;
                }
            }
            submit();
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        submitting = true;
        if (timer != null) {
            timer.cancel();
        }
        Request018 request = new Request018();
        request.msgId = "APP018";
        request.userId = userId;
        request.activityId = activityId;
        request.examDate = (int) ((System.currentTimeMillis() - startTime) / 1000);
        request.answerList = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            for (Long optionId : answers.get(i)) {
                Request018.Answer answer = new Request018.Answer();
                answer.topicId = String.valueOf(topics.get(i).id);
                answer.optionId = String.valueOf(optionId);
                request.answerList.add(answer);
            }
        }
        showLoadingDialog("交卷中");
        MyHttpUtils.post(this, Servers.server_network, gson.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null || response.code != 0) {
                    submitting = false;
                    ToastUtil.showShort(context, response == null ? "交卷失败" : response.message);
                    return;
                }
                Intent intent = new Intent(ExamActivity.this, ExamResultActivity.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("userId", userId);
                intent.putExtra("department", department);
                intent.putExtra("isCompleted", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
