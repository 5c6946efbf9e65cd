/*
 * Searches the locally stored chat conversations by display name and shows the matches in a list.
 * Each text change in the search box trims the input into the shared key field and scans every
 * conversation from the Hyphenate chat client. A name is resolved for each conversation: a fixed
 * label for the assistant ids, else the user or group name, else an app-name fallback.
 * Conversations whose name contains the key go to ActivityAdapter, which reads the same key to
 * highlight it in each row. Tapping a row opens that chat and closes the search screen.
 */
package cn.com.peltevel.fiberhome.im.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the cancel button's click listener and the list's item listener in initView.
 */
public class SearchQuanziActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private ActivityAdapter mAdapter;
    private ListView mListView;
    /**
     * Placeholder shown while the search box is empty, as opposed to emptyResultView, which means
     * a non-empty key found nothing.
     */
    private View empty_view;
    private TextView hintView;
    private ViewGroup emptyResultView;
    private ImageView emptyIcon;
    private boolean isAll;// 默认false

    /**
     * Set on every text change and read later by the adapter in getView to highlight matches, so
     * it must be updated before the adapter is refreshed.
     */
    private String key;// 搜索关键字

    public static final String EXTR_ALL_SEARCH = "isAll";


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_quanzi;
    }

    /**
     * The keyboard is closed before finish so it does not stay up over the previous screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                KeyBoardUtils.closeKeybordByEditText(mSearchEdit, context);
                finish();
                break;
        }
    }

    /**
     * A text size changed elsewhere is picked up here, but rows only resize when getView next
     * binds them, because resetUISize compares against this value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // The default level is MyTextSize.NORMAL when no "textsize" preference is saved.
            int mTextSizeLevel = PreferenceUtils.getPrefInt(this, "textsize", MyTextSize.NORMAL.getValue());
            mAdapter.sizeLevel = mTextSizeLevel;
        }
    }

    @Override
    protected void initView() {
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        // The listener uses mListView, empty_view and emptyResultView, which are only assigned
        // further down in initView. It therefore relies on no text change arriving before initView
        // returns.
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // Because of the trim, input made only of spaces is treated like an empty box and
                // clears the results instead of searching.
                String str = s.toString().trim();
                key = str;
                // 本地搜索当前所有会话列表
                if (TextUtils.isEmpty(key)) {
                    // Switches the list back to the initial placeholder and hides the no-result
                    // view, which an earlier search may have made visible.
                    mListView.setEmptyView(empty_view);
                    empty_view.setVisibility(View.VISIBLE);
                    emptyResultView.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.clearData();
                    }
                } else {
                    List<EmConversationWrapper> list = searchInConversations(key);

                    updateAdapterData(list);
                }
            }
        });
        empty_view = findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.mlistview);
        mListView.setEmptyView(empty_view);
        mListView.setOnItemClickListener(this);
        isAll = getIntent().getBooleanExtra(EXTR_ALL_SEARCH, false);
        hintView = (TextView) getViewById(R.id.search_hint);
        emptyIcon = (ImageView) getViewById(R.id.empty_icon);
        emptyResultView = (ViewGroup) findViewById(R.id.emptyview);
    }

    /**
     * Sends one search result to the list. An empty or null result clears the rows and swaps in
     * the no-result view. A non-empty one either refreshes the existing adapter or creates it.
     */
    private void updateAdapterData(List<EmConversationWrapper> list) {
        if (list == null || list.size() <= 0) {
            // 没有结果
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            // The ListView can hold only one empty view, so the two placeholders are exchanged
            // here and their visibility set by hand to match.
            mListView.setEmptyView(emptyResultView);
            empty_view.setVisibility(View.GONE);
            emptyResultView.setVisibility(View.VISIBLE);
        } else {
            // 列表有结果
            if (mAdapter != null) {
                mAdapter.setData(list);
            } else {
                // The adapter is created lazily on the first non-empty result. That is why
                // onResume and the empty-text path null-check mAdapter, and why the text size
                // level is applied here as well as in onResume.
                mAdapter = new ActivityAdapter(SearchQuanziActivity.this, list);
                mListView.setAdapter(mAdapter);
                int mTextSizeLevel = PreferenceUtils.getPrefInt(this,
                        "textsize", MyTextSize.NORMAL.getValue());
                mAdapter.sizeLevel = mTextSizeLevel;
            }
        }
    }

    /**
     * Builds the match list by checking, for each conversation the client holds, whether its
     * resolved display name contains key. The test is a case-sensitive substring check, so the key
     * "Team" matches "Design Team" but "team" does not. Results keep the map's iteration order; no
     * sorting is done here.
     */
    private List<EmConversationWrapper> searchInConversations(String key) {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<EmConversationWrapper> sortList = new ArrayList<>();

        for (EMConversation item : conversations.values()) {
            String id = item.conversationId();
            EmConversationWrapper wrapper = new EmConversationWrapper(item);
            String groupName = null;
            // The name resolution here mirrors getView, so that what is searched is the same text
            // the row later shows and highlights.
            if (id.equals("as9001")) {//签到小助手会话
                groupName = "签到小助手";
            } else if (id.equals(EaseConversationHelper.getFileAssId())) {
                groupName = "文件小助手";
            } else if (id.equals("as9000")) {
                groupName = "提醒小助手";
            } else {

                // The type is mapped to a local number where 1 means a single user and 2 a group;
                // any other value leaves the name null and falls through to the app-name fallback.
                int itemType = ConvertTypeUtil.conversationType2local(item.getType());

                if (1 == itemType) {// 用户
                    EmUser userInfo = EmUserHelper.getInstance().getUserById(id);
                    // An unknown user still gets a searchable name: the conversation id is used as
                    // the user name.
                    if (userInfo == null) {
                        userInfo = new EmUser();
                        userInfo.setUserName(id);
                    }
                    groupName = userInfo.getUserName();
                } else if (2 == itemType) {//群组
                    // A group the group manager cannot find leaves groupName null, so it is
                    // searched under the fallback name.
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
                    if (group != null) {
                        groupName = group.getGroupName();
                    }
                }
            }
            // Every unnamed conversation shares this fallback. A key that is part of the app name
            // therefore matches all of them.
            if (TextUtils.isEmpty(groupName)) {
                groupName = String.format("%s圈", getResources().getString(R.string.app_name));
            }

            // The duplicate check relies on EmConversationWrapper's equals, since each pass
            // creates a new wrapper.
            if (groupName.contains(key) && !sortList.contains(wrapper)) {// 按名字搜索
                sortList.add(wrapper);
            }
        }
        return sortList;
    }


    /**
     * 判断是否包含关键'keyword'
     *
     * @param memberNames 成员名字列表
     * @param keyword     关键字
     * @return true 1个以上包含 false 一个都不包含
     */
    public boolean isMatcherGroupMemberNames(List<String> memberNames, String keyword) {
        if (memberNames == null || memberNames.size() < 1) {
            return false;
        }
        for (String name : memberNames) {
            if (name.contains(keyword))
                return true;
        }
        return false;
    }


    @Override
    protected void initData() {


    }

    /**
     * The position is looked up in mAdapter, which exists whenever rows are shown because the
     * adapter is created with the first non-empty result.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmConversationWrapper itemWrapper = mAdapter.getItem(position);
        EMConversation item = itemWrapper.getConversation();
        String cid = item.conversationId();
        // The sign-in assistant id opens its own screen. Every other id, including the other
        // assistants, opens the normal chat screen with the local conversation type and id.
        if (cid.equals("as9001")) {//签到小助手
            GroupSignAssistantActivity.intoChat(this);
        } else {
            NewChatActivity.startAct(this, ConvertTypeUtil.conversationType2local(item.getType()), cid);
        }
        finish(); // 进入会话后关闭搜索界面
    }

    /**
     * With both transition animations set to 0, the screen closes without animation on every exit
     * path: cancel, item tap and back.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        View itemView;
        AvatarTextImageView groupLogo2;
        TextView txGroupName, txTime, txContent, txUnread;
        ImageView imgGroupState, imgMessageState;
        View viewDonotDisturb;
        /**
         * The size level last applied to this row, starting at 0. resetUISize re-lays out the row
         * only when this differs from the adapter's sizeLevel.
         */
        int currViewSize;
    }

    /**
     * Renders each matched conversation as a row with avatar, highlighted name, last-message time
     * and a sender preview, scaled by sizeLevel.
     */
    class ActivityAdapter extends MyBaseAdapter<EmConversationWrapper> {

        /**
         * A single LayoutParams object is shared by every row: resetUISize changes its size and
         * margins and assigns it to each avatar.
         */
        private LinearLayout.LayoutParams lpGroupIcon = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        /**
         * Set by the activity right after the adapter is created and again in onResume.
         */
        private int sizeLevel;

        public ActivityAdapter(Context context, List<EmConversationWrapper> list) {
            super(context, list);
        }

        /**
         * Replaces the displayed list with the new result when the adapter already holds one, then
         * redraws.
         */
        public void setData(List<EmConversationWrapper> clist) {
            if (null != list) {
                list = clist;
            }
            notifyDataSetChanged();
        }

        /**
         * Empties the current list in place and redraws, so the ListView then shows whichever
         * empty view is set.
         */
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Binds one row. Every per-row visual that depends on the data is set or reset on each
         * call, because a recycled row still shows whatever the previous conversation left on it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.recylcer_quanzi_group_new, null);
                viewHolder.itemView = convertView.findViewById(R.id.itemView);
                viewHolder.groupLogo2 = (AvatarTextImageView) convertView.findViewById(R.id.view_group_logo2);
                viewHolder.txGroupName = (TextView) convertView.findViewById(R.id.tx_group_name);
                viewHolder.txTime = (TextView) convertView.findViewById(R.id.tx_time);
                viewHolder.txContent = (TextView) convertView.findViewById(R.id.tx_content);
                viewHolder.txUnread = (TextView) convertView.findViewById(R.id.tx_unread);
                viewHolder.viewDonotDisturb = convertView.findViewById(R.id.tx_unread_donot_disturb);
                viewHolder.imgGroupState = (ImageView) convertView.findViewById(R.id.img_group_state);
                viewHolder.imgMessageState = (ImageView) convertView.findViewById(R.id.img_message_state);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This runs before binding so that a recycled row sized for an old text level is
            // resized first.
            resetUISize(viewHolder);

            EmConversationWrapper itemWrapper = list.get(position);
            final EMConversation item = itemWrapper.getConversation();
            EmConversationExt cExt = itemWrapper.getExt();
            String id = item.conversationId();
            Drawable groupDrawable = null;
            // Reset up front because only a found group with do-not-disturb on makes the icon
            // visible again.
            viewHolder.imgGroupState.setVisibility(View.INVISIBLE);
            String groupName = null;
            // Assistant conversations get a fixed label and a bundled icon, and skip the user and
            // group lookups.
            if (id.equals("as9001")) {//签到小助手
                groupName = "签到小助手";
                viewHolder.groupLogo2.setImage(viewHolder.groupLogo2.getContext(), R.drawable.ic_sign_helper);
            } else if (id.equals(EaseConversationHelper.getFileAssId())) {
                groupName = "文件小助手";
                viewHolder.groupLogo2.setImage(viewHolder.groupLogo2.getContext(), R.drawable.ic_file_helper);
            } else if (id.equals("as9000")) {
                groupName = "提醒小助手";
                viewHolder.groupLogo2.setImage(viewHolder.groupLogo2.getContext(), R.drawable.ic_horn);
            } else {
                String mLoadUrl = null;
                int defImgRes = R.drawable.ic_default_avatar;

                // The user and group branches collect an avatar URL and a default image. Both are
                // used by the shared setImage calls after the branches.
                int itemType = ConvertTypeUtil.conversationType2local(item.getType());

                if (1 == itemType) {// 用户
                    EmUser userInfo = EmUserHelper.getInstance().getUserById(id);
                    if (userInfo == null) {
                        userInfo = new EmUser();
                        userInfo.setUserName(id);
                    }
                    groupName = userInfo.getUserName();
                    mLoadUrl = userInfo.getUserPic();
                } else if (2 == itemType) {//群组
                    defImgRes = R.drawable.ic_default_groupavatar;
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
                    if (group != null) {
                        groupName = group.getGroupName();
                        String ext = group.getExtension();
                        if (!TextUtils.isEmpty(ext)) {
                            // The group extension is a JSON string. A work-type group gets a badge
                            // next to its name, and the avatar URL also comes from here. An empty
                            // or unparseable extension leaves the default group image.
                            EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                            if (groupExt != null) {
                                if (groupExt.getType() == QuanZiGroup.TYPE_WORK) {
                                    groupDrawable = viewHolder.txGroupName.getContext().getResources().getDrawable(R.drawable.ic_work0);
                                    // Bounds are set because setCompoundDrawables draws a drawable
                                    // at its existing bounds; without them the badge would not
                                    // appear at its natural size.
                                    groupDrawable.setBounds(0, 0, groupDrawable.getMinimumWidth(), groupDrawable.getMinimumHeight());
                                }
                                mLoadUrl = groupExt.getAvatar();
                            }
                        }

                        // 消息免打扰
                        boolean dontDisturdb = cExt.isDontDisturb();
                        if (dontDisturdb) {
                            viewHolder.imgGroupState.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imgGroupState.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Only a non-empty URL is turned into its thumbnail URL, so empty values go
                // through to setImage unchanged.
                if (!TextUtils.isEmpty(mLoadUrl)) {
                    mLoadUrl = ResServer.getUserHeadThumbnail(mLoadUrl);// 修改对应的缩略图请求
                }

                // Only user rows pass the display name and the extra size argument to setImage;
                // group rows use the shorter form.
                if (1 == itemType) {
                    viewHolder.groupLogo2.setImage(viewHolder.groupLogo2.getContext(), mLoadUrl, defImgRes, 6, groupName, 16);
                } else {
                    viewHolder.groupLogo2.setImage(viewHolder.groupLogo2.getContext(), mLoadUrl, defImgRes, 6);
                }

            }
            // Matches the fallback in searchInConversations, so a conversation found by its
            // fallback name also shows and highlights that name.
            if (TextUtils.isEmpty(groupName)) {
                groupName = String.format("%s圈", viewHolder.itemView.getContext().getResources().getString(R.string.app_name));
            }
            // The key is highlighted in the fixed red colour in every place it occurs in the name.
            viewHolder.txGroupName.setText(matcherSearchTitle(Color.parseColor("#DF2929"), groupName, key));

            // 获取最后一条会话记录的时间
            final EMMessage lastMessage = item.getLastMessage();
            // A conversation with no last message throws when its time is read here. The catch
            // turns that into a blank time label.
            try {
                viewHolder.txTime.setText(DateUtil.timeInfo2(new Date(lastMessage.getMsgTime())));
            } catch (Exception e) {
                viewHolder.txTime.setText("");
            }

            if (lastMessage != null) {
                final ViewHolder holder = viewHolder;

                // The preview line is filled in once the sender is looked up: "sender name: brief
                // message". On error the field stays empty.
                holder.txContent.setText("");
                // The row's message id is stored in the tag before the async lookup starts, so the
                // callback can tell whether the row still shows this message.
                holder.txContent.setTag(lastMessage.getMsgId());
                EmUserHelper.getInstance()
                        .asyncGetUserById(lastMessage.getFrom(), new EMValueCallBack<EmUser>() {

                            @Override
                            public void onSuccess(EmUser value) {
                                // If the row was recycled for another conversation while the
                                // sender was being looked up, its tag now holds a different id.
                                // The stale result is then dropped instead of overwriting the new
                                // row.
                                if (!lastMessage.getMsgId().equals(holder.txContent.getTag())) {
                                    return;
                                }
                                // Example: sender "Ann" and a brief text of "Hello" give "Ann:
                                // Hello".
                                String lastMsgContent = value.getUserName() + ": "
                                        + EaseMsgHelper.getChatBriefMessage(lastMessage);
                                if (!TextUtils.isEmpty(lastMsgContent)) {
                                    holder.txContent.setText(lastMsgContent);
                                } else {
                                    holder.txContent.setText("");
                                }
                            }

                            @Override
                            public void onError(int error, String errorMsg) {
                            }
                        });

            } else {
                // 置空会话最后一条消息的内容
                viewHolder.txContent.setTag(null);
                viewHolder.txContent.setText("");
            }

            // A null groupDrawable also clears a work badge left on a recycled row.
            viewHolder.txGroupName.setCompoundDrawables(null, null, groupDrawable, null);

            // The message-state icon, unread count and do-not-disturb dot are always hidden in
            // search results, whatever the conversation's state.
            viewHolder.imgMessageState.setVisibility(View.GONE);
            viewHolder.viewDonotDisturb.setVisibility(View.GONE);
            viewHolder.txUnread.setVisibility(View.GONE);

            // Pinned conversations keep their distinct background here as well.
            viewHolder.itemView.setBackgroundResource(cExt.isTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);

            return convertView;
        }

        /**
         * 匹配所有符合选项的字符串，并作标示
         */
        public SpannableString matcherSearchTitle(int color, String text, String keyword) {

            // Marks every occurrence of keyword in text with a colour span and returns the spanned
            // copy.
            SpannableString s = new SpannableString(text);
            // Pattern.quote makes the keyword match literally, so a key like "." or "(" matches
            // that character instead of acting as a regex.
            Pattern p = Pattern.compile(Pattern.quote(keyword));
            Matcher m = p.matcher(s);
            // Each match gets its own span. For "ab ab" and key "ab", spans cover characters 0 to
            // 2 and 3 to 5.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;

        }

        /**
         * 匹配字符串中的关键字
         *
         * @param color       需要修改关键字的颜色
         * @param memberNames 成员名字列表
         * @param keyword     关键字
         * @return 修改后的Span对象
         */
        public SpannableString matcherGroupMemberNames(int color, List<String> memberNames, String keyword) {
            if (memberNames == null || memberNames.size() < 1) {
                return null;
            }
            String tips = "包含: ";
            String str = "";
            Boolean isHint = false;

            for (String name : memberNames) {//找出所在联系人组含有关键的一条联系人
                if (name.contains(keyword)) {
                    str = name;
                    isHint = true;
                    break;
                }
            }
            if (isHint == false) {
                return null;
            }

            StringBuffer sb = new StringBuffer(tips);
            sb.append(str);
            String text = sb.toString();
            int hintIndex = tips.length();

            SpannableString s = new SpannableString(text);
            int tmpStart = text.indexOf(keyword, hintIndex);
            int tmpend;

            while (tmpStart != -1) {
                tmpend = tmpStart + keyword.length();
                if (tmpend <= text.length()) {// 检查下标合法性
                    s.setSpan(new ForegroundColorSpan(color), tmpStart, tmpend,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tmpStart = text.indexOf(keyword, tmpend); // 继续寻找
                } else
                    break;
            }
            return s;
        }

        /**
         * Applies one of four fixed sets of row height, avatar size and text sizes, chosen by
         * sizeLevel, and does so only when the row's recorded level differs.
         */
        private void resetUISize(ViewHolder viewHolder) {
            // Recording the level first means a later bind at the same level skips all the layout
            // changes below.
            if (viewHolder.currViewSize != sizeLevel) {
                viewHolder.currViewSize = sizeLevel;

                // The 12dp right margin is the same at every size level. It is set again each time
                // because the LayoutParams object is shared.
                lpGroupIcon.setMargins(0, 0, BaseUtils.dip(12), 0);
                // LARGER: 75dp row, 52dp square avatar, and text sizes 18, 15 and 13 for the name,
                // preview and time.
                if (sizeLevel == MyTextSize.LARGER.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(75));
                    lpGroupIcon.width = BaseUtils.dip(52);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.groupLogo2.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(18f);
                    viewHolder.txContent.setTextSize(15f);
                    viewHolder.txTime.setTextSize(13f);

                } else if (sizeLevel == MyTextSize.LARGEST.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(81));
                    lpGroupIcon.width = BaseUtils.dip(55);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.groupLogo2.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(19f);
                    viewHolder.txContent.setTextSize(16f);
                    viewHolder.txTime.setTextSize(13f);

                } else if (sizeLevel == MyTextSize.SMALLER.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(64));
                    lpGroupIcon.width = BaseUtils.dip(45);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.groupLogo2.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(16f);
                    viewHolder.txContent.setTextSize(13f);
                    viewHolder.txTime.setTextSize(11f);

                } else {
                    // Any level other than LARGER, LARGEST or SMALLER, including NORMAL, uses the
                    // 69dp row, a 48dp avatar and text sizes 17, 14 and 12.
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(69));
                    lpGroupIcon.width = BaseUtils.dip(48);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.groupLogo2.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(17f);
                    viewHolder.txContent.setTextSize(14f);
                    viewHolder.txTime.setTextSize(12f);
                }
            }
        }

    }


}
