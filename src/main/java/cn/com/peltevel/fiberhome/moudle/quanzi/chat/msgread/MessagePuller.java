/*
 * Fetches chat messages from the common server or the company server and feeds them into the read
 * pipeline. Company groups use Servers.server_network_group, and all other groups use
 * CommonServer.server_network_group. pullMessages, throttled to one call per 5 s, fetches offline
 * messages from both servers and keeps requesting while a response says it is not finished.
 * checkLostMsg detects a gap when the previous chat id is missing from the local database, then
 * requests messages from the last stored chat id onward. Pulled messages get a pullType and
 * companyId and go through MessageManager, the same path pushed ones take. The retry counters and
 * the last pull time are statics shared across all calls.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_CHATMSG;
import cn.com.peltevel.fiberhome.http.request.REQ_GET_CHAT_CONTENT;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.GetChatMsgResp;
import cn.com.peltevel.fiberhome.http.response.LongMsgResponse;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.VersionUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePuller {
    /**
     * Retry counts for the offline pulls, one per server. Each is reset to 0 on a success and
     * stops retries once it reaches 2.
     */
    private static int commonCnt = 0;
    private static int compCnt = 0;

    /**
     * Time in ms of the last accepted pullMessages call. Starting at 0 lets the first call
     * through.
     */
    private static long lastPullTime = 0;

    public static final int PULL_TYPE_NONE = 0;
    public static final int PULL_TYPE_LOST = 1; // 消息丢失后，重新拉
    public static final int PULL_TYPE_NEW = 2; // 拉取的离线消息

    /**
     * Fetches the full content of one message by its chatid. If the group is not found locally,
     * the common server is used. On success the content is replaced only when a chat object is
     * returned, but processFinalMsg runs whenever resultMap is non-null. Errors trigger no retry.
     */
    static void pullLongMsg(final PushBean message) {
        String ServerInf;
        QuanZiGroup group = QuanZiController.getQuanZiGoup(message.groupid);
        if (group != null && group.isCompany()) {
            ServerInf = Servers.server_network_group;
        } else {
            ServerInf = CommonServer.server_network_group;
        }

        REQ_GET_CHAT_CONTENT request = new REQ_GET_CHAT_CONTENT();
        request.id = message.chatid;
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), ServerInf);
        yqNetWork.postRequest(request, new YQNetCallBack<LongMsgResponse>() {
            @Override
            public LongMsgResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, LongMsgResponse.class);
            }

            @Override
            public void onSuccess(LongMsgResponse result) {
                super.onSuccess(result);
                if (result.resultMap != null) {
                    LongMsgResponse.Chat chat = result.resultMap.chat;
                    if (chat != null) {
                        message.content = chat.content;
                    }

                    message.companyId = CompanyHelper.getCompanyIdLong(message.grouptype);
                    MessageProcessor.processFinalMsg(message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Starts a lost-message fetch with the attempt counter at 0.
     */
    public static void getLostMsgs(final long groupid, final long lastId, final long chatid, boolean isCompany) {
        getLostMsgs(groupid, lastId, chatid, isCompany, 0);
    }

    public static void getLostMsgs(final long groupid, final long lastId, final long chatid, final boolean isCompany, final int getCount) {
        // A lastId of 0 gives no starting point, so no request is sent.
        if (lastId == 0) return;

        String ServerInf;
        if (isCompany) {
            ServerInf = Servers.server_network_group;
        } else {
            ServerInf = CommonServer.server_network_group;
        }

        GET_CHATMSG request = new GET_CHATMSG();
        request.id = groupid;
        request.lastChatId = lastId;
        request.userId = MyApplication.getApplication().getUserId_2();
        request.currentChatId = chatid;

        YQNetWork netWork = new YQNetWork(MyApplication.getApplication(), ServerInf);
        netWork.postSilent(request, new YQNetCallBack<GetChatMsgResp>() {
            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                String errorInfo = "code: " + code + ", count: " + getCount;
                Map<String, Object> kv = new HashMap<>();
                kv.put("groupId", groupid);
                kv.put("lastChatId", lastId);
                kv.put("currentChatId", chatid);
                kv.put("errorInfo", errorInfo);
                if (code == -100) {
                    kv.put("errorMsg", message);
                }
                TCAgent.onEvent(MyApplication.getContext(), "消息拉取", "获取圈信息失败", kv);

                // Attempts are numbered 0 to 3, so up to four requests are made. For example,
                // failures at counts 0, 1 and 2 each retry, and a failure at count 3 falls to the
                // else branch. Code -100 skips all remaining retries.
                if (getCount < 3 && code != -100) {
                    getLostMsgs(groupid, lastId, chatid, isCompany, getCount + 1);
                } else {
                    // Marks the local message for this group and chat id with lostFlag -1.
                    // checkLostMsg's query excludes rows with lostFlag -1, so this row is not
                    // picked again as a starting point.
                    QuanZiChatMessage msg = QuanZiChatMessage.getQuanZiMsg(groupid, chatid);
                    msg.setLostFlag(-1);
                    msg.update(msg.getId());
                }
            }

            @Override
            public void onSuccess(GetChatMsgResp result) {
                super.onSuccess(result);
                if (result.resultMap != null
                        && result.resultMap.objList != null
                        && result.resultMap.objList.size() > 0) {
                    LogUtil.error("pull msgs:" + result.resultMap.objList.size());
                    // Each recovered message is tagged PULL_TYPE_LOST and given a company id
                    // derived from its grouptype before it enters the normal dispatch path.
                    for (PushBean msg : result.resultMap.objList) {
                        msg.pullType = PULL_TYPE_LOST;
                        msg.companyId = CompanyHelper.getCompanyIdLong(msg.grouptype);
                        MessageManager.getInstance().readMessage(msg);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Counts only rows owned by the current user. A chatid of 0 returns false without a query.
     */
    public static boolean isMsgExist(long groupId, long chatid) {
        boolean isExist = false;
        if (chatid != 0) {
            int ret = DataSupport.where("groupId = ? and chatid = ? and ownerId = ? ", String.valueOf(groupId), String.valueOf(chatid), MyApplication.getApplication().getUserId_2()).count(QuanZiChatMessage.class);
            if (ret > 0) {
                isExist = true;
            }
        }

        return isExist;
    }

    /**
     * Same check as isMsgExist, also restricted to type 7, and without the zero-chatid shortcut.
     */
    public static boolean isNoticeMsgExist(long groupId, long chatid) {
        boolean isExist = false;
        int ret = DataSupport.where("groupId = ? and chatid = ? and ownerId = ? and type = ? ", String.valueOf(groupId), String.valueOf(chatid), MyApplication.getApplication().getUserId_2(), String.valueOf(7)).count(QuanZiChatMessage.class);
        if (ret > 0) {
            isExist = true;
        }

        return isExist;
    }

    public static void checkLostMsg(long groupid, long chatid, long prevChatId, boolean isCompany) {
        // A gap exists only when prevChatId is non-zero and that message is not stored for this
        // user.
        if (prevChatId != 0 && !isMsgExist(groupid, prevChatId)) {
            LogUtil.error("has lost msg");
            // Takes the two newest rows by createdate, skipping sendState 0, 1 and 3, type 7,
            // chatid 0 and lostFlag -1 rows.
            List<QuanZiChatMessage> resultList = DataSupport.order("createdate desc").where(
                    "groupId = ? and ownerId = ? and sendState != ? and sendState != ? and sendState != ? and type != ? and chatid != ? and lostFlag != ? ",
                    String.valueOf(groupid), MyApplication.getApplication().getUserId_2(), String.valueOf(3), String.valueOf(0),
                    String.valueOf(1), String.valueOf(7), String.valueOf(0), String.valueOf(-1))
                    .limit(2).find(QuanZiChatMessage.class);

            // The second-newest row is used as lastId. For example, with rows of chatid 105 then
            // 98, the call is getLostMsgs(groupid, 98, chatid). With fewer than two rows, nothing
            // is fetched.
            if (resultList != null && resultList.size() >= 2) {
                QuanZiChatMessage message = resultList.get(1);
                getLostMsgs(groupid, message.getChatid(), chatid, isCompany);
            }
        }
    }

    /**
     * Sends an analytics event through TCAgent under the same event id used by the pull failures,
     * with the group and chat ids as parameters.
     */
    private static void reportPullLostMsgTcEvent(String label, long groupId, long lastId, long chatid) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("groupId", groupId);
        kv.put("lastChatId", lastId);
        kv.put("currentChatId", chatid);
        TCAgent.onEvent(MyApplication.getContext(), "消息拉取", label, kv);
    }

    /**
     * Like the helper above, but also attaches an error description.
     */
    private static void reportPullLostMsgFailedTcEvent(String label, long groupId, long lastId, long chatid, String errorInfo) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("groupId", groupId);
        kv.put("lastChatId", lastId);
        kv.put("currentChatId", chatid);
        kv.put("errorInfo", errorInfo);
        TCAgent.onEvent(MyApplication.getContext(), "消息拉取", label, kv);
    }

    /**
     * A call within 5000 ms of the last accepted call does nothing. An accepted call records its
     * time, logs and pulls the offline messages from the common and the company server.
     */
    public static void pullMessages(Context context) {
        long currentTime = System.currentTimeMillis();
        // Example: if a call is accepted at t=10000, a call at 14999 is ignored (4999 < 5000) and
        // a call at 15000 is accepted. The time is recorded before any request, so failed requests
        // also hold off pulls for 5 s.
        if (currentTime - lastPullTime >= 5000) {
            lastPullTime = currentTime;
            LogUtil.error("准备拉消息");
            getCommonOfflineMsgs(context);
            getCompOfflineMsgs(context);
        }
    }

    /**
     * Requests the current user's offline messages from the common server.
     */
    private static void getCommonOfflineMsgs(final Context context) {
        RequestUserId request = new RequestUserId();
        request.msgId = "GET_OFFLINEMSG";
        request.userId = MyApplication.getApplication().getUserId_2();

        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network_group);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<GetChatMsgResp>() {
            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }

            @Override
            public void onError(int code, String message) {
                Map<String, Object> kv = new HashMap<>();
                String info = "code: " + code + ", count: " + commonCnt;
                kv.put("errorInfo", info);
                if (code == -100) {
                    kv.put("errorMsg", message);
                }
                TCAgent.onEvent(MyApplication.getContext(), "消息拉取", "获取公共平台离线消息失败", kv);

                // With the counter starting at 0, a run of failures makes three requests in total.
                // The counter is not reset when retries stop, so later failures get no retry until
                // a success resets it.
                if (commonCnt < 2 && code != -100) {
                    commonCnt++;
                    getCommonOfflineMsgs(context);
                }
            }

            @Override
            public void onSuccess(GetChatMsgResp object) {
                super.onSuccess(object);
                commonCnt = 0;
                if (object.resultMap != null && object.resultMap.objList != null && object.resultMap.objList.size() > 0) {
                    if (VersionUtils.isDebugBuild()) {
                        Map<String, Object> kv = new HashMap<>();
                        kv.put("count", object.resultMap.objList.size());
                        kv.put("first", GsonUtils.toJson(object.resultMap.objList.get(0)));
                        kv.put("last", GsonUtils.toJson(object.resultMap.objList.get(object.resultMap.objList.size() - 1)));
                        TCAgent.onEvent(MyApplication.getContext(), "消息拉取", "获取公共平台离线消息", kv);
                    }

                    LogUtil.error("pull common server msg:" + object.resultMap.objList.size());
                    for (PushBean msg : object.resultMap.objList) {
                        msg.pullType = PULL_TYPE_NEW;
                        // Messages from the common server always get companyId 0. The company
                        // server path uses the session's company id instead.
                        msg.companyId = 0;
                        MessageManager.getInstance().readMessage(msg);
                    }

                    // Pages through offline messages: each page is handed to the dispatcher, then
                    // the next request is sent. Paging stops at an empty list or when finished is
                    // true.
                    if (!object.resultMap.finished) {
                        getCommonOfflineMsgs(context);
                    }
                } else {
                    LogUtil.error("pull common server msg: 0");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Mirrors getCommonOfflineMsgs against the company server, with its own retry counter compCnt.
     */
    private static void getCompOfflineMsgs(final Context context) {
        RequestUserId request = new RequestUserId();
        request.msgId = "GET_OFFLINEMSG";
        request.userId = MyApplication.getApplication().getUserId_2();

        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), Servers.server_network_group);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<GetChatMsgResp>() {
            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }

            @Override
            public void onError(int code, String message) {
                String info = "code: " + code + ", count: " + compCnt;
                Map<String, Object> kv = new HashMap<>();
                kv.put("errorInfo", info);
                if (code == -100) {
                    kv.put("errorMsg", message);
                }
                TCAgent.onEvent(MyApplication.getContext(), "消息拉取", "获取企业平台离线消息失败", kv);
                if (compCnt < 2 && code != -100) {
                    compCnt++;
                    getCompOfflineMsgs(context);
                }
            }

            @Override
            public void onSuccess(GetChatMsgResp object) {
                super.onSuccess(object);
                compCnt = 0;
                if (object.resultMap != null && object.resultMap.objList != null && object.resultMap.objList.size() > 0) {
                    if (VersionUtils.isDebugBuild()) {
                        Map<String, Object> kv = new HashMap<>();
                        kv.put("count", object.resultMap.objList.size());
                        kv.put("first", GsonUtils.toJson(object.resultMap.objList.get(0)));
                        kv.put("last", GsonUtils.toJson(object.resultMap.objList.get(object.resultMap.objList.size() - 1)));
                        TCAgent.onEvent(MyApplication.getContext(), "消息拉取", "获取企业平台离线消息", kv);
                    }

                    LogUtil.error("pull company server msg:" + object.resultMap.objList.size());
                    for (PushBean msg : object.resultMap.objList) {
                        msg.pullType = PULL_TYPE_NEW;
                        // Assigns the signed-in session's company id to every message from the
                        // company server.
                        msg.companyId = UserSession.session().getCompanyIdInt();
                        MessageManager.getInstance().readMessage(msg);
                    }

                    if (!object.resultMap.finished) {
                        getCompOfflineMsgs(context);
                    }
                } else {
                    LogUtil.error("pull company server msg: 0");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
