/*
 * Two static helpers for the sign-in screens. The first shares a sign-in card to a channel chosen
 * by the id of the tapped view. The second asks the server to export sign-in data and passes the
 * returned file to the in-app redirect flow as a file chat message. export shows the activity's
 * loading dialog before posting, and the callbacks dismiss it again.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.SignExportRequest;
import cn.com.peltevel.fiberhome.http.response.SignExportResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;

public class SignShareManager {

    /**
     * Builds one ShareModel carrying both a general title, text and image and an in-app payload,
     * then dispatches on v.getId(). Any other view id builds the model and does nothing with it.
     * jsonContent goes only into the in-app payload's content, while text is used both as its
     * digest and as the general share text.
     */
    public static void shareSign(final View v,final BaseActivity activity,int targetSubType,String headUrl,String titel,String text,String jsonContent) {

        ShareModel shareModel = new ShareModel();
        ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
        quanziModel.targetType = 9;
        quanziModel.targetSubType = targetSubType;
        // The same thumbnail URL, derived from headUrl, is set on both the in-app payload and the
        // general model.
        quanziModel.imageUrl = ResServer.getUserHeadThumbnail(headUrl);
        quanziModel.title = titel;
        quanziModel.content = jsonContent;
        quanziModel.digest = text;
        quanziModel.canshare = true;
        shareModel.quanziModel = quanziModel;
        shareModel.setTitle(titel);
        shareModel.setText(text);
        shareModel.setImageUrl(ResServer.getUserHeadThumbnail(headUrl));
        switch (v.getId()){
            case R.id.lay_share_weixin:
                ShareUtil.weixin(shareModel,activity);
                break;
            case R.id.lay_share_wenxin_pyq:
                ShareUtil.WechatMoments(shareModel,activity);
                break;
            case R.id.lay_share_qq:
                ShareUtil.qq(shareModel,activity);
                break;
            case R.id.lay_share_quanzi:
                // In-app sharing goes through RedirectHelper, started for a result with
                // SHARE_REQUEST_CODE so the calling activity can receive the outcome.
                RedirectHelper.intoRedirectForResult(activity, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                break;
        }
    }

    public static void export(final BaseActivity activity,String creatDate,int type,String groupId){
        // The loading dialog shown here is dismissed only in onError and onFinish below.
        activity.showLoadingDialog();
        SignExportRequest request = new SignExportRequest();
        request.createDate = creatDate;
        request.type = type;
        request.groupId = groupId;
        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<SignExportResponse>() {
            @Override
            public SignExportResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, SignExportResponse.class);
            }

            @Override
            public void onSuccess(SignExportResponse response) {
                // A response without resultMap builds no chat and opens nothing.
                if(response.resultMap != null){
                    Chat chat = new Chat();
                    chat.contenttype = 9;
                    // The file's name and size are serialized to JSON as the chat content. The
                    // download link goes into fileurl after ResServer turns it into an absolute
                    // URL.
                    Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
                    fileInfo.name = response.resultMap.fileName;
                    fileInfo.length = response.resultMap.fileSize;
                    chat.fileurl = ResServer.getAbsCorpResUrl(response.resultMap.fileUrl);
                    chat.content = GsonUtils.toJson(fileInfo);
                    RedirectHelper.intoRedirectForResult(activity, chat, RedirectHelper.REDIRECT_REQUEST_CODE);
                    Log.i("TAG","chat.fileurl = "+chat.fileurl);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Runs the base class's error handling first, then closes the loading dialog
                // opened at the start of export.
                super.onError(code, message);
                activity.dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }
        });
    }
}
