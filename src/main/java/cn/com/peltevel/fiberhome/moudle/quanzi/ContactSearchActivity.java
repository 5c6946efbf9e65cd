/*
 * Searches members by name as the user types and shows a short preview of the matches. Each
 * non-empty text change cancels the pending request and posts a new one. On success the full
 * result list is stored and handed to the adapter, which turns it into a header row, at most three
 * member rows and a footer when there are more than three matches. Clearing the text cancels the
 * request and empties the list. Tapping a member opens its detail screen, while tapping the footer
 * passes the search string, and for up to 100 results the whole list, to a more-results screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request075;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;
import cn.com.peltevel.opensource.view.recycler.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Largest result count still passed whole in the Bundle to the more-results screen; above it
     * only the search string is sent.
     */
    public static final int TRANSFORM_SEARCH_RESULT_MAX_SIZE = 100;

    private ImageView mBack;

    private SearchEditText mSearchEdit;


    private TextView mCancel;

    private TextView mSearchStrTextView;

    private View mEmptyView;

    private View emptyResultView;

    /**
     * Static so that the static adapter class can read it when highlighting names in
     * onBindViewHolder; it is overwritten on every text change.
     */
    private static String mSearchStr;

    /**
     * One adapter row. mUser is null for header and footer rows and set only for member rows.
     */
    private final static class SearchResultItem {
        public Response073.UserInfo mUser;
        public int mType; // 0表示是ListView的header，1表示是实际数据信息，2是ListView的footer。

        public SearchResultItem(Response073.UserInfo user, int type) {
            mUser = user;
            mType = type;
        }
    }

    /**
     * Holds every match from the last successful search, not just the three shown, and is the list
     * handed to the more-results screen.
     */
    private final List<Response073.UserInfo> mCompanySearchResultList = new ArrayList<Response073.UserInfo>();

    private CompanySearchResultAdapter mCompanySearchAdapter;

    private RecyclerView mCompanySearchRecyclerView;

    public static class CompanySearchResultAdapter extends
            RecyclerView.Adapter<CompanySearchResultAdapter.SearchViewHolder> {
        /**
         * Number of member rows shown before a footer is added. updateSearchResultList also writes
         * the literal 3 when capping, so the two have to match.
         */
        public static final int MAX_LIST_SIZE = 3;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Flattened row list built by updateSearchResultList; an index in it is the adapter
         * position.
         */
        private List<SearchResultItem> mDatas = new ArrayList<SearchResultItem>();

        private Context mContext;

        public CompanySearchResultAdapter(Context context, List<Response073.UserInfo> datas) {
            mContext = context;
            updateSearchResultList(datas);
        }

        private OnItemClickLitener mOnItemClickListener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        /**
         * Picks the layout from the row type and attaches the click listener once per holder. The
         * listener reads the position at click time, so a recycled holder reports the row it
         * currently shows.
         */
        public CompanySearchResultAdapter.SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View view = LayoutInflater.from(mContext).inflate(getItemViewLayoutId(viewType), viewGroup, false);
            SearchViewHolder holder = new CompanySearchResultAdapter.SearchViewHolder(view);
            setListener(viewGroup, holder, viewType);
            return holder;
        }

        public void onBindViewHolder(CompanySearchResultAdapter.SearchViewHolder searchViewHolder, final int position) {
            final int type = getItemViewType(position);
            // header and footer carry no data to bind
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                // Names are highlighted against the activity's static mSearchStr, which holds the
                // most recently typed text. That text can be newer than the request that produced
                // this row.
                Response073.UserInfo userInfo = mDatas.get(position).mUser;
                ImageView img = (ImageView) searchViewHolder.getView(R.id.img_state);

                // The avatar is drawn through GlideRoundTransform with disk caching set to NONE,
                // so it is never served from Glide's disk cache.
                Glide.with(mContext).load(ResServer.getAbsCommResUrl(userInfo.txpic))
                        .placeholder(R.drawable.ic_default_avatar)

                        .transform(new BitmapTransformation[] { new GlideRoundTransform(mContext,4) })
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img);
                searchViewHolder.setText(R.id.tx_member_name, getSpannableString(userInfo.name, mSearchStr));
                searchViewHolder.setText(R.id.tx_member_dept, userInfo.department);
            }
        }

        /**
         * Rebuilds the rows from scratch. Null or empty input leaves no rows at all. Otherwise the
         * rows are a header, the first min(size, 3) users, and a footer only when size exceeds 3.
         * For example, 5 users give header, 3 members and footer, which is 5 rows, while 2 users
         * give header plus 2 members, which is 3 rows. Callers other than the constructor must
         * call notifyDataSetChanged afterwards.
         */
        public void updateSearchResultList(List<Response073.UserInfo> datas) {
            mDatas.clear();
            final int resultCount = datas == null ? 0 : datas.size();
            if (resultCount != 0) {
                mDatas.add(new SearchResultItem(null, TYPE_HEADER));

                int listViewCount = 0;
                if (resultCount > MAX_LIST_SIZE) {
                    listViewCount = 3;
                } else {
                    listViewCount = resultCount;
                }
                for (int i = 0; i < listViewCount; i++) {
                    mDatas.add(new SearchResultItem(datas.get(i), TYPE_ITEM));
                }

                if (resultCount > MAX_LIST_SIZE) {
                    mDatas.add(new SearchResultItem(null, TYPE_FOOTER));
                }
            }
        }

        public SearchResultItem getItem(int pos) {
            return mDatas.get(pos);
        }

        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDatas.get(position).mType;
        }

        public int getItemViewLayoutId(int viewType) {
            return viewType == TYPE_HEADER ? R.layout.list_contact_seach_result_header
                    : viewType == TYPE_FOOTER ? R.layout.list_contact_search_result_footer
                    : R.layout.list_contact_search_member_by_detail;
        }

        /**
         * Every row type gets a click listener, the header included. The activity's handler acts
         * only on types 1 and 2, so header taps do nothing.
         */
        protected boolean isEnabled(int viewType) {
            return true;
        }

        protected void setListener(final ViewGroup parent, final SearchViewHolder viewHolder, int viewType) {
            if (isEnabled(viewType)) {
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            int position = getPosition(viewHolder);
                            // NO_POSITION means the holder no longer maps to a row, so the click
                            // is dropped instead of indexing mDatas with -1.
                            if (position == RecyclerView.NO_POSITION) return;
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

        protected int getPosition(RecyclerView.ViewHolder viewHolder) {
            return viewHolder.getAdapterPosition();
        }

        class SearchViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches views by id, so findViewById runs at most once per id for each holder.
             */
            private SparseArray<View> mViews;
            private View mConvertView;

            public SearchViewHolder(View itemView) {
                super(itemView);
                mViews = new SparseArray<View>();
                mConvertView = itemView;
            }

            public View getConvertView() {
                return mConvertView;
            }

            public SearchViewHolder setText(int viewId, CharSequence text) {
                TextView tv = getView(viewId);
                tv.setText(text);
                return this;
            }

            public SearchViewHolder setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }

            /**
             * The cast is unchecked: if the caller's target type does not match the real view, a
             * ClassCastException is thrown at the caller's assignment.
             */
            public <T extends View> T getView(int viewId) {
                View view = mViews.get(viewId);
                if (view == null) {
                    view = mConvertView.findViewById(viewId);
                    mViews.put(viewId, view);
                }
                return (T) view;
            }
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search;
    }

    @Override
    protected void initView() {

        //控件初始化
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);
        mEmptyView = findViewById(R.id.empty_view);
        emptyResultView = (ViewGroup) findViewById(R.id.emptyview);

        mCancel = (TextView) findViewById(R.id.cancel);

        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        //文字改变监听事件
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // mSearchStr is updated before the request is sent, so rows bound afterwards
                // highlight against the current text.
                mSearchStr = s.toString();
                mSearchStrTextView.setText(mSearchStr);
                // The no-results view is hidden on every keystroke and shown again only by
                // onSuccess when a search returns an empty list.
                emptyResultView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString())) {
                    // The pending request is cancelled and released before the list is cleared and
                    // the initial empty view is shown.
                    if (searchRequest != null) {
                        searchRequest.cancel();
                        searchRequest = null;
                    }
                    clearSearchResult();
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    requestMemberByName(s.toString());
                }
            }
        });

        mCompanySearchRecyclerView = (RecyclerView) findViewById(R.id.company_search_list);
        LinearLayoutManager verticalLayoutManager =
                new LinearLayoutManager(this);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCompanySearchRecyclerView.setLayoutManager(verticalLayoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // requesting a parent layout.
        mCompanySearchRecyclerView.setHasFixedSize(true);
        mCompanySearchRecyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this, 1));
        // With no item animator, notifyDataSetChanged swaps rows without animating them.
        mCompanySearchRecyclerView.setItemAnimator(null);
        // The shared result list is still empty here, so the adapter starts with no rows.
        mCompanySearchAdapter = new CompanySearchResultAdapter(this, mCompanySearchResultList);
        mCompanySearchRecyclerView.setAdapter(mCompanySearchAdapter);
        //List item点击事件
        mCompanySearchAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                SearchResultItem item = mCompanySearchAdapter.getItem(position);
                // Type 1 is a member row and type 2 the footer. Header taps (type 0) fall through
                // both branches.
                if (item.mType == 1) {
                    String id = item.mUser.id;
                    bundle.putString("id", id);
                    bundle.putString("email", item.mUser.email);
                    IntentUtil.goToActivity(ContactSearchActivity.this, QuanZiInfoDetailActivity.class,bundle);
                } else if (item.mType == 2) {//查看更多   跳转到 ContactSearchMoreResultActivity
                    // With more than 100 results the list is left out of the Bundle and only the
                    // search string is sent. The cast relies on ArrayList being Serializable.
                    if(mCompanySearchResultList.size() <= TRANSFORM_SEARCH_RESULT_MAX_SIZE) {
                        bundle.putSerializable("searchResult", (Serializable) mCompanySearchResultList);
                    }
                    bundle.putString("searchStr", mSearchStr);
                    IntentUtil.goToActivity(ContactSearchActivity.this, ContactSearchMoreResultActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Lifting a finger on the list hides the keyboard. onTouch returns false, so scrolling and
        // item clicks still get the event.
        mCompanySearchRecyclerView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
                break;
        }
        return false;
    }

    //清空搜索结果列表
    private void clearSearchResult() {
        mCompanySearchResultList.clear();
        notifyCompanySearchDataChanged();
    }

    // 默认高亮颜色
    public static SpannableString getSpannableString(String text, String searchStr) {
        // Default highlight colour used for member names in the result list.
        return getSpannableString(text, searchStr, "#DF2929");
    }

    // 自定义高亮颜色
    public static SpannableString getSpannableString(String text, String searchStr, String colorStr) {
        // Colours each non-overlapping occurrence of searchStr, scanning left to right and
        // resuming after each match. For example, text "aaaa" with searchStr "aa" colours 0–2 and
        // 2–4. Null text yields an empty SpannableString, and an empty or null searchStr leaves
        // the text uncoloured. colorStr must be a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        SpannableString searchRes;
        if (text == null) {
            searchRes = new SpannableString("");
        } else {
            searchRes = new SpannableString(text);
            if (!TextUtils.isEmpty(searchStr)) {
                for (int start = text.indexOf(searchStr); start != -1; start = text.indexOf(searchStr, start)) {
                    int end = start + searchStr.length();
                    if (end > text.length())// 所匹配的字符串长度大于当前搜索到的长度
                        break;
                    searchRes.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resuming at end rather than start + 1 keeps matches from overlapping.
                    // Because searchStr is non-empty, end is always past start, so the loop always
                    // advances.
                    start = end;
                }
            }
        }

        return searchRes;
    }

    // 通知公司Adapter数据更新
    private void notifyCompanySearchDataChanged() {
        // The adapter rebuilds its own rows from the full list each time, so this has to run after
        // every change to mCompanySearchResultList.
        mCompanySearchAdapter.updateSearchResultList(
                mCompanySearchResultList);
        mCompanySearchAdapter.notifyDataSetChanged();
    }

    /**
     * Only the most recent search request is kept. Starting a new search, clearing the text or
     * destroying the activity cancels it first.
     */
    private YQNetWork searchRequest = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight search when the activity is destroyed.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
    }

    /**
     * Cancels any earlier request so that only one search is outstanding, then posts the name with
     * postSilent. onError and onFinish are empty, so a failed search leaves the previous results
     * on screen.
     */
    public void requestMemberByName(String memberName) {
        Request075 req = new Request075();
        req.name = memberName;
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        searchRequest = new YQNetWork(this, Servers.server_network);
        searchRequest.postSilent(req, new YQNetCallBack<Response073>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int statusCode, String error_msg) {

            }

            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }

            @Override
            public void onSuccess(Response073 result) {
                super.onSuccess(result);
                // A null objList leaves the current results and the empty view untouched. An empty
                // list clears the rows and shows the no-results view.
                if (result.resultMap.objList != null) {
                    mCompanySearchResultList.clear();
                    mCompanySearchResultList.addAll(result.resultMap.objList);
                    notifyCompanySearchDataChanged();
                    if (mCompanySearchResultList.size() == 0) {
                        emptyResultView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0,0);
    }

}
