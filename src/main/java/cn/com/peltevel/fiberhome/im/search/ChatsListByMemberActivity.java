/*
 * Lists the messages one member sent in a group conversation and opens the group chat for a tapped
 * message. initData reads the member and group ids from the Intent, looks up the conversation,
 * wires the item click, then starts the search. run() queries the local message store and filters
 * the result; postForeground stores the list in mSearchChatsList and attaches a fresh
 * ChatsAdapter. The adapter reads that shared list directly, and each row fetches the sender's
 * name and avatar asynchronously.
 */
package cn.com.peltevel.fiberhome.im.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatsListByMemberActivity extends BaseActivity {

    private ListView mListView;
    private TextView noResultsTV;
    private List<EMMessage> mSearchChatsList = new ArrayList<>();
    private ChatsAdapter adapter;
    private String userId;
    /**
     * Group id read from the "groupdId" extra; toActivity writes the same key.
     */
    private String groupdId;
    private EMConversation conversation;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chats_bymember;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (ListView) findViewById(R.id.list_search_chats);
        noResultsTV = (TextView) findViewById(R.id.tx_result_hint);
        noResultsTV.setText("无结果");
    }


    @Override
    protected void initData() {

        userId = getIntent().getStringExtra("userId");
        groupdId = getIntent().getStringExtra("groupdId");

        // Fetched once here and read by the background search, so initData must run before
        // searchMsgById.
        conversation = EMClient.getInstance().chatManager().getConversation(this.groupdId);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the message through the adapter, then opens the group chat, passing that
                // message's id.
                EMMessage item = (EMMessage) adapterView.getAdapter().getItem(i);
                NewChatActivity.startAct(ChatsListByMemberActivity.this, 2, groupdId, item.getMsgId());
            }
        });

        searchMsgById();
    }


    private void searchMsgById() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMMessage>>() {
            @Override
            public void postForeground(List<EMMessage> result) {
                // The list is replaced, not merged, and may be null; getCount treats null as
                // empty, and the no-results hint shows for both null and empty.
                mSearchChatsList = result;
                if (mSearchChatsList == null || mSearchChatsList.size() == 0) {
                    noResultsTV.setVisibility(View.VISIBLE);
                } else {
                    noResultsTV.setVisibility(View.GONE);
                }
                // A new adapter is built on every search rather than notifying the old one.
                adapter = new ChatsAdapter();
                mListView.setAdapter(adapter);
            }

            @Override
            public List<EMMessage> run() {

                // Uses the conversation's total message count as the limit, and passes the current
                // time as the starting point with userId as the sender filter, searching UP.
                int maxCount = conversation.getAllMsgCount();
                List<EMMessage> ret = conversation.searchMsgFromDB("",
                        System.currentTimeMillis(), maxCount, userId, EMConversation.EMSearchDirection.UP);
                List<EMMessage> resultList = new ArrayList<>();
                if (ret != null) {
                    // skip messages of unknown local type
                    for (EMMessage item : ret) {
                        if (EaseMsgHelper.convertMsgType2Local(item) != 7) {
                            resultList.add(item);
                        }
                    }
                }
                // Reverses the filtered list, so rows appear in the opposite order to the order
                // the search returned.
                Collections.reverse(resultList);
                return resultList;
            }
        });
    }


    class ChatsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null result list from the search.
            return mSearchChatsList == null ? 0 : mSearchChatsList.size();
        }

        @Override
        public Object getItem(int i) {
            // No null check here: ListView only asks for positions below getCount, which is 0 for
            // a null list.
            return mSearchChatsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows have no stable ids.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ChatViewHolder holder;
            // Inflates a new row only when none is recycled; reused rows carry their holder in the
            // tag.
            if (convertView == null) {
                // Reuses the group-list row layout; bindView hides its group-specific parts.
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_group, viewGroup, false);
                holder = new ChatViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            holder.bindView(mSearchChatsList.get(i));
            return convertView;
        }


        class ChatViewHolder {
            TextView txGroupName;
            TextView txTime;
            TextView txContent;
            View viewDonotDisturb;
            GroupLogoView viewGroupLogo;
            AvatarTextImageView avatar;
            ImageView imgMessageState;

            ChatViewHolder(View itemView) {
                viewGroupLogo = (GroupLogoView) itemView.findViewById(R.id.view_group_logo);
                avatar = (AvatarTextImageView) itemView.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) itemView.findViewById(R.id.tx_group_name);
                // Sender name in grey and message brief in black, set once per inflated row.
                txGroupName.setTextColor(Color.parseColor("#999999"));
                txTime = (TextView) itemView.findViewById(R.id.tx_time);
                txContent = (TextView) itemView.findViewById(R.id.tx_content);
                txContent.setTextColor(Color.BLACK);
                viewDonotDisturb = itemView.findViewById(R.id.tx_unread_donot_disturb);
                imgMessageState = (ImageView) itemView.findViewById(R.id.img_message_state);
            }

            public void bindView(EMMessage emMessage) {
                // Each bind resets visibility, since a recycled row may carry any earlier state;
                // only the avatar stays visible.
                viewGroupLogo.setVisibility(View.GONE);
                viewDonotDisturb.setVisibility(View.GONE);
                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);

                // Looks up the sender by getFrom(). On success the avatar and name are filled in;
                // on error the row keeps whatever name and avatar it already had.
                EmUserHelper.getInstance().asyncGetUserById(emMessage.getFrom(), new EMValueCallBack<EmUser>() {
                    @Override
                    public void onSuccess(EmUser value) {
                        // Turns the user picture path into an absolute URL, and also passes the
                        // user name and the default avatar drawable.
                        avatar.setImage(context, ResServer.getAbsResUrl(value.getUserPic(),true), R.drawable.ic_default_avatar,
                                4, value.getUserName(), 16);
                        txGroupName.setText(value.getUserName());
                    }

                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });

                String contentText = EaseMsgHelper.getChatBriefMessage(emMessage);
                txContent.setText(contentText);
                // Any exception while formatting the message time leaves the time blank instead of
                // failing the row.
                try {
                    txTime.setText(DateUtil.timeInfo2(new Date(emMessage.getMsgTime())));
                } catch (Exception e) {
                    txTime.setText("");
                }
            }
        }

    }

    public static void toActivity(Context context, String userId, String groupdId) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            Intent intent = new Intent(context, ChatsListByMemberActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("groupdId", groupdId);
            context.startActivity(intent);
        }

    }
}
