/*
 * Shows the members who match a search string. It starts from results passed in the launching
 * intent, or, when none arrive, from a name query posted to the server. Each non-empty change in
 * the search box updates the view and sends a new query after cancelling the one in flight.
 * Clearing the box empties the list and shows the empty view. mSearchResult is the activity's copy
 * of the results, while the adapter keeps its own list, which refreshDataList overwrites. Tapping
 * a row either places a call or opens a detail page, depending on the isFromCall extra.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request075;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response073.UserInfo;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ContactSearchMoreResultActivity
 * @Description: 搜索更多结果页面
 */

public class ContactSearchMoreResultActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Static so that the static MemberSearchAdapter can read it when it builds each row's name
     * text. updateViewAfterSetSearchStr keeps it equal to the latest text in the search box.
     */
    private static String mSearchStr;
    private MemberSearchAdapter mSearchMemberAdapter;
    private RecyclerView mCompanySearchRecyclerView;
    /**
     * Item clicks index into this list, so it must stay in step with the adapter's copy. For that
     * reason every change to it here is followed by refreshDataList.
     */
    private List<UserInfo> mSearchResult = new ArrayList<>();
    private TextView mNoResultText;
    private ListView mSearchMemberListView;
    private TextView mCancel;
    private SearchEditText mSearchEdit;
    private View mEmptyView;
    private ImageView mBack;
    /**
     * Holds the latest query so it can be cancelled before a new one is posted or when the box is
     * emptied. It is null when no query is held.
     */
    private YQNetWork searchRequest = null;
    /**
     * Read from the "isFromCall" extra. On a tap, true places a call to the member and false opens
     * the member detail page.
     */
    private boolean isFromCall;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search_more_result;
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mSearchMemberListView = (ListView) findViewById(R.id.contact_search_more);
        // The adapter copies the list at construction, and it is still empty here. initData or a
        // server reply fills it later through refreshDataList.
        mSearchMemberAdapter = new MemberSearchAdapter(this, mSearchResult);
        mSearchMemberListView.setAdapter(mSearchMemberAdapter);
        mSearchMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used against mSearchResult, not the adapter's list. This
                // only works because both are refreshed together.
                UserInfo userInfo = mSearchResult.get(position);
                if (isFromCall) {
                    // The call is placed with the member's id, picture name and name, plus an
                    // empty string as the last argument.
                    PhoneOutPageActivity.callOut(ContactSearchMoreResultActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                } else {
                    Bundle bundle = new Bundle();
                    String userId = userInfo.id;
                    // The detail page receives the member id under the key "id".
                    bundle.putString("id", userId);
                    Log.e("zzzz", "onItemClick id: " + id);
                    IntentUtil.goToActivity(ContactSearchMoreResultActivity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Extras read here: "searchStr" (default empty), "isFromCall" (default false) and a
        // serialized "searchResult" list.
        Bundle bundle = getIntent().getExtras();
        mSearchStr = bundle.getString("searchStr", "");
        isFromCall = bundle.getBoolean("isFromCall", false);
        mSearchEdit.setText(mSearchStr);
        mSearchEdit.setIconLeft(true);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // Runs on every change, including empty text, which clears the list and shows the
                // empty view.
                updateViewAfterSetSearchStr(s.toString());
                // Non-empty text starts a fresh query. Empty text only cancels the held query,
                // since there is nothing to search for.
                if (!TextUtils.isEmpty(s.toString())) {
                    requestMemberByName(s.toString());
                } else if (searchRequest != null) {
                    searchRequest.cancel();
                    searchRequest = null;
                }
            }
        });
        // Touches on the result list reach onTouch, which hides the keyboard when the finger
        // lifts.
        mSearchMemberListView.setOnTouchListener(this);
        updateViewAfterSetSearchStr(mSearchStr);
        // Passed results are shown as they are, with no server call. A request goes out only when
        // the extra is missing or empty and the search string is non-empty. For example, searchStr
        // "li" with no results extra posts a query for "li".
        ArrayList<UserInfo> tmp = (ArrayList<UserInfo>) bundle.getSerializable("searchResult");
        if (tmp == null || tmp.size() == 0) {
            if (!TextUtils.isEmpty(mSearchStr)) {
                requestMemberByName(mSearchStr);
            }
        } else {
            mSearchResult.addAll(tmp);
            mSearchMemberAdapter.refreshDataList(mSearchResult);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just close the page.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void clearSearchResult() {
        mSearchResult.clear();
        mSearchMemberAdapter.refreshDataList(mSearchResult);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A release on any view other than the search box hides the soft keyboard.
                if (v.getId() != R.id.search_edit) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles item
        // clicks.
        return false;
    }

    /**
     * Hides the no-result text on every change. Only a reply with an empty list shows it again.
     */
    private void updateViewAfterSetSearchStr(String searchStr) {
        mSearchStr = searchStr;
        mNoResultText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(searchStr)) {
            clearSearchResult();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Request075 carrying the name, cancels any held query, then posts to
     * Servers.server_network. The reply is parsed as Response073.
     */
    public void requestMemberByName(String memberName) {
        Request075 req = new Request075();
        req.name = memberName;
        GsonUtils.toJson(req);
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        searchRequest = new YQNetWork(this, Servers.server_network);
        searchRequest.postRequest(req, new YQNetCallBack<Response073>() {

            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response073 result) {
                super.onSuccess(result);
                // Results are replaced only when objList is non-null, so a null list leaves the
                // previous rows on screen. An empty list clears the rows and shows the no-result
                // text.
                if (result.resultMap.objList != null) {
                    mSearchResult.clear();
                    mSearchResult.addAll(result.resultMap.objList);
                    mSearchMemberAdapter.refreshDataList(mSearchResult);
                    if (mSearchResult.size() == 0) {
                        mNoResultText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Keeps its own list rather than the caller's reference, and takes the search term from the
     * outer class's static mSearchStr.
     */
    static class MemberSearchAdapter extends BaseAdapter {
        private List<UserInfo> memberList = new ArrayList<>();
        private Context mContext;

        public MemberSearchAdapter(Context context, List<UserInfo> list) {
            mContext = context;
            memberList.addAll(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The row layout is inflated only once per recycled view. Later calls reuse the
            // subviews stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_search_member_by_detail, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView) convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView) convertView.findViewById(R.id.tx_member_dept);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserInfo userInfo = memberList.get(position);
            // Loads the avatar from the URL built by ResServer, with rounded corners of radius 4,
            // a default avatar while loading and no disk cache.
            Glide
                    .with(mContext)
                    .load(ResServer.getAbsCommResUrl(userInfo.txpic))
                    .placeholder(R.drawable.ic_default_avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 4)})
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.imgState);
            // The name text is built by ContactSearchActivity.getSpannableString from the name and
            // the current search term.
            viewHolder.txMemberName.setText(ContactSearchActivity.getSpannableString(userInfo.name, mSearchStr));
            viewHolder.txMemberDept.setText(userInfo.department);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, which is the id logged in the click handler.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        /**
         * Copies the contents instead of keeping the reference. So passing mSearchResult after
         * clearing it works: memberList is a separate list, and clearing it does not empty the
         * argument before addAll.
         */
        public void refreshDataList(List<UserInfo> list) {
            memberList.clear();
            memberList.addAll(list);
            notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;
        }
    }
}
