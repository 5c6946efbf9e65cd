/*
 * Shows a paged list of suggestions, either as the person who submits them or, in chairman mode,
 * as the one who receives them, with two tabs for pending and replied items. Selecting a tab sets
 * `isReplyed` and refreshes. A refresh resets `index` to 0 and replaces the adapter's rows.
 * Load-more sends the current row count as `index` and appends. Each load posts a
 * `RequestGetSuggestionList` through `YQNetWork`, parses the JSON with Gson, and ends the matching
 * list indicator in `onFinish`. The `onEventMainThread` handlers refresh the list when a
 * suggestion is added and grey out a row when it is read.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.knowledge.KonwledgeBaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MineSuggestionActivity extends KonwledgeBaseActivity implements RefreshListView.OnLoadMoreListener, RefreshListView.OnRefreshListener{

    /**
     * Does nothing when `context` is null. `initView` reads both extras back, and `isChairman`
     * decides the submit button, the default title, the request `msgId` and whether avatars are
     * shown.
     */
    public static void toActivity(Context context,boolean isChairman,String titleName){
        if(context!=null) {
            Intent intent = new Intent(context, MineSuggestionActivity.class);
            intent.putExtra("isChairman", isChairman);
            intent.putExtra("titleName", titleName);
            context.startActivity(intent);
        }
    }

    private RefreshListView listView;
    private SuggestionAdapter sAdapter;
    private boolean isChairman;
    private Button btn_submit;
    private String titleName;
    /**
     * This is the offset sent with every list request: 0 on refresh, and the adapter's row count
     * on load-more.
     */
    private int index = 0;
    /**
     * This is false while tab 0 (pending reply) is selected and true for tab 1 (replied), and it
     * goes into every request.
     */
    private boolean isReplyed;
    private View emptyView;
    private TabLayout tab_layout;
    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_suggestion;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        btn_submit= (Button) findViewById(R.id.btn_submit);
        isChairman=getIntent().getBooleanExtra("isChairman",false);
        titleName=getIntent().getStringExtra("titleName");
        tab_layout= (TabLayout) findViewById(R.id.tab_layout);
        // The tabs sit in the `TabLayout`'s first child, which is cast to `LinearLayout` so that a
        // divider is drawn between the two tabs.
        LinearLayout linearLayout = (LinearLayout) tab_layout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.tab_divider));
        // Tab 0 means "pending reply" and tab 1 means "replied", so the tab position maps directly
        // to `isReplyed`.
        tab_layout.addTab(tab_layout.newTab().setText("待回复"));
        tab_layout.addTab(tab_layout.newTab().setText("已回复"));
        // The listener is added after the tabs, so the automatic selection of the first tab fires
        // no refresh here, and `initData` makes the first load instead. Reselecting a tab does
        // nothing.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()==0){
                    isReplyed = false;
                }else{
                    isReplyed = true;
                }
                // This refreshes from index 0, so the list is replaced with the selected category
                // instead of having it appended.
                onRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if(!isChairman){
            btn_submit.setVisibility(View.VISIBLE);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuggestionPublishActivity.toActivity(MineSuggestionActivity.this);
                }
            });
            titleView.setTitle(TextUtils.isEmpty(titleName)?"我有建言":titleName);
        }else{
            btn_submit.setVisibility(View.GONE);
            titleView.setTitle(TextUtils.isEmpty(titleName)?"主席信箱":titleName);
        }
        listView= (RefreshListView) findViewById(R.id.list);
        emptyView=findViewById(R.id.empty_lay);
        // The adapter needs `isChairman` to decide whether each row shows the avatar and name.
        sAdapter=new SuggestionAdapter(this,isChairman);
        listView.setAdapter(sAdapter);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(0);
        // Load-more stays off until a response returns a full page.
        listView.setCanLoadMore(false);
        listView.setLoadEndText("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(sAdapter!=null){
                    // position 0 is the list header
                    Suggestion suggestion=sAdapter.getItem(position-1);
                    if(suggestion!=null) {
                        SuggestionDetailActivity.toActivity(MineSuggestionActivity.this,suggestion.id,isChairman);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The dialog is dismissed in the callback's `onFinish`.
        showLoadingDialog();
        loadSuggestions(true);
    }

    @Override
    public void onRefresh() {
        index = 0;
        loadSuggestions(true);
    }

    @Override
    public void onLoadMore() {
        // For example, with 20 rows loaded, `index` becomes 20 and the next page is requested and
        // appended.
        index = sAdapter.getCount();
        loadSuggestions(false);
    }

    /**
     * A newly published suggestion reloads the current tab from the start.
     */
    public void onEventMainThread(Event.SuggestionAddEvent addEvent){
        onRefresh();
    }
    /**
     * This marks the matching row as read without reloading.
     */
    public void onEventMainThread(Event.SuggestionReadEvent readEvent){
        if(sAdapter!=null){
            sAdapter.updateReadState(readEvent.adviceId);
        }
    }

    /**
     * `isRefresh` decides whether the result replaces or extends the rows, and which list
     * indicator `onFinish` completes.
     */
    private void loadSuggestions(final boolean isRefresh) {
        RequestGetSuggestionList getSuggestionList=new RequestGetSuggestionList();
        // The submitter keeps the default `GET_ADVICE_LIST` message, while the chairman view asks
        // for `GET_ADVICE_FOR_PR`.
        if(isChairman){
            getSuggestionList.msgId="GET_ADVICE_FOR_PR";
        }
        getSuggestionList.index = index;
        getSuggestionList.userId=MyApplication.getApplication().getUserId_2();
        getSuggestionList.isReplyed=isReplyed;
        // This reads a static field at request time, so it uses whatever value that activity last
        // set.
        getSuggestionList.companyType= SubCompanyInfoListActivity.companyType;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(getSuggestionList, new YQNetCallBack<SuggestionListResponse>() {
            @Override
            public void onSuccess(SuggestionListResponse result) {
                super.onSuccess(result);
                // If `resultMap` is null, the rows, empty view and load-more state stay as they
                // were.
                if (result.resultMap != null) {
                    // a full page of 20 means more may follow
                    if (result.resultMap.adviceList!=null && result.resultMap.adviceList.size() >= 20) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                    if (isRefresh) {
                        sAdapter.setSuggestions(result.resultMap.adviceList);
                    } else {
                        sAdapter.addSuggestions(result.resultMap.adviceList);
                    }
                    // This uses the merged row count rather than the response size, so an empty
                    // load-more page leaves the existing list visible.
                    emptyView.setVisibility(sAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(sAdapter.getCount()==0?View.GONE:View.VISIBLE);
                }
            }

            @Override
            public SuggestionListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, SuggestionListResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isRefresh) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadMoreComplete();
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Caches one row's views so that a recycled row only needs `setSuggestion`.
     */
    static class SuggestionHolder{
        TextView suggestionTV,timeTV,nameTV;
        View divider;
        AvatarTextImageView picTV;
        View attachFlagV;

        void setSuggestion(Suggestion suggestion,boolean isChairMan){

            if(suggestion!=null){
                // Both branches set all three colours because a recycled row may carry the
                // previous item's colour: grey when `read` is above 0, dark otherwise.
                if(suggestion.read>0){
                    nameTV.setTextColor(Color.parseColor("#999999"));
                    suggestionTV.setTextColor(Color.parseColor("#999999"));
                    timeTV.setTextColor(Color.parseColor("#999999"));
                }else{
                    timeTV.setTextColor(Color.parseColor("#333333"));
                    nameTV.setTextColor(Color.parseColor("#333333"));
                    suggestionTV.setTextColor(Color.parseColor("#333333"));
                }
                // Without a replier the row shows the suggestion text. Otherwise it shows
                // "<replier> replied to <user>: <reply text>".
                if(TextUtils.isEmpty(suggestion.replier)) {
                    suggestionTV.setText(suggestion.content);
                }else{
                    suggestionTV.setText(suggestion.replier+"回复了"+suggestion.user+"："+suggestion.replycontent);
                }
                timeTV.setText(DateUtil.toCommentTime(suggestion.createdate));
                // The attachment flag is shown only when at least one image URL is present.
                if(suggestion.imageurl!=null && suggestion.imageurl.size()>0){
                    attachFlagV.setVisibility(View.VISIBLE);
                }else{
                    attachFlagV.setVisibility(View.GONE);
                }

                nameTV.setText(suggestion.user);
                // Avatars load only in chairman mode. `getView` hides the avatar view in the other
                // mode.
                if(isChairMan){
                    picTV.setImage(picTV.getContext(), ResServer.getUserHeadThumbnail(suggestion.txpic),
                            R.drawable.ic_default_avatar, 4, suggestion.user, 12);
                }
            }
        }
    }
    static class SuggestionAdapter extends BaseAdapter{

        private Context context;
        /**
         * Owned by the adapter and never null. Incoming lists are copied in with `addAll`, not
         * kept.
         */
        private List<Suggestion> suggestions;
        private boolean isChairman;

        public SuggestionAdapter(Context context,boolean isChairman) {
            this.context = context;
            this.suggestions = new ArrayList<>();
            this.isChairman=isChairman;
        }

        /**
         * A null list adds nothing but still notifies the list.
         */
        public void addSuggestions(List<Suggestion> suggestions) {
            if (suggestions != null) {
                this.suggestions.addAll(suggestions);
            }
            notifyDataSetChanged();
        }

        /**
         * Clears first, so a null list leaves the adapter empty.
         */
        public void setSuggestions(List<Suggestion> suggestions) {
            this.suggestions.clear();
            if (suggestions != null) {
                this.suggestions.addAll(suggestions);
            }
            notifyDataSetChanged();
        }
        /**
         * Increments `read` on the first row whose id matches, which turns that row grey on
         * redraw. Nothing is notified when the id is empty or has no match.
         */
        public void updateReadState(String adviceId){
            if(!TextUtils.isEmpty(adviceId)){
                Iterator<Suggestion> iterator = suggestions.iterator();
                while (iterator.hasNext()) {
                    Suggestion suggestion = iterator.next();
                    if(adviceId.equals(suggestion.id)){
                        suggestion.read=suggestion.read+1;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Suggestion getItem(int position) {
            // Returns null instead of throwing for out-of-range positions, which the click handler
            // relies on for the header offset.
            return position<suggestions.size()&&position>=0?suggestions.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, and clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SuggestionHolder holder=null;
            // Views are inflated once and their holder is stored in the tag, and later calls reuse
            // both.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent,false);
                holder=new SuggestionHolder();
                convertView.setTag(holder);
                holder.suggestionTV= (TextView) convertView.findViewById(R.id.suggestion_des);
                holder.timeTV= (TextView) convertView.findViewById(R.id.suggestion_time);
                holder.attachFlagV= convertView.findViewById(R.id.attachment_flag);
                holder.divider= convertView.findViewById(R.id.divider);
                holder.picTV= (AvatarTextImageView) convertView.findViewById(R.id.user_pic);
                holder.nameTV= (TextView) convertView.findViewById(R.id.user_name);
            }else{
                holder= (SuggestionHolder) convertView.getTag();
            }
            // rebound on every call so recycled rows open the right user
            holder.picTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickHead(getItem(position));
                }
            });
            // Visibility is set in both branches so that recycled rows never keep a stale state.
            if (!isChairman){
                holder.picTV.setVisibility(View.GONE);
                holder.nameTV.setVisibility(View.GONE);
            }else{
                holder.picTV.setVisibility(View.VISIBLE);
                holder.nameTV.setVisibility(View.VISIBLE);
            }
                holder.setSuggestion(getItem(position),isChairman);

            return convertView;
        }

        /**
         * Opens the profile screen, passing the suggestion's `userid` as the string extra "id".
         */
        private void onClickHead(Suggestion suggestion) {
            Bundle bundle = new Bundle();
            bundle.putString("id", suggestion.userid + "");
            IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
        }
    }
}
