/*
 * Shows one file attachment as a row with a type icon, the file name and its size, and opens a
 * file preview when tapped. setAttachBean fills the row from an Attachment's newsActivity data,
 * and setTaskUserInfo adds an optional author to the preview. A click builds an AttachPreviewModel
 * from the bean and that author, launches FilePreviewActivity, and then reports the view to the
 * task server. The report is sent only while a TaskDetailActivity is on top of ActivityCollector.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_ATTACH_VIEW;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.document.LocalFileScannerTask;

public class AttachFile extends FrameLayout implements View.OnClickListener {
    private ImageView iconIV;
    private TextView fileNameTV;
    private TextView fileDesTV;
    /**
     * Kept by setAttachBean and read again by onClick for the file URL, attach id and content, so
     * a bean has to be set before the row can be clicked.
     */
    private Attachment attachBean;
    /**
     * Optional author data; when it is null the preview model is sent without user name, picture
     * or id.
     */
    private TaskUserInfo taskUserInfo;

    public void setTaskUserInfo(TaskUserInfo taskUserInfo){
        this.taskUserInfo = taskUserInfo;
    }

    public AttachFile(Context context) {
        super(context);
        init(context);
    }

    public AttachFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only a 12 dp left inset is applied; the other sides stay at zero.
        setPadding(BaseUtils.dip(12), 0, 0, 0);
        inflate(context, R.layout.attach_file, this);
        iconIV = (ImageView) findViewById(R.id.file_icon);
        fileNameTV = (TextView) findViewById(R.id.file_name);
        fileDesTV = (TextView) findViewById(R.id.file_des);
    }

    public void setAttachBean(Attachment attachBean) {
        this.attachBean = attachBean;
        // A null bean is stored, but the name, size and icon from any earlier bean stay on screen.
        if (attachBean != null) {
            fileNameTV.setText(attachBean.newsActivity.fileName);
            fileDesTV.setText(attachBean.newsActivity.fileSize);
            // The icon comes from LocalFileScannerTask.getFileRes based on the file name, so the
            // icon follows the extension in that name.
            iconIV.setBackgroundResource(LocalFileScannerTask.getFileRes(attachBean.newsActivity.fileName));
        }
    }

    @Override
    public void onClick(View v) {
        // The preview activity is launched first and the view report second, from the same bean's
        // attach id.
        AttachPreviewModel fileModel = new AttachPreviewModel();
        fileModel.url = attachBean.newsActivity.fileUrl;
        fileModel.attachId = attachBean.attachId;
        fileModel.content = attachBean.content;
        if(taskUserInfo != null) {
            fileModel.userName = taskUserInfo.userName;
            fileModel.userPic = taskUserInfo.userPic;
            fileModel.userId = taskUserInfo.userId;
        }
        FilePreviewActivity.intoActivity(getContext(), fileModel);
        getKnowLedgeList(attachBean.attachId);
    }

    /**
     * Posts a TASK_ATTACH_VIEW request for the given attach id to Servers.server_network_task, but
     * only when the top activity in ActivityCollector is a TaskDetailActivity; from any other
     * screen nothing is sent. The top activity is also the one handed to YQNetWork. The reply is
     * parsed, but onSuccess and onFinish do nothing with it.
     */
    private void getKnowLedgeList(String attachId) {
        if(ActivityCollector.getTop() instanceof TaskDetailActivity) {
            TASK_ATTACH_VIEW request = new TASK_ATTACH_VIEW();
            request.attachId = attachId;
            YQNetWork yqNetWork = new YQNetWork((BaseActivity) ActivityCollector.getTop(), Servers.server_network_task, false);
            yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {

                }

                @Override
                public void onError(int errorCode, String failue) {
                    // Failures go to the default YQNetCallBack handling and are not handled any
                    // further here.
                    super.onError(errorCode, failue);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public BaseResponse parse(String jsonStr) {
                    // Gson turns the raw reply into a plain BaseResponse, which is all this
                    // request needs.
                    return GsonUtils.fromJson(jsonStr, BaseResponse.class);
                }
            });
        }
    }
}
