/*
 * Searches the phone's contacts as the user types and lists the matches, marking each one by its
 * relation to the current user. Each text change first asks
 * AddPhoneContactActivity.generateQueryResults for results. When that returns null, it falls back
 * to an asynchronous SearchUtil query, and either result set replaces the adapter's list.
 * Registration details for each row come from the static map
 * AddPhoneContactActivity.mRegisteredState, keyed by phone number, which this screen reads and
 * also updates. Row taps open a registered user's detail page, and the per-row button sends either
 * an SMS invitation or a family request.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity.ContactItem;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity.ContacterRegisteredNode;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.KeywordUtil;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles back/cancel clicks, and as a touch listener hides the soft keyboard when a touch ends on
 * any view other than the search field.
 */
public class ContactSearchFamilyActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView mBack;
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private ListView mSearchResultListView;
    private PhoneContactListAdapter mSearchResultAdapter;
    private View mEmptyView;
    private TextView mNoResultText;
    /**
     * Current text of the search field, also seeded from the "key" intent extra in initView.
     */
    private String mSearchStr;
    private TextView mSearchStrTextView;
    /**
     * Phone numbers already in the user's family list, read once in initView; bindView marks any
     * matching row as already added.
     */
    private ArrayList<String> familydataList;
    /**
     * Last non-empty query, used to highlight matches in each row; clearing the field does not
     * reset it.
     */
    private String key;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search_family;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // Cancel hides the keyboard before finishing, while back just finishes.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        // Read once here, so family changes made while this screen is open are not reflected in
        // the row badges.
        familydataList = SearchUtil.getFamilyList();
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索手机通讯录");
        mCancel = (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);
        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);

        mSearchResultListView = (ListView) findViewById(R.id.search_list);
        // The adapter is assigned inline so the item-click and text-change listeners below can use
        // mSearchResultAdapter.
        mSearchResultListView.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem item = mSearchResultAdapter.getItem(position);
                // A row opens the detail page only when its number has a registration entry with a
                // non-empty userId; otherwise the tap does nothing.
                ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
                String userid = node != null ? node.userId : null;
                if (!TextUtils.isEmpty(userid)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userid);
                    IntentUtil.goToActivity(ContactSearchFamilyActivity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable editable) {
                mSearchStr = editable.toString();
                // The "no result" label is hidden on every change and shown again only once a
                // query returns an empty list.
                mNoResultText.setVisibility(View.GONE);
                // Clearing the field shows the empty view but does not clear the adapter, so the
                // previous results stay in its list.
                if (TextUtils.isEmpty(editable.toString())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    key = mSearchStr;
                    // A null result means no cached results were available, which differs from an
                    // empty list meaning the search found nothing; only null triggers the direct
                    // phone query.
                    List<ContactItem> ret = AddPhoneContactActivity.generateQueryResults(mSearchStr);
                    // No cached results yet: query the phone contacts directly
                    if (ret == null) {
                        // The query is asynchronous, and its callback replaces the adapter's list
                        // with whatever it returns whenever it arrives.
                        SearchUtil.queryInThePhoneContactActivity(ContactSearchFamilyActivity.this, mSearchStr, new SearchUtil.PhoneContactQueryCallback() {
                            @Override
                            public void onQuerySuccess(List<ContactItem> ret) {
                                if (ret.size() == 0)
                                    mNoResultText.setVisibility(View.VISIBLE);

                                mSearchResultAdapter.resetList(ret);
                            }
                        });
                    } else {
                        if (ret.size() == 0)
                            mNoResultText.setVisibility(View.VISIBLE);
                        mSearchResultAdapter.resetList(ret);

                    }
                }
            }
        });

        // A non-empty "key" extra pre-fills the field, moves the cursor to the end, and runs the
        // phone-contact query directly without checking cached results.
        mSearchStr = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(mSearchStr)) {
            mSearchEdit.setText(mSearchStr);
            mSearchEdit.setSelection(mSearchStr.length());
            SearchUtil.queryInThePhoneContactActivity(ContactSearchFamilyActivity.this, mSearchStr, new SearchUtil.PhoneContactQueryCallback() {
                @Override
                public void onQuerySuccess(List<ContactItem> ret) {
                    if (ret.size() == 0)
                        mNoResultText.setVisibility(View.VISIBLE);

                    mSearchResultAdapter.resetList(ret);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP is handled, and returning false leaves the event unconsumed so the
        // touched view still receives it.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (view.getId() != R.id.search_edit)
                    KeyBoardUtils.hideKeyboard(this);
                break;
        }
        return false;
    }

    private void clearSearchResult() {
        mSearchResultAdapter.clear();
    }

    /**
     * Rows with type 2 are section headers showing an index letter, and all other rows are
     * contacts; code that changes registration state only looks at type 1 rows.
     */
    class PhoneContactListAdapter extends BaseAdapter {
        List<ContactItem> dataList = new ArrayList<>();
        /**
         * Body text of the SMS invitation; the message is built from title, the share link and
         * this text.
         */
        String content = "帅的人已经下载，而丑的人还在犹豫";
        String title = "下载悠趣APP，工作生活更有趣！";

        /**
         * The invite dialog currently showing; its button listeners dismiss it through this field.
         */
        Dialog dialog;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ContactItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemViewType keeps recycled views matched to their holder type. A type 2 row
            // always gets a DivideHolder from the index layout, and any other type gets a
            // ContactHolder.
            int type = getItemViewType(position);
            BaseHolder holder;
            if (convertView == null) {
                if (type == 2) {
                    convertView = LayoutInflater.from(ContactSearchFamilyActivity.this).inflate(R.layout.contact_index_item, parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(ContactSearchFamilyActivity.this).inflate(R.layout.list_phone_contact_item2, parent, false);
                    holder = new ContactHolder(convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (BaseHolder) convertView.getTag();
            }

            holder.bindView(dataList.get(position), position);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type is used directly as the view type, so it must lie in 0..2 to fit
            // getViewTypeCount.
            return dataList.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Maps state 1 to flag 0 and state 2 to flag 2, and ignores any other state. For example,
         * state 2 for user "u1" finds the first contact row whose registration node has userId
         * "u1", sets that node's state to 2 in the shared map, refreshes the list once and stops.
         * userid must be non-null because equals is called on it.
         */
        public void updateContacterRegisterState(String userid, int state) {
            int whiteListFlags = 0;
            if (state == 1) {
                whiteListFlags = 0;
            } else if (state == 2) {
                whiteListFlags = 2;
            } else {
                return;
            }

            for (ContactItem contactItem : dataList) {
                if (contactItem.type == 1) {
                    ContacterRegisteredNode node = getContactRegisteredStateNode(contactItem.phonenumber);
                    if (node == null) {
                        continue;
                    }

                    if (userid.equals(node.userId)) {
                        node.state = whiteListFlags;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public void scrollToPosition(String index) {
            // Counts rows up to the first one whose index matches ignoring case; with no match the
            // count ends equal to the list size.
            int position = 0;
            for (ContactItem item : dataList) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(index)) {
                    break;
                }
                position++;
            }
        }

        /**
         * addList appends to the current rows, while resetList below replaces them.
         */
        public void addList(List<ContactItem> list) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            dataList.clear();
            notifyDataSetChanged();
        }

        public void resetList(List<ContactItem> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        public List<ContactItem> getList() {
            // Returns the live list, so changes made through it are not shown until
            // notifyDataSetChanged is called.
            return dataList;
        }

        class DivideHolder extends BaseHolder {
            TextView divideView;
            ContactItem item;
            int pos;

            public DivideHolder(View v) {
                divideView = (TextView) v.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(ContactItem item, int pos) {
                this.item = item;
                // Header rows must carry a non-null index, since it is upper-cased without a
                // check.
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }

        class ContactHolder extends BaseHolder {

            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            TextView stateSend;
            ImageView stateReceive;
            ImageView divideLine;
            View itemView;

            ContactItem item;
            int pos;

            public ContactHolder(View v) {
                avatarView = (ImageView) v.findViewById(R.id.contact_avatar);
                nameView = (TextView) v.findViewById(R.id.contact_name);
                attriView = (TextView) v.findViewById(R.id.contact_attri);
                stateSend = (TextView) v.findViewById(R.id.state_send);
                stateReceive = (ImageView) v.findViewById(R.id.state_receive);
                divideLine = (ImageView) v.findViewById(R.id.divide_line);
                itemView = v;
            }

            @Override
            public void bindView(final ContactItem item, int pos) {
                this.item = item;

                // The name and the number are both highlighted against the last query in the same
                // fixed blue.
                nameView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"),
                        item.name, key));

                attriView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"),
                        item.phonenumber, key));

                this.pos = pos;
                final ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);

                // Hide the divider line when the next row is a section header
                if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == 2) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }

                // The status badge, invite button and avatar are set only for numbers that have a
                // registration entry; rows without one hide both and show the default avatar.
                if (node != null) {
                    // The checks run in order: the user's own number first, then the family list,
                    // then the invite button. A number that is both the user's own and in the
                    // family list therefore shows the own-number label.
                    if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                        stateSend.setText("自己");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    } else if (familydataList.contains(item.phonenumber)) {
                        stateSend.setText("已添加");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    } else {
                        stateReceive.setVisibility(View.VISIBLE);
                        stateSend.setVisibility(View.GONE);
                        // The listener is replaced on every bind, so a recycled row never keeps a
                        // click handler for its previous contact.
                        stateReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unregistered contact: offer an SMS invitation instead
                                if (TextUtils.isEmpty(node.userId)) {
                                    dialog = DialogUtil.DialogBuidler.init().create((ContactSearchFamilyActivity) context, false).
                                            setConfirmTeet("短信邀请").setCancelText("取消").setTitleVisible(View.GONE).setContent("对方还未开通悠趣，是否短信邀请对方开通并邀请成为您的好友和家人?").setConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // The SMS body is title, download link and content on
                                            // separate lines. The yaoqingRequest call that follows
                                            // has empty callbacks, so its outcome is ignored.
                                            ShareUtil.sendSMS(title + "\n" + CommonServer.share_down + "\n" + content, ContactSearchFamilyActivity.this);
                                            SearchUtil.yaoqingRequest(item.phonenumber, item.name, new SearchUtil.FamilyCallback() {
                                                @Override
                                                public void success() {

                                                }

                                                @Override
                                                public void error(String err) {

                                                }
                                            });
                                        }
                                    }).setCancelListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else {
                                    // Registered contact: send a family request by user id. On
                                    // success this holder's views switch to "已邀请" if it still
                                    // shows this contact, and an event with code 4 is posted so
                                    // other listeners can refresh.
                                    SearchUtil.addFamilyRequest(node.userId, new SearchUtil.FamilyCallback() {
                                        @Override
                                        public void success() {
                                            ToastUtil.showShort("邀请已发送");
                                            if (ContactHolder.this.item == item) {
                                                stateSend.setText("已邀请");
                                                stateSend.setVisibility(View.VISIBLE);
                                                stateReceive.setVisibility(View.GONE);
                                            }
                                            EventBus.getDefault().post(new Event.FamilyEvent(4,""));
                                        }

                                        @Override
                                        public void error(String err) {
                                            ToastUtil.showShort(err);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // The avatar uses the node's txpic when present and otherwise the contact's
                    // own avatarUrl. Both go through ResServer.getAbsCommResUrl and are cropped to
                    // a circle with the default image as placeholder.
                    if (TextUtils.isEmpty(node.txpic)) {
                        Glide.with(ContactSearchFamilyActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl))
                                .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ContactSearchFamilyActivity.this))
                                .into(avatarView);
                    } else {
                        Glide.with(ContactSearchFamilyActivity.this).load(ResServer.getAbsCommResUrl(node.txpic))
                                .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ContactSearchFamilyActivity.this))
                                .into(avatarView);
                    }

                } else {
                    // Rows with no registration entry reset everything a recycled view might still
                    // hold. Glide.clear cancels any pending load, so a previous contact's avatar
                    // cannot overwrite the default image.
                    stateSend.setVisibility(View.GONE);
                    stateReceive.setVisibility(View.GONE);
                    stateReceive.setOnClickListener(null);
                    Glide.clear(avatarView);
                    avatarView.setImageResource(R.drawable.default_touxiang);
                }
            }
        }

        /**
         * Base for both holders; its bindView does nothing, so each subclass supplies its own
         * binding.
         */
        class BaseHolder {
            public void bindView(ContactItem item, int pos) {

            }
        }
    }

    /**
     * Returns null when the number has no entry in the shared registration map; callers check for
     * that before using the node.
     */
    public ContacterRegisteredNode getContactRegisteredStateNode(String phoneNum) {
        return AddPhoneContactActivity.mRegisteredState.get(phoneNum);
    }
}
