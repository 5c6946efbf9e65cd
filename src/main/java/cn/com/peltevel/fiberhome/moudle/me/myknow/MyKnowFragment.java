/*
 * Lists one kind of the user's content (question, article or answer, chosen by the type code in
 * its arguments) in a paged RecyclerView with pull-to-refresh and load-more. Pages are fetched by
 * getKnowList, which sends the createDate of the last row received as a cursor; a null cursor
 * means start over. Refresh resets the cursor, and load-more reuses it. Each response appends rows
 * to MyAdapter, advances the cursor, and switches to an empty-state view when no rows remain. The
 * write button checks once whether the user is muted, caching the answer in isSilent and lsLoad,
 * before opening the question editor.
 */
package cn.com.peltevel.fiberhome.moudle.me.myknow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.MyKnowRequest;
import cn.com.peltevel.fiberhome.http.request.QRY_SPEAK_BY_USER;
import cn.com.peltevel.fiberhome.http.response.MyKnowResponse;
import cn.com.peltevel.fiberhome.http.response.QrySpeakByUserResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTitleActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.util.List;

/**
 * 我的知道界面
 */
public class MyKnowFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Type code from the arguments: 1 question, 2 article, 3 answer. It picks the query type, the
     * empty-state image and the row layout of every holder.
     */
    private int position;

    private MyAdapter myAdapter;
    private MyRecycleView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView noQuestionView;
    private LinearLayout nodata_view;


    /**
     * 分页时用到的创建时间，接口返回
     **/
    private String createDate = null;

    /**
     * A page shorter than this is taken as the last page.
     */
    private final int PAGESIZE = 10;

    /**
     * 问题，文章，回答列表
     **/
    private List<MyKnowResponse.Know> knowList;

    private Button write_question;

    /**
     * Cached mute flag from getSpeakState; meaningful only once lsLoad is true.
     */
    private boolean isSilent;

    /**
     * Becomes true after the first successful mute query, so later taps reuse isSilent instead of
     * querying again. It stays false after an error, so the next tap retries.
     */
    private boolean lsLoad;

    @Override
    protected int setContentViewResId()
    {
        return R.layout.fragment_knowledge_news;
    }

    /**
     * 返回当前fragment的实例
     *
     * @param position 序号，1问题 2文章 3回答
     * @return MyKnowFragment
     */
    public static MyKnowFragment getInstance(int position)
    {
        MyKnowFragment fragment = new MyKnowFragment();
        Bundle bundle = new Bundle();
        // Passing the type in arguments rather than a field lets the framework recreate the
        // fragment with the same type.
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView()
    {
        // Falls back to 1 (question) if the argument is missing.
        position = getArguments().getInt("position", 1);
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(getActivity());
        recyclerView.setAdapter(myAdapter);
        //加载更多
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        // The footer counts among the adapter's extra views, which onSuccess compares against
        // getItemCount to detect an empty list.
        myAdapter.addFooterView(footerView);
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener()
        {
            @Override
            public void OnLoad()
            {
                // Load-more sends the current cursor, so it asks for rows older than the last one
                // shown.
                getKnowList();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting the cursor to null makes the next response clear the list and restart
                // from the first page. Load-more is re-enabled because an earlier short page may
                // have switched it off.
                recyclerView.setCanLoadMore(true);
                createDate = null;
                getKnowList();
            }
        });

        noQuestionView = (ImageView) findViewById(R.id.no_question);
        nodata_view = (LinearLayout) findViewById(R.id.nodata_view);
        write_question = (Button) findViewById(R.id.write_question);
        write_question.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData()
    {
        // Queued on the view's thread so the refresh spinner is set after the current layout pass,
        // then the first page is requested with a null cursor.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {

                swipeRefreshLayout.setRefreshing(true);
                getKnowList();
                // Runs right after the request is issued, not after data arrives; onSuccess adds
                // the rows itself.
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取我发布的问题、文章和回答列表
     */
    private void getKnowList()
    {
        MyKnowRequest request = new MyKnowRequest();
        // Type codes map one-to-one onto queryType. Any other value leaves the request's default
        // queryType.
        if (position == 1)
        {
            request.queryType = 1;
        } else if (position == 2)
        {
            request.queryType = 2;

        } else if (position == 3)
        {
            request.queryType = 3;

        }
        request.createDate = createDate;
        // Snapshot of the cursor this request was sent with, compared when the response arrives.
        final String requestDate = createDate;
        YQNetWork yqNetWork = new YQNetWork(this,
                Servers.server_network_knowledge, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<MyKnowResponse>()
        {

            @Override
            public void onSuccess(MyKnowResponse response)
            {
                swipeRefreshLayout.setRefreshing(false);
                // Drops stale responses. For example, a load-more sent with cursor X is ignored if
                // a refresh has since reset createDate to null, so its older rows are not appended
                // to the refreshed list.
                if (!TextUtils.equals(requestDate, createDate))
                {
                    return;
                }
                // A null cursor means a first load or a refresh, so the old rows are cleared
                // before the new ones are added.
                if (requestDate == null)
                {
                    myAdapter.clearAll();
                }
                knowList = response.resultMap.list;
                if (knowList != null && knowList.size() > 0)
                {
                    nodata_view.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    myAdapter.appendList(knowList);
                    // The last row's createDate becomes the cursor for the next load-more.
                    createDate = knowList.get(knowList.size() - 1).createDate;
                    // A full page of 10 keeps load-more on. A page of 7 means the list ended, so
                    // load-more is switched off.
                    recyclerView.setloadComplete(knowList.size() >= PAGESIZE);
                } else
                {
                    recyclerView.setloadComplete(false);
                }

                // When the adapter holds only its extra views such as the footer, there are no
                // content rows, so the empty state replaces the list and load-more stays off.
                if (myAdapter.getItemCount() == myAdapter.getExtraViewCount())
                {
                    nodata_view.setVisibility(View.VISIBLE);
                    noQuestionView.setVisibility(View.VISIBLE);
                    switch (position)
                    {
                        // Only the question type offers the write button in its empty state.
                        case 1:
                            noQuestionView.setImageResource(R.drawable.question);
                            write_question.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            noQuestionView.setImageResource(R.drawable.no_article);
                            write_question.setVisibility(View.GONE);
                            break;
                        case 3:
                            noQuestionView.setImageResource(R.drawable.answer);
                            write_question.setVisibility(View.GONE);
                            break;
                    }
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setloadComplete(false);
                }
            }

            @Override
            public void onFinish()
            {
                // Clears the spinner here as well as in onSuccess and onError, so it stops
                // whichever callback runs.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(int code, String message)
            {
                super.onError(code, message);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public MyKnowResponse parse(String jsonStr)
            {
                // Logs the raw response body before it is parsed into MyKnowResponse.
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, MyKnowResponse.class);
            }
        });
    }


    /**
     * 我的知道列表适配器
     */
    public class MyAdapter extends BaseAdapter<MyKnowResponse.Know>
    {

        public MyAdapter(Context context)
        {
            super(context);
        }

        @Override
        public int getCustomViewType(int position)
        {
            // A single view type; the row layout varies with the fragment's type code instead.
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType)
        {
            // Passes the fragment's type code to each holder, which uses it to choose its layout
            // and click target.
            return new MyKnowItemHolder(parent, MyKnowFragment.this.position);
        }
    }

    /**
     * 监听点击事件
     *
     * @param v View对象
     */
    @Override
    public void onClick(View v)
    {

        if (v == write_question)
        {
            // The first tap fetches the mute state and acts on the result; later taps decide from
            // the cached flag.
            if (lsLoad)
            {
                if (isSilent)
                {
                    DialogUtil.showGagDialog(context);
                } else
                {
                    IntentUtil.goToActivity(context, QuestionTitleActivity.class);
                }
            } else
            {
                getSpeakState();
            }

        }
    }

    /**
     * 获取禁言状态
     */
    private void getSpeakState()
    {
        QRY_SPEAK_BY_USER request = new QRY_SPEAK_BY_USER();
        YQNetWork yqNetWork = new YQNetWork(MyKnowFragment.this,
                Servers.server_network_knowledge, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<QrySpeakByUserResponse>()
        {
            @Override
            public void onSuccess(QrySpeakByUserResponse response)
            {
                // Caches the result so later taps skip the query, then acts on it the same way
                // onClick does.
                lsLoad = true;
                isSilent = response.resultMap.isSilent;
                if (isSilent)
                {
                    DialogUtil.showGagDialog(context);
                } else
                {
                    IntentUtil.goToActivity(context, QuestionTitleActivity.class);
                }
            }

            @Override
            public void onFinish()
            {
            }

            @Override
            public void onError(int code, String message)
            {
                super.onError(code, message);
            }

            @Override
            public QrySpeakByUserResponse parse(String jsonStr)
            {
                return GsonUtils.fromJson(jsonStr, QrySpeakByUserResponse.class);
            }
        });
    }
}
