/*
 * Offers the relations from R.array.more_relations plus a field for a typed one. Either choice
 * goes to back, which starts the add-family screen with the relation and closes this one.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily.AddFamilyDetailActvity;

/**
 * More family relations than the add-family screen offers: a picked or typed relation goes back
 * to that screen (onNewIntent, extra "relation").
 */
public class MoreActivity extends BaseActivity {

    private EditText relationEdit;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_more_relation;
    }

    @Override
    protected void initView() {
        titleView.setTitle("更多关系");
        relationEdit = (EditText) findViewById(R.id.ed_relation);
        final String[] relations = getResources().getStringArray(R.array.more_relations);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, relations));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                back(relations[position]);
            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String relation = relationEdit.getText().toString().trim();
                // The typed relation is trimmed, and empty text only shows a toast.
                if (TextUtils.isEmpty(relation)) {
                    showToast("请输入关系");
                } else {
                    back(relation);
                }
            }
        }, "确定");
    }

    private void back(String relation) {
        Intent intent = new Intent(this, AddFamilyDetailActvity.class);
        intent.putExtra("relation", relation);
        // When the add-family screen is already in the task, CLEAR_TOP with SINGLE_TOP closes the
        // screens above it, and that instance gets the intent in onNewIntent rather than a new one
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing keeps this screen off the back stack, however the intent was delivered.
        finish();
    }

    @Override
    protected void initData() {
    }
}
