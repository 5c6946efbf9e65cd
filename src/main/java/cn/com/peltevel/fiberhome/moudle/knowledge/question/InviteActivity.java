/*
 * Lets the user search for people to invite to a question, pick them, and hand the picks back to
 * QuestionDescriptionActivity. Each change of the search text cancels any request still running
 * and empties the result list. Non-empty text then posts a new keyword query, and its results are
 * appended to MyAdapter. Each InviteHolder row toggles an InviteResponse.HtmlBean for its person
 * in the activity's shared list field, and onBackPressed sends that list in the "data" extra. The
 * isMyHelp extra picks which server and message id the query uses.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.question;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.QRY_INVITE_USER;
import cn.com.peltevel.fiberhome.http.response.InviteResponse;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request currently in flight, kept so the next text change can cancel it; null when none is
     * pending.
     */
    private YQNetWork yqNetWork;

    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    private ImageView mBack;
    private SearchEditText mSearchEdit;
    private String mSearchStr;//搜索文本
    private TextView mCancel;
    private int index;
    private boolean isMyHelp;
    /**
     * People picked for invitation, shared by every InviteHolder and sent back on back press; rows
     * test membership with contains and remove, so this relies on how HtmlBean compares.
     */
    private List<InviteResponse.HtmlBean> list = new ArrayList<>();

    /**
     * Opens the picker; isMyHelp is read back in initView and chooses the server and message id in
     * searchData.
     */
    public static void startActivity(Context context,boolean isMyHelp) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("isMyHelp",isMyHelp);
        context.startActivity(intent);
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_question_invite;
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp",false);
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索你想邀请的人");
        mCancel = (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.GONE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);


        recyclerView = (MyRecycleView) findViewById(R.id.search_list);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycleview_line_knowledge));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter = new MyAdapter(this));

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView, recyclerView);

        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // The earlier request is cancelled and dropped before the list is cleared, so only
                // the request for the newest keyword is tracked.
                if (yqNetWork != null) {
                    yqNetWork.cancel();
                    yqNetWork = null;
                }

                mSearchStr = s.toString();
                // Empty text only clears the rows and sends no request, e.g. deleting the last
                // character leaves an empty list.
                if (TextUtils.isEmpty(s.toString())) {
                    myAdapter.clearAll();
                    recyclerView.setCanLoadMore(true);
                } else {
                    index = 0;
                    recyclerView.setCanLoadMore(true);
                    myAdapter.clearAll();
                    searchData(mSearchStr);
                }
            }
        });
        // An optional "key" extra prefills the search box with the cursor after its last
        // character; startActivity here does not set it.
        mSearchStr = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(mSearchStr)) {
            mSearchEdit.setText(mSearchStr);
            mSearchEdit.setSelection(mSearchStr.length());
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * With isMyHelp the message id is set to QRY_BBS_INVITE_USER and the bbs server is used;
     * otherwise the request keeps its own default id and goes to the knowledge server.
     */
    private void searchData(String mSearchStr) {
        QRY_INVITE_USER request = new QRY_INVITE_USER();
        String url = null;
        if(isMyHelp){
            request.msgId = "QRY_BBS_INVITE_USER";
            url = Servers.server_network_bbs;
        }else{
            url = Servers.server_network_knowledge;
        }
        request.keyWord = mSearchStr;
        yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<InviteResponse>() {
            @Override
            public void onSuccess(InviteResponse response) {
                super.onSuccess(response);
                // This local list holds the search results and shadows the field of picked people;
                // a null or empty result adds no rows.
                List<InviteResponse.ResultMap.ListBean> list = response.resultMap.list;
                if (list != null && list.size() > 0) {
                    myAdapter.appendList(list);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public InviteResponse parse(String jsonStr) {
                // Turns the raw reply into InviteResponse with Gson before onSuccess sees it.
                return GsonUtils.fromJson(jsonStr, InviteResponse.class);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Cancel hides the soft keyboard before leaving, so it is not left open over the
            // screen returned to.
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the picks are sent to QuestionDescriptionActivity with
        // CLEAR_TOP, which clears activities above an existing instance. Its onNewIntent reads the
        // "data" extra and ignores an empty list. The cast holds because the field is an
        // ArrayList.
        super.onBackPressed();
        Intent i = new Intent(this, QuestionDescriptionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("data", (Serializable) list);
        startActivity(i);
    }

    /**
     * Single view type adapter: every row is an InviteHolder.
     */
    public class MyAdapter extends BaseAdapter<InviteResponse.ResultMap.ListBean> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new InviteHolder(parent);
        }

    }

    /**
     * One search result row: avatar, name and an invite toggle button.
     */
    public class InviteHolder extends BaseHolder<InviteResponse.ResultMap.ListBean> {
        ImageView answer_details_userhead;
        TextView tv_username;
        Button btn_public;


        public InviteHolder(ViewGroup parent) {
            super(parent, R.layout.layout_question_invite_item);
            answer_details_userhead = $(R.id.answer_details_userhead);
            tv_username = $(R.id.tv_username);
            btn_public = $(R.id.btn_public);

        }

        @Override
        public void setData(final InviteResponse.ResultMap.ListBean bean) {
            // The avatar is loaded from the resource server path with a default placeholder and
            // cropped to a circle.
            tv_username.setText(bean.name);
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(bean.txpic)).placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(
                    new GlideCircleTransform(getContext())).into(answer_details_userhead);
            // The key in the shared list is built from name and userid, so the button state comes
            // from the list rather than the holder and stays right when a holder is reused for
            // another row.
            final InviteResponse.HtmlBean htmlBean = new InviteResponse.HtmlBean(bean.name, bean.userid);
            boolean isContains = list.contains(htmlBean);
            btn_public.setBackgroundResource(isContains ? R.drawable.btn_bg_enabled_false : R.drawable.btn_bg_enabled_true);
            btn_public.setText(isContains ? "已邀请" : "+ 邀请");

            btn_public.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is read again at click time instead of reusing the bind-time value,
                    // since the list may have changed since binding; each click flips between
                    // added ("已邀请") and removed ("+ 邀请").
                    boolean isContains = list.contains(htmlBean);
                    if (isContains) {
                        list.remove(htmlBean);
                        btn_public.setText("+ 邀请");
                        btn_public.setBackgroundResource(R.drawable.btn_bg_enabled_true);
                    } else {
                        list.add(htmlBean);
                        btn_public.setText("已邀请");
                        btn_public.setBackgroundResource(R.drawable.btn_bg_enabled_false);
                    }

                }
            });


        }
    }

}
