/*
 * Sends like requests for comments and news items through MyHttpUtils.post and, when the response
 * code is 0, updates a count TextView or notifies an OnClickZanCallback. Each request variant puts
 * the current user id from MyApplication into a request object, serializes it with GsonUtils and
 * parses the reply into the matching response type inside the success callback. setZaned and
 * setLeftZaned switch a TextView between its selected and unselected look, and the request methods
 * call them to mark the view once the server accepts the like. A null result or null parse leaves
 * everything untouched, and a non-zero code only toasts the server's message.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.CommentClickLikeRequest;
import cn.com.peltevel.fiberhome.http.request.Request009;
import cn.com.peltevel.fiberhome.http.response.CommentLikeResponse;
import cn.com.peltevel.fiberhome.http.response.Response010;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

public class CommentClickZanUtils {

    /**
     * Likes the comment commentId and, on code 0, marks zanCountTV as selected and sets its text
     * to the server's likeNum instead of incrementing locally. zanCountTV may be null, in which
     * case only the toast appears.
     */
    public static void click(final Context context, final TextView zanCountTV, String commentId) {
        CommentClickLikeRequest request = new CommentClickLikeRequest();
        request.userId = MyApplication.getApplication().getUserId_2();
        request.commentId = commentId;
        String requestString = GsonUtils.toJson(request);
        // Only success is overridden here, so nothing in this method reacts to a request that
        // fails before a result arrives.
        MyHttpUtils.post(true, false, context, Servers.server_network_point, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    CommentLikeResponse response = GsonUtils.fromJson(result, CommentLikeResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "谢谢赞赏");
                            if (zanCountTV != null) {
                                setZaned(context, zanCountTV, true);
                                // Prefixing an empty string turns the numeric likeNum into text;
                                // passing an int straight to setText would be read as a string
                                // resource id.
                                zanCountTV.setText("" + response.resultMap.likeNum);
                            }
                        } else {
                            // A non-zero code leaves the view unselected, so a caller that checks
                            // isSelected still lets the user tap again.
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as the TextView variant but leaves every view update to the caller.
     * onClickZanCallback runs only for code 0 and is called without a null check, so it must not
     * be null.
     */
    public static void click(final Context context, String commentId, final OnClickZanCallback onClickZanCallback) {
        CommentClickLikeRequest request = new CommentClickLikeRequest();
        request.userId = MyApplication.getApplication().getUserId_2();
        request.commentId = commentId;
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(true, false, context, Servers.server_network_point, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    CommentLikeResponse response = GsonUtils.fromJson(result, CommentLikeResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "谢谢赞赏");
                            onClickZanCallback.onSuccess();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies the selected or default look: the selected flag, a left compound drawable and a text
     * color. setCompoundDrawables does not size drawables itself, so setBounds with the minimum
     * width and height must run first or the icon has no size.
     */
    public static void setZaned(Context context, TextView zanCountTV, boolean isZaned) {
        zanCountTV.setSelected(isZaned);
        if (isZaned) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.zan_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            // Selected text uses the literal color #F44040, while the unselected branch uses the
            // text_color_999999 resource.
            zanCountTV.setTextColor(Color.parseColor("#F44040"));
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.zan_default);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            zanCountTV.setTextColor(context.getResources().getColor(R.color.text_color_999999));
        }
    }

    /**
     * 资讯点赞
     */
    public static void zixunClickZan(final Context context, final TextView zanCountTV, String objectId,
                                     final OnClickZanCallback onClickZanCallback) {
        // Posts a Request009 to Servers.server_network_newsactivity rather than the comment
        // endpoint. Unlike the comment variants, a success does both: it updates zanCountTV when
        // it is non-null and then calls onClickZanCallback, which is not null-checked.
        Request009 request009 = new Request009();
        request009.msgId = "APP010";
        request009.userId = MyApplication.getApplication().getUserId_2();
        request009.objectId = objectId;
        String requestString = GsonUtils.toJson(request009);
        MyHttpUtils.post(true, false, context, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    Response010 response = GsonUtils.fromJson(result, Response010.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "谢谢赞赏");
                            if (zanCountTV != null) {
                                setLeftZaned(context, zanCountTV, true);
                                // The count is written with two leading spaces, which keeps a gap
                                // after the left drawable; the comment variant writes the bare
                                // number.
                                zanCountTV.setText("  " + response.resultMap.voteCount);
                            }
                            onClickZanCallback.onSuccess();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same switch as setZaned but with the larger ic_zan_red_bigger and ic_zan_nor_bigger icons;
     * zixunClickZan uses it for the news item count.
     */
    public static void setLeftZaned(Context context, TextView zanCountTV, boolean isZaned) {
        zanCountTV.setSelected(isZaned);
        if (isZaned) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_zan_red_bigger);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            zanCountTV.setTextColor(Color.parseColor("#F44040"));
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_zan_nor_bigger);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            zanCountTV.setCompoundDrawables(drawable, null, null, null);
            zanCountTV.setTextColor(context.getResources().getColor(R.color.text_color_999999));
        }
    }

    /**
     * onSuccess fires once per request the server accepts, after the thank-you toast and, in
     * zixunClickZan, after the count view is updated.
     */
    public interface OnClickZanCallback {
        void onSuccess();
    }


}
