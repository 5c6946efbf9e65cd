/*
 * Shows the chat groups returned by the Hyphenate group manager in a searchable list, and opens a
 * group chat when a row is tapped. Groups are loaded once on a background task into originalList.
 * setGroupList wraps each group in a QuanziItem, stores the rows in mCurrDataList and hands that
 * same list object to MyQuanziAdapter, so removing a row from mCurrDataList also removes it from
 * what the adapter shows. Typing in the search box filters originalList by group name, and group
 * change events drop a group from both lists. Row clicks go from QuanziHolder through
 * OnRecyclerViewListener back to the activity, which may fetch group details from the server
 * before starting NewChatActivity.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.YQEditTextView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;
import cn.com.peltevel.opensource.view.recycler.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class MyQuanziListActivity extends BaseActivity {
    /**
     * View type values that getItemViewType returns from QuanziItem.type and that
     * onCreateViewHolder uses to choose a row layout.
     */
    static final int ITEM_TYPE_DIVIDE = 1;
    static final int ITEM_TYPE_QUANZI = 2;
    private RecyclerView mListView;
    private MyQuanziAdapter adapter;
    private YQEditTextView editText;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Full, unfiltered group list from the last load and the source that every search runs
     * against; removeGroupFromList replaces it with a new list rather than editing it.
     */
    private List<EMGroup> originalList;

    @Override
    protected int setContentViewResId() {
        // Event registration is switched on before the layout id is returned; onEventMainThread
        // below is the handler for group change events.
        setRegisterEvent(true);
        return R.layout.my_quanzi_list;
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.quanzi_list);

        //创建适配器
        adapter = new MyQuanziAdapter();
        mListView.setAdapter(adapter);
        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        //关闭Item增加、移除动画
        mListView.setItemAnimator(null);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(final int position, final EMGroup group) {
                // 群扩展信息缺失时先从服务器拉取群信息再进入聊天
                if (group == null || group.getExtension() == null || GsonUtils.fromJson(group.getExtension(), EmGroupExt.class) == null) {
                    showLoadingDialog();
                    EMClient.getInstance().groupManager().asyncGetGroupFromServer(group.getGroupId(), new EMValueCallBack<EMGroup>() {
                        @Override
                        public void onSuccess(final EMGroup value) {
                            MyQuanziListActivity.this.dismissLoadingDialog();
                            // Same call as the direct path below, made only after the server fetch
                            // has succeeded.
                            NewChatActivity.startAct(MyQuanziListActivity.this, 2, group.getGroupId());
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            MyQuanziListActivity.this.dismissLoadingDialog();
                            // The toast is posted through runOnUiThread so that it shows on the
                            // main thread, whatever thread the error callback arrives on.
                            MyQuanziListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("请求异常");
                                }
                            });

                        }
                    });
                } else {
                    NewChatActivity.startAct(MyQuanziListActivity.this, 2, group.getGroupId());
                }
            }
        });
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke rebuilds the visible rows from
                // originalList.
                filterName(s.toString());
            }
        });
        addLeftReturnMenu();
    }

    @Override
    protected void initData() {
        getAllGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Event types 0, 1 and 2 are all handled the same way, by removing the group; any other type
     * is ignored.
     */
    public void onEventMainThread(Event.GroupChangeEvent event) {
        int action_type = event.type;
        String groupId = event.groupId;
        switch (action_type) {

            case 0:
            case 1:
            case 2:
                removeGroupFromList(groupId);
                break;
            default:
                break;
        }
    }

    /**
     * Matching is a case-sensitive substring test on the group name, so "Team" matches "Dev Team"
     * but "team" does not. Empty text restores the full list. While originalList is still null
     * (the load has not finished), nothing changes.
     */
    private void filterName(String name) {
        if (TextUtils.isEmpty(name)) {
            if (originalList != null) {
                setGroupList(originalList);
            }

            return;
        }
        if (originalList != null) {
            List<EMGroup> tempList = new ArrayList<>();
            for (EMGroup emGroup : originalList) {
                String groupName = emGroup.getGroupName();
                if (groupName.contains(name)) {
                    tempList.add(emGroup);
                }
            }
            setGroupList(tempList);
        }


    }

    /**
     * Removes only the first matching row from the displayed list. The group is also dropped
     * from originalList so that later filtering does not bring it back.
     */
    private void removeGroupFromList(String groupId) {
        // Builds a new list without the group and swaps it in, so every entry with that id is
        // dropped. Null entries are kept.
        if (originalList != null) {
            List<EMGroup> remaining = new ArrayList<>();
            for (EMGroup emGroup : originalList) {
                if (emGroup == null || !TextUtils.equals(groupId, emGroup.getGroupId())) {
                    remaining.add(emGroup);
                }
            }
            originalList = remaining;
        }
        if (mCurrDataList == null || mCurrDataList.size() == 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mCurrDataList.size(); i++) {
            EMGroup group = mCurrDataList.get(i).quanzi;
            // Only the first row whose group id matches is removed. Rows that have no group are
            // skipped.
            if (group != null && groupId.equals(group.getGroupId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mCurrDataList.remove(index);
            // No new list is needed because the adapter holds this same list object; the notify
            // call alone refreshes the view.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The group list is read on the background executor, and the result arrives in postForeground.
     * There the loading dialog is closed, the result becomes originalList, and the rows are
     * rebuilt.
     */
    private void getAllGroups() {
        showLoadingDialog();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EMGroup>>() {
            @Override
            public void postForeground(List<EMGroup> result) {
                dismissLoadingDialog();
                originalList = result;
                setGroupList(result);
            }

            @Override
            public List<EMGroup> run() {
                return EMClient.getInstance().groupManager().getAllGroups();
            }
        });
    }

    /**
     * Every non-null call creates a fresh mCurrDataList with one group row per entry and empty
     * divider text. A null list is ignored, so the current rows stay on screen.
     */
    private void setGroupList(List<EMGroup> groupList) {
        if (groupList != null) {
            mCurrDataList = new ArrayList<QuanziItem>();
            for (EMGroup emGroup : groupList) {
                mCurrDataList.add(new QuanziItem(emGroup, ITEM_TYPE_QUANZI, ""));
            }
            adapter.setGroupList(mCurrDataList);
            if (mListView != null) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.invalidate();
                    }
                });
            }
        }

    }

    /**
     * Row model: a group row uses quanzi, and a divider row uses divideText.
     */
    static class QuanziItem {
        QuanziItem(EMGroup emGroup, int type, String des) {
            quanzi = emGroup;
            this.type = type;
            divideText = des;
        }

        int type;
        EMGroup quanzi;
        String divideText;

    }

    static class MyQuanziAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnRecyclerViewListener onRecyclerViewListener;


        private List<QuanziItem> groupList = new ArrayList<QuanziItem>();

        public MyQuanziAdapter() {
        }

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }


        /**
         * Keeps the caller's list object rather than a copy; this is what lets removeGroupFromList
         * edit the rows directly.
         */
        public void setGroupList(List<QuanziItem> list) {
            this.groupList = list;
            notifyDataSetChanged();

        }

        @Override
        public int getItemViewType(int position) {

            return groupList.get(position).type;
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            // Any view type other than ITEM_TYPE_QUANZI gets the divider layout and a
            // DivideHolder.
            if (viewType == ITEM_TYPE_QUANZI) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_quanzi_item, viewGroup, false);
                holder = new QuanziHolder(view);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_index_item, viewGroup, false);
                holder = new DivideHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Returns early if the position is past the end of the current list, so a stale
            // position never reaches get().
            if (position >= groupList.size()) {
                return;
            }
            QuanziItem item = groupList.get(position);

            if (item.type == ITEM_TYPE_QUANZI) {
                QuanziHolder holder = (QuanziHolder) viewHolder;
                holder.quanziItem = item;
                holder.txGroupName.setText(item.quanzi.getGroupName());
                // Group rows always show the plain ImageView avatar and hide the GroupLogoView.
                holder.viewGroupLogo.setVisibility(View.GONE);
                holder.viewLogo2.setVisibility(View.VISIBLE);
                String ext = item.quanzi.getExtension();
                String mLoadUrl = null;
                // The avatar comes from the extension JSON. mLoadUrl stays null when the extension
                // is empty or cannot be parsed, and that null is still passed to
                // getUserHeadThumbnail, with the placeholder drawable shown while loading.
                if (!TextUtils.isEmpty(ext)) {
                    EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                    if (groupExt != null) {
                        mLoadUrl = groupExt.getAvatar();
                    }
                }
                Glide.with(holder.itemView.getContext())
                        .load(ResServer.getUserHeadThumbnail(mLoadUrl))
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_groupavatar)
                        .transform(new GlideRoundTransform(holder.itemView.getContext(), 6))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.viewLogo2);

                // Text size is reapplied on every bind, so a recycled holder follows the current
                // font setting.
                ajustQuanziSize(holder);
            } else {
                DivideHolder holder = (DivideHolder) viewHolder;
                holder.indexName.setText(item.divideText);
            }
        }

        class QuanziHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View itemView;
            GroupLogoView viewGroupLogo;
            ImageView viewLogo2;
            TextView txGroupName;
            int currViewSize;
            QuanziItem quanziItem;

            public QuanziHolder(View itemView) {
                super(itemView);
                this.viewGroupLogo = (GroupLogoView) itemView.findViewById(R.id.view_group_logo);
                viewLogo2 = (ImageView) itemView.findViewById(R.id.view_group_logo2);
                this.txGroupName = (TextView) itemView.findViewById(R.id.tx_group_name);
                //此处将点击事件添加到了整个条目上
                itemView.setOnClickListener(this);
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {
                QuanziItem item = quanziItem;
                // The position is looked up when the row is clicked, not stored when it is bound.
                // QuanziItem does not override equals, so indexOf compares references. After the
                // row at index 3 is removed, the row that was at index 4 reports 3 without being
                // rebound. A click on an item that has since been filtered out is logged and
                // ignored.
                int position = groupList.indexOf(item);
                if (position < 0 || item.type != ITEM_TYPE_QUANZI) {
                    LogUtil.e("RecyclerAdapter 错误的 position" + "[" + position + "]");
                    return;
                }
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position, item.quanzi);
                }
            }
        }

        class DivideHolder extends RecyclerView.ViewHolder {
            TextView indexName;

            public DivideHolder(View itemView) {
                super(itemView);
                this.indexName = (TextView) itemView.findViewById(R.id.index_name);
            }
        }
    }

    /**
     * Rows currently displayed; the adapter holds this same list object, and removeGroupFromList
     * edits it in place.
     */
    private List<QuanziItem> mCurrDataList = null;

    /**
     * Font levels 1 to 5 map to 17, 19, 21, 24 and 30 (setTextSize with a single argument uses
     * sp). Any other level leaves the text size untouched, so a recycled row keeps its previous
     * size.
     */
    private static void ajustQuanziSize(MyQuanziAdapter.QuanziHolder viewHolder) {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                viewHolder.txGroupName.setTextSize(17);
                break;
            case 2:
                viewHolder.txGroupName.setTextSize(19);
                break;
            case 3:
                viewHolder.txGroupName.setTextSize(21);
                break;
            case 4:
                viewHolder.txGroupName.setTextSize(24);
                break;
            case 5:
                viewHolder.txGroupName.setTextSize(30);
                break;
        }
    }

    /**
     * Set by the activity on the adapter and called by QuanziHolder with the click-time position
     * and the row's group.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, EMGroup emGroup);
    }
}
