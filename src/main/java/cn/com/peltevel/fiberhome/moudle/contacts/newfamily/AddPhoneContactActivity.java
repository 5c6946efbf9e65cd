/*
 * Loads the phone's contacts through SearchUtil and shows them in a list with letter dividers. It
 * then asks the server (APP139) which numbers belong to app users. The reply fills the static
 * mRegisteredState map, which the adapter reads to choose each row's label or invite button.
 * sContacts keeps the loaded list for the search screen's generateQueryResults. The loading dialog
 * stays up from initData until the APP139 reply arrives, or until it turns out there are no
 * numbers to ask about.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.request.Request139;
import cn.com.peltevel.fiberhome.http.response.Response139;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's address book, grouped by letter, with each number's state in the app (APP139):
 * registered numbers can be asked to be family, others get an SMS invitation. The search box
 * opens ContactSearchFamilyActivity, which filters the list loaded here.
 */
public class AddPhoneContactActivity extends BaseActivity {

    /**
     * One row of the list: either a contact with a name and number, or a divider whose index holds
     * the section letter; the SideBar lookup and the adapter both branch on type.
     */
    public static class ContactItem {
        public static final int ITEM_TYPE_CONTACT = 1;
        public static final int ITEM_TYPE_DIVIDE = 2;
        public int id;
        public String name;
        public String phonenumber;
        public int type;
        public String index;
        public String avatarUrl;

        public ContactItem(int id, String name, String phonenumber, int type, String index) {
            this.id = id;
            this.name = name;
            this.phonenumber = phonenumber;
            this.type = type;
            this.index = index;
        }
    }

    /**
     * A number's state in the app: a user id when the number is registered (empty when not),
     * and state 2 once a family request was sent.
     */
    public static class ContacterRegisteredNode {
        public String userId;
        public String userName;
        public String txpic;
        public String department;
        public int state;
    }

    /** Phone number to its state, filled from the last APP139 reply. */
    public static Map<String, ContacterRegisteredNode> mRegisteredState = new HashMap<>();
    /** The address book as last read here; null until it has been read. */
    private static List<ContactItem> sContacts;

    /**
     * Contacts whose name or number holds the text, from the list read here (null before it was
     * read).
     */
    public static List<ContactItem> generateQueryResults(String searchStr) {
        if (sContacts == null) {
            return null;
        }
        List<ContactItem> result = new ArrayList<>();
        for (ContactItem item : sContacts) {
            // Dividers never match, the test is case-sensitive, and an empty search text matches
            // every contact.
            if (item.type == ContactItem.ITEM_TYPE_CONTACT && (item.name.contains(searchStr) || item.phonenumber.contains(searchStr))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The rows the adapter shows, in loaded order; the positions found by the SideBar lookup are
     * indexes into this list.
     */
    private final List<ContactItem> dataList = new ArrayList<>();
    private ListView listView;
    private TextView noResultText;
    private ContactAdapter adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_phone_contact;
    }

    @Override
    protected void initView() {
        titleView.setTitle("手机通讯录");
        listView = (ListView) findViewById(R.id.contact_list);
        listView.setAdapter(adapter = new ContactAdapter());
        noResultText = (TextView) findViewById(R.id.no_result_text);
        // The search result list and the empty view in this layout are hidden, because searching
        // happens on its own screen.
        findViewById(R.id.search_list).setVisibility(View.GONE);
        findViewById(R.id.view_emptyview).setVisibility(View.GONE);
        View search = findViewById(R.id.edit_search_layout);
        // Not focusable, so a tap opens ContactSearchFamilyActivity instead of bringing up the
        // keyboard here.
        search.setFocusable(false);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goToActivity(AddPhoneContactActivity.this, ContactSearchFamilyActivity.class);
            }
        });
        ((SideBar) findViewById(R.id.contact_index)).setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first divider whose letter matches, ignoring case; a letter with no
                // section leaves the list where it is.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).type == ContactItem.ITEM_TYPE_DIVIDE && s.equalsIgnoreCase(dataList.get(i).index)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        SearchUtil.queryInThePhoneContactActivity(this, "", new SearchUtil.PhoneContactQueryCallback() {
            @Override
            public void onQuerySuccess(List<ContactItem> res) {
                // Also stored statically, so ContactSearchFamilyActivity can search this same list
                // through generateQueryResults.
                sContacts = res;
                dataList.clear();
                dataList.addAll(res);
                adapter.notifyDataSetChanged();
                noResultText.setVisibility(res.isEmpty() ? View.VISIBLE : View.GONE);
                // Runs only after dataList is filled, because the request is built from its
                // numbers.
                queryRegistered();
            }
        });
    }

    /** APP139: which of the numbers belong to users of the app. */
    private void queryRegistered() {
        Request139 request = new Request139();
        request.userId = userId;
        request.mobiles = new ArrayList<>();
        // Only contact rows carry numbers, so dividers are skipped.
        for (ContactItem item : dataList) {
            if (item.type == ContactItem.ITEM_TYPE_CONTACT) {
                request.mobiles.add(item.phonenumber);
            }
        }
        // With no numbers no request is sent, so the dialog opened in initData is closed here.
        if (request.mobiles.isEmpty()) {
            dismissLoadingDialog();
            return;
        }
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // An empty body gives no response and shows the network error text; a reply with a
                // non-zero code or no resultMap shows the server's message instead.
                Response139 response = TextUtils.isEmpty(result) ? null : GsonUtils.fromJson(result, Response139.class);
                if (response == null || response.code != 0 || response.resultMap == null) {
                    ToastUtil.showShort(context, response == null ? "网络连接错误" : response.message);
                    return;
                }
                // Cleared first, so numbers left out of this reply lose any state from an earlier
                // one.
                mRegisteredState.clear();
                if (response.resultMap.noRegisterList != null) {
                    for (String mobile : response.resultMap.noRegisterList) {
                        // Each unregistered number gets an empty node; its null userId makes
                        // invite send an SMS.
                        mRegisteredState.put(mobile, new ContacterRegisteredNode());
                    }
                }
                // registerList is stored first and friendList second, both with state 0; a number
                // that appears in both keeps the entry put last.
                putRegistered(response.resultMap.registerList, 0);
                putRegistered(response.resultMap.friendList, 0);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies each server node into a ContacterRegisteredNode with the given state, keyed by its
     * mobile number; a null list does nothing.
     */
    private void putRegistered(List<? extends Response139.RegisteredNode> nodes, int state) {
        if (nodes == null) {
            return;
        }
        for (Response139.RegisteredNode n : nodes) {
            ContacterRegisteredNode node = new ContacterRegisteredNode();
            node.userId = n.id;
            node.userName = n.name;
            node.txpic = n.txpic;
            node.department = n.dept;
            node.state = state;
            mRegisteredState.put(n.mobile, node);
        }
    }

    /**
     * A number without a user id gets an SMS with the download link and an invitation record
     * through yaoqingRequest, while a registered user gets a family request by id. On success
     * either way, the shared node is set to state 2, so the redraw shows the invited label unless
     * the row is the user's own number or a family member.
     */
    private void invite(final ContactItem item, final ContacterRegisteredNode node) {
        if (TextUtils.isEmpty(node.userId)) {
            // The SMS is started before the server call and does not wait for its result.
            ShareUtil.sendSMS("邀请你使用" + getString(R.string.app_name) + "\n" + CommonServer.share_down, this);
            SearchUtil.yaoqingRequest(item.phonenumber, item.name, new SearchUtil.FamilyCallback() {
                @Override
                public void success() {
                    node.state = 2;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void error(String msg) {
                    ToastUtil.showShort(msg);
                }
            });
        } else {
            SearchUtil.addFamilyRequest(node.userId, new SearchUtil.FamilyCallback() {
                @Override
                public void success() {
                    ToastUtil.showShort("邀请已发送");
                    node.state = 2;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void error(String msg) {
                    ToastUtil.showShort(msg);
                }
            });
        }
    }

    /**
     * Draws dividers and contact rows from dataList and reads mRegisteredState on every bind, so
     * notifyDataSetChanged after a reply or an invite refreshes the labels.
     */
    private class ContactAdapter extends BaseAdapter {
        /**
         * Fetched once, when the adapter is built in initView; the same list object is checked for
         * every row.
         */
        private final ArrayList<String> family = SearchUtil.getFamilyList();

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
        public int getViewTypeCount() {
            // Two layouts, one for dividers and one for contacts, so convertView is only reused
            // for a row of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).type == ContactItem.ITEM_TYPE_DIVIDE ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ContactItem item = dataList.get(position);
            if (item.type == ContactItem.ITEM_TYPE_DIVIDE) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.index_name)).setText(item.index);
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_phone_contact_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.contact_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.contact_attri)).setText(item.phonenumber);
            // Hides the separator line on the last contact before a divider, since the divider
            // starts the next section; the very last row keeps its line.
            convertView.findViewById(R.id.divide_line).setVisibility(position < dataList.size() - 1
                    && dataList.get(position + 1).type == ContactItem.ITEM_TYPE_DIVIDE ? View.GONE : View.VISIBLE);
            TextView stateSend = (TextView) convertView.findViewById(R.id.state_send);
            ImageView stateReceive = (ImageView) convertView.findViewById(R.id.state_receive);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
            // Looked up by number; it is null until the APP139 reply has arrived, or when the
            // reply did not mention this number.
            final ContacterRegisteredNode node = mRegisteredState.get(item.phonenumber);
            String label = null;
            // Label cases in order: no state gives an empty label and no button; then the user's
            // own number, a family member and an already invited number each get their text. Only
            // a null label, for a number the server knows that fits none of these, shows the
            // invite button. For example, a registered stranger with state 0 passes every check
            // and gets the button.
            if (node == null) {
                label = "";
            } else if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                label = "自己";
            } else if (family.contains(item.phonenumber)) {
                label = "已添加";
            } else if (node.state == 2) {
                label = "已邀请";
            }
            stateSend.setText(label == null ? "" : label);
            stateSend.setVisibility(label == null ? View.GONE : View.VISIBLE);
            stateReceive.setVisibility(label == null ? View.VISIBLE : View.GONE);
            // Labelled rows get a null listener, because a recycled view would otherwise keep a
            // previous row's invite handler.
            stateReceive.setOnClickListener(label != null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invite(item, node);
                }
            });
            // Rows with no node or no avatar path pass null instead of a URL; otherwise the stored
            // path is turned into a full URL with ResServer.
            Glide.with(context).load(node == null || TextUtils.isEmpty(node.txpic) ? null : ResServer.getAbsCommResUrl(node.txpic))
                    .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context)).into(avatar);
            return convertView;
        }
    }
}
