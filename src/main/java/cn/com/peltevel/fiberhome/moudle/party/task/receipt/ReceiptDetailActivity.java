/*
 * Shows one task receipt taken from the launching Intent, lets the task sender grade it from a
 * five-level menu or send it back, and redraws the same layout after either outcome. initData
 * reads the Receipt and flags, then fresh() fills the views. The shared Receipt object is changed
 * in place by a successful grade request, and by incoming ReceiptHandleResultEvent messages of
 * hType 1 or 2, before fresh() runs again. The isNew flag picks between two server URLs for both
 * grading and attachment loading, and adds a msgId for the newer one.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.receipt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestGradeReceipt;
import cn.com.peltevel.fiberhome.http.request.RequestReceiptAttach;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.ReceiptAttachResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachmentWidget;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.widget.HeadPortrait;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReceiptDetailActivity extends BaseActivity {


    private HeadPortrait headPortrait;
    private View scoreResultLayout;
    private TextView returnTXT;
    private TextView scoreLevelTV;
    private ImageView scoreImgTV;
    private TextView dateTV,receiptDesTV;
    private AttachmentWidget attachmentWidget;

    private Receipt receipt;

    private View btnsLayout;
    private View btnsDivider;
    private View scoreDivider;

    /**
     * Read from the Intent (default 0); no other use of it appears in this class.
     */
    private int taskStatus;
    /**
     * Only a sender viewing an unhandled receipt gets the grade and return buttons; the default
     * false hides them.
     */
    private boolean isSender;
    /**
     * True selects Servers.server_network_taskTX plus a "_TX" msgId in both requests; false uses
     * Servers.server_network_task with no msgId set.
     */
    private boolean isNew;

    @Override
    protected int setContentViewResId() {
        // Enables event registration in the base activity; onEventMainThread below relies on it to
        // receive grade and return results.
        setRegisterEvent(true);
        return R.layout.activity_receipt_detail;
    }

    @Override
    protected void initView() {
        titleView.setTitle("任务回执详情");
        addLeftReturnMenu();
        headPortrait = (HeadPortrait) findViewById(R.id.user_head);
        dateTV = (TextView) findViewById(R.id.date);
        receiptDesTV = (TextView) findViewById(R.id.receipt_txt);
        attachmentWidget = (AttachmentWidget) findViewById(R.id.attachment);
        btnsLayout = findViewById(R.id.layout_btns);
        btnsDivider = findViewById(R.id.btns_divider);
        returnTXT = (TextView) findViewById(R.id.return_txt);
        scoreResultLayout = findViewById(R.id.scoreresult_layout);
        scoreLevelTV= (TextView) findViewById(R.id.score_level);
        scoreImgTV = (ImageView) findViewById(R.id.img);
        scoreDivider = findViewById(R.id.score_divider);
        findViewById(R.id.score_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score();
            }
        });
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beatBack();
            }
        });

        // Uses the receipt's userid to open that user's profile; a null receipt makes the tap do
        // nothing.
        headPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receipt != null) {
                    QuanZiInfoDetailActivity.into(ReceiptDetailActivity.this, receipt.userid);
                }
            }
        });

    }

    /**
     * Kept so each menu item can close the dialog before sending its request, and so onDestroy can
     * close it if it is still showing.
     */
    private Dialog dlgMessageMenu;
    /**
     * 给回执用户评级
     */
    private void score(){
        // Each of the five items sends its own label text as the grade, so the same string later
        // appears as receipt.level and in scoreLevelTV.
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>() ;
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("杰出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                sendScoreRequest("杰出");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("优秀", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                sendScoreRequest("优秀");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("良好", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                sendScoreRequest("良好");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("一般", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                sendScoreRequest("一般");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("差", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                sendScoreRequest("差");
            }
        }));
        // Assigned before any item can be tapped, so the click handlers find the dialog here when
        // they dismiss it.
        dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(ReceiptDetailActivity.this)
                .create(menuList, true, true).show();
    }

    /**
     * hType 1 carries a new grade and hType 2 a return reason; any other hType is ignored and
     * leaves the view untouched.
     */
    public void onEventMainThread(Event.ReceiptHandleResultEvent event) {
        if (event.hType == 2) {
            receipt.returnreason = event.data;
            fresh();
        } else if (event.hType == 1) {
            receipt.level = event.data;
            fresh();
        }
    }

    /**
     * Posts replyId and the chosen level. Only on success is the local receipt updated and an
     * hType 1 event posted with the same level and receiptId, so other screens holding this
     * receipt can update too. On failure the view stays unchanged.
     */
    private void sendScoreRequest(final String level){
        showLoadingDialog();
        RequestGradeReceipt requestGradeReceipt = new RequestGradeReceipt();
        requestGradeReceipt.replyId = receipt.replyid;
        requestGradeReceipt.content = level;
        String url;
        if(isNew) {
            requestGradeReceipt.msgId = "GRADE_RECEIPT_TX";
            url = Servers.server_network_taskTX;
        } else {
            url = Servers.server_network_task;
        }
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(requestGradeReceipt, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                receipt.level = level ;

                Event.ReceiptHandleResultEvent event = new Event.ReceiptHandleResultEvent() ;
                event.data = level ;
                event.hType = 1 ;
                event.receiptId = receipt.replyid ;
                EventBus.getDefault().post(event);
                fresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after the request ends, closing the loading dialog opened at the start of
                // this method.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 退回
     */
    private void beatBack(){
        // Passes the reply id and isNew so the return screen uses the same server as this one. A
        // reason entered there appears here once an hType 2 event sets returnreason.
        BeatBackActivity.toActivityResult(this, receipt.replyid, isNew);
    }

    @Override
    protected void initData() {
        // A missing receipt finishes the activity right away, so fresh() and the request methods
        // never see a null receipt.
        receipt = (Receipt) getIntent().getSerializableExtra("receipt");
        isSender = getIntent().getBooleanExtra("isSender",false);
        taskStatus = getIntent().getIntExtra("taskStatus", 0);
        isNew = getIntent().getBooleanExtra("isNew", false);
        if(receipt == null){
            finish();
        }else{
            fresh();
        }
    }

    /**
     * Called on first load and again after each grade or return, so every branch sets the
     * visibility of the views it controls. Because it reruns, the attachment list is requested
     * again each time while attachcount is positive.
     */
    private void fresh() {
        if (receipt.isSelfReceipt()) {
            headPortrait.setUserName("我");
        } else {
            headPortrait.setUserName(receipt.username);
        }
        headPortrait.setUserHead(ResServer.getUserHeadThumbnail(receipt.txpic));
        dateTV.setText(DateUtil.toCommentTime(receipt.createdate));
        if(TextUtils.isEmpty(receipt.replycontent)){
            receiptDesTV.setVisibility(View.GONE);
            findViewById(R.id.receipt_divider).setVisibility(View.GONE);
        }else{
            receiptDesTV.setText(receipt.replycontent);
        }
        if(receipt.attachcount>0){
            attachmentWidget.setVisibility(View.VISIBLE);
            getReceiptAttachments();
        }

        //回执已处理或当前用户不是发送者时，不显示操作按钮
        if(receipt.isHandled() || !isSender){
            btnsLayout.setVisibility(View.GONE);
            btnsDivider.setVisibility(View.GONE);
            scoreDivider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(receipt.level)) {
                scoreResultLayout.setVisibility(View.VISIBLE);
                // A count above 1 passes the orange icon and the count to
                // BitmapUtil.createRepeater. For example, count 3 takes the orange branch, while 1
                // or 0 falls to the single gray icon.
                int count = receipt.getLevelCount();
                if (count > 1) {
                    Bitmap bitmap = BaseUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_orage_03));
                    scoreImgTV.setImageBitmap(BitmapUtil.createRepeater(count, bitmap));
                } else {
                    scoreImgTV.setImageResource(R.drawable.ic_gray_03);
                }
                scoreLevelTV.setText(receipt.level);
            } else if (!TextUtils.isEmpty(receipt.returnreason)) {
                returnTXT.setVisibility(View.VISIBLE);
                returnTXT.setText("退回原因：" + receipt.returnreason);
            }
        }else{
            btnsLayout.setVisibility(View.VISIBLE);
            btnsDivider.setVisibility(View.VISIBLE);
            scoreDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches attachments by replyId. The response is parsed with Gson into ReceiptAttachResponse.
     * A null resultMap hides the widget that fresh() made visible; otherwise the widget gets the
     * receipt author's name, avatar and id along with the list.
     */
    private void getReceiptAttachments(){
        showLoadingDialog();
        RequestReceiptAttach requestReceiptAttach = new RequestReceiptAttach();
        String url;
        if(isNew) {
            requestReceiptAttach.msgId = "RECEIPT_ATTACH_TX";
            url = Servers.server_network_taskTX;
        }else {
            url = Servers.server_network_task;
        }
        requestReceiptAttach.replyId = receipt.replyid;
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(requestReceiptAttach, new YQNetCallBack<ReceiptAttachResponse>() {
            @Override
            public ReceiptAttachResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ReceiptAttachResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                // Only delegates to the base callback; the attachment widget stays visible.
                super.onError(code, message);
            }

            @Override
            public void onSuccess(ReceiptAttachResponse result) {
                super.onSuccess(result);
                if(result.resultMap!=null){
                    attachmentWidget.setTaskUserInfo( new TaskUserInfo(receipt.username, receipt.txpic,receipt.userid));
                    attachmentWidget.setAttachList(result.resultMap.attachList);
                }else{
                    attachmentWidget.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Leaves out isNew, so the detail screen reads false and uses the older server URL;
     * ReceiptView opens details through this overload. A null context does nothing.
     */
    public static void toActivity(Context context,Receipt receipt,boolean isSender,int taskStatus){
        if (context != null) {
            Intent intent = new Intent(context, ReceiptDetailActivity.class);
            intent.putExtra("receipt", receipt);
            intent.putExtra("isSender",isSender);
            intent.putExtra("taskStatus",taskStatus);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the overload above, but also passes isNew so grading and attachment requests use the
     * TX server URL.
     */
    public static void toActivity(Context context,Receipt receipt,boolean isSender,int taskStatus, boolean isNew) {
        if (context != null) {
            Intent intent = new Intent(context, ReceiptDetailActivity.class);
            intent.putExtra("receipt", receipt);
            intent.putExtra("isSender",isSender);
            intent.putExtra("taskStatus",taskStatus);
            intent.putExtra("isNew", isNew);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the grade menu if it is still showing when the activity is destroyed.
        if (dlgMessageMenu != null) {
            dlgMessageMenu.dismiss();
        }
    }
}
