/*
 * Searches the text messages of one chat conversation, whose id arrives as the "groupId" extra,
 * and lists each match with its sender's name and avatar and the query highlighted. initData looks
 * up the conversation and sets the row-click handler that opens the chat at the chosen message.
 * Each edit of the search box starts a background database search; the result replaces
 * mSearchChatsList on the main thread only if the query has not changed since. The inner adapter
 * reads that list, and its row holders load sender details asynchronously. The activity also links
 * to date-based search and group-member search for the same conversation.
 */
package cn.com.peltevel.fiberhome.im.search;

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
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupMemberSearchActivity;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SearchChatsActivity extends BaseActivity {
    private SearchEditText mSearchEdit;
    private TextView mSearchHint;
    private View mSearchIconView;
    private ListView mListView;
    /**
     * Latest text in the search box; background results are checked against it so that late, stale
     * searches are dropped.
     */
    private String mSearchStr;//搜索内容

    /**
     * Backing list for the adapter; it is cleared and refilled only in postForeground, on the main
     * thread.
     */
    private List<EMMessage> mSearchChatsList = new ArrayList<>();

    private String mGroupId;

    /**
     * Local conversation type from ConvertTypeUtil; the value 1 hides member search, and the value
     * is passed to date search and to the chat screen.
     */
    private int itemType;
    private EMConversation conversation;

    /**
     * The groupId extra is read back in initData and used as the conversation id for the chat
     * manager lookup.
     */
    public static void startActivity(Context context , String groupId){
        Intent intent = new Intent(context, SearchChatsActivity.class) ;
        intent.putExtra("groupId" , groupId) ;
        context.startActivity(intent) ;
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
        // The adapter and mListView are created here, and initData later sets a click listener on
        // mListView, so initView must run before initData.
        adapter = new SearchChatAdapter();
        mListView.setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(SearchChatsActivity.this);
                finish();
            }
        });

        findViewById(R.id.date_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSearchChatsActivity.startActivity(context,mGroupId,itemType);
            }
        });

        findViewById(R.id.member_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupMemberSearchActivity.startActivityForSearchChats(SearchChatsActivity.this , mGroupId, true);
            }
        });

        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                mSearchStr = s.toString();
                // Clears any earlier "no result" hint on every edit; empty text hides the list and
                // shows the search icon without starting a search.
                mSearchHint.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mSearchStr)) {
                    mListView.setVisibility(View.GONE);
                    mSearchIconView.setVisibility(View.VISIBLE);
                } else {
                    searchChatsFromHistoryMessageAsync();
                }
            }

        });
    }

    private void searchChatsFromHistoryMessageAsync() {
        // The query is captured when the task is posted. run searches for it, and postForeground
        // discards the result unless it still equals mSearchStr. For example, typing "ab" then
        // "abc" quickly: if the "ab" search finishes after mSearchStr became "abc", its result is
        // ignored.
        final String query = mSearchStr;
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMMessage>>() {
            @Override
            public void postForeground(List<EMMessage> result) {
                if (!TextUtils.equals(query, mSearchStr)) {
                    return;
                }
                mSearchChatsList.clear();
                mSearchChatsList.addAll(result);
                if (!TextUtils.isEmpty(mSearchStr)) {
                    mListView.setVisibility(View.VISIBLE);
                    mSearchIconView.setVisibility(View.GONE);

                    // With zero matches the hint is shown and the adapter is still notified, so
                    // rows from an earlier query disappear.
                    if (mSearchChatsList.size() == 0) {
                        mSearchHint.setVisibility(View.VISIBLE);
                        mSearchHint.setText("无结果");
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public List<EMMessage> run() {
                // Using the total message count as the limit lets the database search return every
                // message in the conversation, searching backwards from the current time.
                int maxCount = conversation.getAllMsgCount() ;
                List<EMMessage> ret = conversation.searchMsgFromDB(query, System.currentTimeMillis(), maxCount, null, EMConversation.EMSearchDirection.UP);
                List<EMMessage> really_ret = new ArrayList<EMMessage>();
                // A second pass keeps only messages whose body text contains the query exactly
                // (String.contains, case-sensitive). The cast requires each returned message to
                // carry a text body.
                for(EMMessage message : ret){
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    if(txtBody!= null && txtBody.getMessage().contains(query)){
                        really_ret.add(message) ;
                    }
                }
                // Reverses the order the database search returned before handing the list to the
                // adapter.
                Collections.reverse(really_ret) ;
                return really_ret;
            }
        });
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId") ;
        // conversation is read by every background search run, so a search depends on this lookup
        // having succeeded.
        conversation = EMClient.getInstance().chatManager().getConversation(mGroupId);
        // With no conversation for this id the activity closes and no row-click handler is
        // installed.
        if(conversation == null){
            finish() ;
        }else {
            itemType = ConvertTypeUtil.conversationType2local(conversation.getType()) ;
            if(1 == itemType){
                findViewById(R.id.member_search).setVisibility(View.GONE);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMMessage message = (EMMessage) parent.getAdapter().getItem(position) ;
                    // Opens the chat for this conversation, passing its type, its id and the
                    // tapped message's id.
                    NewChatActivity.startAct(SearchChatsActivity.this,itemType,mGroupId,message.getMsgId());
                }
            });
        }
    }


    /**
     * Package-private and shared with the search callback, which notifies it after replacing the
     * list.
     */
    SearchChatAdapter adapter;

    class SearchChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSearchChatsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchChatsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the result list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatViewHolder holder;
            // Standard view recycling: the holder lives in the view's tag and is rebound for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recylcer_quanzi_group, parent, false);
                holder = new ChatViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            holder.bindView(mSearchChatsList.get(position));
            return convertView;
        }

        class ChatViewHolder {
            GroupLogoView viewGroupLogo;
            AvatarTextImageView avatar ;
            TextView txGroupName;
            TextView txTime;
            TextView txContent;
            View viewDonotDisturb;
            ImageView imgMessageState;
            /**
             * The message this row currently shows. Async user-lookup callbacks compare against
             * it, so a recycled row never gets a previous message's sender.
             */
            EMMessage boundMessage;

            ChatViewHolder(View view) {
                viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
                avatar = (AvatarTextImageView) view.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) view.findViewById(R.id.tx_group_name);
                txTime = (TextView) view.findViewById(R.id.tx_time);
                txContent = (TextView) view.findViewById(R.id.tx_content);
                viewDonotDisturb = view.findViewById(R.id.tx_unread_donot_disturb);
                imgMessageState = (ImageView) view.findViewById(R.id.img_message_state);
                // The work icon is hidden once when the row is inflated; bindView does not touch
                // it again.
                view.findViewById(R.id.work_icon).setVisibility(View.GONE);
            }

            public void bindView(final EMMessage message){
                viewGroupLogo.setVisibility(View.GONE);
                viewDonotDisturb.setVisibility(View.GONE);
                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                boundMessage = message;
                // Blanks the sender name so that a recycled row shows nothing until the lookup for
                // the new sender returns.
                txGroupName.setText("");

                // The sender's name and picture load asynchronously. The name is highlighted with
                // the current query once the user is found, and stays blank on error.
                EmUserHelper.getInstance().asyncGetUserById(message.getFrom(), new EMValueCallBack<EmUser>() {
                    @Override
                    public void onSuccess(EmUser value) {
                        // Identity check for recycled rows: if this row was bound to message A and
                        // then rebound to B, A's late callback sees boundMessage == B and returns.
                        if (boundMessage != message) {
                            return;
                        }
                        avatar.setImage(SearchChatsActivity.this.context,ResServer.getAbsResUrl(value.getUserPic(),true), R.drawable.ic_default_avatar,4, value.getUserName() ,16);
                        // The highlight uses mSearchStr as it is when the callback runs, which may
                        // be newer than the query that produced this row.
                        txGroupName.setText(ContactSearchActivity.getSpannableString(value.getUserName() , mSearchStr));
                    }

                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });

                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                // Message text is highlighted with the current query through the same helper used
                // for contact search.
                txContent.setText(ContactSearchActivity.getSpannableString(txtBody.getMessage() , mSearchStr));
                // If the timestamp cannot be formatted, the row shows an empty time instead of
                // failing to bind.
                try {
                    txTime.setText(DateUtil.timeInfo2(new Date(message.getMsgTime())));
                } catch (Exception e) {
                    txTime.setText("");
                }
            }
        }
    }
}
