/*
 * Shows a user's result for one exam activity. It posts an APP045 request with the activity, user
 * and department from the intent, then fills a grid of numbered cells colored by whether each
 * topic scored, along with the full-marks total and the user's score. The response's isEnd chooses
 * which of two views is visible and whether a grid cell can be tapped. Taps and buttons open
 * ExamResultReasonActivity with a list of question ids, and back returns to
 * ActivityDetailInfoActivity.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request045;
import cn.com.peltevel.fiberhome.http.response.Response045;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class ExamResultActivity extends BaseActivity {
    private GridView gridView;
    private Button btnLookWrong;
    private Button btnLookAll;
    private String activityId;
    private String userId;
    private String department;

    private TextView txAnsweredInfo;
    private TextView txTotalScore;
    /**
     * The adapter and the click handlers share this one list; it is refilled in place so the
     * adapter always sees the current topics.
     */
    private final List<Response045.Topic> resultList = new ArrayList<>();
    private String activityTitle;
    /**
     * It stays 0 until a response arrives, so grid taps do nothing before then.
     */
    private int isEnd;//1,考试结束
    private View view_one;
    private View view_two;


    /**
     * It holds the ids sent to the reason screen, and each action clears it before filling it.
     */
    private ArrayList<Long> questionId = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_exam_result;
    }

    @Override
    protected void initView() {
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");

        // titleView may be null, so the back button and status bar coloring are set up only when
        // it is present.
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            StatusBarCompat.setTitleStatus(this, Color.parseColor("#007aff"), titleView);
            titleView.getTitleView().setTextColor(Color.parseColor("#ffffff"));
            titleView.addLeftDrawableMenu(context, R.drawable.btn_back, 20, 20,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            onBackPressed();
                        }
                    });
        }

        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter is attached before any data arrives and reports zero items until refreshData
        // fills resultList.
        gridView.setAdapter(adapter);

        txAnsweredInfo = (TextView) findViewById(R.id.tx_answered_info);
        txTotalScore = (TextView) findViewById(R.id.tx_total_score);

        view_one = findViewById(R.id.view_one);
        view_two = findViewById(R.id.view_two);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only after the exam has ended does a tap open the reason screen, and then for
                // just the tapped question.
                if (isEnd == 1) {
                    List<Response045.Topic> mInfoList = new ArrayList<>();
                    mInfoList.add(resultList.get(position));
                    questionId.clear();
                    questionId.add(resultList.get(position).id);
                    startActivityToReason();
                }

            }
        });

        btnLookWrong = (Button) findViewById(R.id.btn_look_wrong);
        btnLookWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Response045.Topic> mInfoList = new ArrayList<>();
                questionId.clear();
                for (Response045.Topic topic : resultList) {
                    // A topic scoring zero counts as wrong, so only those ids are sent.
                    if (topic.score == 0) {
                        mInfoList.add(topic);
                        questionId.add(topic.id);
                    }
                }
                startActivityToReason();
            }
        });

        btnLookAll = (Button) findViewById(R.id.btn_look_all);
        btnLookAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Response045.Topic> mInfoList = resultList;
                // The id list is left empty for this button, so the extra carries no ids.
                questionId.clear();
                startActivityToReason();
            }
        });

    }

    /**
     * activityTitle is null until a response has been processed.
     */
    private void startActivityToReason() {
        Intent intent = new Intent(ExamResultActivity.this, ExamResultReasonActivity.class);
        intent.putExtra("activityTitle", activityTitle);
        // An ArrayList<Long> is Serializable, so it travels as a serializable extra.
        intent.putExtra("questionId", questionId);
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        request045();
    }

    private void request045() {
        showLoadingDialog();

        Request045 req = new Request045();
        req.msgId = "APP045";
        req.activityId = activityId;
        req.userId = userId;
        req.department = department;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response045>() {
            @Override
            public void onSuccess(Response045 result) {
                super.onSuccess(result);

                // If resultMap or topiclist is missing, nothing on screen changes and isEnd keeps
                // its value; onFinish still closes the loading dialog.
                if (result.resultMap != null && result.resultMap.topiclist != null) {
                    isEnd = result.resultMap.isEnd;
                    if (result.resultMap.isEnd == 1) {
                        view_one.setVisibility(View.GONE);
                        view_two.setVisibility(View.VISIBLE);
                    }else {
                        view_one.setVisibility(View.VISIBLE);
                        view_two.setVisibility(View.GONE);
                    }

                    refreshData(result);
                }
            }

            @Override
            public Response045 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response045.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void refreshData(Response045 resp) {
        // The title is stored for later launches of the reason screen.
        activityTitle = resp.resultMap.activityInfo.name;
        int count = resp.resultMap.topiclist.size();
        // 答对的题数
        int rightAnswerd = 0;
        // 题目全对的话，可获得的总积分
        int totalTopicScore = 0;
        // The loop adds up full marks from each topic's topicScore; for topics worth 10, 10 and 5
        // the total is 25.
        for (Response045.Topic topic : resp.resultMap.topiclist) {
            if (topic.score != 0) {
                rightAnswerd++;
            }
            totalTopicScore += topic.topicScore;
        }
        String answerdInfo = "总分 " + totalTopicScore + " 分";
        txAnsweredInfo.setText(answerdInfo);
        // The displayed score is the server's resultMap.score, not a sum of the per-topic scores.
        txTotalScore.setText(String.valueOf(resp.resultMap.score));
        resultList.clear();
        // The list is cleared and refilled rather than replaced, because the adapter reads this
        // final list.
        resultList.addAll(resp.resultMap.topiclist);
        adapter.notifyDataSetChanged();

        LogUtil.e("得分情况：题目满分：" + totalTopicScore + ",用户当前得分：" + resp.resultMap.score);
        // 得分小于总分才显示查看错题
        this.btnLookWrong.setVisibility(totalTopicScore > resp.resultMap.score ? View.VISIBLE : View.GONE);
    }


    private BaseAdapter adapter = new BaseAdapter() {
        // Cells are 34dp squares measured with the application context, because this field is set
        // before onCreate runs.
        private final int itemSize = BaseUtils.dip(MyApplication.getApplication(), 34);
        private final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView content = (TextView) convertView;
            // A recycled cell is reused as is, so only new cells get layout and text styling,
            // while the background and number are set on every call.
            if (content == null) {
                content = new TextView(ExamResultActivity.this);
                content.setLayoutParams(lp);
                content.setGravity(Gravity.CENTER);
                content.setTextSize(15);
                content.setTextColor(Color.WHITE);
            }

            Response045.Topic t = resultList.get(position);
            content.setBackgroundResource(t.score != 0 ? R.drawable.selector_info_exam_mychoose_right
                    : R.drawable.selector_info_exam_mychoose_wrong);
            // The addition runs left to right, so position 0 becomes the number 1 and then the
            // text "1", giving labels that start at one.
            content.setText(position + 1 + "");

            return content;
        }
    };

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen and clears the screens above
        // it; the intent sets success to true and passes on isCompleted, which defaults to false.
        Intent i = new Intent(this, ActivityDetailInfoActivity.class);
        i.putExtra("success", true);
        i.putExtra("isCompleted", getIntent().getBooleanExtra("isCompleted", false));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
