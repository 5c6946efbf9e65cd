/*
 * Turns a scanned QR code string into an action by testing it against a fixed order of patterns.
 * Web addresses go to the in-app web view, the system browser, or news and activity detail
 * screens. Key=value codes with mac open the box editor, award codes open the pay screen, and
 * codes split by '#' join a chat group. Codes with uuid confirm a web login, and JSON with orderId
 * opens order confirmation. Group joining runs through chat SDK callbacks; for member-only groups
 * it sends a join application on a background executor and saves a local pending-invitation
 * record.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request085;
import cn.com.peltevel.fiberhome.http.request.RequestCAHT000;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.CheckIsConfirmResponse;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response077;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.HandleEmError;
import cn.com.peltevel.fiberhome.im.bean.InviteMessage;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.inviteMsg.InviteMessgeDao;
import cn.com.peltevel.fiberhome.model.Order;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.BoxEditActivity;
import cn.com.peltevel.fiberhome.moudle.me.PayActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.WeiChatLoginActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ResponseCommonCallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaptureResult {

    /**
     * Branches are checked in order and only the first match runs. The order is: http/https
     * prefix, then mac, award, '#', uuid, orderId, and anything else opens in the web view as an
     * outside page. The non-web branches also require a non-null context; with a null context they
     * all fail and the input falls to the last branch.
     */
    public static void handleResult(final Context context, String result) {

        // Null or empty input gets the same error toast as a parse failure.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showShort(context, "扫描结果异常");
        } else {
            try {
                // 如果是网络地址
                if ((result.startsWith("http://")) || (result.startsWith("https://"))) {
                    if (result.startsWith("http://") && result.contains("?url=http")) {
                        String targetUrl = result.substring(result.indexOf("?url=", 0) + 5);
                        WebViewActivity.startActivity(context, targetUrl, isOwnServer(targetUrl), true);
                        return;
                    }
                    // News and activity links are decoded as UTF-8 before the query is parsed, so
                    // encoded values arrive plain; the prefix tests still use the raw string.
                    if (result.startsWith(CommonServer.server_network_qr_zixun) || result.startsWith(CommonServer.server_network_qr_activity)) {  //扫码打开资讯或活动详情页面
                        String u = URLDecoder.decode(result, "UTF-8");
                        Map<String, String> map = ParseUrlUtil.URLRequest(u);
                        // A null or empty parameter map opens nothing.
                        if (map != null && map.size() > 0) {
                            if (result.startsWith(CommonServer.server_network_qr_zixun)) { //扫码资讯
                                Bundle bundle = new Bundle();
                                int type = 0;
                                // A missing type stays 0, which leads to the normal detail screen;
                                // a non-numeric type throws and ends in the error toast.
                                if (!TextUtils.isEmpty(map.get("type")))
                                    type = Integer.parseInt(map.get("type"));
                                String id = map.get("newsID");
                                boolean isAtlas = false;
                                if (!TextUtils.isEmpty(map.get("isAtlas"))) {
                                    isAtlas = Boolean.parseBoolean(map.get("isAtlas"));
                                }
                                // Type 4 opens a department page for the id. Type 2 with isAtlas
                                // true opens the gallery at its first picture. Every other case
                                // opens the detail screen with the type and atlas flag, so
                                // type=2&isAtlas=false goes to InfoDetailsActivity.
                                if (type == 4) {
                                    DepartmentActivity.toActivity(context, id);
                                } else if (type == 2 && isAtlas) {   // 扫码 图集
                                    bundle.putString("newsId", id);
                                    bundle.putInt("position", 0);
                                    bundle.putInt("position2", 0);
                                    bundle.putBoolean("isOpenFromTuJi", true);
                                    IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);
                                } else {
                                    bundle.putString("newsId", id);
                                    bundle.putInt("position", 0);
                                    bundle.putBoolean("isAtlas", isAtlas);
                                    bundle.putInt("type", type);
                                    IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
                                }
                            } else {
                                //扫码活动
                                String id = map.get("activityID");
                                // Activity links without a type open nothing. Type 7 opens order
                                // details and any other type opens activity details; both receive
                                // the type as a string.
                                if (!TextUtils.isEmpty(map.get("type"))) {
                                    int typeid = Integer.parseInt(map.get("type"));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activityId", id);
                                    bundle.putString("typeid", String.valueOf(typeid));
                                    if (typeid == 7) {
                                        IntentUtil.goToActivity(context, OrderDetailInfoActivity.class, bundle);
                                    } else {
                                        IntentUtil.goToActivity(context, ActivityDetailInfoActivity.class, bundle);
                                    }
                                }
                            }
                        }
                    } else if (result.contains("appsite.example") && result.endsWith("download.html")) {
                        //下载页地址交给系统默认浏览器打开
                        Intent intent = new Intent();
                        // The generic VIEW action hands the download page to an outside browser
                        // instead of the in-app web view.
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result);
                        intent.setData(content_url);
                        context.startActivity(intent);
                    } else if (result.contains("youqu") && isOwnServer(result)) {
                        WebViewActivity.startActivity(context, result, true, true);
                    } else {
                        // Any other web address opens with the own-server flag off.
                        WebViewActivity.startActivity(context, result, false, true);
                    }

                } else if (context != null && result.contains("mac")) {
                    // Pairs are read by position, not by key: the first gives mac, the second the
                    // name, and an optional third the version. From each pair only the second
                    // piece after splitting on '=' is used. For mac=AA&nick=box&ver=2 this gives
                    // mac AA, name box and version 2. Fewer than two pairs, or a pair without '=',
                    // throws and ends in the toast.
                    String[] r = result.split("&");
                    String mac = r[0].split("=")[1];
                    String nick = r[1].split("=")[1];
                    String s = r.length > 2 ? r[2].split("=")[1] : "暂无版本信息";
                    Intent intent = new Intent(context, BoxEditActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("version", s);
                    intent.putExtra("name", nick);
                    context.startActivity(intent);
                } else if (context != null && result.contains("award")) {
                    // The user id and display name are appended as query parameters for the pay
                    // page.
                    String url = result + "?userid=" + MyApplication.getApplication().getUserId_2() + "&username=" + MyApplication.getApplication().getUserInfo().getName();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    IntentUtil.goToActivity(context, PayActivity.class, bundle);
                } else if (context != null && result.contains("#")) {
                    // 圈子二维码：群id#类型#公司id
                    String[] split = result.split("#");
                    // The company id is optional and stays null for two-part codes. A type that is
                    // not a number throws and ends in the toast.
                    String companyId = null;
                    if (split.length > 2) {
                        companyId = split[2];
                    }
                    joinScannedGroup(context, split[0], Integer.parseInt(split[1]), companyId);
                } else  if (context != null && result.contains("uuid")) {
                    //扫码登录网页端
                    String[] split = result.split(":");
                    // The uuid is the text after the first ':'; a code without ':' throws on
                    // split[1]. The uuid is stored in preferences as soon as the request starts,
                    // without waiting for its reply.
                    if (!TextUtils.isEmpty(split[1])) {
                        requestLogin(context, split[1]);
                        PreferenceUtils.setPrefString(context, "uuid", split[1]);
                    }
                } else if (context != null && result.contains("orderId")) {
                    //支付码扫码
                    Order order = new Gson().fromJson(result, Order.class);
                    // The order JSON supplies orderId and activityId. The confirm page URL joins
                    // the order server base with these two values and the current user id.
                    OrderActivity.startActivity(context, Servers.order + "/confirm.html"+
                                    "?orderId=" + order.orderId + "&" + "userId=" + MyApplication.getApplication().getUserId_2()+
                            "&activityId=" + order.activityId);

                } else {
                    // Non-web text that matches no pattern is still handed to the web view with
                    // the own-server flag off.
                    WebViewActivity.startActivity(context, result, false, true);
                }

            } catch (Exception e) {
                // Every branch's parse errors end here with one generic message: bad numbers,
                // short splits, bad JSON and decoding errors.
                ToastUtil.showShort(context, "扫描结果异常");
            }
        }
    }


    /**
     * Confirms a web-side login for the scanned uuid by posting JSON with the user's id, mobile
     * number and an md5crypt hash of the stored password. Only a parsed response with code 0 opens
     * the login screen, with the login flag false. Other codes show the server message, and a null
     * or unparsable reply does nothing.
     */
    private static void requestLogin(final Context context, final String uuid) {
        RequestCAHT000 request = new RequestCAHT000();
        request.id = MyApplication.getApplication().getUserInfo().getId();
        request.username = MyApplication.getApplication().getUserInfo().getMobile();
        request.password = MD5.md5crypt(PreferenceUtils.getPrefString(context, "password", ""));
        request.uuid = uuid;

        String requestString = new Gson().toJson(request);
        MyHttpUtils.postString(true, false, context, Servers.server_webim_qrcodeScan, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(result);
                if (result != null) {
                    BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("login", false);
                            IntentUtil.goToActivity(context, WeiChatLoginActivity.class, bundle);
                        } else {
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });
    }

    private static void joinScannedGroup(final Context context, final String id, final int type, final String companyId) {
        // Two gates come before any SDK call: the user must be allowed into the code's company,
        // and types 1 and 2 also need the session to be able to enter a company. Both failures
        // show the same message.
        if (!UserSession.session().canEnterCompany(companyId)) {
            ToastUtil.showShort(context, "该圈未对您开放");
        } else if ((type == 2 || type == 1) && !UserSession.session().enterCompany()) {
            ToastUtil.showShort(context, "该圈未对您开放");
        } else {
            // Group details are fetched first because the join path depends on whether the group
            // is member-only.
            GroupHelper.getGroup(id, new GroupHelper.CallBack<EMGroup>() {
                @Override
                public void onFail(Exception e) {
                    // SDK exceptions are turned into readable text through HandleEmError; any
                    // other exception shows its own message.
                    if (e instanceof HyphenateException) {
                        String errDesc = HandleEmError.getErrDesc((HyphenateException) e);
                        ToastUtil.showShort(errDesc);
                    } else {
                        ToastUtil.showShort(e.getMessage());
                    }
                }

                @Override
                public void onSuccess(final EMGroup group) {

                    if (!group.isMemberOnly()) {  //公开群可以直接加入，否则需申请

                        // The join is sent with the fixed greeting text as its reason. On success
                        // the chat opens with type 2 and the scanner activity is finished, so back
                        // does not return to it.
                        GroupHelper.joinGroup(id, new GroupHelper.CallBack<String>() {
                            @Override
                            public void onFail(Exception e) {
                                if (e instanceof HyphenateException) {
                                    String errDesc = HandleEmError.getErrDesc((HyphenateException) e);
                                    ToastUtil.showShort(errDesc);
                                } else {
                                    ToastUtil.showShort(e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String value) {
                                ToastUtil.showShort("加入圈子成功:" + group.getGroupName());
                                NewChatActivity.startAct(context, 2, id);
                                ActivityCollector.finishActivity(CaptureActivity.class);
                            }
                        }, "通过扫描二维码加入了圈聊");
                    } else {
                        // The blocking application call runs on the background executor. run
                        // returns the exception instead of throwing, so postForeground can choose
                        // between the error toast and the success dialog.
                        BGTaskExecutors.executors().post(new AsyncRunnable<HyphenateException>() {
                            @Override
                            public void postForeground(HyphenateException result) {
                                if (result != null) {
                                    String errDesc = HandleEmError.getErrDesc(result);
                                    ToastUtil.showShort(errDesc);
                                } else {
                                    DialogUtil.showSingleBtnDialog(context, "申请成功,等待圈主同意"
                                            , "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityCollector.finishActivity(CaptureActivity.class);
                                                }
                                            });
                                    // The pending application is saved right after the dialog is
                                    // shown, whether or not the user presses its button.
                                    saveJoinGroupMsg(group, context);
                                }
                            }

                            @Override
                            public HyphenateException run() {
                                try {
                                    // The application is sent with an empty reason.
                                    EMClient.getInstance().groupManager().applyJoinToGroup(id, "");
                                } catch (HyphenateException e) {
                                    return e;
                                }
                                return null;
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Records the current user's pending application to a group as an invitation message. Any
     * earlier record for the same group and applicant is deleted first, so at most one such entry
     * remains. A new record is then saved with status STATE_GROUP_APPLY, the current time and the
     * app user id as owner.
     */
    private static void saveJoinGroupMsg(EMGroup group, Context appContext) {
        String applyer = EMClient.getInstance().getCurrentUser();
        InviteMessgeDao dao = new InviteMessgeDao(appContext);
        dao.deleteGroupMessage(group.getGroupId(), applyer);
        //保存数据库
        InviteMessage msg = new InviteMessage();
        msg.setFrom(applyer);
        msg.setTime(System.currentTimeMillis());
        msg.setGroupId(group.getGroupId());
        msg.setGroupName(group.getGroupName());
        msg.setReason("");
        msg.setStatus(InviteMessage.InviteMessageStatus.STATE_GROUP_APPLY);
        msg.setOwner(MyApplication.getApplication().getUserId_2());
        msg.setDesc("已发送验证消息");
        new InviteMessgeDao(appContext).saveMessage(msg);
    }


    /**
     * Asks the server whether the group needs confirmation and branches on the reply. An existing
     * groupId opens that chat. If isConfirm is set, a dialog collects text that is sent as the
     * application together with the chatId. Otherwise the current user is invited directly as a
     * one-member list. Replies of any other type are ignored.
     */
    private static void requestJoinGroup(final Context context, String groupId, final int groupType) {
        AddQuanMemberBaseActivity.requestCheckGroupConfirm(groupId, groupType, new ResponseCommonCallBack() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response instanceof CheckIsConfirmResponse) {
                    final List<Response073.UserInfo> list = new ArrayList();
                    list.add(new Response073.UserInfo(MyApplication.getApplication().getUserId_2(), ""));
                    final CheckIsConfirmResponse resp = (CheckIsConfirmResponse) response;

                    if (!TextUtils.isEmpty(resp.resultMap.groupId)) {
                        ChatActivity.intoChat(context, Long.valueOf(resp.resultMap.groupId), false);
                    } else if (resp.resultMap.isConfirm) {
                        // The context must be a BaseActivity here, or the cast throws.
                        final Dialog dialog = DialogUtil.showInviteDialog((BaseActivity) context,
                                context.getResources().getString(R.string.qrcode_join_group_title));
                        final EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
                        Button btConfirm = (Button) dialog.findViewById(R.id.btn_confirm);

                        btConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String content = etContent.getText().toString().trim();
                                AddQuanMemberBaseActivity.requestQrcodeJoinGroupConfirm(MyApplication.getApplication().getUserId_2(),
                                        groupId, groupType, content, resp.resultMap.chatId, new ResponseCommonCallBack());
                                // The dialog closes right after the request is sent, without
                                // waiting for its reply.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        AddQuanMemberBaseActivity.inviteSelectedMembersToGroup(MyApplication.getApplication().getUserId_2(),
                                MyApplication.getApplication().getUserInfo().name, groupId, groupType, null, true, list, new ResponseCommonCallBack() {
                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        // When the caller is MainActivity, its click(1) runs
                                        // before the chat opens.
                                        if (context instanceof MainActivity) {
                                            ((MainActivity) context).click(1);
                                        }

                                        if (response instanceof Response077) {
                                            Response077 resp077 = (Response077) response;
                                            // With isAutoSign the chat opens through
                                            // intoChatAndSign; otherwise it opens through plain
                                            // intoChat, and both pass the lucky-draw flag.
                                            if (resp077.resultMap.isAutoSign) {
                                                ChatActivity.intoChatAndSign(context, resp077.resultMap.id, resp077.resultMap.isLuckyDraw);
                                            } else {
                                                ChatActivity.intoChat(context, resp077.resultMap.id, resp077.resultMap.isLuckyDraw);
                                            }
                                        }

                                    }
                                });
                    }
                }
            }
        });


    }


    /**
     * Adds the current user to a shuttle group by posting the group id with the user id as the
     * only member. The user id must be numeric, or parseInt throws before any request is made. On
     * success, the locally stored type-1 groups are replaced and each bus group is refreshed. The
     * joined group is then written to the database with the user as the added member, and its
     * notice is refreshed before the chat opens.
     */
    private static void requestJoinBusGroup(final Context context, String groupId, final int groupType) {
        Request085 request = new Request085();
        List<String> list = new ArrayList<>();
        list.add(MyApplication.getApplication().getUserId_2());
        request.shuttleId = groupId;
        request.ids = new int[]{Integer.parseInt(MyApplication.getApplication().getUserId_2())};
        String url = Servers.server_network;
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), url, false);
        yqNetWork.postSilent(request, new YQNetCallBack<Response077>() {
            @Override
            public Response077 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response077.class);
            }

            @Override
            public void onSuccess(Response077 response) {
                super.onSuccess(response);
                ToastUtil.showShort("成功进入圈子");

                // The id list is read before the local rows are deleted, and each id in it is
                // refreshed afterwards.
                List<Long> busIdList = QuanZiController.getMyBusGroupIdList();

                // Without a company, only rows with a null companyid are removed. With a company,
                // rows for that company and rows with a null companyid are both removed.
                if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
                    DataSupport.deleteAll(QuanZiGroup.class, "type = ? and ownerId = ? and companyid is null", String.valueOf(1), MyApplication.getApplication().getUserId_2());
                } else {
                    DataSupport.deleteAll(QuanZiGroup.class, "type = ? and ownerId = ? and (companyid = ? or companyid is null)", String.valueOf(1), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId());
                }


                for (Long id : busIdList) {
                    QuanziListHelper.refreshQuanziList(id);
                }


                List<String> addedNames = new ArrayList<>();
                addedNames.add(MyApplication.getApplication().getUserInfo().name);
                // The group's company id comes from its type, not from the session.
                ChatHelper.updateGroupInfoToDb("" + response.resultMap.id, groupType, CompanyHelper.getCompanyIdWithType(groupType),
                        response.resultMap.joindate, response.resultMap.groupName, response.resultMap.groupcount, response.resultMap.groupImg, addedNames, response.resultMap.isLuckyDraw);

                QuanziListHelper.refreshNewNotice(Long.valueOf(response.resultMap.id), 0L, 1);


                // When the caller is MainActivity, its click(1) runs before the chat opens.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).click(1);
                }

                if (response.resultMap.isAutoSign) {
                    ChatActivity.intoChatAndSign(context, response.resultMap.id, response.resultMap.isLuckyDraw);
                } else {
                    ChatActivity.intoChat(context, response.resultMap.id, response.resultMap.isLuckyDraw);
                }

            }


        });


    }

    /**
     * True for an address on the company or the common server's host, whose pages get the user id.
     */
    private static boolean isOwnServer(String url) {
        // Only hosts are compared, so scheme, port and path do not affect the result.
        String host = Uri.parse(url).getHost();
        return TextUtils.equals(host, Uri.parse(Servers.server_network).getHost())
                || TextUtils.equals(host, Uri.parse(CommonServer.server_network).getHost());
    }
}
