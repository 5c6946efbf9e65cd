/*
 * Shows a single-choice list of option names and returns the one the user taps. The options, the
 * current selection, a title and a code arrive as intent extras, either from the static helper or
 * from the Bundle sent by AssistApplyActivity. The adapter marks every option equal to the
 * selection. A tap returns the chosen name under select with RESULT_OK and finishes, and
 * AssistApplyActivity reads that result in onActivityResult.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.List;

/***
 * 贫困申请
 * list item 单选列表
 */
public class AssistItemListActivity extends BaseActivity {
    private ListView listview;
    private ArrayList<String> optionList;
    private AssistItemsAdapter mAdapter;
    private String selectValue;
    private int requestCode;

    /**
     * Turns the description objects into their names before launching, so the picker deals only in
     * strings; a null select leaves selectValue null, so no row is marked. The same requestCode is
     * sent as the code extra and as the request code the caller's onActivityResult receives.
     */
    public static void startActivityForResult(BaseActivity context, int requestCode, RequestNeedyApply.ApplyTypeItemDescription select, List<RequestNeedyApply.ApplyTypeItemDescription> datas) {
        Intent intent = new Intent(context, AssistItemListActivity.class);
        Bundle bundle = new Bundle();
        // Passed as initView reads them: the names of the options and of the selection.
        ArrayList<String> optionList = new ArrayList<>();
        for (RequestNeedyApply.ApplyTypeItemDescription data : datas) {
            optionList.add(data.name);
        }
        bundle.putStringArrayList("optionList", optionList);
        bundle.putString("selectValue", select == null ? null : select.name);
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
        optionList = getIntent().getStringArrayListExtra("optionList");
        selectValue = getIntent().getStringExtra("selectValue");
        requestCode = getIntent().getIntExtra("code", 0);
        addLeftReturnMenu();
        // The static helper sets no title extra, so a title appears only when the caller's Bundle
        // carries one.
        titleView.setTitle(getIntent().getStringExtra("title"));
        listview = (ListView) findViewById(R.id.list_view);
        mAdapter = new AssistItemsAdapter(context);
        mAdapter.updateData(optionList, selectValue);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result holds the option text, not its position, so callers match by name.
                String item = (String) mAdapter.getItem(position);
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("select", item);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }


    /**
     * Keeps its own list of options and the selected name; updateData replaces both and refreshes
     * the list.
     */
    private static class AssistItemsAdapter extends BaseAdapter {
        private Context context;
        private List<String> listData;
        private String selectedData;


        public AssistItemsAdapter(Context context) {
            this.context = context;
            listData = new ArrayList<>();

        }

        public void updateData(List<String> list, String selected) {
            listData.clear();
            // The elements are copied in, so later changes to the caller's list do not reach the
            // adapter.
            listData.addAll(list);
            selectedData = selected;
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

            // 更新UI
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            String data = listData.get(position);
            holder.tvName.setText(data);

            // Matching is by string equality, so every row with the same name as the selection is
            // marked, and a null selection marks none.
            if (data.equals(selectedData)) {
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
