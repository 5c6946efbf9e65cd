/*
 * Lets a group owner view and change a group's description. initView reads groupid, name,
 * isCompany and isGroupOwner from the intent and fills the field with name. Only for the owner
 * does it make the field editable and add a save action. initData then uses that groupid to load
 * the group through GroupHelper.getGroup and replaces the text with the stored description. A
 * TextWatcher caps the text at LEN characters. Save checks the text, then request025 sends it with
 * GroupHelper.modGroupDesc, posts the new text on EventBus and closes the page.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMGroup;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

/**
 * 修改介绍页面
 */
public class GroupEditIntroActivity extends BaseActivity {

    private String name;
    private String groupid;
    private boolean isGroupOwner;
    private EditText edit;
    private RequestCall post;
    private TextView tv;
    /**
     * Length cap in characters, shared by the remaining-count label, the trimming watcher and the
     * save check.
     */
    private final int LEN = 30;
    private boolean isCompany;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_quan_intro;
    }

    private EMGroup[] emGroup;

    @Override
    protected void initView() {
        edit = (EditText) findViewById(R.id.edit);
        tv = (TextView) findViewById(R.id.tv);
        // The intent must carry extras; groupid, isCompany and isGroupOwner are read from that
        // bundle.
        groupid = getIntent().getExtras().getString("groupid");
        name = getIntent().getStringExtra("name");
        isCompany = getIntent().getExtras().getBoolean("isCompany");
        isGroupOwner = getIntent().getExtras().getBoolean("isGroupOwner");
        addLeftReturnMenu();
        if (isGroupOwner)
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Text equal to the name extra closes the page without a request; the compare
                    // is with that extra, not with the description loaded in initData.
                    if (edit.getText().toString().equals(name)) {
                        finish();
                        return;
                    } else if (MyTextUtils.isEmpty(edit.getText().toString())) {
                        ToastUtil.showShort(context, "圈介绍不能空");
                        return;
                    } else if (edit.length() > LEN) {
                        ToastUtil.showShort(context, "长度不能大于" + LEN);
                        return;
                    }

                    request025();
                }
            }, "保存");
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Example: 12 characters shows 18 remaining. Pasting 35 fails this test, so the
                // text is cut to its first 30, which re-enters this method with length 30 and
                // shows 0 remaining.
                if (LEN - edit.length() >= 0) {
                    tv.setText("还可输入" + (LEN - edit.length()) + "字");
                } else {
                    ToastUtil.showShort("请限制在" + LEN + "字内");
                    // The parameter named edit shadows the field, so the field is reached through
                    // the outer instance.
                    GroupEditIntroActivity.this.edit.setText(edit.subSequence(0, LEN));
                    GroupEditIntroActivity.this.edit.setSelection(GroupEditIntroActivity.this.edit.length());
                }
            }
        });
        // The watcher is added first, so this prefill also sets the counter.
        edit.setText(name);
        edit.setSelection(edit.length());
        edit.setEnabled(isGroupOwner);

    }

    @Override
    protected void initData() {
        showDialog("获取信息");
        GroupHelper.getGroup(groupid, new GroupHelper.CallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup group) {
                // Setting the text runs the watcher, so a stored description longer than LEN is
                // cut to LEN with a toast.
                edit.setText(group.getDescription());
                dismissLoadingDialog();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "获取圈子介绍失败,请重试");
            }
        });

    }

    private void request025() {
        // Held final so the success callback posts exactly the text that was sent.
        final String description = edit.getText().toString();
        EmUser userSelf = EmUserHelper.getInstance().getUserSelf();
        showDialog("修改中");
        GroupHelper.modGroupDesc(groupid, description, userSelf, new GroupHelper.CallBack<String>() {
            @Override
            public void onSuccess(String pid) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "修改圈介绍称成功");
                // Sends code 2 and the new text to EventBus subscribers before the page closes.
                EventBus.getDefault().post(new Event.QuanEvent(2, description));
                finish();
            }

            @Override
            public void onFail(Exception e) {
                dismissLoadingDialog();

                ToastUtil.showShort(context, "修改圈介绍失败,请重试");
            }
        });
    }

    /**
     * 隐藏Dialog
     */
    private void hideDialog() {
        // Runs the dismissal on the UI thread so it can be called from any thread; any exception
        // from dismiss is ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loadDialog.dismiss();
                } catch (Exception e) {

                }

            }
        });
    }
}
