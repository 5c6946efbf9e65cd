/*
 * Keeps a sorted in-memory copy of the circle conversations and turns each into a list row.
 * reloadQuanziFromLocal replaces the whole copy, updateQuanzi replaces or appends one entry by
 * conversation id, and removeQuanzi drops one. The first two re-sort with ORDER before notifying
 * the view. getView picks a name and avatar by conversation kind, then fills the time, preview,
 * unread badge, pin background and text sizes. currentTextSize records the font level of the last
 * bound row so that checkFontChange can tell whether a redraw is due.
 */
package cn.com.peltevel.fiberhome.im.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The circle list of QuanZiFragment: one row a conversation, pinned ones first, then the newest
 * (EmConversationWrapper's sort key, descending). Taps go to the fragment's IViewCallback.
 */
public class QuanziAdapter extends BaseAdapter {

    private static final Comparator<EmConversationWrapper> ORDER = new Comparator<EmConversationWrapper>() {
        @Override
        public int compare(EmConversationWrapper a, EmConversationWrapper b) {
            // Comparing b with a reverses the natural order, so the largest key comes first. A
            // null key from getSort would throw here.
            return b.getSort().compareTo(a.getSort());
        }
    };

    private final QuanZiFragment.IViewCallback viewCallback;
    /**
     * Final and handed out as-is by getList, so a caller that edits it bypasses both sorting and
     * notifyDataSetChanged.
     */
    private final List<EmConversationWrapper> list = new ArrayList<>();
    /**
     * Starts at 0. Until a row is bound, checkFontChange redraws whenever the current level is
     * non-zero.
     */
    private int currentTextSize;

    public QuanziAdapter(QuanZiFragment.IViewCallback callback) {
        viewCallback = callback;
    }

    public List<EmConversationWrapper> getList() {
        return list;
    }

    /**
     * Clears first, so the given list fully replaces the rows. Entries that share a conversation
     * id are not merged here.
     */
    public void reloadQuanziFromLocal(List<EmConversationWrapper> data) {
        list.clear();
        list.addAll(data);
        Collections.sort(list, ORDER);
        notifyDataSetChanged();
    }

    /** Replaces the row of the same conversation, or adds one. */
    public void updateQuanzi(EmConversationWrapper data) {
        // Matches by conversation id, so the new wrapper overwrites the old row even if its sort
        // key changed. The re-sort after it lets a fresh message move the row up.
        int i = indexOf(data.getConversation().conversationId());
        if (i >= 0) {
            list.set(i, data);
        } else {
            list.add(data);
        }
        Collections.sort(list, ORDER);
        notifyDataSetChanged();
    }

    /**
     * An unknown id is a no-op and skips the redraw. Removal keeps the remaining order, so no
     * re-sort is needed.
     */
    public void removeQuanzi(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            list.remove(i);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan over conversation ids that returns the first match, or -1 if none matches.
     */
    private int indexOf(String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getConversation().conversationId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Redraws when the font size was changed elsewhere. */
    public void checkFontChange() {
        // Compares only with the level applied during the last bind, so a change is noticed only
        // after some row has been drawn.
        if (currentTextSize != FontSizeManager.getIns().getFontSize()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EmConversationWrapper getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list re-sorts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // Rows are recycled, so everything below is set again on each bind, including the hidden
        // message-state icon and both click listeners.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.recylcer_quanzi_group_new, null);
        }
        AvatarTextImageView logo = (AvatarTextImageView) convertView.findViewById(R.id.view_group_logo2);
        TextView txName = (TextView) convertView.findViewById(R.id.tx_group_name);
        TextView txTime = (TextView) convertView.findViewById(R.id.tx_time);
        TextView txContent = (TextView) convertView.findViewById(R.id.tx_content);
        TextView txUnread = (TextView) convertView.findViewById(R.id.tx_unread);
        View dotUnread = convertView.findViewById(R.id.tx_unread_donot_disturb);
        ImageView imgGroupState = (ImageView) convertView.findViewById(R.id.img_group_state);
        convertView.findViewById(R.id.img_message_state).setVisibility(View.GONE);

        EmConversationWrapper wrapper = list.get(position);
        final EMConversation item = wrapper.getConversation();
        String id = item.conversationId();
        String name = null;
        // The three helper conversations are checked before the conversation type, so they get
        // fixed names and icons whatever their type.
        if (EaseConversationHelper.ASS_SIGN.equals(id)) {
            name = "签到小助手";
            logo.setImage(context, R.drawable.ic_sign_helper);
        } else if (id.equals(EaseConversationHelper.getFileAssId())) {
            name = "文件小助手";
            logo.setImage(context, R.drawable.ic_file_helper);
        } else if (EaseConversationHelper.ASS_NOTICE.equals(id)) {
            name = "提醒小助手";
            logo.setImage(context, R.drawable.ic_horn);
        } else if (ConvertTypeUtil.conversationType2local(item.getType()) == 1) {
            EmUser user = EmUserHelper.getInstance().getUserById(id);
            name = user != null ? user.getUserName() : id;
            String pic = user != null ? user.getUserPic() : null;
            // An empty picture path passes null instead of a thumbnail URL, so the default avatar
            // resource is shown.
            logo.setImage(context, TextUtils.isEmpty(pic) ? null : ResServer.getUserHeadThumbnail(pic),
                    R.drawable.ic_default_avatar, 6, name, 16);
        } else {
            String pic = null;
            EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
            if (group != null) {
                name = group.getGroupName();
                // The extension is parsed only when it is non-empty. An unknown group leaves both
                // name and pic null, which gives the default group avatar.
                EmGroupExt ext = TextUtils.isEmpty(group.getExtension()) ? null : GsonUtils.fromJson(group.getExtension(), EmGroupExt.class);
                if (ext != null && !TextUtils.isEmpty(ext.getAvatar())) {
                    pic = ResServer.getUserHeadThumbnail(ext.getAvatar());
                }
            }
            logo.setImage(context, pic, R.drawable.ic_default_groupavatar, 6);
        }
        // Any branch that left the name empty falls back to the app name followed by 圈. Examples
        // are an unknown group, or a cached user with no name.
        if (TextUtils.isEmpty(name)) {
            name = String.format("%s圈", context.getString(R.string.app_name));
        }
        txName.setText(name);

        EMMessage last = item.getLastMessage();
        // If formatting the time fails, the field is blanked instead of breaking the row.
        try {
            txTime.setText(last == null ? "" : DateUtil.timeInfo2(new Date(last.getMsgTime())));
        } catch (Exception e) {
            txTime.setText("");
        }
        txContent.setText(last == null ? "" : EaseMsgHelper.getChatBriefMessage(last));

        // Do-not-disturb swaps the numbered badge for a plain dot. Unread 5 with dontDisturb shows
        // only the dot and the state icon; without it the badge shows "5", and 150 shows "99+".
        // The badge text is set even when the badge is hidden.
        boolean dontDisturb = wrapper.getExt().isDontDisturb();
        int unread = EaseConversationHelper.getUnreadCount(item);
        imgGroupState.setVisibility(dontDisturb ? View.VISIBLE : View.INVISIBLE);
        txUnread.setVisibility(unread > 0 && !dontDisturb ? View.VISIBLE : View.GONE);
        txUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        dotUnread.setVisibility(unread > 0 && dontDisturb ? View.VISIBLE : View.GONE);
        // Pinned rows only get their own background here; their position comes from the sort key.
        convertView.setBackgroundResource(wrapper.getExt().isTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);

        // Font levels 1..5 as in the circle list of the chat module.
        currentTextSize = FontSizeManager.getIns().getFontSize();
        // Levels outside 1..5 keep whatever sizes the recycled view already had. Level 3 gives
        // name 18, content 15 and time 12; only level 1 drops the time to 11.
        if (currentTextSize >= 1 && currentTextSize <= 5) {
            txName.setTextSize(15 + currentTextSize);
            txContent.setTextSize(12 + currentTextSize);
            txTime.setTextSize(currentTextSize == 1 ? 11 : 12);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback taps do nothing, yet the long click still returns true and
                // so consumes the event.
                if (viewCallback != null) {
                    viewCallback.onQuanziClick(v, item);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (viewCallback != null) {
                    viewCallback.onQuanziLongClick(v, item);
                }
                return true;
            }
        });
        return convertView;
    }
}
