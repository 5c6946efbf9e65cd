/*
 * Screen for adding contacts, showing a search bar, the user's own name and a vertical
 * RecyclerView of rows built in initData. Rows are either tappable items or 10dp grey spacer rows,
 * and the adapter picks the layout from each row's type. Tapping an item dispatches on its title
 * to the scanner, the enterprise directory or the phone contacts screen. The scanner is started
 * for a result, which comes back through onActivityResult and is handed to CaptureResult. Search
 * and the enterprise row work only when UserSession reports that the user has entered a company.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddContactsActivity extends BaseActivity {

    /**
     * Row kinds returned by getItemViewType and tested in onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIVIDE = 2;
    private RecyclerView mListView;
    private ItemAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    private ViewGroup searchLay;
    private TextView myNameView;

    @Override
    protected int setContentViewResId() {
        return R.layout.add_contacts;
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.add_contact_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);

        searchLay = (ViewGroup) findViewById(R.id.search_layout);
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-company users get a toast instead of the search screen; the zero animations
                // make the switch to search instant.
                if (UserSession.session().enterCompany()) {
                    IntentUtil.goToActivity(AddContactsActivity.this, ContactSearchActivity.class);
                    overridePendingTransition(0, 0);
                } else {
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                }
            }
        });
        myNameView = (TextView) findViewById(R.id.my_user_name);
        myNameView.setText("我的用户名：" + MyApplication.getApplication().getUserInfo().name);
    }

    @Override
    protected void initData() {
        // With a company the order is scan (0), spacer (1), enterprise (2), phone (3); without one
        // the enterprise row is dropped, so phone sits at 2. The titles also serve as click keys
        // in onBindViewHolder, so changing them here breaks navigation.
        List<ItemData> list = new ArrayList<>();
        list.add(new ItemData(R.drawable.ic_scan, "扫一扫", "可以扫盒子，朋友，圈聊", TYPE_ITEM));
        list.add(new ItemData(0, "", "", TYPE_DIVIDE));
        if (UserSession.session().enterCompany()) {
            list.add(new ItemData(R.drawable.ic_enterprise_small, "企业通讯录", "添加企业朋友:工作友谊两不误", TYPE_ITEM));
        }
        list.add(new ItemData(R.drawable.ic_phone_contact, "手机通讯录", "添加或邀请通讯录中的朋友", TYPE_ITEM));
        mAdapter.setList(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode: a result code of 1 is taken as a scan
        // result whose extras hold the decoded text under "result".
        switch (resultCode) {
            case 1:// 二维码扫描
                Bundle extras = data.getExtras();
                String result = extras.getString("result");
                CaptureResult.handleResult(AddContactsActivity.this, result);
                break;
            default:
                break;
        }
    }

    /**
     * One list row; for TYPE_DIVIDE rows the icon, title and subtitle are unused placeholders.
     */
    static class ItemData {
        int resId;
        String title;
        String subTitle;
        int type;

        ItemData(int resId, String name, String attri, int type) {
            this.resId = resId;
            title = name;
            subTitle = attri;
            this.type = type;
        }
    }

    /**
     * Adapter over mList; the list is replaced wholesale by setList rather than edited in place.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ItemData> mList = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder holder;
            // Here i is the view type from getItemViewType, not a position.
            if (i == TYPE_ITEM) {
                View itemView = LayoutInflater.from(AddContactsActivity.this).inflate(R.layout.add_contact_item, viewGroup, false);
                holder = new ItemHolder(itemView);
            } else {
                // Spacer rows are plain Views, full width and 10dp (converted to pixels) high,
                // with no content.
                View paddingView = new View(context);
                android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 10));
                paddingView.setLayoutParams(lp);
                holder = new DivideHolder(paddingView);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The final item is captured so the click listener below sees this row's data.
            final ItemData item = mList.get(i);
            if (item.type == TYPE_ITEM) {
                ItemHolder holder = (ItemHolder) viewHolder;
                holder.avatarView.setImageResource(mList.get(i).resId);
                holder.nameView.setText(mList.get(i).title);
                holder.attriView.setText(mList.get(i).subTitle);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigation is chosen by comparing the title with the strings set in
                        // initData; the enterprise directory opens with isBrowse set to true.
                        if (item.title.equals("扫一扫")) {
                            Intent intent = new Intent(AddContactsActivity.this, CaptureActivity.class);
                            // Sends request code 1, and onActivityResult acts on result code 1.
                            startActivityForResult(intent, 1);
                        } else if (item.title.equals("企业通讯录")) {
                            Bundle b = new Bundle();
                            b.putBoolean("isBrowse", true);
                            IntentUtil.goToActivity(AddContactsActivity.this, QuanZiAddMemberActivity.class, b);
                        } else if (item.title.equals("手机通讯录")) {
                            IntentUtil.goToActivity(AddContactsActivity.this, AddPhoneContactActivity.class);
                        }
                    }
                });
                //设置分割线的可见
                if (i < mList.size() - 1 && mList.get(i + 1).type == TYPE_ITEM) {
                    // The separator shows only when the next row is also an item: with a company,
                    // enterprise (2) gets one because phone (3) follows, while scan (0) is
                    // followed by a spacer and phone (3) is last.
                    holder.divideLine.setVisibility(View.VISIBLE);
                }
            } else if (item.type == TYPE_DIVIDE) {
                DivideHolder holder = (DivideHolder) viewHolder;
                // Spacer rows are painted light grey.
                holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored type, so TYPE_ITEM and TYPE_DIVIDE also act as RecyclerView view
            // types.
            return mList.get(position).type;
        }

        public void setList(List<ItemData> list) {
            // Keeps the caller's list reference and redraws every row.
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Caches the icon, title, subtitle and separator views looked up from add_contact_item.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView avatarView, divideLine;
            TextView nameView, attriView;

            public ItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
            }
        }

        /**
         * Holds a spacer row, which needs no view lookups.
         */
        class DivideHolder extends RecyclerView.ViewHolder {
            public DivideHolder(View itemView) {
                super(itemView);

            }
        }
    }
}
