/*
 * Lets the user pick a group member to mention with @ in a chat and returns the choice to the
 * caller. intoAtForResult starts it with a "userId" extra, and initData loads the members through
 * GroupHelper in two requests. getGroupById builds originalList from a leading all-members entry
 * with id "-1" plus each member other than the logged-in user, and sorts it by pinyin.
 * resetAdapterList splits that list into lettered sections for the ListView and the side index
 * bar, and onViewCallback rebuilds them from the search text. Tapping a row returns an
 * FhAtSpanEditView.AtUser under "atUser" with RESULT_OK and finishes.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.view.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发送消息--@活动界面
 */
public class ChatAtActivity extends BaseActivity {
    private MemberSearchAdapter adapter;
    private ContactSideBar indexView;
    private QuanZiSearchLayout layQuanZiSearch;
    private String userId;
    private ListView listView;
    private boolean mSearchChats;
    private boolean mIsDeleteMember;
    private QuanZiGroup quanZiGroup;
    /**
     * Complete sorted member list; searching and the all-members tap read from it, and it is not
     * filtered itself.
     */
    private List<Response079.QuanInfo> originalList = new ArrayList<Response079.QuanInfo>();
    /**
     * Filtered copy rebuilt from originalList on each search change.
     */
    private final List<Response079.QuanInfo> dataList = new ArrayList<Response079.QuanInfo>();
    /**
     * Counts rows toggled on while mIsDeleteMember is set.
     */
    private int mSelectedCount = 0;
    /**
     * Rows currently handed to the adapter, section dividers included; rebuilt by
     * resetAdapterList.
     */
    private List<QuanziMemberItem> mMemberList = new ArrayList<QuanziMemberItem>();
    /**
     * Section letters in row order, passed to the side index bar.
     */
    private List<String> mMemberIndexList = new ArrayList<String>();
    private boolean mIsAssign = true;


    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide-in started by intoAtForResult, so the screen leaves by sliding
        // down.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_at;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("输入全称，查找更精确");
        indexView = (ContactSideBar) findViewById(R.id.list_index);
        indexView.setOnTouchingLetterChangedListener(indexTouchListener);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MemberSearchAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED: {
                // The search layout passes the current text as the first argument.
                String searching = (String) args[0];
                dataList.clear();
                if (originalList != null) {
                    // Empty text restores the whole list, including the all-members entry.
                    if (TextUtils.isEmpty(searching)) {
                        dataList.addAll(originalList);
                    } else {
                        for (Response079.QuanInfo q : originalList) {
                            // Matching is a case-sensitive substring test on the name; entries
                            // with an empty name and the all-members entry are left out, so "张"
                            // keeps "张三" and "小张".
                            if (!TextUtils.isEmpty(q.name) && q.name.contains(searching) && !"-1".equals(q.id)) {
                                dataList.add(q);
                            }
                        }
                    }
                    resetAdapterList(dataList);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // This id is passed to both GroupHelper requests and is also left out of the rows by
        // resetAdapterList.
        userId = getIntent().getStringExtra("userId");
        getAllMembers();
    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null) {
                // A letter with no matching row yields the list size, which the bound check below
                // rejects, so the list does not move.
                int pos = adapter.getScrollToPosition(s);
                if (pos < adapter.getCount()) {
                    listView.setSelection(pos);
                }
            }
        }
    };

    /**
     * 获取群成员信息
     */
    private void getAllMembers() {
        showLoadingDialog();
        // Only success matters here; the returned ids are not used, and the loading dialog stays
        // up until getGroupById finishes. A failure closes it and shows the message.
        GroupHelper.getGroupMembers(userId, new GroupHelper.CallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> members) {
                ChatAtActivity.this.getGroupById();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showFails(context, e.getMessage());
            }
        });
    }

    /**
     * 获取群成员详细信息
     */
    private void getGroupById() {
        // Second request, for member details; its result is what fills originalList.
        GroupHelper.getGroupMembers(ChatAtActivity.this, userId, null, null, new EMValueCallBack<List<EmUser>>() {
            @Override
            public void onSuccess(List<EmUser> value) {
                dismissLoadingDialog();
                // 添加全体成员
                Response079.QuanInfo qi = new Response079.QuanInfo("-1", false, getString(R.string.chat_at_all), "");
                qi.index = "#";
                originalList.add(qi);

                for (EmUser user : value) {
                    // The logged-in user is not added, so they cannot mention themselves.
                    if (!user.getUserId().equals(EMClient.getInstance().getCurrentUser())) {
                        Response079.QuanInfo bean = new Response079.QuanInfo(user.getUserId(), false,
                                user.getUserName(), user.getUserPic());
                        bean.jobstatus = user.getJobStatus();
                        // The pinyin index drives both sorting and the section letter; a nameless
                        // member goes under "#".
                        if (TextUtils.isEmpty(bean.name))
                            bean.index = "#";
                        else
                            bean.index = Pinyin.toPinyin(bean.name, "");
                        originalList.add(bean);
                    }
                }
                // Two non-"#" indexes compare as strings; otherwise a "#" entry sorts before a
                // non-"#" one ("#" vs "LISI" gives 0 - 1 = -1), and two "#" entries compare equal.
                // Collections.sort is stable, so the all-members entry added first stays at the
                // top.
                Collections.sort(originalList, new Comparator<Response079.QuanInfo>() {
                    @Override
                    public int compare(Response079.QuanInfo o1, Response079.QuanInfo o2) {
                        if (!"#".equals(o1.index) && !"#".equals(o2.index))
                            return o1.index.compareTo(o2.index);
                        else
                            return ("#".equals(o1.index) ? 0 : 1) - ("#".equals(o2.index) ? 0 : 1);
                    }
                });
                resetAdapterList(originalList);
            }

            @Override
            public void onError(int error, String errorMsg) {
                dismissLoadingDialog();
                ToastUtil.showShort(errorMsg);
            }
        });
    }


    private void getEmUsers(List<String> members) {
        // Nothing is loaded once the activity is finishing or destroyed, so no dialog is shown on
        // a closed screen.
        if (isFinishing() || isDestroyed())
            return;

        showLoadingDialog();
        // Builds the same list as getGroupById, but from an explicit list of ids through
        // EmUserHelper.
        EmUserHelper.getInstance().getUsersByIds(this, members, new EMValueCallBack<List<EmUser>>() {
            @Override
            public void onSuccess(List<EmUser> value) {
                dismissLoadingDialog();
                // 添加全体成员到列表中
                Response079.QuanInfo qi = new Response079.QuanInfo("-1", false, getString(R.string.chat_at_all), "");
                qi.index = "#";
                originalList.add(qi);
                for (EmUser user : value) {
                    if (!user.getUserId().equals(EMClient.getInstance().getCurrentUser())) {
                        Response079.QuanInfo bean = new Response079.QuanInfo(user.getUserId(), false,
                                user.getUserName(), user.getUserPic());
                        bean.jobstatus = user.getJobStatus();
                        if (TextUtils.isEmpty(bean.name))
                            bean.index = "#";
                        else
                            bean.index = Pinyin.toPinyin(bean.name, "");
                        originalList.add(bean);
                    }
                }
                Collections.sort(originalList, new Comparator<Response079.QuanInfo>() {
                    @Override
                    public int compare(Response079.QuanInfo o1, Response079.QuanInfo o2) {
                        if (!"#".equals(o1.index) && !"#".equals(o2.index))
                            return o1.index.compareTo(o2.index);
                        else
                            return 1;
                    }
                });
                resetAdapterList(originalList);
            }

            @Override
            public void onError(int error, String errorMsg) {
                dismissLoadingDialog();
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    private class MemberSearchAdapter extends MyBaseAdapter<QuanziMemberItem> {

        public MemberSearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type field is the view type, so convertView is only reused between rows
            // of the same kind.
            return list.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder;
            int type = getItemViewType(position);
            // A fresh row is inflated by type and its holder is stored in the view tag; a reused
            // row gets its holder back from that tag.
            if (convertView == null) {
                if (type == QuanziMemberItem.TYPE_DIVIDER) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
                    holder = new DividerHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_quanzi_member_item, parent, false);
                    holder = new MemberItemHodler(convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (BaseHolder) convertView.getTag();
            }
            holder.bindView(list.get(position), position);
            return convertView;
        }

        public void resetDataList(List<QuanziMemberItem> list) {
            // Copies the rows into the adapter's own list, so later clearing of mMemberList does
            // not empty the adapter.
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns the first position whose index equals the letter, ignoring case, or the list
         * size when none does. Dividers hold a single letter, so they are what match; for rows [#,
         * all, L, LISI], "l" gives 2.
         */
        public int getScrollToPosition(String index) {
            int i = 0;
            for (QuanziMemberItem item : list) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(index))
                    break;
                i++;
            }
            return i;
        }

        /**
         * Collects the members whose rows are toggled on; dividers are skipped because they have
         * no member.
         */
        public List<Response079.QuanInfo> getSelectedMembers() {
            List<Response079.QuanInfo> infoList = new ArrayList<Response079.QuanInfo>();
            for (QuanziMemberItem item : list) {
                if (item.type != QuanziMemberItem.TYPE_DIVIDER && item.selected)
                    infoList.add(item.member);
            }
            return infoList;
        }

        abstract class BaseHolder {
            public abstract void bindView(QuanziMemberItem item, int pos);
        }

        class MemberItemHodler extends BaseHolder {
            AvatarTextImageView txpicView;
            TextView nameView;
            ImageView divideLine;

            TextView subNameView;
            ImageView typeView;
            ImageView selectedView;
            View itemView;

            public MemberItemHodler(View itemView) {
                txpicView = (AvatarTextImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);

                subNameView = (TextView) itemView.findViewById(R.id.contact_attri);
                typeView = (ImageView) itemView.findViewById(R.id.info_type);
                selectedView = (ImageView) itemView.findViewById(R.id.selected_state);
                this.itemView = itemView;
            }

            @Override
            public void bindView(final QuanziMemberItem item, int pos) {
                nameView.setText(item.member.name);
                subNameView.setVisibility(View.GONE);
                // The separator line is hidden when the next row is a section divider and shown on
                // the last row.
                if (pos < list.size() - 1 && list.get(pos + 1).type == QuanziMemberItem.TYPE_DIVIDER)
                    divideLine.setVisibility(View.GONE);
                else
                    divideLine.setVisibility(View.VISIBLE);
                // Only in delete mode: tapping the marker flips the item's flag, keeps
                // mSelectedCount in step and redraws the marker.
                if (mIsDeleteMember) {
                    selectedView.setVisibility(View.VISIBLE);
                    selectedView.setSelected(item.selected);
                    selectedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.selected = !item.selected;
                            if (item.selected)
                                mSelectedCount++;
                            else
                                mSelectedCount--;
                            selectedView.setSelected(item.selected);
                        }
                    });
                }

                // jobstatus 3 shows the vacation badge and 1 the sign badge; other values use
                // INVISIBLE, so the badge's space is kept and names stay aligned.
                if (item.member.jobstatus == 3) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.tip_vacation);
                } else if (item.member.jobstatus == 1) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.sign);
                } else {
                    typeView.setVisibility(View.INVISIBLE);
                }

                txpicView.setImage(context, ResServer.getUserHeadThumbnail(item.member.txpic), R.drawable.ic_default_avatar, 4, item.member.name, 14);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Response079.QuanInfo selectedQI = item.member;

                        FhAtSpanEditView.AtUser atUser = new FhAtSpanEditView.AtUser(selectedQI.name, selectedQI.id, selectedQI.txpic, selectedQI.isenabled);

                        // Choosing all members puts every other entry of originalList, as JSON,
                        // into the returned user's content. That list already excludes the
                        // logged-in user.
                        if ("-1".equals(selectedQI.id)) {
                            List<FhAtSpanEditView.AtUser> atList = new ArrayList<>();
                            for (Response079.QuanInfo q : originalList) {
                                if (!"-1".equals(q.id)) {
                                    FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(q.name, q.id, q.txpic, q.isenabled);
                                    atList.add(au);
                                }
                            }

                            atUser.content = GsonUtils.toJson(atList);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("atUser", atUser);
                        // The caller reads the chosen user from the "atUser" extra of this result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        class DividerHolder extends BaseHolder {
            TextView divideView;
            QuanziMemberItem item;
            int pos;

            public DividerHolder(View itemView) {
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(QuanziMemberItem item, int pos) {
                this.item = item;
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }
    }

    /**
     * One list row: either a member with its index, or a section divider that has only the index
     * letter.
     */
    private static class QuanziMemberItem {

        private static int TYPE_DIVIDER = 0;
        private static int TYPE_ITEM = 1;
        int type;
        Response079.QuanInfo member;
        String index;
        boolean selected = false;

        public QuanziMemberItem(Response079.QuanInfo info) {
            member = info;
            index = info.index;
            type = TYPE_ITEM;
        }

        /**
         * A divider has no member, so code that reads member checks the type first.
         */
        public QuanziMemberItem(String index) {
            this.index = index;
            type = TYPE_DIVIDER;
        }
    }

    /**
     * The caller receives the pick in onActivityResult under the given request code.
     */
    public static void intoAtForResult(Activity context, String userId, int requestCode) {
        Intent intent = new Intent(context, ChatAtActivity.class);
        intent.putExtra("userId", userId);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Walks a sorted list, opening a new divider whenever the upper-cased first character changes,
     * and hands the rows to the adapter and the letters to the side bar.
     */
    private void resetAdapterList(List<Response079.QuanInfo> list) {
        String lastIndex = "";
        mMemberList.clear();
        mMemberIndexList.clear();
        for (Response079.QuanInfo info : list) {
            if (info.id.equals(userId)) {
                continue;
            }
            QuanziMemberItem item = new QuanziMemberItem(info);
            // The index must be non-empty or substring throws; getGroupById makes it "#" or the
            // pinyin of a non-empty name.
            String firstChar = item.index.substring(0, 1);
            firstChar = firstChar.toUpperCase();
            // A leading digit is shown under "#", and is compared with lastIndex as "#".
            if (Character.isDigit(firstChar.charAt(0)))
                firstChar = "#";
            // For sorted indexes "#", "123", "LISI", "LIU", rows become divider #, all-members,
            // "123", divider L, LISI, LIU. "123" maps to "#", equal to lastIndex, so it opens no
            // divider of its own.
            if (!lastIndex.equals(firstChar)) {
                lastIndex = firstChar;
                mMemberIndexList.add(firstChar);
                mMemberList.add(new QuanziMemberItem(firstChar));
            }

            mMemberList.add(item);
        }
        adapter.resetDataList(mMemberList);
        indexView.setData(mMemberIndexList);
    }
}
