/*
 * Lets the user edit the remark (display note) for one contact, starting from the "userid" and
 * "remark" extras that toActivity puts in. Leaving through back, the title bar's left icon or the
 * finish button all end in saveRemark, either directly or through the save-or-discard dialog.
 * saveRemark closes the screen at once when the text is unchanged. Otherwise it posts the owner
 * and contact ids with the new text and, on code 0, broadcasts an UpdateRemarkEvent and writes the
 * remark into the matching local QuanziUser row.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request197;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditRemarkActivity extends BaseActivity {
    private String userId;
    private QuanziUser user;
    /**
     * Baseline that saveRemark compares against; it stays null when the launching intent carried
     * no "remark" extra.
     */
    private String oldRemark;
    private EditText remarkEdit;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_remark;
    }

    @Override
    protected void initView() {
        final ImageView deleteView = getViewById(R.id.delete_all);
        remarkEdit = getViewById(R.id.remark_edit);

        // These keys must match the ones written in toActivity.
        userId = getIntent().getStringExtra("userid");
        oldRemark = getIntent().getStringExtra("remark");

        if (oldRemark != null) {
            remarkEdit.setText(oldRemark);
        }
        remarkEdit.requestFocus();
        // A missing or empty contact id leaves nothing to save against, so the screen is closed.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showShort("用户数据异常");
            finish();
        }

        // The title-bar actions are added only when a title view exists.
        if (titleView != null) {
            titleView.addLeftDrawableFinish(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComfirmDialog();
                }
            });
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRemark(remarkEdit.getText().toString());
                }
            }, "完成");
        }

        // The text watcher fires only on later edits, so the clear button's starting visibility is
        // set here from the prefilled remark.
        if(!TextUtils.isEmpty(remarkEdit.getText())){
            deleteView.setVisibility(View.VISIBLE);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this button
                // again.
                remarkEdit.setText("");
            }
        });

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * The cancel button ("不保存") finishes without saving. The confirm button ("保存") goes through
     * saveRemark, so an unchanged remark still just closes the screen.
     */
    private void showComfirmDialog() {
        CommonDialog.newIns(this).setContentText("保存本次编辑？").setCancelText("不保存").setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark(remarkEdit.getText().toString());
            }
        }).setComfirmText("保存").show();

    }


    /**
     * The back key opens the save-or-discard dialog instead of closing the screen straight away.
     */
    @Override
    public void onBackPressed() {
        showComfirmDialog();
    }

    private void saveRemark(final String newRemark) {
        // With oldRemark "Bob" and the text still "Bob", the screen closes with no request. When
        // oldRemark is null, any text, even an empty one, differs and is sent.
        if (newRemark.equals(oldRemark)) {
            finish();
            return;
        }
        Request197 request = new Request197();
        // The id pair is ordered as the current user's id first, then the contact's id.
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), userId};
        request.description = newRemark;
        String requestString = gson.toJson(request);
        showLoadingDialog("保存备注中");
        MyHttpUtils.post(context, CommonServer.server_network_contacts, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String t) {
                dismissLoadingDialog();
                // An empty body or one that cannot be parsed closes the screen without any
                // message.
                if (t == null) {
                    finish();
                    return;
                }
                ResponseCommon response = GsonUtils.fromJson(t, ResponseCommon.class);
                if (response == null) {
                    finish();
                } else {
                    if (response.code == 0) {
                        // Listeners receive the new remark only once the server has taken it.
                        EventBus.getDefault().post(new Event.UpdateRemarkEvent(userId, newRemark));
                        // The local row is keyed by owner (the current user) and contact id. Only
                        // the first match is updated, and if there is no row the screen just
                        // closes.
                        List<QuanziUser> datalist = DataSupport.where("ownerId = ? and userId = ?", MyApplication.getApplication().getUserId_2(), userId).find(QuanziUser.class);
                        if (datalist != null && datalist.size() != 0) {
                            user = datalist.get(0);
                        } else {
                            finish();
                            return;
                        }
                        if (user == null) {
                            return;
                        }
                        user.setDesc(newRemark);
                        user.update(user.getId());
                    } else {
                        // A non-zero code shows the server's message, and the screen still closes
                        // below.
                        ToastUtil.showShort(context, response.message);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Opens this screen with the extras that initView reads; remark may be null.
     */
    public static void toActivity(Activity context, String userid, String remark) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putString("remark", remark);
        IntentUtil.goToActivity(context, EditRemarkActivity.class, bundle);
    }

}
