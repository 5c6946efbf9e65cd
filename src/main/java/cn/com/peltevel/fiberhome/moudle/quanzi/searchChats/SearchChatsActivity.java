/*
 * Searches one group's stored messages. Typing in the box runs a keyword query in the background
 * and lists the matching messages, each with the sender's avatar, name, content and time, with the
 * typed text highlighted. Buttons open date-based and member-based search, and tapping a result
 * opens the history screen at that message's creation time. The text listener, the background
 * query and the adapter share mSearchStr and mSearchChatsList. A result whose text no longer
 * matches the box is discarded, so the list shows only results for the current text.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.moudle.quanzi.MemberSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SearchChatsActivity extends BaseActivity{

    /**
     * Kept as the string extra and parsed to a long in initData to load the group.
     */
    private String mGroupId;
    private QuanZiGroup mQuanZiGroup;
    private ListView mListView;
    private SearchChatAdapter adapter;
    /**
     * The adapter reads this list directly; it is only changed in postForeground, which also
     * updates the views.
     */
    private List<QuanZiChatMessage> mSearchChatsList = new ArrayList<>();
    private SearchEditText mSearchEdit;
    private TextView mSearchHint;
    private View mSearchIconView;
    /**
     * The latest box text; it is used for the staleness check and for highlighting in each row.
     */
    private String mSearchStr;

    /**
     * 启动该activity
     *
     * @param c
     * @param groupId
     */
    public static void startActivity(Context c, String groupId) {
        Intent intent = new Intent(c, SearchChatsActivity.class);
        intent.putExtra("groupId", groupId);
        c.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_chats;
    }

    @Override
    protected void initView() {
        mSearchHint = (TextView) findViewById(R.id.tx_result_hint);
        mSearchIconView = findViewById(R.id.view_search_icon);
        mListView = (ListView) findViewById(R.id.list_search_chats);
        adapter = new SearchChatAdapter();
        mListView.setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                KeyBoardUtils.hideKeyboard(SearchChatsActivity.this);
                finish();
            }
        });
        findViewById(R.id.date_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSearchChatsActivity.startActivity(context, mGroupId);
            }
        });

        findViewById(R.id.member_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the group's company flag along with its id to member search.
                MemberSearchActivity.startActivityForSearchChats(SearchChatsActivity.this, mGroupId, mQuanZiGroup.isCompany());
            }
        });

        // 监听文字改变
        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                mSearchStr = s.toString();
                // The "no result" hint is hidden on every change and shown again only if a new
                // query returns nothing.
                mSearchHint.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mSearchStr)) {
                    mListView.setVisibility(View.GONE);
                    mSearchIconView.setVisibility(View.VISIBLE);
                } else {
                    // 有字符显示被搜出消息来
                    searchChatsFromHistoryMessageAsync();
                }
            }
        });
    }

    /**
     * Every text change posts a new query for the text of that moment. A result whose query is
     * no longer the text in the box is dropped.
     */
    private void searchChatsFromHistoryMessageAsync() {
        // The query text is captured at post time. Example: typing "a" then "ab" posts two
        // queries; if the "a" result arrives after "ab" was typed, its text no longer matches and
        // it is dropped.
        final String query = mSearchStr;
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiChatMessage>>() {
            @Override
            public void postForeground(List<QuanZiChatMessage> result) {
                if (!TextUtils.equals(query, mSearchStr)) {
                    return;
                }
                // Cleared and refilled rather than replaced, because the adapter reads this same
                // list object.
                mSearchChatsList.clear();
                mSearchChatsList.addAll(result);
                // If the box was emptied before the results arrived, the result was dropped above
                // and the list stays hidden.
                if (!TextUtils.isEmpty(mSearchStr)) {
                    mListView.setVisibility(View.VISIBLE);
                    mSearchIconView.setVisibility(View.GONE);
                    if (mSearchChatsList.size() == 0) {
                        mSearchHint.setVisibility(View.VISIBLE);
                        mSearchHint.setText("无结果");
                        // 列表已清空，需通知适配器
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public List<QuanZiChatMessage> run() {
                // run uses the captured text, not mSearchStr, so the query matches the staleness
                // check.
                return QuanZiController.queryHistoryMessage(mQuanZiGroup.getGroupId(), query);
            }
        });
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        mQuanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
        // When the group is null, the item click listener is never set.
        if (mQuanZiGroup == null) {
            // 如果该群已经被删除，直接退出
            finish();
        } else {

            // These two group types hide the member search button.
            if (mQuanZiGroup.getType() == QuanZiGroup.TYPE_SINGLE || mQuanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) {
                // 这两种类型没有成员搜索
                findViewById(R.id.member_search).setVisibility(View.GONE);
            }


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 按所点消息的创建时间打开历史聊天
                    QuanZiChatMessage chat = (QuanZiChatMessage) adapter.getItem(position);
                    // The creation time string, in "yyyy-MM-dd HH:mm:ss" form as bindView parses
                    // it, becomes the history screen's search date.
                    String selectDateStr = chat.getCreatedate();

                    // 开始显示聊天
                    HistoryChatActivity.startActivity(context, Long.valueOf(mGroupId), selectDateStr, true);
                }
            });
        }
    }


    class SearchChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchChatsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSearchChatsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SearchChatsActivity.SearchChatAdapter.ChatViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when none is passed in, and its holder
            // is kept in the view tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_group,
                        viewGroup, false);
                holder = new SearchChatsActivity.SearchChatAdapter.ChatViewHolder(view);
                view.setTag(holder);
            } else holder = (SearchChatsActivity.SearchChatAdapter.ChatViewHolder) view.getTag();
            // 绑定view
            holder.bindView(mSearchChatsList.get(i));
            return view;
        }


        class ChatViewHolder {
            GroupLogoView viewGroupLogo;
            ImageView avatar;
            TextView txGroupName;
            TextView txTime;
            TextView txContent;
            View viewDonotDisturb;
            ImageView imgMessageState;

            ChatViewHolder(View view) {
                viewGroupLogo = view.findViewById(R.id.view_group_logo);
                // The avatar is looked up inside the second logo container, not the group logo
                // view.
                avatar = view.findViewById(R.id.view_group_logo2).findViewById(R.id.item_avatar);
                txGroupName = view.findViewById(R.id.tx_group_name);
                txTime = view.findViewById(R.id.tx_time);
                txContent = view.findViewById(R.id.tx_content);
                viewDonotDisturb = view.findViewById(R.id.tx_unread_donot_disturb);
                imgMessageState = view.findViewById(R.id.img_message_state);
                // Hidden once when the row is created; bindView never shows it, so it stays hidden
                // after recycling.
                view.findViewById(R.id.work_icon).setVisibility(View.GONE);
            }

            /**
             * 绑定数据
             *
             * @param item
             */
            public void bindView(QuanZiChatMessage item) {
                // Visibility is set on every bind, because a recycled row may carry state from an
                // earlier item.
                viewGroupLogo.setVisibility(View.GONE);
                viewDonotDisturb.setVisibility(View.GONE);
                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);

                // The placeholder shows while loading, and DiskCacheStrategy.NONE stops Glide from
                // caching the image on disk.
                Glide.with(context).load(ResServer.getAbsResUrl(item.getTxpic(), true)) // 从网络加载图片，或对应的本地图片
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatar);

                // The sender name is highlighted with the current box text, which equals the query
                // that produced this list.
                txGroupName.setText(ContactSearchActivity.getSpannableString(item.getUsername(), mSearchStr));
                // 类型为10的消息内容是JSON，需解析出文本。
                String contentText = item.getContent();
                if (item.getType() == 10) {
                    Chat.TextMessageExt txtExt = GsonUtils.
                            fromJson(item.getContent(), Chat.TextMessageExt.class);
                    // When fromJson gives null, the raw content is shown instead.
                    if (txtExt != null) {
                        contentText = txtExt.text;
                    }
                }
                txContent.setText(ContactSearchActivity.getSpannableString(contentText, mSearchStr));

                // 时间显示
                try {
                    // If the creation time cannot be parsed, the time field is left blank instead
                    // of the row failing.
                    txTime.setText(DateUtil.timeInfo2(DateUtil.parse(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss")));
                } catch (Exception e) {
                    txTime.setText("");
                }
            }
        }
    }
}
