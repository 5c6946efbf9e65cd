/*
 * Wraps the favorites server calls and the screens that act on saved favorites. The add and
 * batch-add methods build a request stamped with the current user id and post it through
 * MyHttpUtils. When the reply's code is 0 they call the FavoriteCallBack and post
 * FavoriteFreshEvent(1) on the default EventBus. The delete methods work the same way but post
 * FavoriteFreshEvent(2) only when asked, and can wait behind a confirm dialog first. A favorite's
 * numeric type decides whether it is forwarded as a Chat or as a ShareModel built by toShareModel,
 * and which detail screen opens. The static dialog field is shared by both delete confirmations
 * and the first-success notice, so it refers to whichever of those dialogs was created most
 * recently.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteAdd;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteBatchAdd;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteBatchDelete;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteDelete;
import cn.com.peltevel.fiberhome.http.response.ActicleDetailResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.im.chat.EmMessage2Chat;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgDetailActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgLongVideoActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏帮助类
 */
public class FavoriteHelper {

    /**
     * Result hook taken by every add and delete method here. It is invoked only after a server
     * reply arrives, and only when the caller passed a non-null instance.
     */
    public interface FavoriteCallBack {
        /**
         * Single adds pass the new favorite's id from resultMap. Batch adds and all deletes pass
         * an empty string instead.
         */
        void onSuccess(String id);

        /**
         * Runs when the reply body is empty, when parsing it yields null, or when its code is
         * anything other than 0.
         */
        void onFailed();
    }

    /**
     * Holds the last dialog built by deleteFavorites, deleteFavorite or showFavoriteSuccess. The
     * click listeners read this field when they are clicked rather than keeping their own
     * reference, so they dismiss whichever of those dialogs was assigned last.
     */
    private static Dialog dialog;

    /**
     * 添加收藏
     */
    public static void setFavorite(int type, String targetId, String title, FavoriteCallBack callback) {
        // Single-item add keyed by targetId. The user id is read from the application at call
        // time, so it reflects whoever is logged in when the request is built.
        RequestFavoriteAdd requestFavoriteAdd = new RequestFavoriteAdd();
        requestFavoriteAdd.type = type;
        requestFavoriteAdd.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteAdd.targetId = targetId;
        requestFavoriteAdd.title = title;
        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // With a null callback the reply is ignored entirely, which also means no
                // FavoriteFreshEvent is posted for this add.
                if (callback != null) {
                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        // Only code 0 counts as success. For example, a reply with code 1 and a
                        // message shows that message as a toast and then calls onFailed.
                        if (responseCommon != null && responseCommon.code == 0) {
                            callback.onSuccess(responseCommon.resultMap.id);
                            // The refresh event is posted only after onSuccess has returned.
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        // An empty reply body fails without a toast, since there is no server
                        // message to show.
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 添加收藏  聊天消息的收藏
     */
    public static void setFavorite(int type, Chat chat, String title, FavoriteCallBack callback) {
        // Chat-message variant of the add. It embeds the whole Chat in the request instead of a
        // targetId.
        RequestFavoriteAdd requestFavoriteAdd = new RequestFavoriteAdd();
        requestFavoriteAdd.type = type;
        requestFavoriteAdd.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteAdd.chat = chat;
        // requestFavoriteAdd.chat is the caller's own Chat reference, so replacing userid with its
        // absolute value also changes the caller's object. A userid of -25, for example, is sent
        // as 25 and stays 25 afterwards.
        requestFavoriteAdd.chat.userid = Math.abs(chat.userid);
        requestFavoriteAdd.title = title;
        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Reply handling matches the targetId variant. Success passes resultMap.id and
                // posts FavoriteFreshEvent(1), and a non-zero code toasts the server message
                // before onFailed.
                if (callback != null) {
                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (responseCommon != null && responseCommon.code == 0) {
                            callback.onSuccess(responseCommon.resultMap.id);
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 批量收藏聊天消息
     */
    public static void setBatchFavorites(List<Chat> chatList, boolean isCompany, FavoriteCallBack callback) {
        // Batch add that sends only chat ids, not message bodies, to the same endpoint as the
        // single adds.
        RequestFavoriteBatchAdd batchAdd = new RequestFavoriteBatchAdd();
        batchAdd.userId = MyApplication.getApplication().getUserId_2();
        // isCompany becomes workbenchflag 1 and false becomes 0; no other values are sent.
        if (isCompany) {
            batchAdd.workbenchflag = 1;
        } else {
            batchAdd.workbenchflag = 0;
        }
        List<String> ids = new ArrayList<>();
        // Each Chat contributes only its chatid as a string, so chatid 1024 becomes "1024". A null
        // list throws NullPointerException here before any request is made. An empty list still
        // posts a request with no ids.
        for (Chat chat : chatList) {
            ids.add(String.valueOf(chat.chatid));
        }
        batchAdd.ids = ids;
        MyHttpUtils.post(false, Servers.server_network_favorite, batchAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (callback != null) {
                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (responseCommon != null && responseCommon.code == 0) {
                            // A batch has no single id to report, so onSuccess gets an empty
                            // string.
                            callback.onSuccess("");
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Batch add for raw EMMessage objects. Each message is converted to a Chat with
     * EmMessage2Chat, and the full Chat list, not ids, is posted to the separate
     * server_network_favorite_huanxin endpoint. isCompany maps to workbenchflag 1 or 0 as in
     * setBatchFavorites. Replies are handled the same way, with an empty string passed to
     * onSuccess.
     */
    public static void setBatchEMMsgFavorites(List<EMMessage> chatList, boolean isCompany, FavoriteCallBack callback) {
        RequestFavoriteBatchAdd batchAdd = new RequestFavoriteBatchAdd();
        batchAdd.userId = MyApplication.getApplication().getUserId_2();
        if (isCompany) {
            batchAdd.workbenchflag = 1;
        } else {
            batchAdd.workbenchflag = 0;
        }
        List<Chat> chats = new ArrayList<>();
        for (EMMessage emMessage : chatList) {
            // Conversion keeps list order, so chats at index i comes from chatList at index i.
            chats.add(EmMessage2Chat.convertIMMessage(emMessage));
        }
        batchAdd.chats = chats;
        MyHttpUtils.post(false, Servers.server_network_favorite_huanxin, batchAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (callback != null) {
                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (responseCommon != null && responseCommon.code == 0) {
                            callback.onSuccess("");
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * 批量删除收藏
     */
    public static void deleteFavorites(boolean showDialog, BaseActivity activity, boolean isNotify, List<String> favIds, FavoriteCallBack callback) {
        // Without a dialog the request goes out at once, no loading indicator is shown, and
        // activity is not touched on this path.
        if (!showDialog) {
            RequestFavoriteBatchDelete requestFavoriteBatchDelete = new RequestFavoriteBatchDelete();
            requestFavoriteBatchDelete.ids = favIds;
            requestFavoriteBatchDelete.userId = MyApplication.getApplication().getUserId_2();
            // Unlike the add methods, a non-zero code here calls onFailed without showing the
            // server message as a toast.
            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteBatchDelete, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(result)) {
                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (responseCommon != null && responseCommon.code == 0) {
                                callback.onSuccess("");
                                // When isNotify is false no refresh event is posted, so only the
                                // callback learns that the deletion succeeded.
                                if (isNotify) {
                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                }
                            } else {
                                callback.onFailed();
                            }
                        } else {
                            callback.onFailed();
                        }
                    }
                }
            });
        } else {
            // With showDialog true nothing is sent until the user confirms. Cancel only dismisses
            // the dialog, so in that case the callback is never called.
            dialog = DialogUtil.DialogBuidler.init().create(activity, false)
                    .setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("确认删除这些收藏？")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is closed before the loading dialog opens, so the
                            // two are never shown together.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The loading dialog is shown only on this confirmed path and is
                            // closed when the reply arrives.
                            activity.showLoadingDialog();
                            RequestFavoriteBatchDelete requestFavoriteBatchDelete = new RequestFavoriteBatchDelete();
                            requestFavoriteBatchDelete.ids = favIds;
                            requestFavoriteBatchDelete.userId = MyApplication.getApplication().getUserId_2();
                            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteBatchDelete, new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // The loading dialog is dismissed before the callback check,
                                    // so it closes on every reply, even when callback is null.
                                    activity.dismissLoadingDialog();
                                    if (callback != null) {
                                        if (!TextUtils.isEmpty(result)) {
                                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                                            if (responseCommon != null && responseCommon.code == 0) {
                                                callback.onSuccess("");
                                                if (isNotify) {
                                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                                }
                                            } else {
                                                callback.onFailed();
                                            }
                                        } else {
                                            callback.onFailed();
                                        }
                                    }
                                }
                            });
                        }
                    }).setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel sends no request and calls no callback.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * 删除收藏
     */
    public static void deleteFavorite(boolean showDialog, BaseActivity activity, boolean isNotify, String favId, FavoriteCallBack callback) {
        // Single-id counterpart of deleteFavorites. It has the same two paths and the same reply
        // handling, but the request carries one id field instead of a list.
        if (!showDialog) {
            RequestFavoriteDelete requestFavoriteDelete = new RequestFavoriteDelete();
            requestFavoriteDelete.id = favId;
            requestFavoriteDelete.userId = MyApplication.getApplication().getUserId_2();
            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteDelete, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(result)) {
                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (responseCommon != null && responseCommon.code == 0) {
                                callback.onSuccess("");
                                if (isNotify) {
                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                }
                            } else {
                                callback.onFailed();
                            }
                        } else {
                            callback.onFailed();
                        }
                    }
                }
            });
        } else {
            // The confirm dialog differs from the batch one only in its prompt. The request is
            // built inside the listener, so the user id is read when the user confirms, not when
            // the dialog opens.
            dialog = DialogUtil.DialogBuidler.init().create(activity, false)
                    .setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("确认删除此条收藏？")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            activity.showLoadingDialog();
                            RequestFavoriteDelete requestFavoriteDelete = new RequestFavoriteDelete();
                            requestFavoriteDelete.id = favId;
                            requestFavoriteDelete.userId = MyApplication.getApplication().getUserId_2();
                            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteDelete, new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // As in the batch delete, the loading dialog closes before the
                                    // callback is consulted.
                                    activity.dismissLoadingDialog();
                                    if (callback != null) {
                                        if (!TextUtils.isEmpty(result)) {
                                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                                            if (responseCommon != null && responseCommon.code == 0) {
                                                callback.onSuccess("");
                                                if (isNotify) {
                                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                                }
                                            } else {
                                                callback.onFailed();
                                            }
                                        } else {
                                            callback.onFailed();
                                        }
                                    }
                                }
                            });
                        }
                    }).setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * 根据消息类型转换为收藏类型
     */
    public static int convertMsgTypeToFavoriteType(int chatType) {
        // Maps a chat message type to the favorite type stored with the favorite. For example,
        // chatType 3 gives 4 and chatType 14 gives 9. Any chatType not listed, such as 1 or 5,
        // falls back to 3.
        int type;
        switch (chatType) {
            case 2:
                type = 8;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 7;
                break;
            // Chat type 9 maps to favorite type 11, and chat type 14 to favorite type 9.
            // toFavoriteDetailPage makes the same pairing for type 12, where an inner type 9 opens
            // the file preview and an inner type 14 opens the long-video page.
            case 9:
                type = 11;
                break;
            case 11:
                type = 10;
                break;
            case 14:
                type = 9;
                break;
            case 17:
                type = 15;
                break;
            default:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * 转发到聊天
     */
    public static void redirect(Activity context, FavoriteBean favoriteBean) {
        // Forwarding splits by favorite type. Chat-backed types go to RedirectHelper as a Chat
        // with REDIRECT_REQUEST_CODE. Types 1, 2, 5 and 14 go as a ShareModel with
        // SHARE_REQUEST_CODE. Any other type, including 4, does nothing.
        switch (favoriteBean.type) {
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
                Chat chat = (Chat) favoriteBean.getFavoriteObj();
                // The stored content is decrypted and written back onto the object that
                // getFavoriteObj returned. contenttype is then copied from type before the Chat is
                // handed on.
                chat.content = AESOperator.getInstance().decrypt(chat.content);
                chat.contenttype = chat.type;
                RedirectHelper.intoRedirectForResult(context, chat, RedirectHelper.REDIRECT_REQUEST_CODE);
                break;
            case 1:
            case 2:
            case 5:
            case 14:
                ShareModel shareModel = toShareModel(favoriteBean);
                // toShareModel builds a model for each of the four types in this branch. The null
                // check covers types it does not handle.
                if (shareModel != null) {
                    RedirectHelper.intoRedirectForResult(context, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将收藏转换为分享模型，不支持的类型返回 null
     */
    public static ShareModel toShareModel(FavoriteBean favoriteBean) {
        // Each branch fills two views of one item: the ShareModel's url, title, text and image,
        // and a nested QuanziShareModel. Its targetType is 1 for types 1 and 5, 2 for type 2, and
        // 6 for type 14.
        ShareModel model = null;
        if (favoriteBean.type == 1
                || favoriteBean.type == 5) {
            NewInfo newsInfo = (NewInfo) favoriteBean.getFavoriteObj();
            model = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            // Types 1 and 5 share this branch, so both are sent with targetType 1. The item's own
            // NewInfo.type becomes targetSubType.
            quanziModel.targetType = 1;
            quanziModel.targetSubType = newsInfo.type;
            quanziModel.isAtlas = newsInfo.isAtlas;
            quanziModel.targetId = newsInfo.id;
            quanziModel.targetCategory = newsInfo.categoryId;
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;
            // The share url is share_url with the news id appended, so id 123 gives share_url
            // followed by "123".
            model.setUrl(Servers.share_url + newsInfo.id);
            model.setTitle(newsInfo.title);
            model.setText(newsInfo.digest);
            // The first titleImage entry is used when the list has one. An empty list or an empty
            // first entry leaves the image unset.
            String share_img = newsInfo.titleImage.isEmpty() ? "" : newsInfo.titleImage.get(0);
            if (!MyTextUtils.isEmpty(share_img)) {
                // Company membership is looked up only when there is an image to resolve.
                boolean isCompany = UserSession.session().hasCompanyInfo();
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                // The expression isCompany ? !isCompany : true equals !isCompany. Both image urls
                // therefore resolve with the same flag: false for a company user and true
                // otherwise.
                model.setImageUrl(ResServer.getAbsResUrl(share_img, isCompany ? !isCompany : true));
            }
            model.quanziModel = quanziModel;

        } else if (favoriteBean.type == 2) {
            NewInfo newsInfo = (NewInfo) favoriteBean.getFavoriteObj();
            // Type 2 reads company membership up front, because its image urls are resolved
            // without an emptiness check.
            boolean isCompany = UserSession.session().hasCompanyInfo();
            model = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 2;
            quanziModel.targetId = newsInfo.id;
            quanziModel.targetSubType = newsInfo.type;
            // The nested model's image comes from the first titleImage entry, while setImageUrl
            // below uses the separate titleimage field. Both use the !isCompany flag.
            quanziModel.imageUrl = ResServer.getAbsResUrl(newsInfo.titleImage.get(0), !isCompany);
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;
            model.quanziModel = quanziModel;
            model.setTitle(newsInfo.title);
            model.setText(newsInfo.digest);
            model.setImageUrl(ResServer.getAbsResUrl(newsInfo.titleimage, isCompany ? !isCompany : true));
            // Unlike types 1 and 5, the share url is built from the current user id as well as the
            // item id.
            String shareUrl = Servers.getActivityShareUrl(MyApplication.getApplication().getUserId_2(), newsInfo.id);
            model.setUrl(shareUrl);
        } else if (favoriteBean.type == 14) {
            model = new ShareModel();
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            // Type 14 items are sent with targetType 6 and a fixed targetSubType of 7. The author
            // fills the digest.
            quanziModel.targetType = 6;
            quanziModel.targetSubType = 7;
            ActicleDetailResponse.Article article = (ActicleDetailResponse.Article) favoriteBean.getFavoriteObj();
            quanziModel.targetId = article.id;
            quanziModel.title = article.title;
            quanziModel.digest = article.author;
            // The article's own url is shared as is rather than built from share_url. No setText
            // call is made, so the outer model has no text.
            model.setUrl(article.url);
            model.setTitle(article.title);
            // A titleimage that is empty or the literal text "null" leaves both image urls unset.
            if (!MyTextUtils.isEmpty(article.titleimage) && !"null".equals(article.titleimage)) {
                // The path is resolved once here, and the result is passed again through the
                // two-argument getAbsResUrl with the company flag.
                String share_img = ResServer.getAbsResUrl(article.titleimage);
                boolean isCompany = UserSession.session().hasCompanyInfo();
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                model.setImageUrl(ResServer.getAbsResUrl(share_img, isCompany ? !isCompany : true));
            }
            model.quanziModel = quanziModel;
        }
        return model;
    }

    /**
     * 批量转发
     */
    public static void batchRedirect(Activity context, List<FavoriteBean> favoriteBeanList) {
        // Chats and share models are gathered in list order and sent together in one redirect
        // call. That call uses REDIRECT_REQUEST_CODE even for share models, unlike the single
        // redirect, which uses SHARE_REQUEST_CODE for them.
        List<Chat> chats = new ArrayList<>();
        List<ShareModel> shareModels = new ArrayList<>();
        for (FavoriteBean fb : favoriteBeanList) {
            // As in redirect, chat-based types including 12 are forwarded as chats. Both lists are
            // handed over even when they are empty.
            switch (fb.type) {
                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 15:
                    Chat chat = (Chat) fb.getFavoriteObj();
                    // Decryption overwrites content on each returned Chat, as in redirect.
                    chat.content = AESOperator.getInstance().decrypt(chat.content);
                    chat.contenttype = chat.type;
                    chats.add(chat);
                    break;
                case 1:
                case 2:
                case 5:
                case 14:
                    // toShareModel returns a model for each of these four types, so no null is
                    // added to shareModels.
                    shareModels.add(toShareModel(fb));
                    break;
                default:
                    break;
            }
        }
        RedirectHelper.intoRedirectForResult(context, shareModels, chats, RedirectHelper.REDIRECT_REQUEST_CODE);
    }

    /**
     * 详情
     */
    public static void toFavoriteDetailPage(Activity context, FavoriteBean fb) {
        // Opens the screen that matches the favorite type, sometimes refined by the wrapped
        // object's own type. Unlisted types, such as 6 or 13, do nothing.
        switch (fb.type) {
            case 1: {
                NewInfo newInfo2 = (NewInfo) fb.getFavoriteObj();
                // Within type 1, inner type 4 opens the department page. Inner type 2 with isAtlas
                // opens the atlas viewer. Everything else, including a non-atlas inner type 2,
                // opens the news detail page.
                if (newInfo2.type == 4) {
                    DepartmentActivity.toActivity(context, newInfo2.id);
                } else if ((newInfo2.type == 2) && (newInfo2.isAtlas)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newInfo2.id);
                    // The atlas viewer is always opened at position 0 for both position extras.
                    bundle.putInt("position", 0);
                    bundle.putInt("position2", 0);
                    bundle.putBoolean("isOpenFromTuJi", true);
                    IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newInfo2.id);
                    bundle.putBoolean("isAtlas", newInfo2.isAtlas);
                    bundle.putString("categoryid", newInfo2.categoryId);
                    bundle.putInt("type", newInfo2.type);
                    IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
                }
                break;
            }
            case 2: {
                NewInfo newInfo = (NewInfo) fb.getFavoriteObj();
                // Inner type 7 opens the order detail page, and every other inner type opens the
                // activity detail page. Both receive the id and the inner type as string extras.
                if (newInfo.type == 7) {
                    Intent intent = new Intent(context, OrderDetailInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("activityId", String.valueOf(newInfo.id));
                    b.putString("typeid", String.valueOf(newInfo.type));
                    intent.putExtras(b);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ActivityDetailInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("activityId", String.valueOf(newInfo.id));
                    b.putString("typeid", String.valueOf(newInfo.type));
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
                break;
            }
            // Types 3, 4, 7 and 8 go straight to the generic message detail page without
            // inspecting the wrapped object.
            case 3:
            case 4:
            case 7:
            case 8:
                FavoriteMsgDetailActivity.toActivity(context, fb);
                break;
            case 5:
                NewInfo newInfo3 = (NewInfo) fb.getFavoriteObj();
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo3.id);
                bundle.putBoolean("isAtlas", newInfo3.isAtlas);
                bundle.putString("categoryid", newInfo3.categoryId);
                // Type 5 always passes 3 as the type extra, so the detail page receives 3 whatever
                // newInfo3.type holds.
                bundle.putInt("type", 3);
                IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
                break;
            case 10://链接
                Chat chat = (Chat) fb.getFavoriteObj();
                if (chat != null) {
                    // The chat content is parsed as a LinkModel without decrypting it first. Link
                    // types 0 and 1, or content that parses to null, fall back to the message
                    // detail page. Any other link type opens its url in the browser. A null chat
                    // opens nothing.
                    LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
                    if (linkModel != null && linkModel.type != 0 && linkModel.type != 1) {
                        SystemUtils.openUrlInBrowser(context, linkModel.url);
                    } else {
                        FavoriteMsgDetailActivity.toActivity(context, fb);
                    }
                }
                break;
            case 9://视频
                FavoriteMsgLongVideoActivity.toActivity(context, fb);
                break;
            case 11://文件
                FilePreviewActivity.startActivity(context, fb);
                break;
            case 12:
                Chat favoriteObj = (Chat) fb.getFavoriteObj();
                // Type 12 is routed by the inner chat type, using the chat-type numbers that
                // convertMsgTypeToFavoriteType turns into 11 and 9.
                if (favoriteObj.type == 9) {
                    FilePreviewActivity.startActivity(context, fb);
                } else if (favoriteObj.type == 14) {
                    FavoriteMsgLongVideoActivity.toActivity(context, fb);
                } else {
                    FavoriteMsgDetailActivity.toActivity(context, fb);
                }
                break;
            case 14://文章
                ActicleDetailResponse.Article article = (ActicleDetailResponse.Article) fb.getFavoriteObj();
                // Only the article id varies here. The null and true arguments are the same for
                // every favorite article.
                MagazineDetailActivity.startActivity(context, article.id, null, true);
                break;
            case 15:
                Chat chatObj = (Chat) fb.getFavoriteObj();
                if (chatObj != null) {
                    // Type 15 opens the same magazine page, but takes the article id from the
                    // targetId of the chat's embedded share model. Nothing opens when the chat or
                    // its share model is null.
                    ShareModel.QuanziShareModel article2 = chatObj.getShareModel();
                    if (article2 != null) {
                        MagazineDetailActivity.startActivity(context, article2.targetId, null, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an explanatory dialog after the first successful favorite and a short toast after
     * every later one. The favoriteFlag preference is set before the dialog is built, so the
     * dialog is not shown again on this device, even if it is closed without tapping confirm.
     */
    public static void showFavoriteSuccess(Activity context) {
        boolean favoriteFlag = PreferenceUtils.getPrefBoolean(context, "favoriteFlag", false);
        if (!favoriteFlag) {
            PreferenceUtils.setPrefBoolean(context, "favoriteFlag", true);
            dialog = DialogUtil.DialogBuidler.init().create(context, false)
                    .setTitle("收藏成功")
                    .setConfirmTeet("确定")
                    .setCancelBtnVisible(View.GONE)
                    .setContent("可以到“我－我的收藏”进行查看哦")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button is hidden, so confirm is the dialog's only button.
                            // It closes the dialog through the shared static field.
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // Later successes only toast, so repeated favorites do not interrupt the user with a
            // dialog.
            ToastUtil.showShort(context, "收藏成功");
        }
    }

}
