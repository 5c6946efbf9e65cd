/*
 * Shows one non-cancelable dialog about a family relation, chosen by the "type" extra that the
 * static launch helpers set. Type 3 announces that an invitation was accepted, and type 2 asks the
 * user to accept or refuse an invitation carried in a PushBean. Any type other than 1, including
 * the default 0 from addFaimilyDialog, tells the user they were made family. Type 1 reports
 * removal and restarts at the company verification screen. Accepting an invitation calls
 * sendRequest, which posts the id pair. On success it stores the inviter as a local QuanziUser,
 * posts a RefreshContactEvent and moves on to VerifyCompanyInfoActivity.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.USER_RELATION_FAM_CONFIRM;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends BaseActivity {
    /**
     * Values of the "type" extra; a missing extra reads as 0 and falls into the "set as family"
     * branch.
     */
    public static final int TYPE_DELETE_FAMILY = 1;
    public static final int TYPE_ADD_CONFIRM_FAMILY = 2;
    public static final int TYPE_ADD_SUCCESS_FAMILY = 3;
    /**
     * Invitation payload, present only for TYPE_ADD_CONFIRM_FAMILY; sendRequest reads its fields
     * after the request succeeds.
     */
    private PushBean message;

    @Override
    protected int setContentViewResId() {
        return R.layout.activite_family;
    }

    @Override
    protected void initView() {
        String name = getIntent().getStringExtra("name");
        message = (PushBean) getIntent().getSerializableExtra("message");
        // Only the helpers that put a type into the bundle give a non-zero value here;
        // addFaimilyDialog leaves it at 0.
        int type = getIntent().getIntExtra("type", 0);
        CommonDialog dialog = CommonDialog.newIns(this);
        if (TYPE_ADD_SUCCESS_FAMILY == type) {
            dialog.setContentText(name + "接收了您的邀请，并成为家人!").setOneBtnText("我知道了").setOneBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }).setCancelable(false).show();

        } else if (TYPE_ADD_CONFIRM_FAMILY == type) {
            // message is dereferenced here, so this branch relies on the caller having supplied
            // the "message" extra, as addFaimilyConfirmDialog does.
            dialog.setContentText(message.username + "邀请你成为Ta的家人，同意后，您可在“我_个人信息”中却换企业登录，查看Ta的企业动态哦！").setComfirmText("同意").setComfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Concatenating with "" turns the inviter's userid into the String that
                    // sendRequest expects.
                    sendRequest("" + message.userid);
                }
            }).setCancelable(false).setCancelText("拒绝").setCancelClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing only closes the screen; nothing is sent to the server.
                    finish();
                }
            }).show();
        } else if (TYPE_DELETE_FAMILY != type) {
            // Both buttons of this dialog simply close the screen.
            dialog.setContentText(name + "将您设置为家人了，您可以在个人中心里的多企业登录中切换登录，查看他的企业信息哦！").setComfirmText("去切换").setComfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }).setCancelable(false).setCancelText("暂不切换").setCancelClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        } else {
            String dialogContent;
            String companyName = "";
            // The current company's name, when the session has one, picks the wording. Without a
            // name, a generic "relation removed" text is used.
            if (UserSession.session().getCompanyInfo() != null) {
                companyName = UserSession.session().getCompanyInfo().name;
            }
            if (TextUtils.isEmpty(companyName)) {
                dialogContent = "您的账号被解除家人关系，请切换其他企业进行登录";
            } else {
                dialogContent = "您的账号已从" + companyName + "中删除，为您切换其他企业登录。";
            }
            dialog.setContentText(dialogContent).setOneBtnText("确定").setOneBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All tracked activities are closed first, so the company verification screen
                    // starts on its own, opened from the application context.
                    ActivityCollector.finishAll();

                    IntentUtil.goToActivity(MyApplication.getContext(), VerifyCompanyInfoActivity.class);
                }
            }).setCancelable(false).show();

        }
    }

    @Override
    protected void initData() {

    }


    public static void deleteFamilyDialog(Context context, String name) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("type", TYPE_DELETE_FAMILY);
        IntentUtil.goToActivity(context, FamilyActivity.class, b);
    }


    /**
     * Puts no "type", so initView takes the branch for the default value 0.
     */
    public static void addFaimilyDialog(Context context, String name) {
        Bundle b = new Bundle();
        b.putString("name", name);
        IntentUtil.goToActivity(context, FamilyActivity.class, b);
    }

    public static void addFaimilyConfirmDialog(Context context, PushBean message) {
        Bundle b = new Bundle();
        b.putSerializable("message", message);
        b.putInt("type", TYPE_ADD_CONFIRM_FAMILY);
        IntentUtil.goToActivity(context, FamilyActivity.class, b);
    }

    public static void addFaimilySuccessDialog(Context context, String name) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("type", TYPE_ADD_SUCCESS_FAMILY);
        IntentUtil.goToActivity(context, FamilyActivity.class, b);
    }

    /**
     * id is the inviter's user id; the request pairs the current user's id with it, in that order.
     */
    private void sendRequest(final String id) {
        USER_RELATION_FAM_CONFIRM request = new USER_RELATION_FAM_CONFIRM();
        List<String> ids = new ArrayList<String>();
        ids.add(MyApplication.getApplication().getUserId_2());
        ids.add(id);
        request.ids = ids;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon responseCommon) {
                // An existing local row for the inviter is reused when found, so saveOrUpdate
                // refreshes it instead of adding a second row.
                QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
                if (user == null) {
                    user = new QuanziUser();
                }
                user.setUserId(message.userid);
                user.setRelation(message.relation);
                user.setName(message.username);
                user.setState(0);
                // The row's owner is set to the current user.
                user.setOwnerId(MyApplication.getApplication().getUserIdLong());
                user.setType(1);
                user.setImgUrl(message.txpic);
                user.setIndexChar(message.firstchar);
                user.setMobile(message.mobile);
                user.saveOrUpdate();
                EventBus.getDefault().post(new Event.RefreshContactEvent(3, id));

                // After the contact is stored and listeners are told, the flow continues at
                // company verification and this screen closes.
                VerifyCompanyInfoActivity.toActivity(FamilyActivity.this, null);
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
            }

            // The loading dialog opened in sendRequest is dismissed here.
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                // Turns the raw response body into the ResponseCommon handed to onSuccess.
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }
        });
    }
}
