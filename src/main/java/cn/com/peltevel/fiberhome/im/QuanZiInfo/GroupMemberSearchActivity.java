/*
 * Shows the members of one group as a pinyin-sorted list with letter dividers, a side index bar
 * and a name filter, and lets the user act on a member in a mode chosen by intent extras. initData
 * reads the extras and fetches the members through GroupHelper. requestData then sorts them and
 * builds mMemberList, which both the adapter and the search box draw from. In delete mode, rows
 * toggle a selection that mSelectedCount counts and the title delete button shows; confirming
 * removes the selected members, posts a group notice and finishes with RESULT_OK. In owner-assign
 * mode a tapped member becomes the new owner, in chat-search mode a tap opens that member's chats,
 * and otherwise a tap opens the member's detail page.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request079;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.http.response.Response079.QuanInfo;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.search.ChatsListByMemberActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberSearchActivity extends BaseActivity {

    /**
     * 切换成功
     */
    public static final String ChangOwner_Success = "success";
    /**
     * Request code used by startActivityForResult; after a successful removal the screen finishes
     * with RESULT_OK, so the caller receives that result under this code.
     */
    public static final int REQUEST_CODE_DEL_GROUP_MEMBER = 0x98;

    private boolean mIsCompany;
    /**
     * True when launched for member removal; it turns on the title delete button and the row check
     * marks, and drops the current user from the list.
     */
    private boolean mIsDeleteMember;
    /**
     * When true, tapping a row opens the chats filtered by that member instead of any management
     * action.
     */
    private boolean mSearchChats;
    private String mGroupId;
    private int mGroupType;
    private SearchEditText mSearchEdit;
    private TextView mNoResultText;
    private ContactSideBar indexView;
    private ListView mListView;
    private MemberSearchAdapter mAdapter;
    /**
     * Raw member records; initData replaces the intent value with a fresh list, which the group
     * member callback fills before requestData sorts it.
     */
    private ArrayList<QuanInfo> mMembers;
    /**
     * Number of rows ticked in delete mode; each toggle moves it by exactly one, and
     * updateRightMenu shows it on the delete button.
     */
    private int mSelectedCount = 0;

    /**
     * Distinct first letters in list order, handed to the side index bar.
     */
    private List<String> mMemberIndexList = new ArrayList<>();
    /**
     * Reused buffer for filter results, cleared at the start of every non-empty query.
     */
    private List<QuanziMemberItem> mSearchResultList = new ArrayList<>();
    /**
     * Full list of divider and member rows, built once by requestData; it is the source for
     * restoring the view, for filtering and for reading selections.
     */
    private List<QuanziMemberItem> mMemberList = new ArrayList<>();
    private Button rightMenu;
    /**
     * Starts true, but initData overwrites it from the isAssign extra whenever a group id is
     * present.
     */
    private boolean mIsAssign = true;
    private QuanZiGroup quanZiGroup;


    /**
     * Opens the screen without expecting a result; the members list is cast to Serializable for
     * the intent, so it must be a serializable type such as ArrayList or the cast throws.
     */
    public static void startActivity(Context c, String groupId, List<QuanInfo> members, boolean isCompany,
                                     boolean isDelete) {
        Intent intent = new Intent(c, GroupMemberSearchActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("isDelete", isDelete);
        intent.putExtra("members", (Serializable) members);
        c.startActivity(intent);
    }

    /**
     * Same extras as startActivity plus targetGroupType, launched under
     * REQUEST_CODE_DEL_GROUP_MEMBER so the caller learns of a successful removal through
     * RESULT_OK.
     */
    public static void startActivityForResult(Activity c, String groupId, List<QuanInfo> members, boolean
            isCompany,
                                     boolean isDelete, int targetGroupType) {
        Intent intent = new Intent(c, GroupMemberSearchActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("isDelete", isDelete);
        intent.putExtra("members", (Serializable) members);
        intent.putExtra("targetGroupType", targetGroupType);
        c.startActivityForResult(intent, REQUEST_CODE_DEL_GROUP_MEMBER);
    }

    /**
     * Chat-search mode: delete is off and searchChats is set, so tapping a row opens
     * ChatsListByMemberActivity.
     */
    public static void startActivityForSearchChats(Context c, String groupId, boolean isCompany) {
        Intent intent = new Intent(c, GroupMemberSearchActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("isDelete", false);
        intent.putExtra("searchChats", true);
        c.startActivity(intent);
    }

    /**
     * 转让圈主
     */
    public static void startActivityForOwnerAssign(Context c, String groupId, boolean isCompany) {
        // Owner-assign mode: delete stays off, so tapping a row asks for confirmation of the
        // transfer.
        Intent intent = new Intent(c, GroupMemberSearchActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isCompany", isCompany);
        intent.putExtra("isDelete", false);
        intent.putExtra("isAssign", true);
        c.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_member_search;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
        // The listener is attached before mNoResultText, indexView and mAdapter are assigned
        // below; it reads them only when the text changes, after initView has finished.
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                String searching = s.toString();

                mNoResultText.setVisibility(View.GONE);

                // An empty query restores every row and shows the side index again.
                if (TextUtils.isEmpty(searching)) {
                    mAdapter.resetDataList(mMemberList);
                    indexView.setVisibility(View.VISIBLE);
                } else {
                    mSearchResultList.clear();
                    // Only member rows are tested, because divider rows have no member. The match
                    // is a case-sensitive substring of the display name, so typing 王 finds both 王伟
                    // and 小王.
                    for (QuanziMemberItem item : mMemberList) {
                        if (item.type == QuanziMemberItem.TYPE_ITEM && item.member.name.contains(s.toString()))
                            mSearchResultList.add(item);
                    }
                    // With no match, only the no-result text is shown and the adapter is not
                    // reset.
                    if (mSearchResultList.size() == 0) {
                        mNoResultText.setVisibility(View.VISIBLE);
                    } else {
                        mAdapter.resetDataList(mSearchResultList);
                        // The index bar is hidden while filtering, because the results contain no
                        // divider rows to jump to.
                        indexView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        indexView = (ContactSideBar) findViewById(R.id.member_index);
        indexView.setOnTouchingLetterChangedListener(indexTouchListener);
        mListView = (ListView) findViewById(R.id.member_list);
        // The adapter starts empty; requestData fills it once the members arrive.
        mListView.setAdapter(mAdapter = new MemberSearchAdapter(context));
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        mIsCompany = getIntent().getBooleanExtra("isCompany", false);
        mIsDeleteMember = getIntent().getBooleanExtra("isDelete", false);
        // Defaults to QuanZiGroup.TYPE_WORK when the caller omits targetGroupType.
        mGroupType = getIntent().getIntExtra("targetGroupType", QuanZiGroup.TYPE_WORK);
        mSearchChats = getIntent().getBooleanExtra("searchChats", false);
        // Cast to ArrayList to match the launchers; this value is replaced further down before it
        // is read.
        mMembers = (ArrayList<QuanInfo>) getIntent().getSerializableExtra("members");

        // Without a group id nothing can be loaded, so both this screen and any open
        // GroupManagerActivity are closed.
        if (TextUtils.isEmpty(mGroupId)) {
            ActivityCollector.finishActivity(GroupManagerActivity.class);
            finish();
        } else {
            if (mIsDeleteMember) {  //删除圈成员
                titleView.setTitle("删除圈成员");

                // The delete button exists only in delete mode; in every other mode rightMenu
                // stays null and updateRightMenu does nothing.
                rightMenu = titleView.createTextMenu(this, R.string.delete, 10, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CommonDialog hint = new CommonDialog(context);
                        hint.setContentText("确认删除？").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collects the ticked rows from the full member list, so
                                // selections made while a filter was active are included.
                                removeGroupMembers(mAdapter.getSelectedMembers());
                                hint.dismiss();
                            }
                        }).setCancelText("取消").show();

                    }
                });
                titleView.addRightMenu(rightMenu);
                // The count starts at zero, so the button begins disabled and grey.
                updateRightMenu(mSelectedCount);
            }

            // Titles are set in this order, so when several mode extras are present the later one
            // wins, with owner assign applied last.
            if (mSearchChats) {
                titleView.setTitle("按圈成员查找");
            }

            mIsAssign = getIntent().getBooleanExtra("isAssign", false);
            if (mIsAssign) {
                titleView.setTitle("选择新圈主");
            }

            // Members are always reloaded from the group service. Each EmUser becomes a QuanInfo
            // carrying name, id, avatar and job status, and then requestData builds the rows.
            mMembers = new ArrayList<>();
            showLoadingDialog();
            GroupHelper.getGroupMembers(this, mGroupId, null, null, new EMValueCallBack<List<EmUser>>() {
                @Override
                public void onSuccess(List<EmUser> value) {
                    dismissLoadingDialog();
                    for (EmUser i : value) {
                        QuanInfo quanInfo = new QuanInfo(i.getUserName(), i.getUserId());
                        quanInfo.txpic = i.getUserPic();
                        quanInfo.jobstatus = i.getJobStatus();
                        mMembers.add(quanInfo);
                    }
                    requestData();
                }

                @Override
                public void onError(int error, String errorMsg) {
                    // 请求失败提示
                    dismissLoadingDialog();
                    ToastUtil.showFails(context, errorMsg);
                }
            });
        }
    }

    /**
     * Returns to GroupInfoActivity with CLEAR_TOP and SINGLE_TOP. If an instance is already in the
     * task, the activities above it, this one included, are closed, and that instance receives the
     * intent through onNewIntent with the success extra instead of being recreated.
     */
    private void backToInfo() {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("success", ChangOwner_Success);
        startActivity(intent);
    }

    private void requestDataByMemJoinTime() {
        Request079 request = new Request079();
        request.id = mGroupId;
        List<String> temp = new ArrayList<>();
        temp.add(userId);
        request.ids = temp;
        String requestString = GsonUtils.toJson(request);
        String url;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(true, true, this, url, requestString,
                new MyHttpUtils.RequestCallback() {

                    @SuppressLint("NewApi")
                    @Override
                    public void success(String result) {
                        dismissLoadingView();
                        if (result == null) {
                            return;
                        }
                        Response079 response = GsonUtils.fromJson(result, Response079.class);
                        if (response != null && response.code == 0 && !isActDestroyed) {
                            if (response.resultMap != null && response.resultMap.objList != null) {
                                List<QuanInfo> objList = response.resultMap.objList;
                                for (QuanInfo i : objList) {
                                    if (!i.id.equals(userId)) {
                                        QuanziMemberItem item = new QuanziMemberItem(i);
                                        mMemberList.add(item);
                                    }
                                }
                                mAdapter.resetDataList(mMemberList);
                                indexView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Builds mMemberList from mMembers and must run only once after they load, because it appends
     * without clearing. Members are sorted, and placeholders named add or del are skipped. A
     * divider row is inserted whenever the first letter changes, so sorted pinyin LI, LIU, WANG
     * yields the rows L, LI, LIU, W, WANG and the index list L, W.
     */
    void requestData() {
        String lastIndex = "";
        sortList(mMembers);
        for (QuanInfo info : mMembers) {
            if ("del".equals(info.name) || "add".equals(info.name)) {  //跳过占位数据“add”和“del”
                continue;
            } else {
                // Outside delete and assign mode everyone is kept; in either of those modes only
                // the row whose id equals userId is dropped.
                if ((!mIsDeleteMember && !mIsAssign) || !info.id.equals(userId)) {
                    QuanziMemberItem item = new QuanziMemberItem(info);
                    String pinyin = Pinyin.toPinyin(info.name, "");
                    item.index = pinyin;
                    // An empty pinyin, or one starting with a digit, is grouped under #; for
                    // example 3号机 starts with 3 and so lands under #. Sorting puts digits before
                    // letters, so that group comes first.
                    String firstChar = item.index.isEmpty() ? "#" : item.index.substring(0, 1);
                    firstChar = firstChar.toUpperCase();
                    if (Character.isDigit(firstChar.charAt(0))) {
                        firstChar = "#";
                    }
                    if (!lastIndex.equals(firstChar)) {
                        lastIndex = firstChar;
                        // The contains check keeps each letter unique in the index bar, even if
                        // the same letter turns up again after another group.
                        if (!mMemberIndexList.contains(lastIndex)) {
                            mMemberIndexList.add(firstChar);
                        }
                        mMemberList.add(new QuanziMemberItem(firstChar));
                    }
                    mMemberList.add(item);
                }
            }
        }

        mAdapter.resetDataList(mMemberList);
        indexView.setData(mMemberIndexList);
    }

    /**
     * Stores the uppercased pinyin of each name as its index and sorts with plain
     * String.compareTo, so the order follows character codes: digits first, then uppercase
     * letters. Equal keys keep their relative order, because Collections.sort is stable.
     */
    private void sortList(List<QuanInfo> list) {
        for (QuanInfo info : list) {
            info.index = Pinyin.toPinyin(info.name, "").toUpperCase();
        }

        Collections.sort(list, new Comparator<QuanInfo>() {
            @Override
            public int compare(QuanInfo lhs, QuanInfo rhs) {
                return lhs.index.compareTo(rhs.index);
            }
        });
    }

    /**
     * Does nothing for a null or empty selection. The ids go to GroupHelper for removal, and the
     * names are kept for the group notice, which is sent only after the removal succeeds.
     */
    private void removeGroupMembers(List<QuanInfo> deleteInfos) {
        if (deleteInfos == null || deleteInfos.size() == 0) {
            return;
        }
        showLoadingDialog("移除中");
        final List<String> removeIds = new ArrayList<>();
        final List<String> removeNames = new ArrayList<>();

        for (QuanInfo info : deleteInfos) {
            removeNames.add(info.name);
            removeIds.add(info.id);
        }

        GroupHelper.removeGroupMembers(removeIds, mGroupId, new GroupHelper.CallBack<String>() {
            @Override
            public void onSuccess(String groupId) {
                // The notice is sent before the screen finishes, and its outcome arrives later
                // through mEMCallBack, so a failed send does not keep the screen open.
                sendMessage(removeNames);
                dismissLoadingDialog();
                EventBus.getDefault().post(new Event.UpdateGroupTitleEvent());  //同步群聊名
                // Lets a caller that used REQUEST_CODE_DEL_GROUP_MEMBER react to the change in
                // membership.
                GroupMemberSearchActivity.this.setResult(RESULT_OK);
                GroupMemberSearchActivity.this.finish();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showFails(context, e.getMessage());
            }
        });
    }

    /**
     * 发送通知
     */
    private void sendMessage(List<String> names) {
        // Joins the names with 、 and no trailing separator: A, B, C becomes A、B、C, giving a notice
        // of the sender's name followed by 将A、B、C移出了圈聊.
        StringBuffer buffer = new StringBuffer("");
        int size = names.size();

        for (int i = 0; i < size; i++) {
            String name = names.get(i);
            if ((i + 1) == size)
                buffer.append(name);
            else
                buffer.append(name).append("、");
        }

        String content = MyApplication.getApplication().getUserInfo().name + "将" + buffer.toString() + "移出了圈聊";

        // The text body is only a label; the notice itself travels in the custom attributes, type
        // 7 with the CustomNotice as JSON, addressed to the group id.
        EMMessage message = EMMessage.createTxtSendMessage("[普通通知]", mGroupId);

        message.setAttribute("msg_custom_type", 7);

        message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, content)));

        // On a successful send, mEMCallBack refreshes the chat UI for this group.
        MessageSendController.sendMessage(message, 2, mEMCallBack);
    }

    /**
     * 指定新的圈主
     */
    private void requestAssignOwner(String newOwnerId, String newOwnerName) {
        // The old owner id is the signed-in user's id. On success the screen returns to group
        // info; on failure it shows the error and stays open.
        GroupHelper.changeOwner(mGroupId, EmUserHelper.getInstance().getUserSelf().getUserId(), newOwnerId, newOwnerName, new GroupHelper.CallBack<String>() {
            @Override
            public void onSuccess(String groupId) {
                ToastUtil.showShort("圈主转让成功");
                backToInfo();
            }

            @Override
            public void onFail(Exception e) {
                ToastUtil.showFails(GroupMemberSearchActivity.this, e.getMessage());
            }
        });
    }


    /**
     * Draws two kinds of row, letter dividers and members, from its own list, which resetDataList
     * replaces as a whole.
     */
    private class MemberSearchAdapter extends MyBaseAdapter<QuanziMemberItem> {
        public MemberSearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns TYPE_DIVIDER or TYPE_ITEM; both values must stay below getViewTypeCount for
            // ListView recycling to work.
            return list.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            BaseHolder holder;
            // ListView recycles a view only into a row of the same type, so the holder stored in
            // the tag always matches the layout.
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

        /**
         * Copies the rows into the adapter's list rather than keeping the argument, so
         * mSearchResultList can be cleared and refilled without changing what is shown until the
         * next reset.
         */
        public void resetDataList(List<QuanziMemberItem> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns the position of the first row whose index equals the letter, ignoring case.
         * Dividers carry the single letter while members carry full pinyin, so the match is
         * normally the divider. When nothing matches, it returns the row count, which the side bar
         * listener treats as not found.
         */
        public int getScrollToPosition(String index) {
            int i = 0;
            for (QuanziMemberItem item : list) {
                if (TextUtils.isEmpty(item.index) || !item.index.equalsIgnoreCase(index)) {
                    ++i;
                } else {
                    break;
                }
            }
            return i;
        }

        /**
         * Reads the full member list, not only the rows shown. Selection is stored on the shared item
         * objects, so it survives switching between the full list and search results.
         */
        public List<QuanInfo> getSelectedMembers() {
            List<QuanInfo> infoList = new ArrayList<>();
            for (QuanziMemberItem item : mMemberList) {
                if (item.type != QuanziMemberItem.TYPE_DIVIDER && item.selected) {
                    infoList.add(item.member);
                }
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

                // Hides the row's bottom line when the next row is a divider, and keeps it on the
                // last row.
                if (pos < list.size() - 1 && list.get(pos + 1).type == QuanziMemberItem.TYPE_DIVIDER) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }

                // In delete mode, the check mark and the whole row both toggle the same item flag
                // and move mSelectedCount by one, so the count and the button label stay in step.
                if (mIsDeleteMember) {
                    selectedView.setVisibility(View.VISIBLE);
                    selectedView.setSelected(item.selected);
                    selectedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.selected = !item.selected;
                            if (item.selected)
                                ++mSelectedCount;
                            else
                                --mSelectedCount;

                            selectedView.setSelected(item.selected);
                            updateRightMenu(mSelectedCount);
                        }
                    });
                }

                // 请假状态
                if (item.member.jobstatus == 3) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.tip_vacation);
                } // 签到状态
                else if (item.member.jobstatus == 1) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.sign);
                } // 其他状态
                else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // status icon shows.
                    typeView.setVisibility(View.INVISIBLE);
                }

                txpicView.setImage(context, ResServer.getUserHeadThumbnail(item.member.txpic),
                        R.drawable.ic_default_avatar, 4, item.member.name, 14);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are checked in this order: chat search, then owner assign, then the
                        // delete toggle, and otherwise the member's detail page.
                        if (!mSearchChats) {  //普通成员管理
                            if (mIsAssign) {
                                StringBuffer buffer = new StringBuffer("确定选择 ");
                                buffer.append(item.member.name).append(" 为圈主，").append("您将自动放弃圈主身份。");

                                final String hintStr = buffer.toString();
                                final CommonDialog hint = new CommonDialog(GroupMemberSearchActivity.this);
                                // The ownership transfer is requested only from the confirm click,
                                // after the dialog is dismissed.
                                hint.setContentText(hintStr).setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hint.dismiss();
                                        requestAssignOwner(item.member.id, item.member.name);
                                    }
                                }).setCancelText(R.string.cancel).show();
                            } else {
                                if (mIsDeleteMember) {
                                    item.selected = !item.selected;
                                    if (item.selected)
                                        ++mSelectedCount;
                                    else
                                        --mSelectedCount;

                                    selectedView.setSelected(item.selected);
                                    updateRightMenu(mSelectedCount);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", String.valueOf(item.member.id));
                                    IntentUtil.goToActivity(context, QuanZiInfoDetailActivity
                                            .class, bundle);
                                }
                            }

                        } else {   // 按成员查找
                            ChatsListByMemberActivity.toActivity(context, String.valueOf(item.member.id), mGroupId);
                        }
                    }
                });
            }
        }

        /**
         * Shows a divider row's letter in upper case.
         */
        class DividerHolder extends BaseHolder {
            QuanziMemberItem item;
            TextView divideView;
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
     * One list row: either a divider built from a letter, whose member stays null, or a member row
     * whose selected flag records the delete-mode tick. Code that reads member must check type
     * first.
     */
    private static class QuanziMemberItem {
        /**
         * Used directly as adapter view types, so the values must stay zero-based and below
         * getViewTypeCount.
         */
        private static int TYPE_DIVIDER = 0;
        private static int TYPE_ITEM = 1;
        Response079.QuanInfo member;
        int type;
        String index;
        boolean selected = false;

        public QuanziMemberItem(QuanInfo info) {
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
     * At zero, disables the button and greys it out; otherwise enables it in black with the count,
     * so 3 gives 删除(3). Does nothing outside delete mode, where rightMenu is null.
     */
    private void updateRightMenu(int selectCount) {
        if (rightMenu != null) {
            rightMenu.setEnabled(selectCount == 0 ? false : true);
            rightMenu.setTextColor(selectCount == 0 ? Color.LTGRAY : Color.BLACK);
            if (selectCount != 0) {
                StringBuffer deleteStr = new StringBuffer("删除");
                deleteStr.append("(").append(selectCount).append(")");
                rightMenu.setText(deleteStr);
            } else {
                rightMenu.setText(R.string.delete);
            }
        }
    }

    /**
     * Scrolls the list to the tapped letter's divider; a null letter, or a position equal to the
     * row count (meaning no match), leaves the list where it is.
     */
    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null) {
                int pos = mAdapter.getScrollToPosition(s);
                if (pos < mAdapter.getCount()) {
                    mListView.setSelection(pos);
                }
            }
        }
    };
    /**
     * Callback for the removal notice: success refreshes the group chat UI, and progress and error
     * reports are ignored.
     */
    EMCallBack mEMCallBack = new EMCallBack() {

        @Override
        public void onSuccess() {
            MessageSendController.refreshUi(mGroupId);
        }

        @Override
        public void onProgress(int i, String s) {

        }

        @Override
        public void onError(int i, String s) {

        }
    };
}
