/*
 * Lets the user type a question title while related questions appear below it. Each edit turns the
 * "next" button on only from 8 characters up, shows a remaining-count hint from 40 characters up,
 * cancels any search in progress, stores the text in mQuestionTitle, and schedules a search 500 ms
 * later. Results go to QuestionQueryAdapter, and the divider shows only when rows exist. "Next"
 * makes sure the title ends with a question mark, then opens the description screen. Leaving with
 * text already typed asks the user to confirm that the edit will be thrown away.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.question;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QuestionQueryRequest;
import cn.com.peltevel.fiberhome.http.response.QuestionQueryResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeHomeActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;

import java.util.List;

/**
 * 问题标题页面类
 */
public class QuestionTitleActivity extends BaseActivity {

    private Dialog dialog;
    private EditText edit_question_name;
    private ListView listview_question_relevant;
    private View view_divider;
    private final int MAX_TITLE_LENGTH = 50;//最大限制输入字数
    private final int MIN_TITLE_LENGTH = 8;//最小限制输入字数
    private final int LIMIT_HINT_LENGTH = 40;//显示限制字数提示语最小字数
    private TextView tvLimitHint;//限制字数提示语
    private YQNetWork yqNetWork;
    private String mQuestionTitle;
    private RecyclerView rv_searchData;
    private QuestionQueryAdapter adapter;
    private TextView rightMenu;
    private boolean isMyHelp;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_question_name;
    }


    @Override
    protected void initView() {

        // This flag picks the server and request fields the search uses, and it is passed on to
        // the adapter and to the next screen.
        isMyHelp = getIntent().getBooleanExtra("isMyHelp",false);

        // Closes the soft keyboard first and finishes 100 ms later on the main thread, so the
        // keyboard is hidden before the screen goes.
        onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(QuestionTitleActivity.this);
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        };
        // The cancel menu goes through onBackPressed, so it gets the same discard confirmation as
        // the back key.
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rightMenu = titleView.createRightTextMenu(context, R.string.next_step, R.color.right_menu_text_color,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the ASCII and the full-width question mark count as ending the title;
                // otherwise an ASCII one is added, so "how to splice fiber" becomes "how to splice
                // fiber?". The button is only enabled after the watcher has set mQuestionTitle to
                // at least 8 characters.
                if(!mQuestionTitle.endsWith("?") && !mQuestionTitle.endsWith("？")){
                    mQuestionTitle = mQuestionTitle + "?";
                }
                QuestionDescriptionActivity.startActivity(QuestionTitleActivity.this, mQuestionTitle,isMyHelp);
            }
        });
        // This stays disabled until the watcher sees at least MIN_TITLE_LENGTH characters.
        rightMenu.setEnabled(false);
        titleView.addRightMenu(rightMenu);


        edit_question_name = (EditText) findViewById(R.id.edit_question_name);
        tvLimitHint = (TextView) findViewById(R.id.tv_limit_hint);
        view_divider = findViewById(R.id.view_divider);

        rv_searchData = (RecyclerView) findViewById(R.id.rv_searchData);
        rv_searchData.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionQueryAdapter(this,isMyHelp);
        rv_searchData.setAdapter(adapter);
        edit_question_name.requestFocus();

        edit_question_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String textStr = s.toString();
                // String.length counts UTF-16 units, so each common Chinese character counts as
                // one toward the 8, 40 and 50 limits.
                if(!TextUtils.isEmpty(textStr)&&textStr.length()>= MIN_TITLE_LENGTH){
                    rightMenu.setEnabled(true);
                    //字数达到限制显示提示即剩余输入多少字
                    if(textStr.length()>=LIMIT_HINT_LENGTH){
                        tvLimitHint.setVisibility(View.VISIBLE);
                        // For a 45-character title the hint shows 50 - 45 = 5 characters left.
                        int count = MAX_TITLE_LENGTH - textStr.length();
                        tvLimitHint.setText(getString(R.string.knowledge_input_limit_hint,count));
                    }else{
                        tvLimitHint.setVisibility(View.GONE);
                    }
                }else{
                    rightMenu.setEnabled(false);
                    tvLimitHint.setVisibility(View.GONE);
                }

                // Drops any search still running for older text before the title is updated.
                if (yqNetWork != null) {
                    yqNetWork.cancel();
                    yqNetWork = null;
                }
                // The delayed runnable and the "next" button both read this shared field instead
                // of the text captured here.
                mQuestionTitle = textStr;
                if(!TextUtils.isEmpty(textStr) && textStr.length() >= 1){

                    //延迟后按当前标题查询相关问题
                    edit_question_name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(mQuestionTitle) && mQuestionTitle.length() >= 1) {
                                getQueryData(mQuestionTitle);
                            }
                        }
                    },500);
                }else {
                    // Empty text clears the results and hides the divider instead of searching.
                    if(adapter != null){
                        adapter.removeAllData();
                        view_divider.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * In help mode the request goes to the BBS server with a fixed msgId, bbsType 2 and the menuId
     * from KnowledgeHomeActivity. Otherwise it goes to the knowledge server carrying only the
     * keyword.
     */
    private void getQueryData(String keyWord){
        QuestionQueryRequest request = new QuestionQueryRequest();
        request.keyWord = keyWord;
        String url;
        if(isMyHelp){
            url = Servers.server_network_bbs;
            request.msgId = "QRY_BBS_BY_NAME";
            request.bbsType = 2;
            request.menuId = KnowledgeHomeActivity.menuId;
        }else{
            url = Servers.server_network_knowledge;
        }
        // Cancels the earlier request before starting a new one, so fast edits do not pile up
        // calls.
        if (yqNetWork != null) {
            yqNetWork.cancel();
        }
        yqNetWork = new YQNetWork(this, url,false);

        yqNetWork.postRequest(false, true,request,  new YQNetCallBack<QuestionQueryResponse>() {
            @Override
            public void onSuccess(QuestionQueryResponse response) {
                List<QuestionQueryResponse.QuestionQueryData> listData = response.resultMap.list;
                // The divider separating the input from the results is shown only when at least
                // one row came back. A null list still reaches addData, which then clears the
                // rows.
                if(listData != null && listData.size() > 0){
                    view_divider.setVisibility(View.VISIBLE);
                }else {
                    view_divider.setVisibility(View.GONE);
                }
                adapter.addData(listData);
            }

            // On an error the previous results stay on screen.
            @Override
            public void onError(int errorCode, String errMessage) {

            }

            @Override
            public void onFinish() {
                
            }

            @Override
            public QuestionQueryResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                // The raw JSON is logged and then mapped into QuestionQueryResponse through the
                // Gson helper.
                return GsonUtils.fromJson(jsonStr, QuestionQueryResponse.class);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // With nothing typed the screen closes at once, hides the keyboard and plays the
        // slide-down exit animation.
        if(TextUtils.isEmpty(edit_question_name.getText())){
            super.onBackPressed();
            KeyBoardUtils.hideKeyboard(this);
            overridePendingTransition(0, R.anim.bottom_out);
        }else{
            // With text present a dialog asks first. Confirming dismisses it, finishes the screen
            // and plays the same exit animation, while cancelling only dismisses it and keeps the
            // typed title.
            dialog = DialogUtil.NewDialogBuidler.init().create((BaseActivity) context,false)
                    .setConfirmTeet("确定")
                    .setCancelText("取消")
                    .setContent("是否放弃本次编辑")
                    .setContentHint("(取消后编辑内容将不做保留)")
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.bottom_out);
                }
            }).show();
        }
    }
}
