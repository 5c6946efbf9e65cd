/*
 * Wraps group, conversation, blacklist and push operations of the Hyphenate chat SDK as static
 * helpers for circles. Most blocking SDK calls are posted to BGTaskExecutors, and their outcome
 * reaches a CallBack either through postTaskOnMain or through an AsyncRunnable whose
 * postForeground checks the value run returned. Several actions also post a group notice through
 * postNoticeMessage. That notice has the same custom attributes as postNativeMessage, which saves
 * a message instead of sending it. Conversation settings are kept as JSON in each conversation's
 * ext field via EmConversationExt, and each change is followed by a list refresh. Two bulk methods
 * fetch group details in parallel: one uses raw threads and a latch, the other uses an executor's
 * invokeAll.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_GROUPUSERINFO_HUANXIN;
import cn.com.peltevel.fiberhome.http.response.EmUserResponse;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds only static helpers plus the nested task class and callback interface; besides TAG it
 * keeps no state, so every call works from its arguments and the EMClient singleton.
 */
public class GroupHelper {
    /**
     * Log tag used by create and getGroupServer when an SDK call throws.
     */
    public static final String TAG = "GroupHelper";

    /**
     * 创建公开可加入的圈子，不需要同意邀请，上限2000
     *
     * @param groupName
     * @param groupDesc
     * @param newMembers
     */
    public static void create(final EmUser user,final String groupName, final String groupDesc, String reason, String[] newMembers, EmGroupExt ext, final CallBack<EMGroup> callBack) {
        // Options for an open public circle: invited users join without confirming, membership is
        // capped at 2000, anyone may join, and ext is stored as JSON in extField, where
        // getJoinedBusGroups and asyncGetGroupDetail later parse it back as EmGroupExt.
        EMGroupOptions option = new EMGroupOptions();
        option.inviteNeedConfirm = false;
        option.maxUsers = 2000;
        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
        option.extField = GsonUtils.toJson(ext);
        create(user,option, groupName, groupDesc, newMembers, reason, callBack);
    }

    /**
     * 创建公共群
     *
     * @param groupName
     * @param groupDesc
     * @param newMembers
     * @param callBack
     */
    public static void create(final EmUser user,final EMGroupOptions option, final String groupName, final String groupDesc, final String[] newMembers, final CallBack<EMGroup> callBack) {
        // Supplies the fixed reason text "hello,world!" because this overload takes no reason.
        create(user, option, groupName, groupDesc, newMembers, "hello,world!", callBack);
    }

    /**
     * Shared creator: the blocking SDK call happens in run, and postForeground chooses onFail or
     * onSuccess depending on whether a group came back.
     */
    private static void create(final EmUser user,final EMGroupOptions option, final String groupName, final String groupDesc, final String[] newMembers, final String reason, final CallBack<EMGroup> callBack) {

        BGTaskExecutors.executors().post(new AsyncRunnable<EMGroup>() {

            @Override
            public void postForeground(EMGroup group) {
                // A null group covers both an SDK exception (logged in run) and a null return, so
                // the caller only gets a generic exception, not the SDK error.
                if (group == null) {
                    callBack.onFail(new Exception("创建圈子失败"));
                } else {
                    // The creation notice, built from the creator's user name and the quoted
                    // circle name, is posted to the new group before onSuccess runs.
                    String string1 = user.getUserName() + "创建了圈子:\"" + groupName + "\"";
                    postNoticeMessage(string1, group.getGroupId());
                    callBack.onSuccess(group);
                }
            }

            @Override
            public EMGroup run() {
                EMGroup createGroup = null;
                try {
                    // Blocking server call; newMembers are added at creation time, with reason
                    // attached.
                    createGroup = EMClient.getInstance().groupManager().createGroup(groupName, groupDesc, newMembers, reason, option);
                } catch (HyphenateException e) {
                    Log.e(TAG, e.getDescription());
                }
                return createGroup;
            }
        });
    }

    /**
     * 根据groupID获取圈子信息，优先获取本地
     * 本地不存在时从服务器获取
     *
     * @param groupId
     */
    public static void getGroup(String groupId, CallBack<EMGroup> callBack) {
        // Only the local cache is checked here, on the calling thread.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group == null) {
            getGroupServer(groupId, callBack);
        } else {
            // When the group is cached, onSuccess runs synchronously before getGroup returns. The
            // server path reports later from getGroupServer, so callers must cope with both
            // timings.
            callBack.onSuccess(group);
        }
    }

    /**
     * 从服务器获取圈子信息
     *
     * @param callBack
     */
    public static void getGroupServer(final String groupId, final CallBack<EMGroup> callBack) {
        BGTaskExecutors.executors().post(new AsyncRunnable<EMGroup>() {

            @Override
            public void postForeground(EMGroup group) {
                if (group == null) {
                    callBack.onFail(new Exception("获取圈子信息错误"));
                } else {
                    callBack.onSuccess(group);
                }
            }

            @Override
            public EMGroup run() {
                EMGroup emGroup = null;
                try {
                    // Always asks the server, even if a cached copy exists; a HyphenateException
                    // is logged and turned into a null result.
                    emGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                } catch (HyphenateException e) {
                    Log.e(TAG, e.getDescription());
                }
                return emGroup;
            }
        });
    }


    /**
     * 从服务器加载群组成员
     *
     * @param groupId
     * @param callBack
     */
    public static void getGroupMembers(String groupId, final CallBack<List<String>> callBack) {
        // Collects every page of ids; the only other reader is the posted success runnable, which
        // runs after the loop is done.
        final List<String> list = new ArrayList<>();
        BGTaskExecutors.executors().postBg(new Runnable() {

            @Override
            public void run() {
                try {
                    EMCursorResult<String> result = null;
                    // Pages of 200: the first call passes an empty cursor because no result exists
                    // yet, and each later call resumes from the previous cursor. The loop stops
                    // when the cursor is empty or a page has fewer than 200 ids, so 450 members
                    // take three calls (200, 200, 50) and end with 450 ids.
                    do {
                        result = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, result != null ? result.getCursor() : "", 200);
                        list.addAll(result.getData());
                    }
                    while (!TextUtils.isEmpty(result.getCursor()) && result.getData().size() == 200);
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(list);
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 从接口分页获取圈子成员信息
     *
     * @param groupId
     * @param pagesize
     * @param pagenum
     * @param emValueCallBack
     */
    public static void getGroupMembers(Context context, String groupId, String pagesize, String pagenum, final EMValueCallBack<List<EmUser>> emValueCallBack) {

        // Request body for the app's own server; page size and page number are passed on as the
        // given strings, with no checking here.
        GET_GROUPUSERINFO_HUANXIN grouuserinfo_huanxin = new GET_GROUPUSERINFO_HUANXIN();
        grouuserinfo_huanxin.groupId = groupId;
        grouuserinfo_huanxin.pagesize = pagesize;
        grouuserinfo_huanxin.pagenum = pagenum;

        MyHttpUtils.post(false, context, Servers.server_network_huanxin, grouuserinfo_huanxin, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String jStr) {
                // Every failure path reports onError with code -1 and the same message, so callers
                // cannot tell a missing body, unparsable JSON, a non-zero code or an empty result
                // apart.
                if (jStr == null) {
                    emValueCallBack.onError(-1, "未查到相关数据");
                    return;
                }
                EmUserResponse emusers = GsonUtils.fromJson(jStr, EmUserResponse.class);
                if (emusers == null) {
                    emValueCallBack.onError(-1, "未查到相关数据");
                } else if (emusers.code == 0) {
                    if (emusers.resultMap == null || emusers.resultMap.userInfo == null) {
                        emValueCallBack.onError(-1, "未查到相关数据");
                    } else {
                        emValueCallBack.onSuccess(emusers.resultMap.userInfo);
                    }
                } else {
                    emValueCallBack.onError(-1, "未查到相关数据");
                }
            }
        });
    }

    /**
     * 修改某圈子描述
     *
     * @param groupId
     * @param desc
     * @param callBack
     */
    public static void modGroupDesc(final String groupId, final String desc,final EmUser user, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // The notice, made of the editor's user name and the new text in quotes, is
                    // sent only after changeGroupDescription returns without throwing.
                    EMClient.getInstance().groupManager().changeGroupDescription(groupId, desc);

                    String string1= user.getUserName()+"修改了圈子介绍为:\""+desc+"\"";
                    postNoticeMessage(string1,groupId);
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final Exception e) {
                    // Catching Exception rather than only HyphenateException means a failure in
                    // the notice step also lands here and becomes onFail.
                    LogUtil.e("EMClient:", e.toString());
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 修改某圈子名
     *
     * @param groupId
     * @param groupName
     * @param callBack
     */
    public static void modGroupName(final String groupId, final String groupName,final EmUser user ,final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // Steps run in order: rename on the server, store a local notice, broadcast
                    // GroupChangeEvent, then rewrite the announcement. An exception at any later
                    // step still reaches onFail even though the rename has already gone through.
                    EMClient.getInstance().groupManager().changeGroupName(groupId, groupName);

                    // Uses postNativeMessage, so this second-person text is saved with saveMessage
                    // rather than sent through sendMessage.
                    String string1= "你将圈名称修改为:\""+groupName+"\"";
                    postNativeMessage(string1,groupId);
                    EventBus.getDefault().post(new Event.GroupChangeEvent(3,groupId));
                    //群公告
                    EMClient.getInstance().groupManager().updateGroupAnnouncement(groupId, GsonUtils.toJson(new EaseMsgHelper.AnnouncementInfo(1, groupName,user.getUserName())));
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e("EMClient:", e.toString());
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 群组直接添加人
     *
     * @param members
     * @param groupId
     * @param callBack
     */
    public static void addGroupMembers(final List<String> members, final String groupId, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                // Copies the list into an array of exactly its size; toArray fills that array in
                // list order.
                String[] newmembers = new String[members.size()];
                members.toArray(newmembers);
                try {
                    // Adds members directly, with no invitation and no notice message.
                    EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 邀请入群
     *
     * @param members
     * @param groupId
     * @param callBack
     */
    public static void inviteGroupMembers(final List<String> members, final String groupId, final String reason, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                String[] newmembers = new String[members.size()];
                members.toArray(newmembers);
                try {
                    // Prefers the cached group and only fetches from the server when the cache has
                    // none.
                    EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
                    if (emGroup == null) {
                        emGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    }
                    // The owner check uses the locally cached group, or the server copy when it
                    // is not cached. The owner adds members
                    // directly, while anyone else sends an invitation carrying reason.
                    if (EMClient.getInstance().getCurrentUser().equals(emGroup.getOwner())) {
                        EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
                    } else {
                        EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, reason);
                    }
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除群成员
     *
     * @param members
     * @param groupId
     * @param callBack
     */
    public static void removeGroupMembers(final List<String> members, final String groupId, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // Members are removed one SDK call at a time. The first exception stops the
                    // loop and onFail is reported; members removed before it stay removed, and the
                    // rest are not tried.
                    for (String m : members) {
                        EMClient.getInstance().groupManager().removeUserFromGroup(groupId, m);
                    }
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 退出群组
     *
     * @param groupId
     * @param callBack
     */
    public static void quitGroup(final String groupId,final String name, final CallBack<String> callBack) {
        // The result type is the exception itself: run returns null on success and the caught
        // exception on failure, so nothing is thrown across threads.
        BGTaskExecutors.executors().post(new AsyncRunnable<Exception>() {

            @Override
            public void postForeground(Exception e) {
                // A null result means leaveGroup succeeded. The notice went out before leaving,
                // while the user was still a member; now the conversation and its messages are deleted.
                if (e == null) {
                    EMClient.getInstance().chatManager().deleteConversation(groupId, true);//删除会话
                    //成功回调
                    callBack.onSuccess(groupId);
                } else {
                    callBack.onFail(e);
                }
            }

            @Override
            public Exception run() {
                try {
                    // Notice text is the given name followed by a fixed suffix.
                    postNoticeMessage(name+" 退出了圈子", groupId);
                    EMClient.getInstance().groupManager().leaveGroup(groupId);//退出圈子
                    return null;
                } catch (HyphenateException e) {
                    return e;
                }
            }
        });
    }

    /**
     * 圈主移交权限
     *
     * @param groupId
     * @param newname
     * @param callBack
     */
    public static void changeOwner(final String groupId,String oldname ,final String newone,final String newname, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // newone is the user id given to the SDK; newname only feeds the notice text.
                    EMClient.getInstance().groupManager().changeOwner(groupId, newone);//移交圈主
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                            // The ownership notice is posted only after a successful transfer,
                            // from the same main-thread runnable and after onSuccess.
                            postNoticeMessage(newname+" 已成为新圈主", groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 销毁群组
     */
    public static void destroyGroup(final String groupId, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes the group on the server; unlike quitGroup, no local conversation is
                    // deleted here.
                    EMClient.getInstance().groupManager().destroyGroup(groupId);
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 清除聊天记录
     *
     * @param type
     * @param id
     */
    public static void clearGroupHistory(EMConversation.EMConversationType type, String id) {
        // A missing conversation is silently ignored; nothing tells the caller whether history was
        // cleared.
        EMConversation con = getConversation(type, id);
        if (con != null) {
            con.clearAllMessages();
        }
    }

    /**
     * 会话置顶
     *
     * @param type
     * @param id
     */
    public static void setConversationTop(EMConversation.EMConversationType type, String id, boolean isTop) {
        EMConversation con = getConversation(type, id);
        if (con != null) {
            // An empty ext starts from a fresh EmConversationExt, so pinning also works for a
            // conversation that never stored settings. A non-empty ext is parsed with
            // EmConversationExt.get, and only its top flag is changed before it is written back.
            String strExt = con.getExtField();
            EmConversationExt ext=null;
            if(!TextUtils.isEmpty(strExt)){
                ext=EmConversationExt.get(strExt);
            }else{
                ext=new EmConversationExt();
            }
            ext.setTop(isTop);
            String newExt= GsonUtils.toJson(ext);
            con.setExtField(newExt);

            // Runs after the new ext is written, so the refreshed list sees the changed flag.
            EaseConversationHelper.refreshQuanziList();
        }
    }

    /**
     * 通过Id和类型得到会话
     *
     * @param type 会话类型
     * @param id
     * @return
     */
    public static EMConversation getConversation(EMConversation.EMConversationType type, String id) {
        // The SDK takes the id first and the type second; every caller in this class checks the
        // result for null before using it.
        return EMClient.getInstance().chatManager().getConversation(id, type);
    }


    /**
     * 加入公共群
     */
    public static void joinGroup(final String groupId, final CallBack<String> callBack) {
        // Uses the default suffix; the three-argument form appends it to the current user's name
        // for the notice.
        joinGroup(groupId,callBack,"加入了圈子");
    }

    public static void joinGroup(final String groupId, final CallBack<String> callBack,final String msg) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().joinGroup(groupId);
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                            // Posted only when the join succeeded, after onSuccess; msg is
                            // appended directly to the user name with no separator.
                            postNoticeMessage(EmUserHelper.getInstance().getUserSelf().getUserName() + msg, groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 申请加入群组
     *
     * @param groupId
     * @param reas
     * @param callBack
     */
    public static void applyJoinGroup(final String groupId, final String reas, final CallBack<String> callBack) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // Submits a join application carrying reas; unlike joinGroup, no notice
                    // message is posted.
                    EMClient.getInstance().groupManager().applyJoinToGroup(groupId, reas);
                    //成功回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }


    /**
     * 获取已经加入的所有业务圈子
     *
     * @return
     */
    public static List<EMGroup> getJoinedBusGroups() {
        // Reads only the SDK's local group list. Groups whose extension is empty, fails to parse,
        // or has another type are skipped, and a new list is built on each call.
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        List<EMGroup> mPoliceGroups = new ArrayList<EMGroup>();
        for (EMGroup group : groups) {
            String str = group.getExtension();
            if (!TextUtils.isEmpty(str)) {
                EmGroupExt ext = GsonUtils.fromJson(str, EmGroupExt.class);
                if (ext != null && ext.getType() == QuanZiGroup.TYPE_BUS) {
                    mPoliceGroups.add(group);
                }
            }
        }
        return mPoliceGroups;
    }


    /**
     * 判断是否为加入的业务圈子
     *
     * @param groupId
     * @return
     */
    public static boolean isJoinedBusGroup(String groupId) {
        boolean isJoined = false;

        // Scans the filtered list linearly, so each call re-parses every group's extension; an
        // unknown id and a group that is not a business group both give false.
        for (EMGroup group : getJoinedBusGroups()) {
            if (group.getGroupId().equals(groupId)) {
                isJoined = true;
                break;
            }
        }
        return isJoined;
    }


    /***
     * 加入业务群直接加
     *
     * @param groupId
     * @param callBack
     */
    public static void joinBusGroup(final String groupId, final CallBack<String> callBack) {
        // Same SDK join as joinGroup, but it reports through an AsyncRunnable and posts no notice
        // message.
        BGTaskExecutors.executors().post(new AsyncRunnable<HyphenateException>() {

            @Override
            public void postForeground(HyphenateException e) {
                if (e != null) {
                    callBack.onFail(e);
                } else {
                    callBack.onSuccess(groupId);
                }
            }

            @Override
            public HyphenateException run() {
                try {
                    EMClient.getInstance().groupManager().joinGroup(groupId);
                    return null;
                } catch (HyphenateException e) {
                    return e;
                }
            }
        });

    }

    /**
     * 消息免打扰
     *
     * @param groupId
     */
    public static void setOfflinePush(final String groupId, final boolean isPush, final CallBack<String> callBack) {
        // The push API takes a list, so the single id is wrapped in a one-element list.
        final List<String> groupId2 = new ArrayList<>();
        groupId2.add(groupId);
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same isPush value goes to updatePushServiceForGroup and is later stored
                    // as the conversation's don't-disturb flag.
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groupId2, isPush);
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            EMConversation con = getConversation(EMConversation.EMConversationType.GroupChat, groupId);
                            if (con != null) {
                                //修改会话
                                String ext = con.getExtField();
                                // Unlike setConversationTop, a conversation with no stored ext is
                                // left unchanged here, yet onSuccess is still called.
                                if (!TextUtils.isEmpty(ext)) {
                                    EmConversationExt ext1 = EmConversationExt.get(ext);
                                    ext1.setDontDisturb(isPush);//设置免打扰
                                    con.setExtField(GsonUtils.toJson(ext1));

                                    EaseConversationHelper.refreshQuanziList();
                                }
                            }
                            //成功回调
                            callBack.onSuccess(groupId);
                        }
                    });
                } catch (final HyphenateException e) {
                    //异常回调
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        });
    }


    /**
     * 黑名单
     *
     * @param userId
     */
    public static void addToBlock(final String userId, final boolean isBlock, final CallBack<String> callBack) {
        // Both blacklist branches and the conversation update run inside run; the returned
        // exception, or null, decides which callback fires.
        BGTaskExecutors.executors().post(new AsyncRunnable<HyphenateException>() {

            @Override
            public void postForeground(HyphenateException e) {
                if (e == null) {
                    callBack.onSuccess(userId);

                } else {
                    callBack.onFail(e);
                }
            }

            @Override
            public HyphenateException run() {
                try {
                    if (isBlock) {
                        EMClient.getInstance().contactManager().addUserToBlackList(userId, false);
                    } else {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(userId);
                    }
                    // If a direct chat conversation with the user exists and has an ext, its
                    // don't-disturb flag is set to isBlock, so unblocking through this method also
                    // clears it.
                    EMConversation con = getConversation(EMConversation.EMConversationType.Chat, userId);
                    if (con != null) {
                        //修改会话
                        String ext = con.getExtField();
                        if (!TextUtils.isEmpty(ext)) {
                            EmConversationExt ext1 = EmConversationExt.get(ext);
                            ext1.setDontDisturb(isBlock);//设置免打扰
                            con.setExtField(GsonUtils.toJson(ext1));
                            EaseConversationHelper.refreshQuanziList();
                        }

                    }
                    return null;
                } catch (HyphenateException e) {
                    return e;
                }
            }
        });
    }

    /**
     * 移出黑名单
     *
     * @param userId
     * @param cb
     */
    public static void removeFromBlacklist(final String userId, final CallBack<String> cb) {
        BGTaskExecutors.executors().post(new AsyncRunnable<HyphenateException>() {

            @Override
            public void postForeground(HyphenateException e) {
                if (e == null) {
                    cb.onSuccess(userId);
                } else {
                    cb.onFail(e);
                }
            }

            @Override
            public HyphenateException run() {
                try {
                    // Only the blacklist entry is removed; unlike addToBlock with false, the
                    // conversation's don't-disturb flag is left as it was.
                    EMClient.getInstance().contactManager().removeUserFromBlackList(userId);
                    return null;
                } catch (HyphenateException e) {
                    return e;
                }
            }
        });
    }

    /**
     * 判断是否在黑名单
     *
     * @param userId
     */
    public static void isInBlackList(final String userId, final CallBack<Boolean> cb) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always fetches the full list from the server, so each check costs a network
                    // round trip.
                    final List<String> blackList = EMClient.getInstance().contactManager().getBlackListFromServer();
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list means false; otherwise the result is an exact
                            // string match of userId against the list.
                            if (blackList == null || blackList.size() == 0) {
                                cb.onSuccess(false);
                            } else {
                                cb.onSuccess(blackList.contains(userId));
                            }
                        }
                    });
                } catch (final HyphenateException e) {
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {

                        @Override
                        public void run() {
                            cb.onFail(e);
                        }
                    });
                }
            }
        });

    }

    /**
     * 是否消息免打扰群组
     *
     * @param groupId
     * @return
     */
    public static Boolean isOffLinePushOff(String groupId) {
        // Reads the SDK's no-push group list. The result is true only when that list exists and
        // contains groupId, and the log line is written only in that case.
        List<String> noPushGroups = EMClient.getInstance().pushManager().getNoPushGroups();
        Boolean isexit = false;
        if ((noPushGroups != null) && noPushGroups.contains(groupId)) {
            isexit = true;
            Log.e("disabledIds", noPushGroups.toString());
        } else {
            isexit = false;
        }
        return isexit;
    }

    /**
     * Builds a group text message marked as a custom notice: msg_custom_type is 7 and
     * msg_custom_content holds a JSON CustomNotice with the same text. Send results are ignored,
     * so callers get no signal if delivery fails.
     */
    public static void postNoticeMessage(String str, String groupId) {
        //获取消息体,&圈子id构造消息
        EMMessage message = EMMessage.createTxtSendMessage(str, groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        //设置type
        message.setAttribute("msg_custom_type", 7);
        message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, str)));
        MessageSendController.sendMessage(message, 2, new EMCallBack() {
            @Override
            public void onSuccess() {
                //发送成功
            }

            @Override
            public void onError(int i, String s) {
                //发送失败
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * Same message shape as postNoticeMessage, but the status is preset to SUCCESS and the message
     * goes to saveMessage with no callback instead of sendMessage.
     */
    public static void postNativeMessage(String str, String groupId) {
        //Native message
        EMMessage message = EMMessage.createTxtSendMessage(str, groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("msg_custom_type", 7);
        message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, str)));
        message.setStatus(EMMessage.Status.SUCCESS);
        MessageSendController.saveMessage(message, 2, null);
    }

    /**
     * 是否是圈主
     * @param groupId
     * @return
     */
    public static boolean isGroupOwner(String groupId){
        // Uses only the cached group, so an uncached group yields false; the owner is compared
        // with the user id that EmUserHelper reports for the current user.
        EmUser self= EmUserHelper.getInstance().getUserSelf();
        EMGroup emGroup=EMClient.getInstance().groupManager().getGroup(groupId);
        return emGroup!=null&&self.getUserId().equals(emGroup.getOwner());

    }


    /**
     * Callable run through invokeAll in asyncGetGroupDetailNew, one instance per group id.
     */
    static class AsyncGroupTask implements Callable<EMGroup>{
        public String groupId;
        private int index;

        public AsyncGroupTask(String groupId,int i){
            this.groupId=groupId;
            this.index=i;
        }

        /**
         * The server fetch refreshes the SDK cache and its return value is discarded; the group is
         * then read back from the cache. Any exception propagates and Future.get rethrows it as
         * ExecutionException.
         */
        @Override
        public EMGroup call() throws Exception {
            //先从服务器同步,再取本地缓存
            EMClient.getInstance().groupManager().getGroupFromServer(groupId);
            EMGroup group2=EMClient.getInstance().groupManager().getGroup(groupId);

            return group2;
        }
    }

    /**
     * 并发获取群组详情
     * @param emGroups
     * @return
     */
    public static List<EMGroup> asyncGetGroupDetail(List<EMGroup> emGroups){
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (emGroups==null||emGroups.size()==0) return null;
        // One count per group. Each thread counts down in finally, so await returns even when a
        // lookup throws.
        final CountDownLatch latch = new CountDownLatch(emGroups.size());
        // Shared by all threads, hence the synchronized add; groups land in completion order, not
        // input order.
        final List<EMGroup> emGroupList = new ArrayList<>();
        long start = System.currentTimeMillis();
        for (final EMGroup emGroup : emGroups) {
            // Starts one new thread per group, with no cap on how many run at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cached group is used as it is, unless its extension is empty or
                        // parses to TYPE_NONE; only then is the server asked for fresh details.
                        EMGroup group=EMClient.getInstance().groupManager().getGroup(emGroup.getGroupId());

                        if (!TextUtils.isEmpty(group.getExtension())) {
                            EmGroupExt groupExt = GsonUtils.fromJson(group.getExtension(), EmGroupExt.class);
                            if (groupExt.getType() == QuanZiGroup.TYPE_NONE) {
                                group= EMClient.getInstance().groupManager().getGroupFromServer(emGroup.getGroupId());
                            }
                        } else {
                            //无拓展,会去查询
                            group= EMClient.getInstance().groupManager().getGroupFromServer(emGroup.getGroupId());
                        }

                        // A null group is dropped, so the output can be shorter than the input.
                        if (group != null) {
                            synchronized (emGroupList) {
                                emGroupList.add(group);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }
            }).start();
        }
        try {
            // Blocks the caller until every group thread has counted down. An interrupt ends the
            // wait early, and whatever has been collected so far is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Wall time from start to return, logged for timing only.
        long totalTime = System.currentTimeMillis() - start;
        LogUtil.e("totalTime",""+totalTime);
        return emGroupList;
    }


    /**
     * Same job as asyncGetGroupDetail, but every group is refreshed from the server through
     * AsyncGroupTask, with no cache check first.
     */
    public static List<EMGroup> asyncGetGroupDetailNew(List<EMGroup> emGroups){
        if (emGroups==null||emGroups.size()==0) return null;
        List<EMGroup> emGroupList = new ArrayList<>();
        long start = System.currentTimeMillis();
        // A cached pool creates threads as needed, so all tasks can run at the same time.
        ExecutorService executeService= Executors.newCachedThreadPool();
        List<AsyncGroupTask> taskList=new ArrayList<>();
        int i=0;
        for (final EMGroup emGroup : emGroups) {
            taskList.add(new AsyncGroupTask(emGroup.getGroupId(),i++));
        }
        try {

            // invokeAll blocks until every task ends and returns futures in task order, so the
            // groups that survive keep the input order.
            List<Future<EMGroup>> resultList=executeService.invokeAll(taskList);

            if(resultList!=null){
                for(Future<EMGroup> future:resultList){
                    // get() rethrows a task's failure as ExecutionException. That failure is
                    // logged and skipped, so the groups after the failing one are still kept.
                    EMGroup group=null;
                    try {
                        group=future.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Failed tasks and null results are skipped, so the output can be shorter than
                    // the input.
                    if(group!=null){
                        emGroupList.add(group);
                    }
                }
            }
        } catch (Exception e) {
            // Reached if invokeAll itself throws; the list collected so far, possibly empty, is
            // still returned.
            e.printStackTrace();
        }

        long totalTime = System.currentTimeMillis() - start;
        LogUtil.e("totalTime",""+totalTime);

        // Set on every path past the empty-input guard, including when some or all lookups failed.
        EaseMobImHelper.isGroupSyncSuccess=true;
        return emGroupList;
    }




    /**
     * Result interface shared by most helpers; T varies by call (group, id, member list, flag)
     * even though the parameter is named emGroup.
     */
    public static interface CallBack<T> {
        void onSuccess(T emGroup);
        void onFail(Exception e);
    }

}
