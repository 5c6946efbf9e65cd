/*
 * Backs a list of chat groups plus, at most, one work-phone row. Each row is wrapped in a ListItem
 * whose order string decides its position. The update methods merge, replace or drop rows in
 * groupList, re-sort it newest-first with ItemComparator and then refresh the list. getView picks
 * one of two row layouts by item type and keeps a holder in the view's tag. Each holder's bindView
 * reads the row at its position, fills text, icons and unread badges, and applies the current font
 * size level.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QuanziAdapter extends BaseAdapter {
    /**
     * Row kinds returned by getItemViewType; both lie inside the 0..3 range allowed by
     * getViewTypeCount.
     */
    public static final int ITEM_TYPE_QUANZI = 1;
    public static final int ITEM_TYPE_PHONE = 2;

    /**
     * Font size level last applied while binding a row; checkFontChange compares it with the
     * current level and is 0 until the first bind.
     */
    private int currentTextSize;

    /**
     * Summary data for the single work-phone row: latest contact, display name, time of the last
     * call and missed-call count.
     */
    static class WorkPhoneItem {
        String latest;
        String name;
        String lastTime;
        int missCallCnt;
    }

    /**
     * Sorts by order string in descending order, so newer dates come first and an empty order
     * sinks to the bottom.
     */
    static class ItemComparator implements Comparator<ListItem> {

        @Override
        public int compare(ListItem q1, ListItem q2) {
            return -1 * q1.order.compareTo(q2.order);
        }
    }

    /**
     * One list row that holds either a group or a work-phone summary, with itemType saying which
     * field is set.
     */
    static class ListItem {
        QuanZiGroup quanZiGroup;
        WorkPhoneItem workPhoneItem;
        int itemType;
        /**
         * Sort key compared as a plain string, never null once a constructor has run.
         */
        String order;

        public ListItem(QuanZiGroup quanZiGroup) {
            this.quanZiGroup = quanZiGroup;
            this.itemType = ITEM_TYPE_QUANZI;
            initQuanziOrder();
        }

        /**
         * A phone row sorts by its lastTime with no pinned prefix, so it lands among unpinned
         * groups by date.
         */
        public ListItem(WorkPhoneItem workPhoneItem) {
            this.workPhoneItem = workPhoneItem;
            this.itemType = ITEM_TYPE_PHONE;
            if (TextUtils.isEmpty(workPhoneItem.lastTime)) {
                this.order = "";
            } else {
                this.order = workPhoneItem.lastTime;
            }
        }

        /**
         * A pinned group gets the prefix "z", which sorts above a key that starts with a digit in
         * the descending order; for example "z2020-01-01 08:00:00" comes before "2021-05-05
         * 09:00:00". The last message date is used, falling back to the join date, and a key is
         * empty when neither is set.
         */
        private void initQuanziOrder() {
            String prefix = "";
            if (quanZiGroup.isPlacedTop()) {// 置顶
                prefix = "z";
            }
            if (quanZiGroup.getLastMessageDate() != null) {
                order = prefix + quanZiGroup.getLastMessageDate();
            } else if (quanZiGroup.getJoinDate() != null) {
                order = prefix + quanZiGroup.getJoinDate();
            } else {
                order = "";
            }
        }
    }

    private final ItemComparator itemComparator = new ItemComparator();
    private QuanZiFragment.IViewCallback viewCallback;
    /**
     * Backing rows in display order; every mutator re-sorts or removes in place and then notifies
     * the list.
     */
    private final List<ListItem> groupList;

    public QuanziAdapter(QuanZiFragment.IViewCallback callback) {
        groupList = new ArrayList<>();
        viewCallback = callback;
    }

    /**
     * Returns null for a position past the end and also for a phone row, whose quanZiGroup field
     * is null.
     */
    public QuanZiGroup getData(int pos) {
        if (pos >= groupList.size()) {
            return null;
        }
        return groupList.get(pos).quanZiGroup;
    }

    /**
     * Merges changed groups: each incoming group first removes the first row with the same id,
     * then is added again unless it is flagged deleted, so a deleted group simply disappears.
     * Sorting and notifying happen once, after all items. A null list is ignored.
     */
    public void updateQuanziList(List<QuanZiGroup> data) {
        if (null == data) {
            return;
        }

        for (QuanZiGroup item : data) {
            int i = 0;
            for (Iterator<ListItem> it = groupList.iterator(); it.hasNext(); i++) {
                ListItem itData = it.next();
                if (itData.itemType != ITEM_TYPE_QUANZI) {
                    continue;
                }
                if (itData.quanZiGroup.getGroupId() == item.getGroupId()) {
                    it.remove();
                    break;
                }
            }
            if (!item.isDeleted()) {
                groupList.add(new ListItem(item));
            }
        }

        Collections.sort(groupList, itemComparator);
        notifyDataSetChanged();
    }

    /**
     * Counts rows of the group kind, leaving out the phone row.
     */
    private int getQuanziCnt() {
        int i = 0;
        for (int j = 0; j < groupList.size(); j++) {
            if (groupList.get(j).itemType == ITEM_TYPE_QUANZI) {
                i++;
            }
        }
        return i;

    }

    /**
     * Replaces every group row with the given list while keeping the phone row, then re-sorts.
     * Every entry in data is added as it stands.
     */
    public void reloadQuanziFromLocal(List<QuanZiGroup> data) {
        if (null == data) {
            return;
        }

        for (Iterator<ListItem> it = groupList.iterator(); it.hasNext(); ) {
            ListItem item = it.next();
            if (item.itemType == ITEM_TYPE_QUANZI) {
                it.remove();
            }
        }
        for (int i = 0; i < data.size(); i++) {
            groupList.add(new ListItem(data.get(i)));
        }
        Collections.sort(groupList, itemComparator);
        notifyDataSetChanged();
    }

    /**
     * Finds the row index of the group with the same id, skipping phone rows. If none matches,
     * position ends equal to the list size, so the group is appended rather than replaced.
     */
    public void updateQuanzi(QuanZiGroup data) {

        if (data == null) {
            return;
        }
        int position = 0;
        for (ListItem item : groupList) {
            if (item.itemType != ITEM_TYPE_QUANZI) {
                position++;
                continue;
            }
            if (item.quanZiGroup.getGroupId() == data.getGroupId()) {
                break;
            }
            position++;
        }
        if (position < groupList.size()) {
            groupList.set(position, new ListItem(data));
            Collections.sort(groupList, itemComparator);
        } else {
            groupList.add(new ListItem(data));
            Collections.sort(groupList, itemComparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares only against the first phone row found. If latest, lastTime and missCallCnt all
     * match, nothing changes and no refresh is issued. Otherwise that row is removed and the new
     * one is added, which keeps at most one phone row. item.latest and item.lastTime must be
     * non-null for the equals calls.
     */
    public void addWorkPhone(WorkPhoneItem item) {
        boolean isNewPhoneItem = true;
        for (ListItem groupItem : groupList) {
            if (groupItem.itemType != ITEM_TYPE_PHONE) {
                continue;
            }
            if (item.latest.equals(groupItem.workPhoneItem.latest)
                    && item.lastTime.equals(groupItem.workPhoneItem.lastTime)
                    && item.missCallCnt == groupItem.workPhoneItem.missCallCnt) {
                isNewPhoneItem = false;
                break;
            } else {
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the change.
                groupList.remove(groupItem);
                break;
            }
        }
        if (isNewPhoneItem) {
            groupList.add(new ListItem(item));
            Collections.sort(groupList, itemComparator);
            notifyDataSetChanged();
        }
    }


    /**
     * Removes only the first matching group row and refreshes only when a row was removed.
     */
    public void removeQuanzi(long groupId) {
        for (int i = 0; i < groupList.size(); i++) {
            ListItem item = groupList.get(i);
            if (item.itemType == ITEM_TYPE_QUANZI && item.quanZiGroup.getGroupId() == groupId) {
                groupList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Unlike the id-based overload, this one refreshes even when no row matched.
     */
    public void removeQuanzi(QuanZiGroup data) {

        if (data == null) {
            return;
        }

        for (int i = 0; i < groupList.size(); i++) {
            ListItem item = groupList.get(i);
            if (item.itemType == ITEM_TYPE_QUANZI && item.quanZiGroup.getGroupId() == data.getGroupId()) {
                groupList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public List<ListItem> getList() {
        return groupList;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int i) {
        return groupList.get(i);
    }

    /**
     * The id is just the position, so it changes whenever the list is re-sorted.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseHolder holder;
        int type = getItemViewType(i);
        // A recycled view comes back only for the same view type, so the holder stored in its tag
        // matches the layout.
        if (view == null) {
            if (type == ITEM_TYPE_PHONE) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quanzi_workphone_item, viewGroup, false);
                holder = new WorkPhoneHolder(view);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_group, viewGroup, false);
                holder = new QuanziViewHolder(view);
            }
            view.setTag(holder);
        } else {
            holder = (BaseHolder) view.getTag();
        }
        holder.bindView(i);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter needs every getItemViewType result below this count; the item types 1 and 2
        // fit under 4.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return groupList.get(position).itemType;
    }

    /**
     * Common base so getView can bind either row kind through one call; the default bind does
     * nothing.
     */
    public class BaseHolder {

        public void bindView(int pos) {
        }
    }

    public class WorkPhoneHolder extends BaseHolder {
        private View itemView;
        TextView name;
        TextView subName;
        ImageView missIcon;
        ImageView icon;
        ViewGroup subNameLay;

        public WorkPhoneHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.workphone_icon);
            name = (TextView) view.findViewById(R.id.name);
            subName = (TextView) view.findViewById(R.id.subname);
            missIcon = (ImageView) view.findViewById(R.id.phone_icon);
            subNameLay = (ViewGroup) view.findViewById(R.id.subname_lay);

            itemView = view;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (QuanziAdapter.this.viewCallback != null) {
                        QuanziAdapter.this.viewCallback.onPhoneClick();
                    }
                }
            });
        }

        /**
         * Shows the missed-call count in red when hasUnReadMissCall is true. Otherwise it shows
         * the latest contact, or hides the subtitle row when there is none.
         */
        @Override
        public void bindView(int pos) {
            ListItem item = groupList.get(pos);

            WorkPhoneItem phoneItem = item.workPhoneItem;
            name.setText(phoneItem.name);
            ViewUtils.setVisible(subNameLay, true);
            if (hasUnReadMissCall(phoneItem)) {
                subName.setText("未接来电（" + phoneItem.missCallCnt + "）");
                subName.setTextColor(Color.parseColor("#ff3e3e"));
                missIcon.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(phoneItem.latest)) {
                    subName.setTextColor(Color.parseColor("#999999"));
                    subName.setText("最近联系人：" + phoneItem.latest);
                } else {
                    ViewUtils.setVisible(subNameLay, false);
                }
                missIcon.setVisibility(View.GONE);
            }


            ajustWorkphoneSize(this);
        }
    }

    /**
     * Holder for a group row; the click handlers read the quanziGroup field, so they act on
     * whichever group was bound to this recycled view last.
     */
    public class QuanziViewHolder extends BaseHolder {
        private View itemView;
        QuanZiGroup quanziGroup;
        GroupLogoView viewGroupLogo;
        ImageView groupLogo2;
        TextView txGroupName;
        TextView txContent;
        TextView txTime;

        TextView txUnread;
        View viewDonotDisturb;

        ImageView imgGroupState;
        ImageView imgMessageState;

        public QuanziViewHolder(View view) {
            viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
            groupLogo2 = (ImageView) view.findViewById(R.id.view_group_logo2).findViewById(R.id.item_avatar);

            txGroupName = (TextView) view.findViewById(R.id.tx_group_name);
            txTime = (TextView) view.findViewById(R.id.tx_time);

            txContent = (TextView) view.findViewById(R.id.tx_content);
            txUnread = (TextView) view.findViewById(R.id.tx_unread);
            viewDonotDisturb = view.findViewById(R.id.tx_unread_donot_disturb);
            imgGroupState = (ImageView) view.findViewById(R.id.img_group_state);
            imgMessageState = (ImageView) view.findViewById(R.id.img_message_state);

            itemView = view;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (QuanziAdapter.this.viewCallback != null) {
                        QuanziAdapter.this.viewCallback.onQuanziClick(view, quanziGroup);
                    }

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (QuanziAdapter.this.viewCallback != null) {
                        QuanziAdapter.this.viewCallback.onQuanziLongClick(view, quanziGroup);
                    }
                    return true;
                }
            });
        }

        /**
         * Font sizes are set before content so a level change also applies to rows that are
         * recycled.
         */
        @Override
        public void bindView(int pos) {
            ListItem item = groupList.get(pos);

            ajustQuanziSize(this);

            final QuanZiGroup qzg = item.quanZiGroup;
            quanziGroup = qzg;
            Drawable groupDrawable = null;
            if (quanziGroup.getType() == QuanZiGroup.TYPE_WORK) {
                groupDrawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_work0);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size.
                groupDrawable.setBounds(0, 0, groupDrawable.getMinimumWidth(), groupDrawable.getMinimumHeight());
            } else if (quanziGroup.getType() == QuanZiGroup.TYPE_LIFE) {
            }
            String groupName;
            // Without a creator name, a fixed label is chosen by group type.
            if (TextUtils.isEmpty(qzg.getCreateName())) {
                groupName = "悠趣圈";
                if (qzg.getType() == QuanZiGroup.TYPE_HELP) {
                    groupName = "提醒小助手";
                } else if (qzg.getType() == QuanZiGroup.TYPE_FILE_HELP) {
                    groupName = "文件小助手";
                }
            } else {
                groupName = qzg.getCreateName();
            }
            txGroupName.setText(groupName);
            txGroupName.setCompoundDrawables(null, null, groupDrawable, null);

            // A missing or unparsable last message date leaves the time blank instead of failing
            // the bind.
            try {
                txTime.setText(DateUtil.timeInfo2(DateUtil.parse(qzg.getLastMessageDate(), "yyyy-MM-dd HH:mm:ss")));
            } catch (Exception exception) {
                txTime.setText("");
            }

            final GroupLogoView vgl = viewGroupLogo;
            // The helper types use a fixed image; other groups hide it and draw member pictures in
            // the group logo.
            if (qzg.getType() == QuanZiGroup.TYPE_HELP) {
                groupLogo2.setVisibility(View.VISIBLE);
                groupLogo2.setBackgroundResource(R.drawable.ic_horn);
            } else if (qzg.getType() == QuanZiGroup.TYPE_FILE_HELP) {
                groupLogo2.setVisibility(View.VISIBLE);
                groupLogo2.setBackgroundResource(R.drawable.ic_file_helper);
            } else if (qzg.getType() == QuanZiGroup.TYPE_SIGN_HELP) {
                groupLogo2.setVisibility(View.VISIBLE);
                groupLogo2.setBackgroundResource(R.drawable.ic_sign_helper);
            } else {
                groupLogo2.setVisibility(View.GONE);
                // The tag records which picture string this bind asked for. The posted task draws
                // only if the tag still matches, so a row rebound to another group before the task
                // runs is cleared instead of showing stale avatars. The string is split on "#".
                vgl.setTag(qzg.getUsersPic());
                viewGroupLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        String pic = qzg.getUsersPic();
                        if (TextUtils.isEmpty(pic) || !pic.equals(vgl.getTag())) {
                            vgl.setImageDatas(null);
                        } else {
                            vgl.setImageDatas(qzg.getUsersPic().split("#"), false);
                        }
                    }
                });
            }


            // All status views are reset first because a recycled row may still show state from an
            // earlier group.
            imgMessageState.setVisibility(View.GONE);
            viewDonotDisturb.setVisibility(View.GONE);
            txUnread.setVisibility(View.GONE);
            String lastMessageInfo = Chat.getChatBriefMessage(qzg.getLastMessageType(), qzg.getLastMessageContent());// 消息内容
            // The sender's name is prefixed only for messages from someone other than the current
            // user, and not for helper or single chats.
            if (!TextUtils.isEmpty(lastMessageInfo)
                    && qzg.getLastMessageType() != 7
                    && qzg.getLastUserId() != Long.parseLong(MyApplication.getApplication().getUserId_2())
                    && qzg.getType() != QuanZiGroup.TYPE_HELP
                    && qzg.getType() != QuanZiGroup.TYPE_SINGLE
                    && !TextUtils.isEmpty(qzg.getLastUserName())) {
                lastMessageInfo = qzg.getLastUserName() + ":" + lastMessageInfo;
            }

            int unread = qzg.getUnread();
            // Do-not-disturb hides the count and shows the plain marker instead; with 3 unread the
            // preview becomes "[3条]" followed by the message.
            if (qzg.isDonotDisturb()) {// 免打扰
                txUnread.setVisibility(View.GONE);
                if (unread > 0) {// 未读
                    viewDonotDisturb.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(lastMessageInfo)) {
                        lastMessageInfo = "[" + unread + "条]" + lastMessageInfo;
                    }
                }
            } else if (unread > 0) {// 未读
                int ignoreUnread = qzg.getIgnoreunread();
                boolean showRedDot = false;
                // When every unread message is of the ignored kind and the ignore setting is on,
                // the plain marker replaces the count.
                if (unread == ignoreUnread && BaseUtils.isIngoreSignInfo()) {
                    // 忽略
                    showRedDot = true;
                }
                if (showRedDot) {
                    txUnread.setVisibility(View.GONE);
                    viewDonotDisturb.setVisibility(View.VISIBLE);
                } else {
                    // 提示
                    txUnread.setVisibility(View.VISIBLE);
                    // Counts are capped for display: 150 unread shows "99+".
                    if (unread > 99) {
                        unread = 99;
                        txUnread.setText(String.valueOf(unread) + "+");
                    } else
                        txUnread.setText(String.valueOf(unread));
                }
            } else {
                txUnread.setVisibility(View.GONE);
            }


            // Send states 0 and 1 show the sending icon and 3 shows the failure icon; any other
            // state leaves the icon hidden. The preview is rendered as HTML.
            if (!TextUtils.isEmpty(lastMessageInfo)) {
                switch (qzg.getLastMessageSendState()) {
                    case 0:
                    case 1:
                        imgMessageState.setVisibility(View.VISIBLE);
                        imgMessageState.setImageResource(R.drawable.ic_chat_sending);
                        break;
                    case 3:
                        imgMessageState.setVisibility(View.VISIBLE);
                        imgMessageState.setImageResource(R.drawable.ic_chat_send_fail);
                        break;
                }
                txContent.setText(Html.fromHtml(lastMessageInfo));
            } else {
                txContent.setText("");
            }
            if (qzg.isDonotDisturb()) {
                imgGroupState.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space so the layout does not shift.
                imgGroupState.setVisibility(View.INVISIBLE);
            }

            // Extra content stored as JSON overrides what was set above: it hides the send-state
            // icon again, replaces the preview with the draft text for type 2, and puts its
            // content before the current preview for types 3 to 5.
            String lastMessageContentStr = qzg.getLastMessageContentStr();
            if (!TextUtils.isEmpty(lastMessageContentStr)) {
                QuanZiController.MessageContentInfo mMessageContentInfo = GsonUtils.fromJson(lastMessageContentStr, QuanZiController.MessageContentInfo.class);
                imgMessageState.setVisibility(View.GONE);
                switch (mMessageContentInfo.type) {
                    case 2:// 草稿
                        imgMessageState.setVisibility(View.VISIBLE);
                        imgMessageState.setImageResource(R.drawable.ic_chat_editing);
                        FhAtSpanEditView.DraftGson dg = GsonUtils.fromJson(mMessageContentInfo.content, FhAtSpanEditView.DraftGson.class);
                        if (dg != null) {
                            txContent.setText(dg.content);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        txContent.setText(Html.fromHtml(mMessageContentInfo.content + txContent.getText()));
                        break;
                }
            }
            itemView.setBackgroundResource(qzg.isPlacedTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);
        }
    }

    /**
     * Maps font levels 1 to 5 to sizes in sp for the name and subtitle; any other level leaves the
     * sizes as they are while still recording it.
     */
    private void ajustWorkphoneSize(WorkPhoneHolder viewHolder) {
        currentTextSize = FontSizeManager.getIns().getFontSize();
        switch (currentTextSize) {
            case 1:
                viewHolder.name.setTextSize(16);
                viewHolder.subName.setTextSize(13);
                break;
            case 2:
                viewHolder.name.setTextSize(17);
                viewHolder.subName.setTextSize(14);
                break;
            case 3:
                viewHolder.name.setTextSize(18);
                viewHolder.subName.setTextSize(15);
                break;
            case 4:
                viewHolder.name.setTextSize(19);
                viewHolder.subName.setTextSize(16);
                break;
            case 5:
                viewHolder.name.setTextSize(20);
                viewHolder.subName.setTextSize(17);
                break;
        }
    }

    /**
     * Same mapping for group rows; the time text stays at 12 from level 2 upward.
     */
    private void ajustQuanziSize(QuanziViewHolder viewHolder) {
        currentTextSize = FontSizeManager.getIns().getFontSize();
        switch (currentTextSize) {
            case 1:
                viewHolder.txGroupName.setTextSize(16);
                viewHolder.txContent.setTextSize(13);
                viewHolder.txTime.setTextSize(11);
                break;
            case 2:
                viewHolder.txGroupName.setTextSize(17);
                viewHolder.txContent.setTextSize(14);
                viewHolder.txTime.setTextSize(12);
                break;
            case 3:
                viewHolder.txGroupName.setTextSize(18);
                viewHolder.txContent.setTextSize(15);
                viewHolder.txTime.setTextSize(12);
                break;
            case 4:
                viewHolder.txGroupName.setTextSize(19);
                viewHolder.txContent.setTextSize(16);
                viewHolder.txTime.setTextSize(12);
                break;
            case 5:
                viewHolder.txGroupName.setTextSize(20);
                viewHolder.txContent.setTextSize(17);
                viewHolder.txTime.setTextSize(12);
                break;
        }
    }

    /**
     * Refreshes the list only when the font level differs from the one last applied during
     * binding.
     */
    public void checkFontChange() {
        if (currentTextSize != FontSizeManager.getIns().getFontSize()) {
            notifyDataSetChanged();
        }
    }

    /**
     * A missed call counts as unread only when the count is nonzero and "latest lastTime" (for
     * example "A 10:00") differs from the last missed call stored by WorkPhoneUtils.
     */
    private boolean hasUnReadMissCall(WorkPhoneItem item) {
        boolean has = false;
        if (item.missCallCnt != 0) {
            String currentMissCall = item.latest + " " + item.lastTime;
            if (!currentMissCall.equals(WorkPhoneUtils.getLastMissCall(MyApplication.getContext()))) {
                has = true;
            }
        }
        return has;
    }

}
