/*
 * Screen for sending a text reason that returns a receipt for redo. The caller starts it with
 * toActivityResult, passing receiptId and isNew as extras that initData reads. The send button in
 * the title bar stays disabled while the input is empty. Sending posts the reason to the server;
 * on success, it broadcasts the result and a task list refresh over EventBus and closes the
 * screen.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestReturnReceipt;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;

import de.greenrobot.event.EventBus;

public class BeatBackActivity extends BaseActivity {
    private EditText inputTXT;
    private Dialog dialog;
    private String receiptId;
    private boolean isNew;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_beatback;
    }

    @Override
    protected void initView() {
        titleView.setTitle("退回重做");
        inputTXT = (EditText) findViewById(R.id.input_txt);
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeatBackActivity.this.finish();
            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBeatBack();
            }
        }, "发送");
        inputTXT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
        // Sets the initial button state, because the watcher runs only after a text change.
        checkInputState();
    }


    private void sendBeatBack() {
        showLoadingDialog();
        RequestReturnReceipt requestReturnReceipt = new RequestReturnReceipt();
        requestReturnReceipt.replyId = receiptId;
        requestReturnReceipt.content = inputTXT.getText().toString();
        String url;
        // isNew selects the TX endpoint and sets its message id; the other endpoint gets no msgId.
        if (isNew) {
            requestReturnReceipt.msgId = "RETURN_RECEIPT_TX";
            url = Servers.server_network_taskTX;
        } else {
            url = Servers.server_network_task;
        }
        YQNetWork yqNetWork = new YQNetWork(this, url);
        // requestReturnReceipt is read again in the callback to put the sent text into the event.
        yqNetWork.postRequest(requestReturnReceipt, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                Event.ReceiptHandleResultEvent event = new Event.ReceiptHandleResultEvent();
                event.data = requestReturnReceipt.content;
                // Subscribers receive hType 2 together with the receipt id and the sent reason.
                event.hType = 2;
                event.receiptId = receiptId;
                EventBus.getDefault().post(event);
                // The screen is finished before the list refresh event is posted.
                finish();
                EventBus.getDefault().post(new Event.TaskListRefreshEvent(5, null));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading dialog shown at the start of sendBeatBack once the request
                // ends.
                dismissLoadingDialog();
            }
        });
    }

    private void checkInputState() {
        // TextUtils.isEmpty treats null and zero-length text alike; text made only of whitespace
        // still enables the button.
        if (TextUtils.isEmpty(inputTXT.getText())) {
            titleView.getTextRight().setEnabled(false);
            titleView.getTextRight().setAlpha(0.5f);
        } else {
            titleView.getTextRight().setEnabled(true);
            titleView.getTextRight().setAlpha(1f);
        }
    }

    @Override
    protected void initData() {
        receiptId = getIntent().getStringExtra("receiptId");
        isNew = getIntent().getBooleanExtra("isNew", false);
    }

    /**
     * Does nothing when activity is null. When the isNew extra is absent, initData falls back to
     * false.
     */
    public static void toActivityResult(Activity activity, String receiptId, boolean isNew) {
        if (activity != null) {
            Intent intent = new Intent(activity, BeatBackActivity.class);
            intent.putExtra("receiptId", receiptId);
            intent.putExtra("isNew", isNew);
            activity.startActivity(intent);
        }
    }


}
