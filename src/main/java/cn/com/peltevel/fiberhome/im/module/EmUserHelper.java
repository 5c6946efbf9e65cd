/*
 * Keeps an in-memory map from user id to EmUser profile for the signed-in chat account, filled
 * lazily from the local LitePal table and, when asked, from the user-info HTTP endpoint. Lookups
 * check in this order: the current user (built from the application's own user info), the map,
 * database rows whose belongTo is the current chat user, and finally the server. Profiles read
 * from a message's msg_user_ext attribute or fetched from the server are written through
 * saveOrUpdateUserToDb, which also refreshes the map. Some of these writes run inline and some go
 * through the EmUserQueue thread. The map is synchronized because background tasks, the queue
 * thread and callers all touch it.
 */
package cn.com.peltevel.fiberhome.im.module;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_USERINFO_HUANXIN;
import cn.com.peltevel.fiberhome.http.response.EmUserResponse;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmUserHelper {
    /**
     * Lazily created singleton; EmUserQueue reaches the helper through getInstance when it writes
     * users.
     */
    private static EmUserHelper ins;
    /**
     * Cache keyed by chat user id; entries come from loadAllUser, database hits, server fetches
     * and saveOrUpdateUserToDb.
     */
    private Map<String, EmUser> map;
    private EmUserQueue queue;
    public EmUserHelper(){
        // Wrapped in a synchronized map because the background executor, the queue thread and
        // calling threads all read and write it.
        map = Collections.synchronizedMap(new HashMap<String, EmUser>());
        queue = new EmUserQueue();
        // The queue thread starts as soon as the helper exists and loops for the rest of the
        // process, so saveUser calls made later are always drained.
        queue.start();
    }

    public static EmUserHelper getInstance(){
        if(ins == null){
            ins = new EmUserHelper();
        }
        return ins;
    }

    /**
     * Preloads every stored profile of the current chat account into the map on the background
     * executor. Rows with an empty userId are skipped. Existing entries are not cleared, and a row
     * with the same id overwrites the cached one.
     */
    public void loadAllUser(){
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                String userId = EMClient.getInstance().getCurrentUser();
                List<EmUser> users = DataSupport.where("belongTo = ?", userId).find(EmUser.class);
                if(users != null && users.size()!=0){
                    LogUtil.e("拉取用户信息Size="+users.size());
                    for (EmUser u : users) {
                        if(!TextUtils.isEmpty(u.getUserId()))
                            map.put(u.getUserId(), u);
                    }
                }
            }
        });
    }
    /**
     * Only the memory cache is emptied; database rows stay, so the next lookup of an id reloads it
     * from the database.
     */
    public void clearCache(){
        map.clear();
    }

    /**
     * Synchronous lookup that never contacts the server. An empty or null id returns null. The
     * current user gets a fresh object from getUserSelf on every call. A database hit is cached.
     * If the id is in neither the map nor the database, the caller gets an EmUser holding only the
     * id, and it is not cached, so the next call queries the database again.
     */
    public EmUser getUserById(String userId){
        EmUser emUser = null;
        if(TextUtils.isEmpty(userId)){

        }
        else if(userId.equals(EMClient.getInstance().getCurrentUser())){
            emUser = getUserSelf();
        }
        else if(map.containsKey(userId)){
            emUser = map.get(userId);
        }
        else {
            emUser = getUserFromDb(userId);
            if (emUser != null) {
                map.put(userId, emUser);
            } else {
                //内存和数据库中都没有这个用户，返回一个只有id的临时用户
                EmUser temp_user = new EmUser();
                temp_user.setUserId(userId);
                emUser = temp_user;
            }
        }
        return emUser;

    }

    /**
     * Same lookup order as the one-argument overload, but a miss in both map and database can also
     * start a server fetch. The caller still gets the id-only placeholder right away. The fetched
     * profile only shows up on a later call, after postForeground has stored it.
     */
    public EmUser getUserById(final String userId, boolean needLoadFromServer) {
        EmUser emUser = null;
        if(TextUtils.isEmpty(userId)){

        }
        else if(userId.equals(EMClient.getInstance().getCurrentUser())){
            emUser = getUserSelf();
        }
        else {
            if (map.containsKey(userId)) {
                emUser = map.get(userId);
            } else {
                emUser = getUserFromDb(userId);
                if (emUser != null) {
                    map.put(userId, emUser);
                } else {
                    //内存和数据库中都没有这个用户，返回一个只有id的临时用户
                    EmUser temp_user = new EmUser();
                    temp_user.setUserId(userId);
                    emUser = temp_user;
                    //需要加载时才从服务器加载
                    if (needLoadFromServer) {
                        BGTaskExecutors.executors().post(new AsyncRunnable<EmUser>() {
                            @Override
                            public void postForeground(EmUser result) {
                                // A null result caches nothing, so the next call with
                                // needLoadFromServer set fetches again. A hit is cached, queued
                                // for the database write and used to refresh the conversation list
                                // entry for this id.
                                if (result != null) {
                                    map.put(userId, result);
                                    queue.saveUser(result);
                                    EaseConversationHelper.refreshQuanziList(userId);
                                }
                            }

                            @Override
                            public EmUser run() {
                                //根据环信网关获取用户信息
                                List<String> userIds = new ArrayList<String>();
                                userIds.add(userId);
                                GET_USERINFO_HUANXIN request = new GET_USERINFO_HUANXIN();
                                request.userIds = userIds;
                                MyHttpUtils.Response response = MyHttpUtils.postSync(Servers.server_network_huanxin, request);
                                if (response.success) {
                                    EmUserResponse emusers = GsonUtils.fromJson(response.result, EmUserResponse.class);
                                    if (emusers != null && emusers.resultMap != null && emusers.resultMap.userInfo != null && emusers.resultMap.userInfo.size() > 0) {
                                        return emusers.resultMap.userInfo.get(0);
                                    }
                                }
                                return null;
                            }
                        });
                    }
                }
            }
        }
        return emUser;

    }

    /**
     * Callback form of the lookup. An empty id is the only case that calls onError (-1, null).
     * Self, map and database hits call onSuccess immediately on the caller's thread. Only a full
     * miss goes to the server, and a failed fetch still ends in onSuccess with new EmUser(userId).
     * Each call therefore invokes the callback exactly once.
     */
    public void asyncGetUserById(final String userId, final EMValueCallBack<EmUser> callback){
        if(TextUtils.isEmpty(userId)){
            callback.onError(-1, null);
        }
        else if(userId.equals(EMClient.getInstance().getCurrentUser())){
            callback.onSuccess(getUserSelf());
        }
        else {
            if (map.containsKey(userId)) {
                callback.onSuccess(map.get(userId));
            } else {
                EmUser emUser = getUserFromDb(userId);
                if (emUser != null) {
                    //缓存起来
                    map.put(userId, emUser);
                    callback.onSuccess(emUser);
                } else {
                    BGTaskExecutors.executors().post(new AsyncRunnable<EmUser>() {
                        @Override
                        public void postForeground(EmUser result) {
                            if (result != null) {
                                map.put(userId, result);
                                queue.saveUser(result);
                                callback.onSuccess(result);
                            }
                            else {
                                callback.onSuccess(new EmUser(userId));
                            }
                        }

                        @Override
                        public EmUser run() {
                            //根据环信网关获取用户信息
                            List<String> userIds = new ArrayList<String>();
                            userIds.add(userId);
                            GET_USERINFO_HUANXIN request = new GET_USERINFO_HUANXIN();
                            request.userIds = userIds;
                            MyHttpUtils.Response response = MyHttpUtils.postSync(Servers.server_network_huanxin, request);
                            if (response.success) {
                                EmUserResponse emusers = GsonUtils.fromJson(response.result, EmUserResponse.class);
                                if (emusers != null && emusers.resultMap != null && emusers.resultMap.userInfo != null
                                        && emusers.resultMap.userInfo.size() > 0) {
                                    return emusers.resultMap.userInfo.get(0);
                                }
                            }

                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a new EmUser from the application's user info (name, id, picture, job status) on
     * every call. The result is never cached or written to the database.
     */
    public EmUser getUserSelf(){
        EmUser user = new EmUser();
        user.setUserName(MyApplication.getApplication().getUserInfo().name);
        user.setUserId(MyApplication.getApplication().getUserInfo().id);
        user.setUserPic(MyApplication.getApplication().getUserInfo().txpic);
        user.setJobStatus(MyApplication.getApplication().getUserInfo().jobstatus);
        return user;
    }

    /**
     * Rows are filtered by belongTo as well as userId, so profiles stored while another chat
     * account was signed in are not returned. The first matching row is returned, or null if there
     * is none.
     */
    public EmUser getUserFromDb(String userId){
        EmUser result = null;
        String currentUser = EMClient.getInstance().getCurrentUser();

        List<EmUser> users = DataSupport.where("userId = ? and belongTo = ?", userId, currentUser).find(EmUser.class);
        if(users != null && users.size() > 0){
            result = users.get(0);
        }
        return result;
    }

    /**
     * Handles a batch of messages. For each one it parses the msg_user_ext JSON, fills a missing
     * userId with the sender id, and hands the user to the queue thread instead of writing inline.
     * The catch sits inside the loop, so a message whose attribute read throws is skipped and the
     * rest are still processed.
     */
    public void saveUserInfo(List<EMMessage> messages) {
        if (queue != null) {
            for (EMMessage m : messages) {
                try {
                    String jsonStr = m.getStringAttribute("msg_user_ext");
                    if(!TextUtils.isEmpty(jsonStr)){
                        EmUser user = GsonUtils.fromJson(jsonStr, EmUser.class);
                        if(user!=null){
                            if(TextUtils.isEmpty(user.getUserId())){
                                user.setUserId(m.getFrom());
                            }
                            if(user!=null){
                                queue.saveUser(user);
                            }
                        }

                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-message variant of saveUserInfo with the same parsing and sender-id fallback. It
     * writes to the database synchronously on the calling thread.
     */
    public void saveUser(EMMessage m) {
        try {
            String jsonStr = m.getStringAttribute("msg_user_ext");
            if(!TextUtils.isEmpty(jsonStr)){
                EmUser user = GsonUtils.fromJson(jsonStr, EmUser.class);
                if(user!=null && TextUtils.isEmpty(user.getUserId())){
                    user.setUserId(m.getFrom());
                }
                if(user!=null){
                    saveOrUpdateUserToDb(user);
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one profile for the current chat account. The existing row is reused if one matches,
     * otherwise a new one is made, and name, picture, job status and belongTo are copied onto it.
     * Example: if user u1 is stored with id 7, the fields are copied and update(7) runs. A new
     * object has id 0 and is saved instead. If no chat user is signed in, belongTo is empty and
     * neither the database nor the map changes.
     */
    public void saveOrUpdateUserToDb(EmUser user) {
        EmUser u = getUserFromDb(user.getUserId());
        if(u == null){
            u = new EmUser();
        }
        u.setUserId(user.getUserId());
        u.setUserName(user.getUserName());
        u.setUserPic(user.getUserPic());
        u.setJobStatus(user.getJobStatus());
        u.setBelongTo(EMClient.getInstance().getCurrentUser());
        if(!TextUtils.isEmpty(u.getBelongTo())){
            if(u.getId() == 0){
                u.save();
            }
            else {
                u.update(u.getId());
            }
            map.put(u.getUserId(), u);
        }
    }

    /**
     * Asynchronous batch fetch that caches and stores nothing. When the body parses and code is 0
     * with a non-null list, the whole list (possibly empty) goes to onSuccess. An unparsable body,
     * a nonzero code or a missing list all give onError(-1, message).
     */
    public void getUsersByIds(Context context, List<String> userIds, final EMValueCallBack<List<EmUser>> emValueCallBack) {
        GET_USERINFO_HUANXIN request = new GET_USERINFO_HUANXIN();
        request.userIds = userIds;
        MyHttpUtils.post(false, context, Servers.server_network_huanxin, request, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String response) {

                if (response != null) {
                    EmUserResponse emusers = GsonUtils.fromJson(response, EmUserResponse.class);
                    if(emusers == null){
                        emValueCallBack.onError(-1, "未查到相关数据");
                    }
                    else if(emusers.code == 0){
                        if(emusers.resultMap != null && emusers.resultMap.userInfo != null)
                            emValueCallBack.onSuccess(emusers.resultMap.userInfo);
                        else {
                            emValueCallBack.onError(-1, "未查到相关数据");
                        }
                    }
                    else{

                        emValueCallBack.onError(-1, "未查到相关数据");
                    }
                }
            }
        });
    }
}
