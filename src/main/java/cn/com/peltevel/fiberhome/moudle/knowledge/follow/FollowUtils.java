/*
 * Sends follow and unfollow requests for questions, topics and users, and sets a follow button's
 * look to match. The three followType overloads lead to one full version and the two cancelFollow
 * overloads to another. Each full version builds a request, picks the forum or knowledge endpoint
 * by the isMyHelp flag and posts it through YQNetWork with the passed Context, which must also be
 * a YQNetContext. When the reply has code 0, following can restyle the button through
 * setFollowStatus and hands the reply's id to the callback, while cancelling hands 0 to the
 * callback; both then show a short toast.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestCancelFollow;
import cn.com.peltevel.fiberhome.http.request.RequestFollow;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.FollowResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

public class FollowUtils {

    /**
     * Shortest form: uses the knowledge endpoint, restyles the button after success and takes no
     * callback.
     */
    public static void followType(Context context, String followId, int type,
                                  final Button bt_follow) {
        followType(context, followId, type, bt_follow, true, null);
    }

    /**
     * Uses the knowledge endpoint; isUpdateBt decides whether the button is restyled after
     * success, and the callback may be null.
     */
    public static void followType(Context context, String followId, int type,
                                  final Button bt_follow, final boolean isUpdateBt, final OnFollowCallBack onFollowCallBack) {
        followType(context, followId, type, bt_follow, isUpdateBt, onFollowCallBack, false);
    }

    /**
     * The context is cast to YQNetContext when the network object is built, so a Context that
     * lacks that interface throws ClassCastException before any request is sent. type uses 1 for
     * question, 2 for topic and 3 for user, and setFollowStatus later reuses the same value to
     * pick the text colour.
     */
    public static void followType(final Context context, String followId, final int type,
                                  final Button bt_follow, final boolean isUpdateBt, final OnFollowCallBack onFollowCallBack, boolean isMyHelp) {
        RequestFollow requestFollow = new RequestFollow();
        requestFollow.followId = followId; //被关注人、话题、问题的id
        // The follower is always the user the application currently holds, never a caller-supplied
        // id.
        requestFollow.userId = MyApplication.getApplication().getUserId_2();
        requestFollow.type = type; //1：问题 2：话题 3：人
        String url;
        // For the forum help section the request also carries a message id and bbsType 2 and goes
        // to the forum server; otherwise only followId, userId and type are set and it goes to the
        // knowledge server.
        if (isMyHelp) {
            //　该接口为寻求帮助的的关注与取消关注功能
            requestFollow.msgId = "ADD_BBS_FOLLOW";
            requestFollow.bbsType = 2;//1,发现 2,寻求帮助
	        url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        YQNetWork yqNetWork = new YQNetWork((YQNetContext) context, url, false);
        yqNetWork.postRequest(true, true, requestFollow, new YQNetCallBack<FollowResponse>() {

            @Override
            public FollowResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, FollowResponse.class);
            }

            @Override
            public void onSuccess(FollowResponse result) {
                // Only code 0 counts as success; any other code leaves the button, the callback
                // and the toast untouched.
                if (result.code == 0) {
                    if (isUpdateBt) {
                        setFollowStatus(context, bt_follow, true, type);
                    }
                    if (onFollowCallBack != null) {
                        // The id from the reply's resultMap is handed on unchanged; the callback
                        // is skipped when null.
                        onFollowCallBack.callback(result.resultMap.id);
                    }
                    ToastUtil.showShort("关注成功");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
        });
    }


    /**
     * Knowledge-endpoint form of cancelling; on success the callback receives 0.
     */
    public static void cancelFollow(Context context, String followId, String id, final OnFollowCallBack onFollowCallBack) {
        cancelFollow(context, followId, id, onFollowCallBack, false);
    }

    /**
     * 取消关注
     * @param context
     * @param followId 关注入口id(话题id，问题id，用户id)
     * @param id
     * @param onFollowCallBack
     */
    public static void cancelFollow(Context context, String followId,
                                    String id, final OnFollowCallBack onFollowCallBack, boolean isMyHelp) {
        RequestCancelFollow requestFollow = new RequestCancelFollow();
        requestFollow.id = id; //被取消关注的人、话题、问题的id
        String url;
        // Same endpoint choice as following, with the delete message id and bbsType 2 for the
        // forum section.
        if (isMyHelp) {
            //　该接口为寻求帮助的的关注与取消关注功能
            requestFollow.msgId = "DEL_BBS_FOLLOW";
            requestFollow.bbsType = 2;//1,发现 2,寻求帮助
	        url = Servers.server_network_bbs;
        } else {
            url = Servers.server_network_knowledge;
        }
        YQNetWork yqNetWork = new YQNetWork((YQNetContext) context, url, false);
        yqNetWork.postRequest(true, true, requestFollow, new YQNetCallBack<BaseResponse>() {
            @Override
            public BaseResponse parse(String jsonStr) {
                Log.i("TAG", "jsonStr=" + jsonStr);
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onSuccess(BaseResponse result) {
                // On code 0 the callback gets 0 rather than an id from the reply, then a toast
                // confirms; other codes do nothing here.
                if (result.code == 0) {
                    onFollowCallBack.callback(0);
                    ToastUtil.showShort("取消成功");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }
        });
    }

    /**
     * Receives the reply's id after following, or 0 after cancelling.
     */
    public interface OnFollowCallBack {
        public void callback(int id);
    }

    /**
     * type:	1：问题 2：话题 3：人
     * 设置关注的样式
     */
    public static void setFollowStatus(final Context context, final Button bt_follow, final boolean isFollow, final int type) {
        if (!isFollow) {
            bt_follow.post(new Runnable() {
                @Override
                public void run() {
                    // Only the not-followed state depends on type: users (type 3) get blue text,
                    // questions and topics get white. For example, type 2 shows white "+ 关注".
                    if(type==3){
                        bt_follow.setTextColor(context.getResources().getColor(R.color.blue_bg_version3));
                    }else {
                        bt_follow.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    bt_follow.setText("+ 关注");
                    bt_follow.setSelected(false);
                    // Both states force the button visible, so a button hidden in the layout
                    // appears once its status is set.
                    bt_follow.setVisibility(View.VISIBLE);
                }
            });
        } else {
            bt_follow.post(new Runnable() {
                @Override
                public void run() {
                    // The followed state looks the same for every type: grey text, the label 已关注
                    // and selected set to true.
                    bt_follow.setTextColor(context.getResources().getColor(R.color.text_color_cccccc));
                    bt_follow.setText("已关注");
                    bt_follow.setSelected(true);
                    bt_follow.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
