/*
 * Lets the user rename one box: the box and its list position come from the launching intent, the
 * current nick is filled in, and a right title-bar button checks the trimmed text before sending
 * it with the box's mac to the TV endpoint. On success the new name is posted with the list
 * position in a BoxEvent.EditBoxEvent and the screen closes.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request021;
import cn.com.peltevel.fiberhome.http.response.Response021;
import cn.com.peltevel.fiberhome.http.response.Response191;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 编辑盒子名称的界面
 */
public class EditMyBoxNameActvity extends BaseActivity {
    public static final int REQUEST_CODE = 11;
    //盒子数据
    private Response191.Box box;
    private EditText edit;
    //列表中盒子的位置
    private int position;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_myboxname;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        Bundle extras = getIntent().getExtras();
        // Position and box are read from the extras with no fallback, and box.nick is used below,
        // so the caller must supply both.
        position = extras.getInt("position");
        box = (Response191.Box) getIntent().getSerializableExtra("box");
        edit = (EditText) findViewById(R.id.edit);
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both checks, so spaces alone count as empty; 30
                // characters pass and 31 are refused with only a toast.
                String s = edit.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showShort(context, "盒子名称不能空");
                } else if (s.length() > 30) {
                    ToastUtil.showShort(context, "盒子名称不能超过30位");
                } else {
                    requestData();
                }
            }
        }, "确定");
        // Fills in the current name; box.nick must be non-null here and in the cursor call that
        // follows.
        edit.setText(box.nick);
        //设置光标到末尾
        edit.setSelection(box.nick.length());

    }

    @Override
    protected void initData() {
    }

    private void requestData() {
        final Request021 request021 = new Request021();
        // The mac identifies which box to rename; the nick is read again from the field and
        // trimmed, so it matches what the click handler checked.
        request021.msgId = "TV003";
        request021.mac = box.mac;
        request021.nick = edit.getText().toString().trim();
        String requestString = gson.toJson(request021);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network_tv,
                requestString, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // The keyboard closes on every callback, before the body is checked.
                        KeyBoardUtils.closeKeybordByEditText(edit, context);
                        if (result != null) {
                            LogUtil.i(context, result);
                            Response021 response = GsonUtils.fromJson(result, Response021.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(context, "修改成功");
                                    // Subscribers get the list position together with the new
                                    // name, so the matching row can update without a reload; the
                                    // name is read from the field again after the request.
                                    EventBus.getDefault().post(new BoxEvent.EditBoxEvent(position,
                                            edit.getText().toString().trim()));
                                    finish();
                                } else {
                                    ToastUtil.showShort(context, response.message);
                                }
                            }
                        }
                    }
                });
    }
}
