/*
 * Runs the second screen of circle creation, where the user sets the description, public or
 * private type and the invite/approval switch on the GroupOption from step one. Description and
 * type are edited in separate screens opened for a result, and onActivityResult writes their
 * answers back. The one switch means "owner must approve joins" for a public circle and "members
 * may invite" for a private one. Two flags keep its value for each case, and generateOption turns
 * type plus flag into a Hyphenate group style on the option. The add-member button passes the
 * option on to AddGroupMemberActivity in the mode chosen in step one.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;

import com.hyphenate.chat.EMGroupManager;

public class CreateGroupStep2Activity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public static final int REQUEST_CODE_DESC = 1;
    public static final int REQUEST_CODE_TYPE = 2;
    private LinearLayout ll_desc;
    private LinearLayout ll_type;
    private Switch sw_invite;
    private Button btn_add;
    private GroupOption mOption;
    private TextView tv_invite;
    private TextView tv_desc;
    private TextView tv_type;

    /**
     * Starts as public with both flags on, which generateOption maps to the public style that
     * needs approval to join.
     */
    private boolean isPublic = true;
    private boolean needOwner = true;
    private boolean canInvite = true;

    private ContactDataInfo mOtherUser;
    private int mFuncType;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_create_group_step2;
    }

    @Override
    protected void initView() {
        ll_desc = (LinearLayout) findViewById(R.id.group_desc);
        ll_type = (LinearLayout) findViewById(R.id.group_type);
        sw_invite = (Switch) findViewById(R.id.sw_group_invite);
        btn_add = (Button) findViewById(R.id.btn_add_member);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_type = (TextView) findViewById(R.id.tv_type);

    }

    @Override
    protected void initData() {
        ll_type.setOnClickListener(this);
        ll_desc.setOnClickListener(this);
        sw_invite.setOnCheckedChangeListener(this);
        btn_add.setOnClickListener(this);

        // The intent is read before the option's description is used on the next lines; calling it
        // later would leave mOption null.
        getIntentData();
        sw_invite.setChecked(true);

        tv_desc.setText(mOption.getDesc());
        tv_type.setText(isPublic ? "公开圈" : "私有圈");
        tv_invite.setText(isPublic ? "加入圈子需要圈主同意" : "允许圈成员邀请他人");
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mOption = (GroupOption) intent.getSerializableExtra("option");
        mFuncType = intent.getIntExtra("funcType", 0);
        if (mFuncType == CreateGroupStep1Activity.FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {
            mOtherUser = (ContactDataInfo) intent.getSerializableExtra("otherUser");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_desc:
                gotoActivity(CreateGroupStepDescActivity.class, "desc", mOption.getDesc(),
                        REQUEST_CODE_DESC);
                break;
            case R.id.group_type:
                Intent intent = new Intent(CreateGroupStep2Activity.this, CreateGroupStepTypeActivity.class);
                intent.putExtra("isPublic", isPublic);
                startActivityForResult(intent, REQUEST_CODE_TYPE);
                break;
            case R.id.btn_add_member:
                // Only the two creation modes start member selection; any other funcType value
                // leaves the button with no action.
                if (mFuncType == CreateGroupStep1Activity.FUNCTION_TYPE_CREATE_QUAN) {
                    AddGroupMemberActivity.startActivityToCreateGroup(context,
                            mOption.getType(), mOption);
                } else if (mFuncType == CreateGroupStep1Activity.FUNCTION_TYPE_CREATE_QUAN_FROM_SINGLE) {

                    AddGroupMemberActivity.startActivityFromSingleGroup(context,
                            mOption.getType(), mOption, mOtherUser);
                }


                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch drives only the flag for the current type, so switching type later restores
        // the other flag's own saved value.
        if (isPublic) {
            needOwner = isChecked;
        } else {
            canInvite = isChecked;
        }
        generateOption();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DESC:
                    String desc = data.getStringExtra("desc");
                    mOption.setDesc(desc);
                    tv_desc.setText(desc);
                    break;
                case REQUEST_CODE_TYPE:
                    isPublic = data.getBooleanExtra("isPublic", true);
                    tv_type.setText(isPublic ? "公开圈" : "私有圈");
                    tv_invite.setText(isPublic ? "加入圈子需要圈主同意" : "允许圈成员邀请他人");
                    // The switch is set to the saved flag for the new type, and generateOption is
                    // called directly so the style follows the new type whatever the switch
                    // reports.
                    sw_invite.setChecked(isPublic ? needOwner : canInvite);
                    generateOption();
                    break;
            }
        }
    }

    private void gotoActivity(Class clazz, String extraName, String value, int requestCode) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(extraName, value);
        startActivityForResult(intent, requestCode);

    }

    /**
     * Worked cases: public with needOwner gives PublicJoinNeedApproval, public without gives
     * PublicOpenJoin, private with canInvite gives PrivateMemberCanInvite, and private without
     * gives PrivateOnlyOwnerInvite.
     */
    private void generateOption() {
        if (isPublic) {
            if (needOwner) {
                mOption.setStyle(EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval);
            } else {
                mOption.setStyle(EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin);
            }
        } else {
            if (canInvite) {
                mOption.setStyle(EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite);
            } else {
                mOption.setStyle(EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite);
            }
        }
    }
}
