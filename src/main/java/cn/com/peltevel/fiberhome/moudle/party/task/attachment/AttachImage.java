/*
 * Shows one image attachment as a thumbnail and, when tapped, opens a gallery of all image
 * attachments from the same AttachmentWidget. setAttachBean loads the picture through Glide.
 * setAttachmentWidget supplies the list of sibling attachments that the click handler walks
 * through. onClick turns every type-3 attachment in that list into an AttachPreviewModel and adds
 * the optional author from setTaskUserInfo. It passes the list and the index of the tapped image
 * to PhotoActivity222. getKnowLedgeList holds the same conditional view report to the task server
 * that the other attachment views use.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_ATTACH_VIEW;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Iterator;

public class AttachImage extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private Attachment attachBean;
    /**
     * This widget is the source of the gallery list, so setAttachmentWidget must be called before
     * any click.
     */
    private AttachmentWidget mattachmentWidget;
    private TaskUserInfo taskUserInfo;

    public void setTaskUserInfo(TaskUserInfo taskUserInfo) {
        this.taskUserInfo = taskUserInfo;
    }

    public AttachImage(Context context) {
        super(context);
        init(context);
    }

    public AttachImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 12 dp of padding on every side frames the thumbnail.
        setPadding(BaseUtils.dip(12), BaseUtils.dip(12), BaseUtils.dip(12), BaseUtils.dip(12));
        inflate(context, R.layout.attach_image, this);
        imageView = (ImageView) findViewById(R.id.image);
    }

    public void setAttachBean(Attachment attachBean) {
        this.attachBean = attachBean;
        if (attachBean != null) {
            // The relative file URL is made absolute with ResServer.getAbsResUrl. default_zixun
            // shows until the load ends, the source image is cached on disk, and the result is
            // center-cropped into the view with a cross-fade.
            Glide.with(getContext()).load(ResServer.getAbsResUrl(attachBean.newsActivity.fileUrl)).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade().into(imageView);
        }
    }

    public void setAttachmentWidget(AttachmentWidget attachmentWidget) {
        mattachmentWidget = attachmentWidget;
    }

    /**
     * Walks the widget's full list in order and builds one preview model per image. It then opens
     * PhotoActivity222 at the tapped image. Example: for the list [image A, file, image B, image
     * C] and a tap on B, count runs -1 to 0 at A, skips the file, and becomes 1 at B, so position
     * is 1.
     */
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        ArrayList<Attachment> attachBeanList = mattachmentWidget.getAttachList();
        ArrayList attachPreviewModels = new ArrayList();
        Integer position = 0;
        // Starting at -1 means the increment after each add gives the zero-based index of the
        // model just added.
        Integer count = -1;
        Iterator iterator = attachBeanList.iterator();

        while (iterator.hasNext()) {
            Attachment attachInfo = (Attachment) iterator.next();
            // Only entries of type 3 join the gallery, so position counts images only and ignores
            // files or videos between them.
            if (attachInfo.type == 3) {
                AttachPreviewModel thumbnailUrl = new AttachPreviewModel();
                thumbnailUrl.url = attachInfo.newsActivity.fileUrl;
                thumbnailUrl.content = attachInfo.content;
                thumbnailUrl.attachId = attachInfo.attachId;
                if (taskUserInfo != null) {
                    thumbnailUrl.userName = taskUserInfo.userName;
                    thumbnailUrl.userPic = taskUserInfo.userPic;
                    thumbnailUrl.userId = taskUserInfo.userId;
                }
                attachPreviewModels.add(thumbnailUrl);
                ++count;
                // Images are matched by file URL, not by identity, so when two images share a URL
                // the later one wins. If nothing matches, position stays 0 and the gallery opens
                // at its first image.
                if (attachInfo.newsActivity.fileUrl.equals(this.attachBean.newsActivity.fileUrl)) {
                    position = count;
                }
            }
        }

        // The gallery list and the start index travel in the bundle under the keys taskPics and
        // position.
        bundle.putParcelableArrayList("taskPics", attachPreviewModels);
        bundle.putInt("position", position.intValue());
        IntentUtil.goToActivity(this.getContext(), PhotoActivity222.class, bundle);
    }

    /**
     * Sends a TASK_ATTACH_VIEW report for the attach id only while a TaskDetailActivity is on top
     * of ActivityCollector. The reply is parsed into a BaseResponse and then ignored, and errors
     * fall through to the default callback handling.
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
                    super.onError(errorCode, failue);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public BaseResponse parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, BaseResponse.class);
                }
            });
        }
    }
}
