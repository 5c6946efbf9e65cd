/*
 * Lets a group owner rename a group and returns the new name to the caller. initView reads name,
 * groupid, isCompany and isGroupOwner from the intent and prefills the field. Only for the owner
 * does it enable editing and add a save action. initData needs that groupid to load the group with
 * GroupHelper.getGroup and show its current name. Save checks the text, then request025 trims it
 * and calls GroupHelper.modGroupName. On success the page finishes with RESULT_OK and the name in
 * the "name" extra.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMGroup;

/**
 * function:修改圈子名称
 */
public class GroupEditNameActivity extends BaseActivity {

    private String name;
    private EditText edit;
    private String groupid;
    private boolean isOwner;
    private boolean isCompany;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_quan_name;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        edit = (EditText) findViewById(R.id.edit);
        name = getIntent().getStringExtra("name");
        groupid = getIntent().getExtras().getString("groupid");
        isCompany = getIntent().getExtras().getBoolean("isCompany");
        isOwner = getIntent().getExtras().getBoolean("isGroupOwner");
        if (isOwner)
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String editName = edit.getText().toString();
                    if (MyTextUtils.isEmpty(editName)) {
                        ToastUtil.showShort(context, "请输入圈名称");
                        return;

                    } else if (editName.equals(name)) {
                        ToastUtil.showShort(context, "修改圈名称成功");
                        finish();
                        return;

                    } else if (edit.length() > 15 || edit.length() < 2) {
                        ToastUtil.showShort(context, "圈名称长度为2-15个字");
                        return;
                    }
                    request025();
                }
            }, "保存");
        edit.setText(name);
        edit.setSelection(edit.length());
        edit.setEnabled(isOwner);

    }

    @Override
    protected void initData() {

        showLoadingDialog("获取数据中");
        GroupHelper.getGroup(groupid, new GroupHelper.CallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup group) {
                // Replaces the intent's name with the stored one; the unchanged-name check on save
                // still compares with the intent value.
                edit.setText(group.getGroupName());
                dismissLoadingDialog();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "获取圈名称出错,请重试");

            }
        });

    }

    private void request025() {
        // Returns while loadDialog is showing, so repeated taps during a pending load or update
        // send nothing more.
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        showLoadingDialog("修改中");
        EmUser userSelf = EmUserHelper.getInstance().getUserSelf();
        // Whitespace-only text becomes empty after trim; the dialog just shown is dismissed before
        // returning.
        final String groupName = edit.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            dismissLoadingDialog();
            ToastUtil.showShort(context, "请填写正确的圈子名称");
            return;
        }
        GroupHelper.modGroupName(groupid, groupName, userSelf, new GroupHelper.CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "修改圈名称成功");
                Intent intent = new Intent();
                // The trimmed name goes back to the caller under "name" with RESULT_OK.
                intent.putExtra("name", groupName);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "修改圈名称失败,请重试");
            }
        });

    }


    public interface EditCallback {
        void onSuccess(String name);
    }
}
