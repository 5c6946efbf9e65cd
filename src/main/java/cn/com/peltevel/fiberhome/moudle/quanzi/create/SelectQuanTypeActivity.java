/*
 * Lets the user choose a work circle or a life circle for a new group started from a single chat.
 * startActivity packs the group id and the chat partner into the Intent, and initData reads them
 * back under the same keys. A tap on either of the two views passes both values, plus the chosen
 * QuanZiGroup type, to CreateGroupStep1Activity.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.CreateGroupStep1Activity;

public class SelectQuanTypeActivity extends BaseActivity implements View.OnClickListener {

    private View view_work_quan;
    private View view_life_quan;
    /**单聊*/
    private String groupId;
    /**聊天对方*/
    private ContactDataInfo otherUser;


    /**
     * The keys "groupId" and "otherUser" must match the ones initData reads back. dataInfo is read
     * back with getSerializableExtra, so it has to arrive as a Serializable extra.
     */
    public static void startActivity(Context context, String group_id, ContactDataInfo dataInfo) {
        Intent intent = new Intent(context, SelectQuanTypeActivity.class);
        intent.putExtra("groupId", group_id);
        intent.putExtra("otherUser", dataInfo);
        context.startActivity(intent);
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_select_quan_type;
    }

    @Override
    protected void initView() {
        view_work_quan = findViewById(R.id.view_work);
        view_work_quan.setOnClickListener(this);
        view_life_quan = findViewById(R.id.view_life);
        view_life_quan.setOnClickListener(this);
        addLeftReturnMenu();
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("groupId");
        // If the activity was started without the "otherUser" extra, otherUser stays null and is
        // passed on to CreateGroupStep1Activity as null.
        otherUser = (ContactDataInfo) getIntent().getSerializableExtra("otherUser");

    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initView send clicks here. Any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.view_work:
                // 工作圈
                CreateGroupStep1Activity.startActivityFromSingleGroup(context, groupId, QuanZiGroup.TYPE_WORK, otherUser);
                break;
            case R.id.view_life:
                // 生活圈
                CreateGroupStep1Activity.startActivityFromSingleGroup(context, groupId, QuanZiGroup.TYPE_LIFE, otherUser);
                break;
        }
    }
}
