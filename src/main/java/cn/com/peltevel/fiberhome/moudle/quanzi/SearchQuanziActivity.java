/*
 * Searches the locally stored QuanZiGroup rows as the user types and shows the matches. Each text
 * change builds a SQL where clause, queries it through LitePal's DataSupport with pinned groups
 * first and then the newest message, and hands the result to ActivityAdapter. The screen switches
 * between two empty views: a hint view for an empty key and a no-result view. The adapter
 * highlights the key in the creator name and in the first matching member name. It also shows the
 * time, the type icon and draft or other last-message text, and sizes each row from the stored
 * text-size level. Tapping a row opens the sign-assistant or chat screen and closes the search
 * without an animation.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.litepal.exceptions.DataSupportException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索圈子
 *
 */
public class SearchQuanziActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    /**
     * 监听的输入框的内容
     */
    private String key;

    private View empty_view;
    private ListView mListView;
    private ActivityAdapter mAdapter;
    /**
     * Intent extra key; when true, the search also includes rows whose isDeleted is set.
     */
    public static final String EXTR_ALL_SEARCH = "isAll";
    private boolean isAll;
    private TextView hintView;
    private ImageView emptyIcon;
    private ViewGroup emptyResultView ;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_quanzi;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                KeyBoardUtils.closeKeybordByEditText(mSearchEdit, context);
               finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mAdapter!=null){
            int mTextSizeLevel = PreferenceUtils.getPrefInt(this, "textsize", MyTextSize.NORMAL.getValue());
            mAdapter.sizeLevel=mTextSizeLevel;
        }
    }
    @Override
    protected void initView() {
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        // The listener reads mListView, empty_view and emptyResultView only when the text changes,
        // and initView has already assigned them further down by then.
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {

            @Override
            public void doTextChange(Editable s) {
                String str = s.toString().trim();
                key = str;
                // An empty or whitespace-only key restores the initial hint view, hides the
                // no-result view and empties the list.
                if (TextUtils.isEmpty(key)) {
                    mListView.setEmptyView(empty_view);
                    empty_view.setVisibility(View.VISIBLE);
                    emptyResultView.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.clearData();
                    }
                } else {
                    String condition = creatSearchSql(key);
                    List<QuanZiGroup> groups = null;
                    try {
                        groups = DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                                .where(condition).find(QuanZiGroup.class);
                    } catch (DataSupportException e) {
                        // On a query failure the method returns at once, so the list and the empty
                        // views keep whatever they showed before.
                        return;
                    }
                    if (groups != null && groups.size() > 0) {
                        if (mAdapter != null) {
                            mAdapter.setData(groups);
                        } else {
                            // The adapter is created lazily on the first non-empty result. The
                            // size level is read here because onResume ran while mAdapter was
                            // still null and so skipped setting it.
                            mAdapter = new ActivityAdapter(SearchQuanziActivity.this, groups);
                            mListView.setAdapter(mAdapter);
                            int mTextSizeLevel = PreferenceUtils.getPrefInt(SearchQuanziActivity.this, "textsize", MyTextSize.NORMAL.getValue());
                            mAdapter.sizeLevel = mTextSizeLevel;
                        }
                    } else {
                        if (mAdapter != null) {
                            mAdapter.clearData();
                        }
                        // With no match, the list's empty view is swapped to the no-result view so
                        // that it shows instead of the hint.
                        mListView.setEmptyView(emptyResultView);
                        empty_view.setVisibility(View.GONE);
                        emptyResultView.setVisibility(View.VISIBLE);
                    }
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


    @Override
    protected void initData() {

    }

    /**
     * Builds the where clause from the trimmed key. For key "Li", isAll false and an empty company
     * id it returns "(createName like '%Li%' or groupMemberNames like '%Li%') and isDeleted = 0
     * and companyid is null and ownerId = " followed by the current user id. A key such as O'Neil
     * becomes O''Neil, so the quote stays inside the literal.
     */
    private String creatSearchSql(String searchKey) {
        // 转义单引号,避免拼接进SQL的关键字破坏语句
        searchKey = searchKey.replace("'", "''");
        StringBuffer buffer = new StringBuffer("(createName like ");
        buffer.append("'%")
                .append(searchKey)
                .append("%'")
                .append(" or groupMemberNames like ")
                .append("'%")
                .append(searchKey)
                .append("%')");
        if (!isAll) {
            buffer.append(" and isDeleted = 0");
        }
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            buffer.append(" and companyid is null");
        }else{
            // With a company id set, rows of that company and rows without a company both match.
            buffer.append(" and (companyid = ").append(UserSession.session().getCompanyId()).append(" or companyid is null)");
        }
        buffer.append(" and ownerId = ").append(MyApplication.getApplication().getUserId_2());
        return buffer.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list. Sign-help groups open the sign
        // assistant, and every other type opens the chat with its lucky-draw flag; the search
        // screen then closes.
        QuanZiGroup q = mAdapter.getItem(position);
        if(q.getType() == QuanZiGroup.TYPE_SIGN_HELP){
            GroupSignAssistantActivity.intoChat(this,q.getGroupId());
        }else{
            ChatActivity.intoChat(this,q.getGroupId(),q.isLuckyDraw());
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0,0);
    }

    /**
     * Caches the row views so a recycled row skips its findViewById calls. currViewSize records
     * the size level last applied to the row, and it starts at 0.
     */
    class ViewHolder {
        GroupLogoView viewGroupLogo;
        View      itemView;
        TextView txGroupName;
        TextView txTime;
        ImageView imgMessageState;
        TextView  txContent;
        TextView txUnread;
        View     viewDonotDisturb;
        ImageView                  workIcon;
        ImageView imgGroupState;
        QuanZiGroup quanziGroup;
        int currViewSize;//圈子当前显示尺寸
    }

    class ActivityAdapter extends MyBaseAdapter<QuanZiGroup> {
        /**
         * 圈子布局大小级别
         */
        private int sizeLevel;
        /**
         * One LayoutParams object is shared by every row's logo. resetUISize overwrites its
         * margins and size before each setLayoutParams call.
         */
        private FrameLayout.LayoutParams lpGroupIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        public ActivityAdapter(Context context, List<QuanZiGroup> list) {
            super(context, list);
        }

        public void setData(List<QuanZiGroup> list){
            // Replaces the list reference; clearData instead empties whatever list is current, in
            // place.
            this.list = list;
            notifyDataSetChanged();
        }

        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.recylcer_quanzi_group, null);
                viewHolder.viewGroupLogo = (GroupLogoView) convertView.findViewById(R.id.view_group_logo);
                viewHolder.itemView = convertView.findViewById(R.id.itemView);
                viewHolder.txGroupName = (TextView) convertView.findViewById(R.id.tx_group_name);
                viewHolder.txTime = (TextView) convertView.findViewById(R.id.tx_time);
                viewHolder.txContent = (TextView) convertView.findViewById(R.id.tx_content);
                viewHolder.txUnread = (TextView) convertView.findViewById(R.id.tx_unread);
                viewHolder.viewDonotDisturb = convertView.findViewById(R.id.tx_unread_donot_disturb);
                viewHolder.imgGroupState = (ImageView) convertView.findViewById(R.id.img_group_state);
                viewHolder.imgMessageState = (ImageView) convertView.findViewById(R.id.img_message_state);
                viewHolder.workIcon = (ImageView) convertView.findViewById(R.id.work_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final QuanZiGroup qzg = list.get(position);
            viewHolder.quanziGroup = qzg;
            // The creator name is shown with every occurrence of the current key colored.
            viewHolder.txGroupName.setText(matcherSearchTitle(Color.parseColor("#017AFF"), qzg.getCreateName(), key));
            try {
                // Any failure to parse or format lastMessageDate, for example when it is null or
                // in another pattern, leaves the time blank.
                viewHolder.txTime.setText(DateUtil.timeInfo2(DateUtil.parse(qzg.getLastMessageDate(), "yyyy-MM-dd HH:mm:ss")));
            } catch (Exception e) {
                viewHolder.txTime.setText("");
            }
            Drawable groupDrawable = null;
            if (qzg.getType() == QuanZiGroup.TYPE_WORK) {
                groupDrawable = viewHolder.txGroupName.getContext().getResources().getDrawable(R.drawable.ic_work0);
                groupDrawable.setBounds(0, 0, groupDrawable.getMinimumWidth(), groupDrawable.getMinimumHeight());
            }
            // Passing null for non-work groups also removes a work icon left over from a recycled
            // row.
            viewHolder.txGroupName.setCompoundDrawables(null, null, groupDrawable, null);
            final GroupLogoView vgl = viewHolder.viewGroupLogo;
            // The tag marks which pictures this row expects. If the row is rebound before the
            // posted runnable runs, the tag holds the other group's string. The stale runnable
            // then fails the equals check and clears the logo instead of drawing the old avatars.
            vgl.setTag(qzg.getUsersPic());
            // Captured before resetUISize updates currViewSize, so it is true only when this bind
            // changes the row's size level.
            final boolean refreshLogo = viewHolder.currViewSize!=sizeLevel;//尺寸不同才刷新logo
            viewHolder.viewGroupLogo.post(new Runnable(){
                @Override
                public void run() {
                    String pic = qzg.getUsersPic();
                    if(!TextUtils.isEmpty(pic) && pic.equals(vgl.getTag())){
                        // The picture string is split on "#" into one entry per avatar.
                        vgl.setImageDatas(qzg.getUsersPic().split("#"),refreshLogo);
                    }else{
                        vgl.setImageDatas(null);
                    }
                }
            });
            // Resets state views that a recycled row may still show from its previous group.
            viewHolder.imgMessageState.setVisibility(View.GONE);
                viewHolder.viewDonotDisturb.setVisibility(View.GONE);
                viewHolder.txUnread.setVisibility(View.GONE);
            SpannableString matchName = matcherGroupMemberNames(Color.parseColor("#017AFF"), qzg.getGroupMemberNames(), key);
            if(matchName!=null) {
                viewHolder.txContent.setText(matchName);
            }else{
                viewHolder.txContent.setText("");
            }
            if (qzg.isDonotDisturb()) {
                viewHolder.imgGroupState.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgGroupState.setVisibility(View.INVISIBLE);
            }
            String lastMessageContentStr = qzg.getLastMessageContentStr();
            if(!TextUtils.isEmpty(lastMessageContentStr)){
                // lastMessageContentStr is JSON. Type 2 is shown with the editing icon, and its
                // content is itself JSON holding the draft text that replaces the member line.
                // Types 3 to 5 put the content in front of the current member line and render it
                // as HTML. Any other type leaves the member line as it is.
                QuanZiController.MessageContentInfo mMessageContentInfo= GsonUtils.fromJson(lastMessageContentStr, QuanZiController.MessageContentInfo.class);
                viewHolder. imgMessageState.setVisibility(View.GONE);
                switch (mMessageContentInfo.type){
                        case 2:
                        viewHolder. imgMessageState.setVisibility(View.VISIBLE);
                        viewHolder. imgMessageState.setImageResource(R.drawable.ic_chat_editing);
                        FhAtSpanEditView.DraftGson  dg=  GsonUtils.fromJson(mMessageContentInfo.content,FhAtSpanEditView.DraftGson.class);
                        if(dg!=null){
                        viewHolder. txContent.setText(dg.content);}
                            break;
                        case 3:
                        case 4:
                        case 5:
                            viewHolder. txContent.setText(Html.fromHtml(mMessageContentInfo.content+viewHolder.txContent.getText()));
                        break;
                }
            }
            // Pinned groups get their own background selector.
            viewHolder.itemView.setBackgroundResource(qzg.isPlacedTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);
            resetUISize(viewHolder);
            return convertView;
        }

        /**
         * 对每个满足条件的匹配项设置新样式
         * @param color 新文字颜色
         * @param text 原文字
         * @param keyword 关键字
         */
        public SpannableString matcherSearchTitle(int color, String text, String keyword) {
            // Pattern.quote makes the key match literally, so "a.b" matches only "a.b". Matching
            // is case-sensitive. For text "Team Alpha" and key "a", spans are set at 2–3 and 9–10,
            // but the "A" at 5 is not colored.
            SpannableString s = new SpannableString(text);
            Pattern p = Pattern.compile(Pattern.quote(keyword));
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;
        }


        /**
         * Splits on single spaces and uses only the first name that contains the key. It returns
         * null when memberNames is empty or no name matches, and the caller then shows an empty
         * line.
         */
        public SpannableString matcherGroupMemberNames(int color, String memberNames, String keyword) {
            if (!TextUtils.isEmpty(memberNames)) {
                SpannableString s = null;
                String[] list = memberNames.split(" ");
                for (String str : list) {
                    if(str.indexOf(keyword)!=-1){
                        String text = "包含: ";
                        StringBuffer buffer = new StringBuffer(text);
                        buffer.append(str);
                        String name = buffer.toString();
                        s = new SpannableString(name);

                        int tmpend = 0;
                        // The search starts after the four-character prefix "包含: ". For names
                        // "Zhang Li Lina" and key "Li" the text is "包含: Li" and the span covers
                        // 4–6.
                        int tmpStart = name.indexOf(keyword, text.length());
                        while(tmpStart!=-1){
                            tmpend = tmpStart + keyword.length();
                            if (tmpend > name.length()) {
                                break;
                            }
                            s.setSpan(new ForegroundColorSpan(color), tmpStart, tmpend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Searching again from the end of the last match keeps the colored
                            // spans from overlapping.
                            tmpStart = name.indexOf(keyword, tmpend);
                        }
                        break;
                    }
                }
                return s;
            }
            return null;
        }


        /**
         * 重新设置UI尺寸
         */
        private void resetUISize(ViewHolder viewHolder) {
            // Rows already at the current level are skipped. Otherwise each level sets the row
            // height, the square logo size and three text sizes, with the logo's right margin
            // fixed at BaseUtils.dip(12). LARGER uses 75 and 52 with text sizes 18, 15 and 13.
            // LARGEST uses 81 and 55 with 19, 16 and 13. SMALLER uses 64 and 45 with 16, 13 and
            // 11. Any other value uses 69 and 48 with 17, 14 and 12.
            if (viewHolder.currViewSize != sizeLevel) {
                viewHolder.currViewSize = sizeLevel;
                lpGroupIcon.setMargins(0, 0, BaseUtils.dip(12), 0);
                if (sizeLevel == MyTextSize.LARGER.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(75));
                    lpGroupIcon.width = BaseUtils.dip(52);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(18);
                    viewHolder.txContent.setTextSize(15);
                    viewHolder.txTime.setTextSize(13);

                } else if (sizeLevel == MyTextSize.LARGEST.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(81));
                    lpGroupIcon.width = BaseUtils.dip(55);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(19);
                    viewHolder.txContent.setTextSize(16);
                    viewHolder.txTime.setTextSize(13);
                } else if (sizeLevel == MyTextSize.SMALLER.getValue()) {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(64));
                    lpGroupIcon.width = BaseUtils.dip(45);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(16);
                    viewHolder.txContent.setTextSize(13);
                    viewHolder.txTime.setTextSize(11);
                } else {
                    viewHolder.itemView.setMinimumHeight(BaseUtils.dip(69));
                    lpGroupIcon.width = BaseUtils.dip(48);
                    lpGroupIcon.height = lpGroupIcon.width;
                    viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);
                    viewHolder.txGroupName.setTextSize(17);
                    viewHolder.txContent.setTextSize(14);
                    viewHolder.txTime.setTextSize(12);
                }
            }
        }
    }
}
