/*
 * Shows a confirmation dialog and, once the user confirms, posts a delete request for an article,
 * question or answer. showDeleteDialog builds the dialog and hands the confirm tap to
 * requestDelete. requestDelete picks the server URL from isMyHelp and builds the request body from
 * the type. It reports progress through a caller-supplied ProgressCallBack: onStart before the
 * post, onSuccess after a parsed reply, and onFinish when the network layer ends the call.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request;
import cn.com.peltevel.fiberhome.http.request.RequestDeleteAnswer;
import cn.com.peltevel.fiberhome.http.request.RequestSetKnowledgeInfo;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeRequestUtils {

    /**
     * The three type labels are inserted into the dialog prompt and the success toast, and
     * requestDelete compares the type against TYPE_DELETE_ANSWER to choose the request body.
     */
    public static final String TYPE_DELETE_ARTTCLE = "文章";
    public static final String TYPE_DELETE_QUESTION = "提问";
    public static final String TYPE_DELETE_ANSWER = "回答";

    /**
     * @param context 上下文
     * @param id 根据type对应为 文章id, 问题id,  回答id
     * @param questionId 当是回答时,需要问题ID
     */
    public static void showDeleteDialog(final Context context, final String id, final long questionId, final String type, final ProgressCallBack callBack) {
        // Same as the full overload with isMyHelp false, so the knowledge server URL is used and
        // no msgId is set on the request.
        showDeleteDialog(context, id, questionId, type, callBack, false);
    }

    /**
     * @param context 上下文
     * @param id 根据type对应为 文章id, 问题id,  回答id
     * @param questionId 当是回答时,需要问题ID
     */
    public static void showDeleteDialog(final Context context, final String id, final long questionId, final String type, final ProgressCallBack callBack, final boolean isMyHelp) {
        // The type string appears twice in the prompt, so passing TYPE_DELETE_QUESTION names the
        // question in both places.
        final CommonDialog commonDialog = CommonDialog.newIns(context).setContentText("删除" + type + "后将无法看到该" + type + ",确定删除？")
                .setContentGravity(Gravity.CENTER).setCancelText("取消").setComfirmText("确定").setCancelable(true).show();
        commonDialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is issued first and the dialog is dismissed right after, without
                // waiting for the reply.
                requestDelete(id, questionId, type, callBack, isMyHelp);
                commonDialog.dismiss();
            }
        });
    }

    /**
     * @param id 根据type对应为 文章id, 问题id,  回答id
     * @param questionId 当是回答时,需要问题ID
     */
    private static void requestDelete(String id, long questionId, final String type, final ProgressCallBack callBack, boolean isMyHelp) {
        Request request;
        String url;
        if (isMyHelp) {
            url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        // type must be non-null because equals is called on it; any value other than
        // TYPE_DELETE_ANSWER, including the article and question labels, falls through to the
        // generic Delete request.
        if (type.equals(TYPE_DELETE_ANSWER)) {
            request = new RequestDeleteAnswer();
            // The answer request takes a list of ids, so the single id is wrapped in a one-element
            // list.
            List<String> ids = new ArrayList<String>();
            ids.add(id);
            ((RequestDeleteAnswer) request).answerIds = ids;
            ((RequestDeleteAnswer) request).questionId = questionId;
            if (isMyHelp) {
                ((RequestDeleteAnswer) request).msgId = "DEL_BBS_ANSWER";
            }
        } else {
            request = new RequestSetKnowledgeInfo.Delete();
            ((RequestSetKnowledgeInfo.Delete) request).id = id;
            ((RequestSetKnowledgeInfo.Delete) request).state = 0;
            if (isMyHelp) {
                ((RequestSetKnowledgeInfo.Delete) request).msgId = "SET_BBS_INFO";
            }
        }
        // callBack must be non-null; onStart runs before the post so callers can show progress
        // first.
        callBack.onStart();
        YQNetWork yqNetWork = YQNetWork.newIns(MyApplication.getApplication(), url, false);
        yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                ToastUtil.showShort(type + "已删除");
                // Reached only after parse has produced a BaseResponse, and the toast reuses the
                // type label.
                callBack.onSuccess();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Forwarded whenever the network layer calls onFinish, so callers can tear down
                // progress UI here rather than in onSuccess.
                callBack.onFinish();
            }
        });

    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the hooks they
     * need.
     */
    public static class ProgressCallBack {
        public void onStart() {
        };

        ;

        public void onFinish() {
        };//请求结束

        ;

        public void onSuccess() {
        };//请求成功刷新数据

        ;
    }

}
