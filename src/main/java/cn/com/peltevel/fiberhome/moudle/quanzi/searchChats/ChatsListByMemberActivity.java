/*
 * Lists the messages one member posted in one group, loaded synchronously in initData from
 * QuanZiController using the user and group ids carried in the intent. A "无结果" hint shows when
 * that list is null or empty. Each row reuses the group-list row layout: it hides the group logo,
 * mute and state views, and shows the sender's round avatar, name, brief content and relative
 * time. Tapping a row opens HistoryChatActivity for the same group, positioned at that message's
 * creation date.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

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
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ChatsListByMemberActivity extends BaseActivity {

    private TextView noResultsTV;
    private List<QuanZiChatMessage> mSearchChatsList = new ArrayList<>();
    private ListView mListView;
    private ChatsAdapter adapter;
    private String userId;
    /**
     * The extra key is spelled "groupdId" both here and in toActivity, so the two must change
     * together.
     */
    private String groupdId;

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
        // Replaces the initial empty list, and may become null, which getCount treats as zero
        // rows.
        mSearchChatsList = QuanZiController.getMessageList(userId, groupdId);

        if (mSearchChatsList == null || mSearchChatsList.size() == 0) {
            noResultsTV.setVisibility(View.VISIBLE);
        } else {
            noResultsTV.setVisibility(View.GONE);
        }
        adapter = new ChatsAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final QuanZiChatMessage chat = (QuanZiChatMessage) adapter.getItem(position);
                String selectDateStr = chat.getCreatedate();
                // groupdId must be a decimal number string, because Long.valueOf throws on
                // anything else, including null.
                HistoryChatActivity.startActivity(context, Long.valueOf(groupdId), selectDateStr, true);
            }
        });

    }

    /**
     * A null context starts nothing.
     */
    public static void toActivity(Context context, String userId, String groupId) {
        if (context != null) {
            Intent intent = new Intent(context, ChatsListByMemberActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("groupdId", groupId);
            context.startActivity(intent);
        }
    }


    class ChatsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check keeps the list empty when getMessageList returned null.
            return mSearchChatsList == null ? 0 : mSearchChatsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSearchChatsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {

            ChatViewHolder holder;
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_group
                        , viewGroup, false);
                holder = new ChatViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();

            }

            holder.bindView(mSearchChatsList.get(i));
            return convertView;
        }

        class ChatViewHolder {
            GroupLogoView viewGroupLogo;
            ImageView avatar;
            TextView txGroupName;
            TextView txContent;
            TextView txTime;
            View viewDonotDisturb;
            ImageView imgMessageState;

            ChatViewHolder(View v) {
                viewGroupLogo = (GroupLogoView) v.findViewById(R.id.view_group_logo);
                // The avatar is looked up inside the view_group_logo2 container, not directly on
                // the row.
                avatar = (ImageView) v.findViewById(R.id.view_group_logo2).findViewById(R.id.item_avatar);
                txGroupName = (TextView) v.findViewById(R.id.tx_group_name);
                // Colours are set once per holder, since bindView never changes them.
                txGroupName.setTextColor(Color.parseColor("#999999"));
                txTime = (TextView) v.findViewById(R.id.tx_time);
                txContent = (TextView) v.findViewById(R.id.tx_content);
                txContent.setTextColor(Color.BLACK);
                viewDonotDisturb = v.findViewById(R.id.tx_unread_donot_disturb);

                imgMessageState = (ImageView) v.findViewById(R.id.img_message_state);
            }

            public void bindView(final QuanZiChatMessage item) {
                // Every bind hides the group logo, mute and state views and shows the avatar,
                // because recycled rows may come from a layout state that differs from this one.
                viewGroupLogo.setVisibility(View.GONE);
                viewDonotDisturb.setVisibility(View.GONE);
                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                // With disk caching turned off, avatars are fetched again whenever Glide's memory
                // cache misses. The default_touxiang image shows while loading.
                Glide.with(context).load(ResServer.getAbsResUrl(item.getTxpic(), true))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(avatar);
                txGroupName.setText(item.getUsername());

                // The content text is a summary chosen by message type, not the raw content.
                String contentText = Chat.getChatBriefMessage(item.getType(), item.getContent());
                txContent.setText(contentText);
                // The date must match yyyy-MM-dd HH:mm:ss. Any parse or formatting exception
                // leaves the time blank instead of failing the row.
                try {
                    txTime.setText(DateUtil.timeInfo2(DateUtil.parse(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss")));
                } catch (Exception e) {
                    txTime.setText("");
                }

            }
        }
    }
}
