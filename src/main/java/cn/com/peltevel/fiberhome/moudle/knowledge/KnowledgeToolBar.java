/*
 * A toolbar view for a knowledge item that shows like and comment counts and handles taps on both.
 * A comment tap opens the comment list for the current target unless the user is silenced. A like
 * tap posts a like request and, on success, raises the local count by one. Callers must set
 * setActivity and setTargetId before taps do anything, and setZanCount seeds the count that a
 * successful like increments.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestAddKnowledgeAgree;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * 知识圈点赞和评论的控件
 */
public class KnowledgeToolBar extends FrameLayout {

    private TextView commentTV;
    private TextView zanTV;
    private BaseActivity activity;
    private String targetId;
    /**
     * Values 1 and 2 select the comment target type and the like request type. Any other value
     * sends no targetType and like type 1.
     */
    private int type;
    private String topicId;
    /**
     * Makes likes go to the bbs endpoint instead of the knowledge endpoint. Only the four-argument
     * setTargetId sets it.
     */
    private boolean isMyHelp;//是否是我的帮助主页

    /**
     * Mirrors the last values given to setZanCount. isZanBySelf blocks repeat likes, and zanCount
     * is the base that a successful like adds one to.
     */
    private boolean isZanBySelf;
    private int zanCount;

    public KnowledgeToolBar(Context context) {
        super(context);
        init(context);
    }

    public KnowledgeToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KnowledgeToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Every constructor ends here, so both text views and their listeners exist before any setter
     * touches them.
     */
    private void init(final Context context) {
        inflate(context, R.layout.layout_knowledge_toolbar, this);
        commentTV = (TextView) findViewById(R.id.tv_comment);
        zanTV = (TextView) findViewById(R.id.tv_zan);
        commentTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A silenced user gets the gag dialog instead of the comment list.
                if (KnowledgeHomeActivity.isSilent) {
                    DialogUtil.showGagDialog(getContext());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId", targetId);
                    // Type 1 maps to target type "6" and type 2 maps to "7".
                    if (type == 1) {
                        bundle.putString("targetType", "6");
                    } else if (type == 2) {
                        bundle.putString("targetType", "7");
                    }
                    bundle.putString("userId", MyApplication.getApplication().getUserId_2());
                    bundle.putInt("position", 0);
                    Intent intent = new Intent(getContext(), CommentListActivity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            }
        });
        zanTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the item is already liked, a tap only shows a toast and sends no request.
                if (isZanBySelf) {
                    ToastUtil.showShort("已赞赏");
                } else {
                    // A like needs a target and an activity for the loading dialog and the network
                    // call. Without either, the tap is ignored.
                    if ((!TextUtils.isEmpty(targetId)) && (activity != null)) {
                        //赞
                        requestZan();
                    }
                }
            }
        });
    }

    /**
     * Shows the loading dialog, posts the like and hides the dialog in onFinish. The count changes
     * only in onSuccess.
     */
    private void requestZan() {
        activity.showLoadingDialog();
        RequestAddKnowledgeAgree requestAddKnowledgeAgree = new RequestAddKnowledgeAgree();
        requestAddKnowledgeAgree.userId = MyApplication.getApplication().getUserId_2();
        requestAddKnowledgeAgree.topicId = topicId;
        requestAddKnowledgeAgree.targetId = targetId;
        // The like type is inverted from the toolbar type: type 1 sends 2, and any other value
        // sends 1.
        requestAddKnowledgeAgree.type = (type == 1) ? 2 : 1;
        String url;
        // The my-help case posts to the bbs server with msgId "ADD_BBS_AGREE" and bbsType 2. The
        // knowledge case sets neither field here.
        if (isMyHelp) {
            url = Servers.server_network_bbs;
            requestAddKnowledgeAgree.msgId = "ADD_BBS_AGREE";
            requestAddKnowledgeAgree.bbsType = 2;//我的帮助
        } else {
            url = Servers.server_network_knowledge;
        }
        YQNetWork yqNetWork = new YQNetWork(activity, url, false);
        yqNetWork.postRequest(requestAddKnowledgeAgree, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                ToastUtil.showShort("谢谢赞赏");
                // Marks the item as liked and adds one to the stored count, so 5 becomes "已赞(6)"
                // and later taps only show a toast.
                setZanCount(zanCount + 1, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                activity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Both buttons are enabled only for a non-empty targetId. This overload leaves isMyHelp at its
     * earlier value.
     */
    public void setTargetId(String targetId, String topicId, int type) {
        this.targetId = targetId;
        this.type = type;
        this.topicId = topicId;
        boolean hasTarget = !TextUtils.isEmpty(targetId);
        zanTV.setEnabled(hasTarget);
        commentTV.setEnabled(hasTarget);
    }

    /**
     * Same as the three-argument form, but it also picks the endpoint used for likes.
     */
    public void setTargetId(String targetId, String topicId, int type, boolean isMyHelp) {
        this.targetId = targetId;
        this.type = type;
        this.topicId = topicId;
        this.isMyHelp = isMyHelp;
        boolean hasTarget = !TextUtils.isEmpty(targetId);
        zanTV.setEnabled(hasTarget);
        commentTV.setEnabled(hasTarget);

    }

    /**
     * The label uses the same prefix whether or not the user liked the item, so only setSelected
     * marks the liked state on the view.
     */
    public void setZanCount(int count, boolean isZanBySelf) {
        zanTV.setText("已赞(" + count + ")");
        zanTV.setSelected(isZanBySelf);
        this.isZanBySelf = isZanBySelf;
        zanCount = count;
    }

    public void setCommentCount(int count) {
        commentTV.setText("评论(" + count + ")");
    }

    /**
     * Overrides the enabled state that setTargetId derived from the target. A later setTargetId
     * call recomputes that state.
     */
    public void setEnable(boolean isEnable) {
        zanTV.setEnabled(isEnable);
        commentTV.setEnabled(isEnable);
    }
}
