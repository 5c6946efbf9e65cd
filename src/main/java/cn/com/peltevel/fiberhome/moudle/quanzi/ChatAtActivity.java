/*
 * Lets the user pick whom to mention in a group chat and returns the choice to the caller.
 * intoAtForResult starts it with a groupId; initData looks the group up, and requestData fetches
 * its members, sorted by first spelling, from one of two servers. The reply becomes originalList,
 * headed by a synthetic "@all" entry with id "-1". resetAdapterList turns any such list into
 * alphabet header rows and member rows for MemberSearchAdapter and the letter side bar. Search
 * text filters originalList into dataList, and tapping a member row finishes with RESULT_OK and
 * that member's fields, or with every loaded member for "@all".
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request079;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChatAtActivity extends BaseActivity {
    private ListView listView;
    private MemberSearchAdapter adapter;
    private ContactSideBar indexView;
    /**
     * Read from the "groupId" extra; 0 when the extra is missing.
     */
    private long groupId;
    /**
     * Null when QuanZiController has no group for groupId; requestData then uses the common group
     * server.
     */
    private QuanZiGroup quanZiGroup;
    private QuanZiSearchLayout layQuanZiSearch;

    private List<Response079.QuanInfo> originalList = new ArrayList<>();
    /**
     * Search results, rebuilt from originalList on each search change.
     */
    private final List<Response079.QuanInfo> dataList = new ArrayList<>();
    private boolean mIsDeleteMember;
    private int mSelectedCount = 0;
    /**
     * Rows handed to the adapter: a header row before each new first letter, then member rows;
     * rebuilt by resetAdapterList.
     */
    private List<QuanziMemberItem> mMemberList = new ArrayList<>();
    private boolean mSearchChats;
    /**
     * Header letters in display order, given to the side bar so touching one scrolls to its
     * header.
     */
    private List<String> mMemberIndexList = new ArrayList<>();
    private boolean mIsAssign = true;

    /**
     * The exit animation pairs with the slide_bottom_in and fade_out entry animation set in
     * intoAtForResult.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_at;
    }

    /**
     * Wires the search box, side bar and list; a list item click returns the chosen member, and
     * header rows are ignored.
     */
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Response079.QuanInfo selectedQI = adapter.getItem(position).member;
                // Header rows carry no member.
                if (selectedQI == null) return;
                // The "@all" entry is recognised only by its id "-1", set when requestData builds
                // originalList.
                if (String.valueOf(-1L).equals(selectedQI.id)) { //@所有人
                    Intent intent = new Intent();
                    intent.putExtra("nikename", selectedQI.name);
                    intent.putExtra("userid", selectedQI.id);
                    //填写ateditView用的
                    List<FhAtSpanEditView.AtUser> atList = new ArrayList<>();
                    // Builds the mention list from originalList, so it holds every loaded member,
                    // including any entry resetAdapterList hid for matching userId, not just those
                    // the current search shows.
                    for (Response079.QuanInfo q : originalList) {
                        if (!String.valueOf(-1L).equals(q.id)) {
                            // Long.parseLong needs each member id to be a numeric string, or this
                            // throws NumberFormatException.
                            FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(q.name, Long.parseLong(q.id), q.txpic, q.isenabled);
                            atList.add(au);
                        }
                    }
                    // The caller receives the whole list as JSON under "atAllContent", next to the
                    // "-1" id and the "@all" display name.
                    intent.putExtra("atAllContent", GsonUtils.toJson(atList));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {//@person
                    // A single member returns name, id, avatar path and enabled flag as separate
                    // extras.
                    Intent intent = new Intent();
                    intent.putExtra("nikename", selectedQI.name);
                    intent.putExtra("userid", selectedQI.id);
                    intent.putExtra("txpic", selectedQI.txpic);
                    intent.putExtra("isenabled", selectedQI.isenabled);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Handles search text changes from the search layout; args[0] is the current text.
     */
    @Override
    public void onViewCallback(int actionId, Object... args) {
        super.onViewCallback(actionId, args);
        switch (actionId) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String searching = (String) args[0];
                dataList.clear();
                if (originalList != null) {
                    // Empty text restores the full list including "@all"; any other text keeps
                    // members whose name contains it, case-sensitively, and drops "@all". For
                    // example "an" keeps "Dana" but not "Ann".
                    if (TextUtils.isEmpty(searching)) {
                        dataList.addAll(originalList);
                    } else {
                        for (Response079.QuanInfo q : originalList) {
                            if (!TextUtils.isEmpty(q.name)) {
                                if (q.name.contains(searching) && (!String.valueOf(-1L).equals(q.id))) {
                                    dataList.add(q);
                                }
                            }
                        }
                    }
                    // resetAdapterList also regroups the filtered members under their letter
                    // headers and updates the side bar's letters.
                    resetAdapterList(dataList);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The reply handling in requestData fills adapter and indexView, which initView creates, so
     * both must exist by the time the reply arrives.
     */
    @Override
    protected void initData() {
        groupId = getIntent().getLongExtra("groupId", 0L);
        quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
        requestData();
    }

    /**
     * Starts the picker for a group; the chosen member comes back to the caller's onActivityResult
     * under requestCode, with the extras set in the click handlers.
     */
    public static void intoAtForResult(Activity context, long groupId, int requestCode) {
        Intent intent = new Intent(context, ChatAtActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Asks for the group's members already sorted by first spelling; the header grouping in
     * resetAdapterList depends on that order.
     */
    void requestData() {
        Request079 request = new Request079();
        request.msgId = "GET_GROUP_USER_BY_FIRST_SPELL_SORT";
        request.id = String.valueOf(groupId);
        String url;
        // Unknown groups and non-company groups use CommonServer; only a group known to be a
        // company uses Servers.
        if (quanZiGroup == null || !quanZiGroup.isCompany()) {
            url = CommonServer.server_network_group;
        } else {
            url = Servers.server_network_group;
        }
        // The loading dialog is dismissed as soon as a reply string arrives, before it is checked.
        showLoadingDialog();
        MyHttpUtils.post(false, context, url, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // Empty replies and replies arriving after the activity is destroyed are dropped,
                // so no views are touched on a finished screen.
                if (!TextUtils.isEmpty(result) && !isActDestroyed) {
                    LogUtil.i(result);
                    Response079 response = GsonUtils.fromJson(result, Response079.class);
                    if (response != null) {
                        // Only code 0 replaces the list; any other code shows the server message
                        // and leaves the current rows as they are.
                        if (response.code == 0) {
                            // Clearing first keeps a repeated request from adding a second "@all"
                            // entry or duplicate members.
                            originalList.clear();
                            List<Response079.QuanInfo> list = response.resultMap.objList;
                            //@所有人
                            Response079.QuanInfo qi = new Response079.QuanInfo(String.valueOf(-1L), false, getString(R.string.chat_at_all), "");
                            qi.index = "#";
                            originalList.add(qi);
                            originalList.addAll(list);
                            resetAdapterList(originalList);
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds header and member rows from list, which must be sorted by index so each letter
     * forms one run; a letter seen again after another would get a second header. Each index must
     * be non-empty, since its first character is taken, and entries whose id equals userId are
     * left out. For indexes "#", "1x", "a1", "b" the rows are header #, "#", "1x", header A, "a1",
     * header B, "b", and the side bar gets #, A, B.
     */
    private void resetAdapterList(List<Response079.QuanInfo> list) {
        String lastIndex = "";
        mMemberList.clear();
        mMemberIndexList.clear();
        for (Response079.QuanInfo info : list) {
            if (info.id.equals(userId)) continue;
            QuanziMemberItem item = new QuanziMemberItem(info);
            String firstChar = item.index.substring(0, 1);
            firstChar = firstChar.toUpperCase();
            // Any leading digit gets the "#" header, and is compared with lastIndex as "#".
            if (Character.isDigit(firstChar.charAt(0))) {
                firstChar = "#";
            }
            // A header row is added only when the first letter differs from the previous member's.
            if (!lastIndex.equals(firstChar)) {
                lastIndex = firstChar;
                mMemberIndexList.add(firstChar);
                mMemberList.add(new QuanziMemberItem(firstChar));
            }
            mMemberList.add(item);
        }

        // resetDataList copies mMemberList into the adapter's own list and notifies it.
        adapter.resetDataList(mMemberList);
        indexView.setData(mMemberIndexList);
    }

    /**
     * Scrolls to the header for the touched letter; getScrollToPosition returns the row count when
     * no header matches, and the bound check then skips scrolling. With headers #, A, C, touching
     * B leaves the list where it is.
     */
    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null) {
                int pos = adapter.getScrollToPosition(s);
                if (pos < adapter.getCount()) listView.setSelection(pos);
            }
        }
    };

    /**
     * One list row: either a header holding only a letter, with member null and type 0, or a
     * member holding its QuanInfo and index, with type 1.
     */
    private static class QuanziMemberItem {
        Response079.QuanInfo member;
        String index;
        boolean selected = false;
        private static int TYPE_DIVIDER = 0;
        private static int TYPE_ITEM = 1;
        int type;

        public QuanziMemberItem(Response079.QuanInfo info) {
            member = info;
            index = info.index;
            type = TYPE_ITEM;
        }

        public QuanziMemberItem(String index) {
            this.index = index;
            type = TYPE_DIVIDER;
        }
    }

    /**
     * Shows header and member rows with separate layouts and holders; member rows also set their
     * own click handler in MemberItemHodler.
     */
    private class MemberSearchAdapter extends MyBaseAdapter<QuanziMemberItem> {
        public MemberSearchAdapter(Context context) {
            super(context);
        }

        /**
         * Returns the row's own type, 0 or 1, both below the count from getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return list.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Inflates per row type and keeps the holder in the view tag; ListView only recycles a
         * view into a row of the same type, so the cast tag matches the row's type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            BaseHolder holder;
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
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns the position of the first row whose index equals the letter, ignoring case; a
         * header comes before its members, so the header is the match. When nothing matches, the
         * result equals the row count.
         */
        public int getScrollToPosition(String index) {
            int i = 0;
            for (QuanziMemberItem item : list) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(index)) {
                    break;
                }
                i++;
            }
            return i;
        }

        /**
         * Collects members whose selection icon has been toggled on, skipping header rows.
         */
        public List<Response079.QuanInfo> getSelectedMembers() {
            List<Response079.QuanInfo> infoList = new ArrayList<>();
            for (QuanziMemberItem item : list) {
                if (item.type != QuanziMemberItem.TYPE_DIVIDER) if (item.selected) infoList.add(item.member);
            }
            return infoList;
        }

        abstract class BaseHolder {
            public abstract void bindView(QuanziMemberItem item, int pos);
        }

        class MemberItemHodler extends BaseHolder {
            ImageView txpicView;
            TextView nameView;
            ImageView divideLine;
            TextView subNameView;
            ImageView typeView;
            ImageView selectedView;
            View itemView;

            public MemberItemHodler(View itemView) {
                txpicView = (ImageView) itemView.findViewById(R.id.contact_avatar).findViewById(R.id.item_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
                subNameView = (TextView) itemView.findViewById(R.id.contact_attri);
                typeView = (ImageView) itemView.findViewById(R.id.info_type);
                selectedView = (ImageView) itemView.findViewById(R.id.selected_state);
                this.itemView = itemView;
            }

            /**
             * Binds a member row; holders are reused across rows, so the divider line and the
             * badge are set to shown or hidden on each bind.
             */
            @Override
            public void bindView(final QuanziMemberItem item, int pos) {
                nameView.setText(item.member.name);
                // The divider under this row is hidden when the next row is a header, so no line
                // sits directly above a header.
                subNameView.setVisibility(View.GONE);
                //判断下一项是否为首字
                if (pos < list.size() - 1 && list.get(pos + 1).type == QuanziMemberItem.TYPE_DIVIDER)
                    divideLine.setVisibility(View.GONE);
                else divideLine.setVisibility(View.VISIBLE);

                // In delete mode the selection icon toggles the row's selected flag and moves
                // mSelectedCount by one with it.
                if (mIsDeleteMember) {
                    selectedView.setVisibility(View.VISIBLE);
                    selectedView.setSelected(item.selected);
                    selectedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.selected = !item.selected;
                            if (item.selected) ++mSelectedCount;
                            else --mSelectedCount;
                            selectedView.setSelected(item.selected);
                        }
                    });
                }
                // jobstatus 3 takes priority over the sign flag; INVISIBLE rather than GONE keeps
                // the badge's space in the layout.
                if (item.member.jobstatus == 3) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.tip_vacation);
                } else if (item.member.sign) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.sign);
                } else {
                    typeView.setVisibility(View.INVISIBLE);
                }

                // Loads the thumbnail for txpic cropped to a circle, with the default avatar shown
                // until it loads.
                Glide.with(context)
                        .load(ResServer.getUserHeadThumbnail(item.member.txpic))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .into(txpicView);
                // Gives the same result as the list item click; the @all list holds every member
                // loaded (originalList), whatever the search shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Response079.QuanInfo selectedQI = item.member;
                        // Returns the same extras as the list click handler in initView; a change
                        // to either must be made to both.
                        if (String.valueOf(-1L).equals(selectedQI.id)) { //@所有人
                            Intent intent = new Intent();
                            intent.putExtra("nikename", selectedQI.name);
                            intent.putExtra("userid", selectedQI.id);
                            //填写ateditView用的
                            List<FhAtSpanEditView.AtUser> atList = new ArrayList<>();
                            for (Response079.QuanInfo q : originalList) {
                                if (!String.valueOf(-1L).equals(q.id)) {
                                    FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(q.name, Long.parseLong(q.id), q.txpic, q.isenabled);
                                    atList.add(au);
                                }
                            }
                            intent.putExtra("atAllContent", GsonUtils.toJson(atList));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {//@person
                            Intent intent = new Intent();
                            intent.putExtra("nikename", selectedQI.name);
                            intent.putExtra("userid", selectedQI.id);
                            intent.putExtra("txpic", selectedQI.txpic);
                            intent.putExtra("isenabled", selectedQI.isenabled);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        }

        class DividerHolder extends BaseHolder {
            QuanziMemberItem item;
            TextView divideView;
            int pos;

            /**
             * Only the letter TextView is looked up; header rows have no click handler of their
             * own.
             */
            public DividerHolder(View itemView) {
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(QuanziMemberItem item, int pos) {
                this.item = item;
                // Shows the header letter in upper case.
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }
    }
}
