/*
 * Searches the signed-in user's locally stored QuanziUser rows by name or mobile while the user
 * types, and lists each match with the keyword highlighted and an add or invite state. initView
 * wires the views, installs the text watcher and runs a first search from the "key" extra.
 * initData reads mSearchEdit, so it needs initView to have run first. Each non-empty edit goes to
 * serachKey, which queries through DataSupport and replaces the adapter's rows. ContactHolder
 * binds each row, and the static mSearchStr and invitedIds carry the keyword and sent invitations
 * between searches and rebinds.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.KeywordUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView mBack;
    private EditText mSearchEdit;
    private TextView mCancel;
    private Drawable mDrawableDel;
    /**
     * Static, so every instance of this activity shares it; the watcher stores the trimmed text
     * here, and ContactHolder.bindView reads it to highlight matches.
     */
    private static String mSearchStr;
    private TextView mSearchStrTextView;
    private ListView mSearchResultListView;
    private PhoneContactListAdapter mSearchResultAdapter;
    private View mEmptyView;
    private TextView mNoResultText;
    private ArrayList<Response190.Contact> frienddataList;
    /**
     * Taken from SearchUtil in initData; any row whose phonenumber is contained in this list shows
     * "已添加" instead of the invite button.
     */
    private ArrayList<String> familydataList;
    /**
     * Ids invited from this screen, added in the invite success callback; a recycled row is
     * rebuilt from this list, so it keeps showing "已邀请".
     */
    private ArrayList<String> invitedIds = new ArrayList<String>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search_family;
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable (order: left, top, right, bottom).
     * Only that slot is swapped, and false removes the clear icon while keeping the others.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mDrawableDel : null;
        mSearchEdit.setCompoundDrawables(mSearchEdit.getCompoundDrawables()[0],
                mSearchEdit.getCompoundDrawables()[1], right, mSearchEdit.getCompoundDrawables()[3]);
    }

    @Override
    protected void initData() {
        // Uses the right drawable declared on the field if there is one, otherwise btn_cha.
        mDrawableDel = mSearchEdit.getCompoundDrawables()[2];
        if (mDrawableDel == null) {
            mDrawableDel = getResources().getDrawable(R.drawable.btn_cha);
        }
        int w = mDrawableDel.getIntrinsicWidth();
        int h = mDrawableDel.getIntrinsicHeight();
        // setCompoundDrawables draws a drawable within its own bounds, so without this call the
        // icon would have zero size and not appear.
        mDrawableDel.setBounds(0, 0, w, h);
        setClearIconVisible(!TextUtils.isEmpty(mSearchEdit.getText()));
        // Needs the starting intent to carry extras; getExtras() returns null without them, and
        // this line would then throw.
        frienddataList = (ArrayList<Response190.Contact>) getIntent().getExtras().getSerializable("data");
        familydataList = SearchUtil.getFamilyList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Cancel hides the soft keyboard before finishing, while back only finishes.
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索好友");
        mCancel = (TextView) findViewById(R.id.cancel);

        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);

        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);
        mSearchResultListView = (ListView) findViewById(R.id.search_list);
        // The adapter must exist before the default search at the end of this method, because
        // serachKey writes into it.
        mSearchResultListView.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item.id holds the QuanziUser userId as a string, which becomes the "id" extra
                // for the detail screen.
                ContactItem item = mSearchResultAdapter.getItem(position);
                Bundle arg2 = new Bundle();
                arg2.putString("id", item.id);
                IntentUtil.goToActivity(FriendSearchActivity.this,
                        QuanZiInfoDetailActivity.class, arg2);
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);

        mDrawableDel = getResources().getDrawable(R.drawable.btn_cha);
        mSearchEdit.setOnTouchListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mSearchStr is set before searching, so rows bound by the new results highlight
                // the new keyword.
                mSearchStr = s.toString().trim();
                mNoResultText.setVisibility(View.GONE);
                // The empty check uses the untrimmed text. For "  " the empty view is hidden and
                // serachKey gets "", which runs no query and leaves the list as it was.
                if (TextUtils.isEmpty(s.toString())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    setClearIconVisible(true);
                    serachKey(s.toString().trim());
                }
            }
        });

        // 设置默认的搜索条件
        mSearchStr = getIntent().getStringExtra("key");
        // setText fires the text watcher above, which also sets mSearchStr to the trimmed text and
        // searches. setSelection then puts the cursor after the last character.
        if (!TextUtils.isEmpty(mSearchStr)) {
            mSearchEdit.setText(mSearchStr);
            mSearchEdit.setSelection(mSearchStr.length());
            serachKey(mSearchStr);
        }

    }

    private void serachKey(String s) {
        // Keeps only ASCII letters, digits, underscore and CJK ideographs in U+4E00..U+9FA5, so
        // spaces and other symbols are removed; "Li 13 王" becomes "Li13王". If nothing is left, no
        // query runs and the list keeps its previous rows.
        s = s.replaceAll("[^a-zA-Z0-9_\\u4e00-\\u9fa5]", "");
        if (!TextUtils.isEmpty(s)) {
            // Matches rows whose name or mobile contains s anywhere, so "138" finds mobile
            // "13800001111". The next line also keeps only state 0 or 1 and rows whose ownerId
            // equals the current user id.
            String condition = "(name like '%" + s + "%' or mobile like '%" + s + "%')";
            condition += " and " + " ( state =0 or state = 1 ) " + "and ownerId = " + MyApplication.getApplication().getUserId_2();
            List<QuanziUser> datas = DataSupport.where(condition).find(QuanziUser.class);
            List<ContactItem> list = new ArrayList();
            for (QuanziUser temp : datas) {
                // Every result is built as ITEM_TYPE_CONTACT, so a search list never contains
                // divider rows.
                ContactItem item = new ContactItem("" + temp.getUserId(), temp.getImgUrl(), temp.getName(), temp.getMobile(), ContactItem.ITEM_TYPE_CONTACT, temp.getIndexChar());
                list.add(item);
            }

            // An empty result shows the no-result label, and resetList with the empty list still
            // clears the previous rows.
            if (list.size() == 0) {
                mNoResultText.setVisibility(View.VISIBLE);
            }
            mSearchResultAdapter.resetList(list);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // The clear icon is a compound drawable, not a view, so a tap on it is detected from
            // the touch position on ACTION_UP.
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (v.getId() == R.id.search_edit) {
                    // True when x is over the right drawable: right of the text area and left of
                    // the right padding. With width 600, total right padding 80 and right padding
                    // 20, x must lie strictly between 520 and 580.
                    boolean isInnerWidth =
                            (event.getX() > (mSearchEdit.getWidth() - mSearchEdit.getTotalPaddingRight()))
                                    && (event.getX() < (mSearchEdit.getWidth() - mSearchEdit
                                    .getPaddingRight()));
                    Drawable drawableRight = mSearchEdit.getCompoundDrawables()[2];
                    // Only clears when the icon is shown and there is text. Returning true
                    // consumes the tap, so the EditText does not also move the cursor or react to
                    // it.
                    if (drawableRight != null && isInnerWidth
                            && !TextUtils.isEmpty(mSearchEdit.getText())) {
                        mSearchEdit.setText("");
                        clearSearchResult();
                        return true;
                    }
                }

                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
                break;
            default:
                break;
        }
        // Other touches return false so the EditText still handles focus, cursor and keyboard
        // itself.
        return false;
    }

    /**
     * The caller's setText("") has already run the watcher, which shows the empty view; this hides
     * the icon and empties the list.
     */
    private void clearSearchResult() {
        setClearIconVisible(false);
        mSearchResultAdapter.clear();
    }

    /**
     * Owns dataList. clear, addList and resetList each call notifyDataSetChanged after changing
     * the list, so the ListView redraws.
     */
    class PhoneContactListAdapter extends BaseAdapter {
        List<ContactItem> dataList = new ArrayList<ContactItem>();

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ContactItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type picks the layout when the row is new. A recycled convertView comes from
            // ListView's pool for the same type, so its tag holds the matching holder class.
            int type = getItemViewType(position);
            BaseHolder holder = null;
            if (convertView == null) {
                if (type == ContactItem.ITEM_TYPE_DIVIDE) {
                    convertView =
                            LayoutInflater.from(FriendSearchActivity.this).inflate(
                                    R.layout.contact_index_item, parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView =
                            LayoutInflater.from(FriendSearchActivity.this).inflate(
                                    R.layout.list_phone_contact_item2, parent, false);
                    holder = new ContactHolder(convertView);
                }
                convertView.setTag(holder);
            } else
                holder = (BaseHolder) convertView.getTag();

            holder.bindView(dataList.get(position), position);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's type (1 or 2). ListView needs every view type to be below
            // getViewTypeCount(), which is 3.
            return dataList.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        public void updateContacterRegisterState(String userid, int newState) {
        }

        /**
         * Finds the first row whose index matches case-insensitively; for indexes A, B, C and "b"
         * this selects position 1. If nothing matches, position ends at the list size and no
         * scroll happens.
         */
        public void scrollToPosition(String index) {
            int position = 0;
            for (ContactItem item : dataList) {
                if (!TextUtils.isEmpty(item.index)
                        && item.index.equalsIgnoreCase(index)) {
                    break;
                }
                position++;
            }

            if (position < dataList.size()) {
                mSearchResultListView.setSelection(position);
            }

        }

        public void addList(List<ContactItem> contactList) {
            dataList.addAll(contactList);
            notifyDataSetChanged();
        }

        public void clear() {
            dataList.clear();
            notifyDataSetChanged();
        }

        public void resetList(List<ContactItem> contactList) {
            dataList.clear();
            dataList.addAll(contactList);
            notifyDataSetChanged();
        }

        public List<ContactItem> getList() {
            return dataList;
        }

        class DivideHolder extends BaseHolder {
            TextView divideView;
            int pos;
            ContactItem item;

            public DivideHolder(View itemView) {
                super();
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(ContactItem i, int position) {
                item = i;
                // Divider rows show their index in upper case, so a divider item needs a non-null
                // index.
                divideView.setText(item.index.toUpperCase());
                pos = position;
            }
        }

        class ContactHolder extends BaseHolder {
            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            TextView stateSend;
            ImageView stateReceive;
            ImageView divideLine;
            ContactItem item;
            int pos;
            View itemView;

            public ContactHolder(View itemView) {
                super();
                avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                stateSend = (TextView) itemView.findViewById(R.id.state_send);
                stateReceive = (ImageView) itemView.findViewById(R.id.state_receive);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
                this.itemView = itemView;
            }

            @Override
            public void bindView(final ContactItem item, int position) {
                this.item = item;
                // The name and the phone number highlight the current mSearchStr in #017AFF, both
                // through KeywordUtil.
                nameView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.name, mSearchStr));
                attriView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.phonenumber, mSearchStr));
                pos = position;
                // Hides the bottom line when the next row is a divider. The last row has pos equal
                // to size minus 1, so its line stays visible.
                if (pos < dataList.size() - 1
                        && dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }


                // 根据状态更新
                if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                    stateSend.setText("自己");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                } else {
                    if (familydataList.contains(item.phonenumber)) {
                        stateSend.setText("已添加");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    } else if (invitedIds.contains(item.id)) {
                        stateSend.setText("已邀请");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    } else {
                        stateReceive.setVisibility(View.VISIBLE);
                        stateSend.setVisibility(View.GONE);
                        // Set on every bind because holders are reused. The callback records the id,
                        // changes this holder's views to "已邀请" if it still shows this item, and
                        // posts a FamilyEvent.
                        stateReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SearchUtil.addFamilyRequest("" + item.id, new SearchUtil.FamilyCallback() {
                                    @Override
                                    public void success() {
                                        ToastUtil.showShort("邀请已发送");
                                        invitedIds.add(item.id);
                                        // Compares by reference. If this holder was rebound to
                                        // another item before the request finished, its views are
                                        // left alone, and the invited row gets "已邀请" from
                                        // invitedIds when it is next bound.
                                        if (ContactHolder.this.item == item) {
                                            stateSend.setText("已邀请");
                                            stateSend.setVisibility(View.VISIBLE);
                                            stateReceive.setVisibility(View.GONE);
                                        }
                                        EventBus.getDefault().post(new Event.FamilyEvent(4, ""));
                                    }

                                    @Override
                                    public void error(String err) {
                                        // On failure the id is not recorded, so the invite button
                                        // stays and can be tapped again.
                                        ToastUtil.showShort(err);
                                    }
                                });
                            }
                        });
                    }
                }

                // The stored avatar path is turned into a full URL by ResServer, shown circular,
                // with default_touxiang while it loads.
                Glide.with(FriendSearchActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(FriendSearchActivity.this))
                        .into(avatarView);
            }
        }

        class BaseHolder {
            public void bindView(ContactItem item, int pos) {
            }
        }
    }

    /**
     * Row model for the adapter: type chooses the divider or contact layout, and index is the
     * letter shown by divider rows.
     */
    public static class ContactItem implements Serializable {
        String name;
        String id;
        String phonenumber;
        String index;
        String avatarUrl;
        int type;
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_DIVIDE = 2;
        static final int CONTACT_USER_STATE_ADDED = 0;
        static final int CONTACT_USER_STATE_TO_VERIFY = 1;
        static final int CONTACT_USER_STATE_TO_ADD = 2;
        static final int CONTACT_USER_STATE_TO_INVITE = 3;

        /**
         * This constructor leaves id null, so an item built with it has no id for the detail
         * screen or for an invite.
         */
        ContactItem(String avatarUrl, String name, String phonenumber, int type, String index) {
            this.name = name;
            this.type = type;
            this.phonenumber = phonenumber;
            this.index = index;
            this.avatarUrl = avatarUrl;
        }

        ContactItem(String id, String avatarUrl, String name, String phonenumber, int type, String index) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.phonenumber = phonenumber;
            this.index = index;
            this.avatarUrl = avatarUrl;
        }
    }

}
