/*
 * Shows a counted list of receiver names. Callers start it through one of two startActivity
 * helpers. initData reads the receiversO extra, fills the adapter once and shows the total.
 * initView switches off refresh and load-more, and onDataChanged turns load-more on or off from
 * canLoadMore before redrawing. MyAdapter renders each string in a recycled row that holds one
 * TextView.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.response.ResponseReceiverList;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示接收者
 */
public class ReceiverActivity extends BaseActivity implements RefreshListView.OnLoadMoreListener {

    private String mTaskId;
    private RefreshListView mListView;
    private MyAdapter mAdapter;
    private List<Object> mReceiverList = new ArrayList<>();
    private boolean canLoadMore;
    private int mPageIndex = 0;
    private final int PAGE_RECEIVER_COUNT = 20;
    private int mRecCount;
    private TextView tv_count;
    private ArrayList<String> receiversO;


    /**
     * Puts the task id and receiver count into the intent under taskId and recCount.
     */
    public static void startActivity(Context context, String taskId, int recCount) {
        Intent intent = new Intent(context, ReceiverActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("recCount", recCount);
        context.startActivity(intent);
    }

    /**
     * Passes the names as a serializable ArrayList under receiversO, which initData reads back, so
     * the list given here is what the screen shows.
     */
    public static void startActivity(Context context, ArrayList<String> receiversO) {
        Intent intent = new Intent(context, ReceiverActivity.class);
        intent.putExtra("receiversO", receiversO);
        context.startActivity(intent);
    }
    /*返回资源文件*/
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_receivers;
    }

    /*实例化控件*/
    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_count = (TextView) findViewById(R.id.tv_rec_count);
        mListView = (RefreshListView) findViewById(R.id.list);
        // Refresh and load-more are both disabled up front, so the list holds only what initData
        // adds.
        mListView.setCanRefresh(false);
        mListView.setCanLoadMore(false);
        mListView.setOverScrollMode(RefreshListView.OVER_SCROLL_NEVER);
        mListView.setOnLoadListener(this);
        mAdapter = new MyAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mPosition = (int) id;


            }
        });

    }
    /*初始化数据*/
    @Override
    protected void initData() {
        receiversO=(ArrayList<String>)getIntent().getSerializableExtra("receiversO");
        // Without the list extra, the count label and the list stay empty.
        if (receiversO!=null) {

            // The label shows the total as 共N个, so three names give 共3个.
            tv_count.setText("共" + receiversO.size() + "个");
            mAdapter.addAll(receiversO);
            mListView.setCanLoadMore(false);
        }

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Syncs the load-more footer with canLoadMore and then redraws the list; call it after
     * changing the backing data.
     */
    public void onDataChanged() {
        if (canLoadMore) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over plain name strings, using the context and list held by MyBaseAdapter.
     */
    class MyAdapter extends MyBaseAdapter<String> {


        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and tagged with a new holder only when no convertView is offered;
            // otherwise the tagged holder is reused, so each new row calls findViewById once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.list_item_grouped_party_member_new, null);
                holder.mTextView = (TextView) convertView.findViewById(R.id.member_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position indexes the adapter's list directly, so it must stay below that list's
            // size.
            holder.mTextView.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            private TextView mTextView;
        }

    }

    /**
     * Binds TaskReceiver nodes to rows showing name and post name, each row at least 62 dp tall
     * after conversion to pixels.
     */
    private static class TaskReceiversAdapter extends ReceiversAdapter<ResponseReceiverList.TaskReceiver> {

        public TaskReceiversAdapter(Context context) {
            super(context);
        }

        @Override
        public View getConvertView(ResponseReceiverList.TaskReceiver node, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grouped_party_member, null);
                convertView.setMinimumHeight(BaseUtils.dipToPx(62));
                // This ViewHolder takes the row view and exposes tx_name and tx_title; it is a
                // different type from MyAdapter.ViewHolder.
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_name.setText(node.username);
            viewHolder.tx_title.setText(node.postname);
            return convertView;
        }
    }
}
