/*
 * Shows and edits one contact's relationship with the signed-in user, using the id, name, relation
 * and remark passed in the launching intent. The relation code sets the label of a single action
 * text, and each later click acts on that label: it either sends a family invitation or ends the
 * family tie, with an optional confirmation first. A separate unbind path removes the friendship
 * entirely, deletes the local record through QuanZiController and leaves the screen. All three
 * requests post JSON to the same contacts endpoint and react only in the success callback. Results
 * go out through EventBus, and remark edits come back as an UpdateRemarkEvent.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request194;
import cn.com.peltevel.fiberhome.http.request.Request195;
import cn.com.peltevel.fiberhome.http.response.Response021;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.EditRemarkActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.FamilyActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 家人编辑界面（好友）
 */
public class EditFamilyActvity extends BaseActivity {

    private Button unBindView;
    private ViewGroup remarkLay;
    private TextView remarkView;
    /**
     * Peer's user id from the intent; every request pairs it with the current user's id, and it is
     * the key for the local QuanziUser lookup.
     */
    private String id;

    private String name;
    /**
     * Relation code from the intent, default 0; updateBtnText maps 1, 2 and 3 to labels,
     * deleteFamily resets it to 1, and showDeleteDialog and deleteData branch on it.
     */
    private int relation;
    private String remark;
    /**
     * Local record for this peer, set by initData only when one is found, so it may stay null.
     */
    private QuanziUser user;
    private TextView tv_handler;
    private CommonDialog dialog;

    @Override
    protected int setContentViewResId() {
        // Asks the base class to register for events; the onEventMainThread handler below receives
        // remark updates through EventBus.
        setRegisterEvent(true);
        return R.layout.activity_edit_family;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // A missing relation becomes 0, which updateBtnText matches to no label, so the action
        // text keeps its layout default.
        relation = getIntent().getIntExtra("relation", 0);
        remark = getIntent().getStringExtra("remark");
        unBindView = (Button) findViewById(R.id.delete_relation);
        unBindView.setText("解除好友关系");
        remarkView = getViewById(R.id.remark);
        // A null remark leaves the layout's text in place; initData may still replace it with the
        // stored description.
        if (remark != null) {
            remarkView.setText(remark);
        }
        remarkLay = getViewById(R.id.remark_lay);

        tv_handler = getViewById(R.id.tv_handler);

        tv_handler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label itself serves as the state: a click does nothing when it shows the
                // already-invited label or any other text.
                if (tv_handler.getText().toString().equals("邀请")) {
                    addFamily();
                } else if (tv_handler.getText().toString().equals("解除")) {
                    // When the CommonDialog.state_check preference is true the confirmation is
                    // skipped and the request goes out at once; the preference defaults to false.
                    boolean isCheck = PreferenceUtils.getPrefBoolean(EditFamilyActvity.this, CommonDialog.state_check, false);
                    if (isCheck) {
                        deleteFamily();
                    } else {
                        confirmDialog();
                    }
                }
            }
        });

        remarkLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current remark, which onEventMainThread keeps in sync, so the editor
                // opens with the latest value.
                EditRemarkActivity.toActivity(EditFamilyActvity.this, id, remark);
            }
        });
        updateBtnText(relation);

        getViewById(R.id.family_lay).setVisibility(View.GONE);
        getViewById(R.id.divide_line).setVisibility(View.GONE);
    }

    /**
     * Maps a relation code to a label and colour: 1 gives the invite label, 2 the remove label and
     * 3 the grey already-invited label; any other code leaves the text unchanged. It does not
     * touch the relation field.
     */
    public void updateBtnText(int relation) {
        if (relation == 1) {
            tv_handler.setText("邀请");
            tv_handler.setTextColor(0xFF007AFF);
        } else if (relation == 2) {
            tv_handler.setText("解除");
            tv_handler.setTextColor(0xFF007AFF);
        } else if (relation == 3) {
            tv_handler.setText("已邀请");
            tv_handler.setTextColor(0xFFAAAAAA);
        }
    }

    private void confirmDialog() {
        dialog = new CommonDialog(this);
        dialog.getmDialog()
                .setCancelable(false);
        dialog.setSelecterVisible(View.VISIBLE);
        dialog.getCancelBtn().setTypeface(Typeface.DEFAULT_BOLD);
        dialog.setContentText("解除后，将扣除该好友为您带来的积分经验值。")
                .setTitleText("是否确认解除与好友的家人关系?")
                .setCancelText("取消")
                .setComfirmText("确定")
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // deleteFamily only starts an asynchronous request, so the dialog closes
                        // right away and the result arrives later in its callback.
                        deleteFamily();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void addFamily() {
        showLoadingDialog("添加家人中");
        Request195 request = new Request195();
        // Unlike deleteFamily, no msgId is assigned to this Request195.
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), id};
        String requestString = gson.toJson(request);
        MyHttpUtils.post(context, CommonServer.server_network_contacts, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        // A null body, or JSON that GsonUtils turns into null, ends silently once
                        // the loading dialog is dismissed.
                        if (result != null) {
                            ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (response != null) {
                                // Code 0 moves the label to the already-invited state.
                                if (response.code == 0) {
                                    ToastUtil.showShort("邀请已发送");
                                    updateBtnText(3);
                                } else if (response.code == 6) {
                                    CommonDialog.newIns(EditFamilyActvity.this)
                                            .setContentText("你添加的家人数量已经达到上限，请移除部分家人再试。")
                                            .setOneBtnText("好的")
                                            .show();
                                } else if (response.code == 7) {  // 受邀请人数已经达到上限
                                    CommonDialog.newIns(EditFamilyActvity.this)
                                            .setTitleText("添加失败")
                                            .setContentText("对方家人数量已经达到上限。")
                                            .setOneBtnText("好的")
                                            .show();
                                } else {
                                    ToastUtil.showShort(context, response.message);
                                }
                            }
                        }
                    }
                });
    }

    private void deleteFamily() {
        showLoadingDialog("解除家人关系中");
        Request195 request = new Request195();
        // Same request type as addFamily, told apart by this msgId.
        request.msgId = "APP196";
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), id};
        String requestString = gson.toJson(request);
        MyHttpUtils.post(context, CommonServer.server_network_contacts, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    // On success the peer becomes a plain friend again. The label
                                    // reverts to invite, the local record, if any, is rewritten with type 2
                                    // and the "好友" relation, and listeners are notified.
                                    updateBtnText(1);

                                    if (user != null) {
                                        user.setType(2);
                                        user.setRelation("好友");
                                        user.update(user.getId());
                                    }
                                    EventBus.getDefault().post(new Event.RefreshContactEvent(3, id));
                                    EventBus.getDefault().post(new Event.FamilyEvent(4, ""));
                                    // Keeps the field in step with the label, so a later unbind
                                    // shows the short prompt and deleteData passes 2 to
                                    // QuanZiController.deleteUser.
                                    relation = 1;

                                } else {
                                    ToastUtil.showShort(context, response.message);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // Looks up the stored contact owned by the current user with this peer's id; only the
        // first match is used.
        List<QuanziUser> datalist = DataSupport.where("ownerId = ? and userId = ?",
                MyApplication.getApplication().getUserId_2(), id).find(QuanziUser.class);
        if (datalist != null && datalist.size() != 0) {
            user = datalist.get(0);
            // The stored description replaces the intent remark in the view, while the remark
            // field keeps the intent value until an UpdateRemarkEvent arrives.
            remarkView.setText(user.getDesc());
        }
    }

    /**
     * Takes a View, the shape of a layout click handler; it only opens the confirmation, and
     * deleteData runs only when the user confirms.
     */
    public void unbind(View v) {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        String s;
        // Relation 1 gets the short prompt; any other value warns that the family tie is removed
        // as well.
        if (relation == 1) {
            s = "是否确认解除好友关系";
        } else {
            s = "是否确认解除好友关系，解除后家人关系也会同时解除。";
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.getCancelBtn().setTypeface(Typeface.DEFAULT_BOLD);
        dialog.setContentText(s)
                .setCancelText("取消")
                .setComfirmText("确定")
                .setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteData();
                    }
                }).show();
    }

    private void deleteData() {
        showLoadingDialog("解除中");
        Request194 request = new Request194();
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), id};
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, CommonServer.server_network_contacts, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            Response021 response = GsonUtils.fromJson(result, Response021.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(context, "成功解除关系");
                                    // The second argument comes from relation: 1 gives 2 and any
                                    // other value gives 1, so relation 2 calls deleteUser(id, 1).
                                    QuanZiController.deleteUser(id, relation == 1 ? 2 : 1);
                                    // When a family member is removed and the user info has
                                    // isfiberhome false, the screen closes and FamilyActivity's
                                    // dialog is shown through the application context, because
                                    // this activity is finishing. Every other case posts the
                                    // refresh first and returns to MainActivity.
                                    if (relation == 2 && !MyApplication.getApplication().getUserInfo().isfiberhome) {
                                        finish();
                                        FamilyActivity.deleteFamilyDialog(MyApplication.getContext(), "");
                                        EventBus.getDefault().post(new Event.RefreshContactEvent(2, id));
                                    } else {
                                        EventBus.getDefault().post(new Event.RefreshContactEvent(2, id));
                                        finish();
                                        IntentUtil.goToActivity(EditFamilyActvity.this, MainActivity.class);
                                    }
                                } else {
                                    ToastUtil.showShort(context, response.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the main thread for each UpdateRemarkEvent; the null check skips events that arrive
     * before initView binds the view, and storing remark keeps the next editor launch current.
     */
    public void onEventMainThread(Event.UpdateRemarkEvent event) {
        if (remarkView != null) {
            remarkView.setText(event.remark);
            remark = event.remark;
        }
    }

}
