/*
 * Shows a list of option names as a multi-select list and hands the chosen names back to the
 * caller as one comma-joined string. startActivityForResult packs the option names and the current
 * selection into the intent, and initView unpacks them, builds the confirm menu and the list, and
 * wires up row taps. The activity's mSelectedData and the adapter's own copy of the selection are
 * kept in step: each tap changes the first, then mirrors the change into the adapter, which
 * redraws the ticks. Confirm puts the joined selection under the "select" extra with RESULT_OK and
 * finishes.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.request.RequestNeedyApply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帮扶项目详情(多选)
 */
public class AssistMultiItemListActivity extends BaseActivity {

    private ListView listview;
    private List<String> mDatas;
    /**
     * Current selection in tap order. It is seeded from the intent, so it may hold names that are
     * not in the option list, and those are still returned on confirm.
     */
    private List<String> mSelectedData = new ArrayList<String>();
    private AssistItemsAdapter mAdapter;
    private int requestCode;
    /**
     * Confirm menu view; it stays null until initView creates it, which is why updateRightMenu
     * checks for null.
     */
    private View viewRightMenu;

    public static void startActivityForResult(BaseActivity context, int requestCode,
            List<RequestNeedyApply.ApplyTypeItemDescription> select,
            List<RequestNeedyApply.ApplyTypeItemDescription> datas) {
        Intent intent = new Intent(context, AssistMultiItemListActivity.class);
        Bundle bundle = new Bundle();
        // Passed as initView reads them: the option names, and the selected names joined with commas.
        ArrayList<String> optionList = new ArrayList<String>();
        for (RequestNeedyApply.ApplyTypeItemDescription data : datas) {
            optionList.add(data.name);
        }
        // A null select gives an empty list, so "selectValue" becomes an empty string and the
        // screen opens with nothing ticked.
        List<String> selectValue = new ArrayList<String>();
        if (select != null) {
            for (RequestNeedyApply.ApplyTypeItemDescription data : select) {
                selectValue.add(data.name);
            }
        }
        bundle.putStringArrayList("optionList", optionList);
        bundle.putString("selectValue", TextUtils.join(",", selectValue));
        intent.putExtra("code", requestCode);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_assist_item_list;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mDatas = getIntent().getStringArrayListExtra("optionList");
        String value = getIntent().getStringExtra("selectValue");
        List<String> tmpList = null;
        // Only a non-empty value is split, because "".split(",") yields [""] and would seed one
        // empty-string selection; "A,B" becomes ["A","B"].
        if (!TextUtils.isEmpty(value)) {
            tmpList = Arrays.asList(value.split(","));
        }
        if (tmpList != null) {
            mSelectedData.addAll(tmpList);
        }
        requestCode = getIntent().getIntExtra("code", 0);
        titleView.setTitle(getIntent().getStringExtra("title") + "（可多选）");
        viewRightMenu = titleView.createRightTextMenu(this, R.string.confirm2, R.color.right_menu_text_color,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 选中项以逗号拼接返回
                        StringBuilder sb = new StringBuilder();
                        // The separator goes only between items, so ["A","B"] gives "A,B" with no
                        // trailing comma.
                        for (int i = 0; i < mSelectedData.size(); i++) {
                            sb.append(mSelectedData.get(i));
                            if (i != mSelectedData.size() - 1) {
                                sb.append(",");
                            }
                        }
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("select", sb.toString());
                        data.putExtras(bundle);
                        AssistMultiItemListActivity.this.setResult(Activity.RESULT_OK, data);
                        AssistMultiItemListActivity.this.finish();
                    }
                });
        titleView.addRightMenu(viewRightMenu);
        // Confirm starts disabled even when a selection was passed in; only a tap that leaves at
        // least one item selected enables it.
        updateRightMenu(false);
        listview = (ListView) findViewById(R.id.list_view);
        mAdapter = new AssistItemsAdapter(context);
        mAdapter.updateData(mDatas, mSelectedData);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) mAdapter.getItem(position);
                boolean selected;
                // Toggles membership. List.remove(Object) drops the first equal entry, and the
                // same change is then mirrored into the adapter's copy so the row redraws its
                // tick.
                if (mSelectedData.contains(item)) {
                    mSelectedData.remove(item);
                    selected = false;
                } else {
                    mSelectedData.add(item);
                    selected = true;
                }
                mAdapter.updateSelectedData(item, selected);
                updateRightMenu(mSelectedData.size() != 0);
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void updateRightMenu(boolean enable) {
        if (viewRightMenu != null) {
            viewRightMenu.setEnabled(enable);
        }
    }

    private static class AssistItemsAdapter extends BaseAdapter {

        private Context context;
        private List<String> listData;

        private List<String> selectedListData;// 存储选中数据

        public AssistItemsAdapter(Context context) {
            this.context = context;
            this.listData = new ArrayList<String>();
            this.selectedListData = new ArrayList<String>();
        }

        /**
         * Both lists are copied into the adapter's own lists, so later changes to the caller's
         * lists are not seen here; each selection change must be passed in again through
         * updateSelectedData.
         */
        public void updateData(List<String> list, List<String> selected) {
            listData.clear();
            listData.addAll(list);

            selectedListData.clear();
            selectedListData.addAll(selected);
            notifyDataSetChanged();
        }

        /**
         * Applies a single toggle to the adapter's selection copy and redraws every row.
         */
        public void updateSelectedData(String item, boolean selected) {
            if (selected) {
                selectedListData.add(item);
            } else {
                selectedListData.remove(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused through the ViewHolder tag, so each field is set again
            // for every position rather than left over from an earlier row.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_assist_item_layout, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.imgState = (ImageView) convertView.findViewById(R.id.img_selected);
                holder.divider = convertView.findViewById(R.id.iv_divider_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row hides its divider; with three items, position 2 gets GONE while
            // positions 0 and 1 stay VISIBLE.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            String data = listData.get(position);
            holder.tvName.setText(data);
            // The tick is the image's selected flag, matched by name, so two options with the same
            // name always show the same state.
            if (selectedListData.contains(data)) {
                holder.imgState.setSelected(true);
            } else {
                holder.imgState.setSelected(false);
            }
            return convertView;
        }

        private static class ViewHolder {
            private TextView tvName;
            private ImageView imgState;
            private View divider;
        }

    }
}
