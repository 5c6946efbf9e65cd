/*
 * Shows the graded answers of an exam, one question per page. initData reads the activity id, the
 * optional question ids and the title from the intent extras, getData posts them and fills
 * mInfoList from the response, and the pager adapter builds each page from that list. A page shows
 * the numbered title with its question type, the options with right and wrongly chosen ones
 * marked, a line comparing the right letters with the user's, and, when present, an HTML
 * explanation in a WebView. The page listener and the next button's click handler both read the
 * shared mInfoList to keep the progress text and the button's visibility in step with the current
 * page.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_ANWSER_PARSE;
import cn.com.peltevel.fiberhome.http.response.Response045;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果的页面
 * <p/>
 */
public class ExamResultReasonActivity extends BaseActivity {
    private Button btn_text;
    private ViewPager viewPager;
    private TextView txProgress;
    private TextView txTitle;
    /**
     * Optional ids sent with the request to narrow it; they are left out of the request when null
     * or empty.
     */
    private ArrayList<Integer> questionId;
    private String activityId;

    /**
     * Shared by the adapter, the page listener and the next button; it is refilled in place
     * (clear, then addAll), so the adapter keeps reading the same list.
     */
    private final List<Response045.Topic> mInfoList = new ArrayList<>();

    /**
     * 页卡适配器
     */
    private PagerAdapter adapter = new PagerAdapter() {
        // Letters for options by their position, so only up to 18 options per topic have a letter.
        private final String[] abc = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R"};

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh view, tagged with its position so that destroyItem can find it
            // again by that tag.
            Response045.Topic topic = mInfoList.get(position);
            ViewGroup view = (ViewGroup) LayoutInflater.from(ExamResultReasonActivity.this).inflate(R.layout.layout_exam_topic_analysis, null);
            view.setTag(position);
            TextView txItemTitle = (TextView) view.findViewById(R.id.tx_item_title);
            // Type codes 1, 2 and 3 map to single choice, multiple choice and question-answer; any
            // other code keeps the unknown label.
            String optionType = "未知题型";
            if (topic.type == 1) {
                optionType = "单选";
            } else if (topic.type == 2) {
                optionType = "多选";
            } else if (topic.type == 3) {
                optionType = "问答";
            }
            // Example: position 0, title "Q" and type 2 give "1.Q(多选)", with the bracketed type in
            // blue.
            String titleInfo = (position + 1) + "." + topic.title + "<font color = #0079FE>(" + optionType + ")</font>";
            txItemTitle.setText(Html.fromHtml(titleInfo));

            TextView txAnalysis = (TextView) view.findViewById(R.id.tx_analysis_1);
            ViewGroup layOptions = (ViewGroup) view.findViewById(R.id.lay_options);

            WebView webview = (WebView) view.findViewById(R.id.webview);
            LinearLayout tips = (LinearLayout) view.findViewById(R.id.tips);

            WebSettings settings = webview.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setJavaScriptEnabled(true);//允许加载javascript
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 兼容各种页面布局


            // The explanation block is shown only for a non-empty parse text, which getHtmlData
            // wraps so that images fit the page width.
            if (!TextUtils.isEmpty(topic.anserParse)) {
                tips.setVisibility(View.VISIBLE);
                webview.loadDataWithBaseURL("about:blank", getHtmlData(topic.anserParse), "text/html", "utf-8", null);
            } else {
                tips.setVisibility(View.GONE);
            }

            // Without options the page gets no option rows, and the analysis text stays as the
            // layout has it.
            if (topic.options != null) {
                String userAnswer = "";
                String rightAnswer = "";
                for (int i = 0; i < topic.options.size(); i++) {
                    Response045.Option o = topic.options.get(i);
                    String content = o.content;
                    View option = LayoutInflater.from(ExamResultReasonActivity.this).inflate(R.layout.layout_exam_option_analysis, null);
                    layOptions.addView(option);

                    TextView txValue = (TextView) option.findViewById(R.id.tx_value);
                    txValue.setText(o.content);
                    ExamItemView examItemView = (ExamItemView) option.findViewById(R.id.view_ei);
                    // An option marked right gets colour 1; one the user chose that is not right
                    // gets colour 2, set afterwards; chosen-and-right stays at colour 1, and the
                    // rest keep the view's default.
                    boolean rightChoose = topic.answer.contains(o.id);
                    if (rightChoose) {
                        // Letters are collected with a leading comma that is stripped below; e.g.
                        // right options 0 and 2 give ",A,C", then "A,C".
                        rightAnswer += ("," + abc[i]);
                        examItemView.setCurrColor(1);
                    }

                    boolean userChoose = topic.useranswer.contains(o.id);
                    if (userChoose) {
                        userAnswer += ("," + abc[i]);
                    }

                    if (userChoose && !rightChoose) {
                        examItemView.setCurrColor(2);
                    }


                    examItemView.setCurrIndex(i);
                }


                if (!TextUtils.isEmpty(userAnswer)) {
                    userAnswer = userAnswer.substring(1);
                }
                if (!TextUtils.isEmpty(rightAnswer)) {
                    rightAnswer = rightAnswer.substring(1);
                }
                // With nothing chosen, the user's answer reads as not chosen; e.g. right A,C and
                // user B show the suggested answer A,C in green and the user's B in red.
                if (TextUtils.isEmpty(userAnswer)) {
                    userAnswer = "未选择";
                }
                String analysisInfo = "建议答案是 <font color = #2bc8a0 >" + rightAnswer
                        + "</font>,你的答案是 <font color = red>" + userAnswer + "</font>.";
                txAnalysis.setText(Html.fromHtml(analysisInfo));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Finds the page by the Integer tag set in instantiateItem, which matches the boxed
            // position by equals.
            View view = container.findViewWithTag(position);
            container.removeView(view);
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_exam_result_reason;
    }

    @Override
    protected void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableFinish(this);
        btn_text = (Button) findViewById(R.id.btn_next);
        txProgress = (TextView) findViewById(R.id.tx_progress);
        txTitle = (TextView) findViewById(R.id.tx_t_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Shows 1-based progress, e.g. page index 2 of 5 gives "3 / 5"; the next button
                // hides on the last page.
                String countInfo = (position + 1) + " / " + mInfoList.size();
                txProgress.setText(countInfo);
                if (position + 1 == mInfoList.size()) {
                    btn_text.setVisibility(View.GONE);
                } else {
                    btn_text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffFet, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        // Requires the extras to be present; txTitle is assigned in initView, so that must run
        // before this.
        activityId = b.getString("activityId");
        questionId = (ArrayList<Integer>) b.getSerializable("questionId");
        String title = b.getString(e_activityTitle);
        txTitle.setText(title);
        getData();
    }

    private void getData() {
        showLoadingDialog();
        GET_ANWSER_PARSE req = new GET_ANWSER_PARSE();
        req.objectId = activityId;
        req.userId = userId;
        if (questionId != null && questionId.size() > 0) {
            req.questionId = questionId;
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_new_activity);
        yqNetWork.postRequest(req, new YQNetCallBack<Response045>() {
            @Override
            public void onSuccess(Response045 result) {
                super.onSuccess(result);
                // Nothing happens when the response lacks resultMap or topiclist; an empty list
                // closes the page with a toast.
                if (result.resultMap != null && result.resultMap.topiclist != null) {
                    List<Response045.Topic> resultList = result.resultMap.topiclist;
                    if (resultList == null || resultList.size() < 1) {
                        Toast.makeText(ExamResultReasonActivity.this, "考试题目结果解析信息为空", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        mInfoList.clear();
                        mInfoList.addAll(resultList);
                        // A single topic needs no next button.
                        if (mInfoList == null || mInfoList.size() == 1) {
                            btn_text.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // The button advances one page and does nothing on the last; the page
                        // listener then updates the progress and the button's visibility.
                        btn_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int curr = viewPager.getCurrentItem();
                                if (curr < mInfoList.size() - 1) {
                                    viewPager.setCurrentItem(curr + 1);
                                }
                            }
                        });
                        // The first page is shown without a page change, so its progress is set
                        // here rather than by the listener.
                        String countInfo = 1 + " / " + mInfoList.size();
                        txProgress.setText(countInfo);
                    }
                }
            }

            @Override
            public Response045 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response045.class);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of getData.
                dismissLoadingDialog();
            }
        });
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta fits the page to the device width, and the style scales images down to
        // at most the page width while keeping their aspect ratio.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    public static final String e_activityTitle = "activityTitle";
    public static final String e_topicList = "topicList";
}
