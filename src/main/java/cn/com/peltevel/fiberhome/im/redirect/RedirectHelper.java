/*
 * Routes forwarding and sharing of chat content to a chosen conversation target. The
 * intoSendSrcForResult and intoRedirectForResult entries package content into RedirectContentBean
 * lists or a RedirectFileBean and open a target picker: RedirectActivity when there is something
 * to list, else RedirectContactsActivity. getTargetBean turns the picked conversation, quanzi user
 * or group into a RedirectTargetBean. The show...Dialog methods ask for confirmation, then build
 * EMMessage objects and pass them to MessageSendController with the shared mEMCallBack, finishing
 * the picker with a "result" extra. handleRedirectResult reads that extra back in the calling
 * activity, and the static targetUser and dialog fields are shared across every call.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RedirectHelper {

    /**
     * Request codes for the picker. handleRedirectResult shows share dialogs for
     * SHARE_REQUEST_CODE and send toasts for REDIRECT_REQUEST_CODE. Both are static and non-final,
     * so any code can reassign them and change that matching.
     */
    public static int REDIRECT_REQUEST_CODE = 1;
    public static int SHARE_REQUEST_CODE = 2;

    /**
     * Holds the share-result dialog built by handleRedirectResult while its delayed dismissal is
     * pending. It is null before the first share result and after that task runs with no newer
     * dialog in place.
     */
    private static Dialog dialog;

    /**
     * User or group id of the most recent send target. It is package-private and unsynchronized;
     * each send path in this class writes it before calling MessageSendController.
     */
    static String targetUser;
    /**
     * This callback is shared by every send in this class. onSuccess reads the static targetUser
     * when it fires, not when the send started, so it refreshes whichever target was set
     * last. The file and image paths set targetUser just before they send.
     */
    static EMCallBack mEMCallBack = new EMCallBack() {
        @Override
        public void onSuccess() {
            MessageSendController.refreshUi(targetUser);
        }

        // Send failures and progress are ignored, so only a successful send triggers a UI refresh.
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onProgress(int i, String s) {

        }
    };

    /**
     * 根据会话等Bean 获取目标信息
     */
    public static RedirectTargetBean getTargetBean(RedirectData redirectData) {
        // The sources are checked in this order: wrapper, then quanziUser, then group, and the
        // first non-null one wins. If all three are null, the bean comes back with a null id and
        // name and with type 0.
        RedirectTargetBean targetBean = new RedirectTargetBean();
        if (redirectData.wrapper != null) {
            EMConversation item = redirectData.wrapper.getConversation();
            // The branches below treat local type 1 as a one-to-one chat and type 2 as a group.
            // Any other code leaves the name and picture as empty strings.
            int itemType = ConvertTypeUtil.conversationType2local(item.getType());
            targetBean.setUserId(item.conversationId());
            targetBean.setChat_msg_type(itemType);

            String targetName = "";
            String targetPic = "";
            if (1 == itemType) {
                EmUser user = EmUserHelper.getInstance().getUserById(item.conversationId());
                if (user == null) {
                    // A user missing from EmUserHelper falls back to the raw conversation id as
                    // the display name and keeps an empty picture.
                    targetName = item.conversationId();
                } else {
                    targetName = user.getUserName();
                    // A known user shows a thumbnail URL derived from their stored picture path.
                    targetPic = ResServer.getUserHeadThumbnail(user.getUserPic());
                }
            } else if (2 == itemType) {

                // The group is looked up in the local group manager by the conversation id, and
                // its name is used as the display name.
                EMGroup group = EMClient.getInstance().groupManager().getGroup(item.conversationId());
                targetName = group.getGroupName();

                String ext = group.getExtension();
                if (!TextUtils.isEmpty(ext)) {
                    // The group avatar is read from the group's JSON extension. If the extension
                    // is empty or fromJson returns null, the picture stays an empty string.
                    EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                    if (groupExt != null) {
                        targetPic = groupExt.getAvatar();
                    }
                }

            }
            targetBean.setTargetName(targetName);
            targetBean.setTargetPic(targetPic);
        } else if (redirectData.quanziUser != null) {

            QuanziUser user = redirectData.quanziUser;
            // A quanzi user is always sent to as a one-to-one target (type 1), with its numeric id
            // converted to a string.
            targetBean.setUserId(String.valueOf(user.getUserId()));
            targetBean.setChat_msg_type(1);
            targetBean.setTargetName(user.getName());
            targetBean.setTargetPic(user.getImgUrl());

        } else if (redirectData.group != null) {
            EMGroup group = redirectData.group;
            String ext = group.getExtension();

            String targetPic = "";
            if (!TextUtils.isEmpty(ext)) {
                EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                if (groupExt != null) {
                    targetPic = groupExt.getAvatar();
                }
            }

            // A group passed directly becomes a type 2 target keyed by its group id, with the
            // avatar taken from its extension as above.
            targetBean.setUserId(group.getGroupId());
            targetBean.setChat_msg_type(2);
            targetBean.setTargetName(group.getGroupName());
            targetBean.setTargetPic(targetPic);
        }
        return targetBean;
    }

    /**
     * Opens the picker for a file bean. RedirectActivity is used when the chat client has at least
     * one conversation, otherwise RedirectContactsActivity. Example: with zero conversations,
     * count is 0 and RedirectContactsActivity opens.
     */
    public static void intoSendSrcForResult(Activity context, RedirectFileBean bean, int requestCode) {
        int count = EMClient.getInstance().chatManager().getAllConversations().size();
        if (count > 0) {
            RedirectActivity.toActivityForSendFileResult(context, requestCode, bean);
        } else {
            RedirectContactsActivity.toActivityForSendFileResult(context, requestCode, bean);
        }
    }

    /**
     * @param srcURL      : 压缩照片完成后的地址; 或者是视频
     */
    public static void intoSendSrcForResult(Activity context, String srcURL, int requestCode) {
        // Same picker choice as the file-bean overload. The source path is passed as a string
        // instead of a bean.
        int count = EMClient.getInstance().chatManager().getAllConversations().size();
        if (count > 0) {
            RedirectActivity.toActivityForSendResult(context, requestCode, srcURL);
        } else {
            RedirectContactsActivity.toActivityForSendResult(context, requestCode, srcURL);
        }
    }

    /**
     * 原生聊天记录转发
     */
    public static void intoRedirectForResult(Activity context, Chat redirectChat, int requestCode) {
        // A single Chat is wrapped in a one-item list, so the picker always receives a list.
        List<RedirectContentBean> reChats = new ArrayList<>();
        RedirectContentBean bean = new RedirectContentBean(redirectChat);
        reChats.add(bean);

        int count = EMClient.getInstance().chatManager().getAllConversations().size();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
        }
    }

    /**
     * 原生Share列表
     */
    public static void intoRedirectForResult(Activity context, List<ShareModel> shareModels, List<Chat> redirectChats, int requestCode) {
        // Chats are added first and share models after, so redirectChats later hands them to
        // sendMessage in that order. A null list for either is skipped.
        List<RedirectContentBean> allList = new ArrayList<>();
        if (redirectChats!=null) {
            for (Chat c : redirectChats) {
                allList.add(new RedirectContentBean(c));
            }
        }
        if (shareModels!=null) {
            for (ShareModel shareModel : shareModels) {
                RedirectContentBean shareChat = new RedirectContentBean();
                // targetType maps to customType as follows: 5→16, 6→17, 7→18, 8 and 9→24, 10→30.
                // Any other targetType, or a null quanziModel, gets 8. Example: targetType 9 gives
                // customType 24, the same as 8.
                shareChat.customContent = GsonUtils.toJson(shareModel.quanziModel);
                if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 5) {
                    shareChat.customType = 16;
                } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 6){
                    shareChat.customType = 17;
                } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 7){
                    shareChat.customType = 18;
                } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 8) {
                    shareChat.customType = 24;
                } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 9) {
                    shareChat.customType = 24;
                } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 10){
                    shareChat.customType = 30;
                }else {
                    shareChat.customType = 8;
                }
                allList.add(shareChat);
            }
        }

        // The picker is chosen from the conversation count, as in the other overloads.
        int count = EMClient.getInstance().chatManager().getAllConversations().size();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, allList);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, allList);
        }
    }

    /**
     * 原生列表
     */
    public static void intoRedirectForResult(Activity context, List<RedirectContentBean> reChats, int requestCode) {
        // Takes beans already built by the caller. The list is passed to the picker as given.
        int count = EMClient.getInstance().chatManager().getAllConversations().size();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
        }
    }

    /**
     * Wraps one bean and delegates to the list overload, so the conversation-count check is made
     * there.
     */
    public static void intoRedirectForResult(Activity context, RedirectContentBean reChat, int requestCode) {
        List<RedirectContentBean> reChats = new ArrayList<>();
        reChats.add(reChat);
        intoRedirectForResult(context, reChats, requestCode);
    }

    /**
     * Forwards stored SDK messages by id. The caller's list is sorted in place, by send time and
     * then by numeric message id, so the messages are forwarded in that order.
     */
    public static void intoRedirectForResult(Activity context, List<EMMessage> redirectChats, int requestCode, boolean isFromCompany) {
        List<RedirectContentBean> reChats = new ArrayList<>();
        Collections.sort(redirectChats, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage chat, EMMessage t1) {
                int ret;
                // A message with time 0 is compared by id only. Otherwise the times are compared
                // as decimal strings, and equal strings fall back to the id. Every message id must
                // parse as a long, or parseLong throws NumberFormatException.
                if(chat.getMsgTime() == 0){
                    ret = compareChatId(Long.parseLong(chat.getMsgId()), Long.parseLong(t1.getMsgId()));
                }else{
                    ret = String.valueOf(chat.getMsgTime()).compareTo(String.valueOf(t1.getMsgTime()));
                    if(ret == 0){
                        ret = compareChatId(Long.parseLong(chat.getMsgId()), Long.parseLong(t1.getMsgId()));
                    }
                }
                return ret;
            }
        });
        // Only the message id is carried. sendMessage reloads each message from the chat manager
        // when the target is confirmed.
        for (EMMessage msg : redirectChats) {
            RedirectContentBean bean = new RedirectContentBean(msg.getMsgId());
            reChats.add(bean);
        }
        // This overload picks the picker from the quanzi count rather than the conversation count.
        // It also passes true and isFromCompany on to the activity.
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats, true, isFromCompany);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats, true, isFromCompany);
        }
    }

    /**
     * Returns the sign of chatid1 minus chatid2 as -1, 0 or 1. Example: 105 and 100 give a delta
     * of 5, so the result is 1; 100 and 100 give 0.
     */
    private static int compareChatId(long chatid1, long chatid2){
        long delta = chatid1 - chatid2;
        int ret;
        if(delta > 0){
            ret = 1;
        }else if(delta == 0){
            ret = 0;
        }else{
            ret = -1;
        }
        return ret;
    }

    /**
     * Single-share variant with the same targetType-to-customType mapping as the list overload.
     * shareModel itself must be non-null, because quanziModel is read from it at once.
     */
    public static void intoRedirectForResult(Activity activity, ShareModel shareModel, int requestCode) {
        List<RedirectContentBean> reChats = new ArrayList<>();
        RedirectContentBean shareChat = new RedirectContentBean();
        shareChat.customContent = GsonUtils.toJson(shareModel.quanziModel);
        if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 5) {
            shareChat.customType = 16;
        } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 6) {
            shareChat.customType = 17;
        } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 7) {
            shareChat.customType = 18;
        } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 8) {
            shareChat.customType = 24;
        } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 9) {
            shareChat.customType = 24;
        } else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 10) {
            shareChat.customType = 30;
        } else {
            shareChat.customType = 8;
        }
        reChats.add(shareChat);

        // Unlike the other overloads, this one checks the conversation map for null before reading
        // its size.
        Map<String, EMConversation> conversations = EMClient
                .getInstance().chatManager().getAllConversations();
        if(conversations != null && conversations.size() > 0){
            RedirectActivity.toActivityForResult(activity, requestCode, reChats);
        }else{
            RedirectContactsActivity.toActivityForResult(activity, requestCode, reChats);
        }
    }
    /**
     * Shows a confirm dialog naming the target. On confirm the dialog is dismissed and the chats
     * are forwarded only if NetUtils reports a network. Otherwise a network-error toast appears
     * and the picker stays open.
     */
    public static void showRedirectDialog(final Activity context, final List<RedirectContentBean> chats, final RedirectTargetBean targetBean) {

        final Dialog dialog = DialogUtil.getMenuDialog(context, LayoutInflater.from(context).inflate(
                R.layout.dialog_chat_redirect, null), Gravity.CENTER);

        ImageView viewGroupLogo = (ImageView) dialog.findViewById(R.id.img);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);

        // The btn_confirm button, held in deleteBtn, is relabelled "确定" (OK) and triggers the
        // forward.
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        msgView.setText(targetBean.getTargetName());

        // A group target (type 2) uses the group placeholder image; every other type uses the
        // person placeholder.
        int defaultRes = R.drawable.ic_default_avatar;
        if (targetBean.chat_msg_type == 2) {
            defaultRes = R.drawable.ic_default_groupavatar;
        }
        // targetBean's userId must be non-null here. The file-assistant conversation shows a
        // bundled icon cached by source. Every other target loads its remote picture with disk
        // caching off, and the placeholder shows until it loads.
        if (targetBean.getUserId().equals(EaseConversationHelper.getFileAssId())) {
            Glide.with(context).load(R.drawable.ic_file_helper).centerCrop().transform(new GlideRoundTransform(context, 4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewGroupLogo);
        } else {
            Glide.with(context).load(ResServer.getAbsCommResUrl(targetBean.getTargetPic())).transform(new GlideRoundTransform(context, 4)).placeholder(defaultRes).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewGroupLogo);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络异常");
                } else {
                    redirectChats(context, chats, targetBean);
                }

            }
        });
        dialog.show();
    }

    /**
     * Confirm dialog for sending an image that already has a resource path. On confirm it fetches
     * the image size, sends an image-type message and finishes the picker with result 1. Unlike
     * the other dialogs, this one makes no network check.
     */
    public static void showSendFileDialog(final BaseActivity context, final String fileUrl, final RedirectTargetBean targetBean) {

        final Dialog dialog = DialogUtil.getMenuDialog(context, LayoutInflater.from(context).inflate(
                R.layout.dialog_chat_redirect, null), Gravity.CENTER);

        ImageView viewGroupLogo = (ImageView) dialog.findViewById(R.id.img);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);

        int defaultRes = R.drawable.ic_default_avatar;
        if (targetBean.chat_msg_type == 2) {
            defaultRes = R.drawable.ic_default_groupavatar;
        }
        if (targetBean.getUserId().equals(EaseConversationHelper.getFileAssId())) {
            Glide.with(context).load(R.drawable.ic_file_helper).centerCrop().transform(new GlideRoundTransform(context, 4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewGroupLogo);
        } else {
            Glide.with(context).load(ResServer.getAbsCommResUrl(targetBean.getTargetPic())).transform(new GlideRoundTransform(context, 4)).placeholder(defaultRes).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewGroupLogo);
        }

        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        msgView.setText(targetBean.getTargetName());

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

                // getImageInfo hands back {width, height} already converted by BaseUtils, or {0,
                // 0} when the size response object is null.
                getImageInfo(context, fileUrl, new EMValueCallBack<int[]>() {
                    @Override
                    public void onSuccess(int[] value) {
                        EaseMsgHelper.ImageInfo imageInfo = new EaseMsgHelper.ImageInfo();
                        // The absolute URL of fileUrl is stored as the remote URL.
                        imageInfo.remoteUrl = ResServer.getAbsResUrl(fileUrl);
                        imageInfo.width = value[0];
                        imageInfo.height = value[1];

                        // The message body is the placeholder text "[图片]" ([image]).
                        // setMsgCustomAttr with type 2 attaches the image info to the message as
                        // custom attributes.
                        EMMessage send_msg = EMMessage.createTxtSendMessage("[图片]", targetBean.getUserId());
                        EaseMsgHelper.setMsgCustomAttr(send_msg, 2, imageInfo);
                        // Set just before sending, so that mEMCallBack refreshes this target on
                        // success.
                        targetUser = targetBean.getUserId();

                        MessageSendController.sendMessage(send_msg, targetBean.getChat_msg_type(), mEMCallBack);

                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    }

                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Confirm dialog for a RedirectFileBean. After the network check and loading dialog there are
     * three cases. A non-empty fileUrl sends an attachment message and finishes at once. Otherwise
     * bitmap bytes are uploaded to OSS first, and the message is sent from the upload callback.
     * With neither, a failure toast shows and the picker closes without a result.
     */
    public static void showSendFileDialog(final BaseActivity context, final RedirectFileBean bean, final RedirectTargetBean targetBean) {

        final Dialog dialog = DialogUtil.getMenuDialog(context, LayoutInflater.from(context).inflate(
                R.layout.dialog_chat_redirect, null), Gravity.CENTER);

        ImageView viewGroupLogo = (ImageView) dialog.findViewById(R.id.img);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);

        int defaultRes = R.drawable.ic_default_avatar;
        if (targetBean.chat_msg_type == 2) {
            defaultRes = R.drawable.ic_default_groupavatar;
        }
        if (targetBean.getUserId().equals(EaseConversationHelper.getFileAssId())) {
            Glide.with(context).load(R.drawable.ic_file_helper).centerCrop().transform(new GlideRoundTransform(context, 4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewGroupLogo);
        } else {
            Glide.with(context).load(ResServer.getAbsCommResUrl(targetBean.getTargetPic())).transform(new GlideRoundTransform(context, 4)).placeholder(defaultRes).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewGroupLogo);
        }

        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        msgView.setText(targetBean.getTargetName());

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络异常");
                } else {
                    // The loading dialog is dismissed here only on the failure branches; the
                    // success branches finish the activity instead.
                    context.showLoadingDialog();
                    if (!TextUtils.isEmpty(bean.fileUrl)) {
                        sendAttachMsg(bean,targetBean);
                        // 关闭页面
                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    } else if(bean.bimapData != null){
                        byte[] uploadData = null;
                        uploadData = bean.bimapData;
                        // The object key is "chat/", the target id, "/images/", the value of
                        // BaseUtils.get20SeqNum() and ".jpg", so uploads are grouped by target.
                        final String desOss = "chat/" + targetBean.getUserId() + "/images/" + BaseUtils.get20SeqNum() + ".jpg";
                        OSSAndroidUpload.upload(Servers.ossBucket,
                                desOss,
                                uploadData,
                                new OSSProgressCallback<PutObjectRequest>() {
                                    @Override
                                    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

                                    }
                                },
                                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                                        // Width and height come from bean.content when it parses
                                        // as ImageInfo; otherwise they stay at their defaults. The
                                        // remote URL here is the OSS key, not an absolute URL as
                                        // in the path-based dialog.
                                        EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(bean.content, EaseMsgHelper.ImageInfo.class);
                                        if (imageInfo == null) {
                                            imageInfo = new EaseMsgHelper.ImageInfo();
                                        }
                                        imageInfo.remoteUrl = desOss;

                                        EMMessage send_msg = EMMessage.createTxtSendMessage("[图片]", targetBean.getUserId());
                                        EaseMsgHelper.setMsgCustomAttr(send_msg, 2, imageInfo);
                                        targetUser = targetBean.getUserId();

                                        MessageSendController.sendMessage(send_msg, targetBean.getChat_msg_type(), mEMCallBack);

                                        Intent intent = new Intent();
                                        intent.putExtra("result", 1);
                                        context.setResult(Activity.RESULT_OK, intent);
                                        context.finish();
                                    }

                                    // An upload failure finishes the picker without calling
                                    // setResult, so the caller gets RESULT_CANCELED and
                                    // handleRedirectResult does nothing.
                                    @Override
                                    public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                                        ToastUtil.showShort(context, "发送失败");
                                        context.dismissLoadingDialog();
                                        context.finish();
                                    }
                                });
                    }else {
                        // Reached when the bean has neither a fileUrl nor bitmap data. The picker
                        // closes the same way as on an upload failure.
                        ToastUtil.showShort(context, "发送失败");
                        context.dismissLoadingDialog();
                        context.finish();
                    }
                }
            }

        });
        dialog.show();
    }

    /**
     * Calls sendMessage for every bean in list order, then finishes the picker with result 1. The
     * result is set as soon as the loop returns, without waiting for mEMCallBack.
     */
    private static void redirectChats(Activity context, List<RedirectContentBean> chats, RedirectTargetBean targetBean) {
        for (RedirectContentBean c : chats) {
            sendMessage(c, targetBean, context);
        }

        // 关闭页面
        Intent intent = new Intent();
        intent.putExtra("result", 1);
        context.setResult(Activity.RESULT_OK, intent);
        context.finish();
    }

    /**
     * 转发
     */
    private static void sendMessage(RedirectContentBean contentBean, RedirectTargetBean targetBean, Activity activity) {

        // Stays null for message types this method cannot rebuild; a null message is never sent.
        EMMessage send_msg = null;
        targetUser = targetBean.getUserId();
        int chatMsgType = targetBean.getChat_msg_type();
        // The sources are tried in order: a stored SDK message id with no Chat, then a Chat, then
        // an inner share list, and otherwise custom link content from customType and
        // customContent.
        if (!TextUtils.isEmpty(contentBean.msgId) && contentBean.chat == null) {
            // The message is loaded from the local chat store by id; these ids come from the
            // EMMessage-list overload of intoRedirectForResult.
            EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(contentBean.msgId);
            EMMessage.Type type = forward_msg.getType();

            EMMessageBody msgBody = forward_msg.getBody();

            switch (type) {
                case TXT:
                    String content = ((EMTextMessageBody) msgBody).getMessage();

                    // 转发内容为空，就发一个空格
                    if (TextUtils.isEmpty(content)){
                        content = " ";
                    }
                    send_msg = EMMessage.createTxtSendMessage(content, targetUser);
                    // The custom attributes are copied only when msg_custom_type is present, that
                    // is, not the -1 default. This keeps a forwarded custom card's type and
                    // payload together.
                    if (forward_msg.getIntAttribute("msg_custom_type", -1) != -1) {
                        send_msg.setAttribute("msg_custom_type", forward_msg.getIntAttribute("msg_custom_type", -1));
                        send_msg.setAttribute("msg_custom_content", forward_msg.getStringAttribute("msg_custom_content", ""));
                    }
                    break;
                // A location is rebuilt from the original's latitude, longitude and address rather
                // than reusing its body.
                case LOCATION:
                    EMLocationMessageBody locationBody = (EMLocationMessageBody) msgBody;
                    double latitude = locationBody.getLatitude();// 纬度
                    double longitude = locationBody.getLongitude();// 经度
                    String address = locationBody.getAddress();
                    send_msg = EMMessage.createLocationSendMessage(latitude,
                            longitude, address, targetUser);
                    break;
                // Any other message type leaves send_msg null, so nothing is sent for it.
                default:
                    break;
            }

            if (send_msg != null) {
                MessageSendController.sendMessage(send_msg, chatMsgType, mEMCallBack);
            }

        } else if (contentBean.chat != null) {

            Chat chat = contentBean.chat;
            // A text chat is resent as plain text with no custom attributes.
            switch (chat.contenttype) {
                case Chat.TYPE_TEXT:
                    EMMessage message = EMMessage.createTxtSendMessage(chat.content, targetUser);
                    MessageSendController.sendMessage(message, chatMsgType, mEMCallBack);
                    break;
                // Media and file chats go through sendChatMsg, which rebuilds a RedirectFileBean
                // from the chat's content type, file URL and content JSON.
                case Chat.TYPE_PIC:
                case Chat.TYPE_VOICE:
                case Chat.TYPE_VIDEO:
                case Chat.TYPE_COMMON_FILE:
                case Chat.TYPE_VIDEO_FILE:
                    sendChatMsg(chat, targetBean);
                    break;
                default:
                    break;
            }
        } else if (contentBean.innerShareList != null) {
            // 内部的列表，调用原生方法跳转
            NewChatActivity.startActForInnerShare(activity, chatMsgType, targetUser, (ArrayList<InnerShare>) contentBean.innerShareList);
        } else {
            // 其他模块转发
            send_msg = EMMessage.createTxtSendMessage("[链接]", targetUser);
            // Share beans built from a ShareModel end up here. They are sent as a "[链接]" ([link])
            // text message that carries customType and customContent as attributes.
            send_msg.setAttribute("msg_custom_type", contentBean.customType);
            send_msg.setAttribute("msg_custom_content", contentBean.customContent);
            MessageSendController.sendMessage(send_msg, chatMsgType, mEMCallBack);
        }
    }

    /**
     * Describes a send target. userId is the chat id, and chat_msg_type is 1 for one-to-one or 2
     * for group, as getTargetBean sets it. The name and picture are used only for display in the
     * confirm dialogs.
     */
    public static class RedirectTargetBean implements Serializable {

        public String userId;
        public int chat_msg_type;
        public String targetName;
        public String targetPic;

        public RedirectTargetBean() {
        }

        public RedirectTargetBean(String userId, int chat_msg_type, String targetName, String targetPic) {
            this.userId = userId;
            this.chat_msg_type = chat_msg_type;
            this.targetName = targetName;
            this.targetPic = targetPic;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getChat_msg_type() {
            return chat_msg_type;
        }

        public void setChat_msg_type(int chat_msg_type) {
            this.chat_msg_type = chat_msg_type;
        }

        public String getTargetName() {
            return targetName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public String getTargetPic() {
            return targetPic;
        }

        public void setTargetPic(String targetPic) {
            this.targetPic = targetPic;
        }
    }

    /**
     * One entry of an inner share list. sendMessage passes the whole list to
     * NewChatActivity.startActForInnerShare without building messages itself.
     */
    public static class InnerShare implements Serializable {

        public String content;
        public int type;
    }

    /**
     * sendMessage picks the content source by checking msgId (with chat null) first, then chat,
     * then innerShareList, and falls back to customType and customContent. A bean built with no
     * arguments therefore always sends as a link message.
     */
    public static class RedirectContentBean implements Serializable {
        public String msgId;
        public Chat chat;
        public int customType;
        public String customContent;
        public List<InnerShare> innerShareList;

        public RedirectContentBean(String msgId) {
            this.msgId = msgId;
        }

        public RedirectContentBean(Chat chat) {
            this.chat = chat;
        }

        /**
         * The list must be an ArrayList, because sendMessage casts it to ArrayList before passing
         * it on.
         */
        public RedirectContentBean(List<InnerShare> innerShareList) {
            this.innerShareList = innerShareList;
        }

        public RedirectContentBean() {
        }
    }

    /**
     * contentType selects the builder in sendAttachMsg: 2 image, 4 video, 9 file, 14 long video.
     * fileUrl is the remote path and content is a JSON string with size details.
     */
    public static class RedirectFileBean implements Serializable {
        public int contentType;
        public String fileUrl;
        public String content;
        public byte[] bimapData;

        public RedirectFileBean(int contentType, String fileUrl, String content) {
            this.contentType = contentType;
            this.fileUrl = fileUrl;
            this.content = content;
        }

        /**
         * The bitmap form is always an image (type 2) with a null fileUrl. This makes
         * showSendFileDialog take its OSS upload branch.
         */
        public RedirectFileBean(byte[] bitmap, String content) {
            this.contentType = 2;
            this.bimapData = bitmap;
            this.content = content;
        }
    }

    /**
     * When resultCode is RESULT_OK, data must be non-null and carry extras. For shares, result 1
     * shows a success dialog and 2 a failure dialog. With any other value the field keeps its
     * previous dialog, and the delayed task targets that one.
     */
    public static void handleRedirectResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int result = data.getExtras().getInt("result");
            if (requestCode == SHARE_REQUEST_CODE) {
                switch (result) {
                    case 1:
                        dialog = DialogUtil.getCustomeDialog2(activity, "分享成功", R.drawable.ic_good);
                        // ShareUtil.request runs only after a successful share.
                        ShareUtil.request(activity);
                        dialog.show();
                        break;
                    case 2:
                        dialog = DialogUtil.getCustomeDialog2(activity, "分享失败", R.drawable.ic_false);
                        dialog.show();
                        break;
                }
                // The static dialog field holds only the most recent dialog. After 2000 ms this
                // dismisses the dialog shown for this result and clears the field if it still
                // holds that dialog.
                final Dialog shown = dialog;
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (shown != null && shown.isShowing()) {
                            shown.dismiss();
                        }
                        if (dialog == shown) {
                            dialog = null;
                        }
                    }
                }, 2000);
            } else if (requestCode == REDIRECT_REQUEST_CODE) {
                // For redirects only result 1 counts as success; any other value shows the failure
                // toast.
                if (result == 1) {
                    ToastUtil.showShort(activity, "发送成功");
                } else {
                    ToastUtil.showShort(activity, "发送失败");
                }
            }
        }
    }

    interface Callback {
        void callback(File file);
    }

    /**
     * Resolves fileUrl with getAbsResUrl(fileUrl, false), builds its OSS image-info URL and GETs
     * it as ImageSize. The pixel sizes are converted with pxToDip and then passed through
     * calcImageSize. Only the success path is wired, so callBack.onError is never called from
     * here.
     */
    private static void getImageInfo(BaseActivity activity, String fileUrl, final EMValueCallBack<int[]> callBack) {
        String url = ResServer.getAbsResUrl(fileUrl, false);
        String infoUrl = OSSAndroidUpload.getImageInfoUrl(url);
        MyHttpUtils.get(false, infoUrl,
                "",
                OSSAndroidUpload.ImageSize.class,
                new MyHttpUtils.SucessCallback<OSSAndroidUpload.ImageSize>() {
                    @Override
                    public void success(OSSAndroidUpload.ImageSize object) {
                        int[] result;
                        if (object != null) {
                            result = BaseUtils.calcImageSize(BaseUtils.pxToDip(object.ImageWidth.value), BaseUtils.pxToDip(object.ImageHeight.value));
                        } else {
                            result = new int[]{0,0};
                        }
                        callBack.onSuccess(result);
                    }
                });

    }

    /**
     * Adapts a stored Chat into a RedirectFileBean, so that forwarded chats and confirmed file
     * sends share one message builder.
     */
    private static void sendChatMsg(final Chat chat, final RedirectTargetBean targetBean) {
        RedirectFileBean fileBean = new RedirectFileBean(chat.contenttype, chat.fileurl, chat.content);
        sendAttachMsg(fileBean, targetBean);
    }

    private static void sendAttachMsg(RedirectFileBean fileBean, RedirectTargetBean targetBean) {

        // Stays null for any contentType other than 2, 4, 9 or 14, so nothing is sent for those
        // types.
        EMMessage message = null;
        switch (fileBean.contentType) {
            case 2:
                message = EMMessage.createTxtSendMessage("[图片]", targetBean.getUserId());

                EaseMsgHelper.ImageInfo resInfo = new EaseMsgHelper.ImageInfo();
                resInfo.remoteUrl = fileBean.fileUrl;

                // If content is absent or fromJson returns null, the size fields keep their
                // defaults and the message is still sent.
                Chat.ImageInfo imageInfo = GsonUtils.fromJson(fileBean.content, Chat.ImageInfo.class);
                if (imageInfo!=null) {
                    resInfo.width = imageInfo.w;
                    resInfo.height = imageInfo.h;
                }
                EaseMsgHelper.setMsgCustomAttr(message, 2, resInfo);
                break;

            case 4:
                message = EMMessage.createTxtSendMessage("[视频]", targetBean.getUserId());

                EaseMsgHelper.VideosInfo videosInfo = new EaseMsgHelper.VideosInfo();
                videosInfo.remoteUrl = fileBean.fileUrl;

                Chat.VideoInfo videoInfo = GsonUtils.fromJson(fileBean.content, Chat.VideoInfo.class);
                if (videoInfo!=null) {
                    videosInfo.thumWidth = videoInfo.w;
                    videosInfo.thumHeight = videoInfo.h;
                    // The cover thumbnail URL is copied only when the video JSON parses.
                    videosInfo.remoteThumUrl = videoInfo.coverThumnail;
                }
                EaseMsgHelper.setMsgCustomAttr(message, 4, videosInfo);
                break;
            case 9:
                message = EMMessage.createTxtSendMessage("[文件]", targetBean.getUserId());

                EaseMsgHelper.FileInfo fileInfo = new EaseMsgHelper.FileInfo();
                fileInfo.remoteUrl = fileBean.fileUrl;

                // The file name and length come from the content JSON. Without it, the file
                // message carries only its remote URL.
                Chat.CommonFileInfo commonFileInfo = GsonUtils.fromJson(fileBean.content, Chat.CommonFileInfo.class);
                if (commonFileInfo!=null) {
                    fileInfo.name = commonFileInfo.name;
                    fileInfo.size = commonFileInfo.length;
                }
                EaseMsgHelper.setMsgCustomAttr(message, 9, fileInfo);
                break;
            case 14:
                message = EMMessage.createTxtSendMessage("[视频]", targetBean.getUserId());

                EaseMsgHelper.VideosInfo longVideosInfo = new EaseMsgHelper.VideosInfo();
                longVideosInfo.remoteUrl = fileBean.fileUrl;

                Chat.VideoInfo videoFileInfo = GsonUtils.fromJson(fileBean.content, Chat.VideoInfo.class);
                if (videoFileInfo!=null) {
                    longVideosInfo.thumWidth = videoFileInfo.w;
                    longVideosInfo.thumHeight = videoFileInfo.h;

                    // isLongVideo, duration and size are set only when the JSON parses. A long
                    // video with no content is therefore sent without the long-video flag.
                    longVideosInfo.isLongVideo = true;
                    // The duration is cast to int, so any fractional part is dropped.
                    longVideosInfo.duration = (int) videoFileInfo.duration;
                    longVideosInfo.size = videoFileInfo.size;
                }
                EaseMsgHelper.setMsgCustomAttr(message, 14, longVideosInfo);
                break;
        }

        if (message != null) {
            // Set right before sending, so mEMCallBack refreshes this target when the send
            // succeeds.
            targetUser = targetBean.getUserId();
            MessageSendController.sendMessage(message, targetBean.getChat_msg_type(), mEMCallBack);
        }
    }


}
