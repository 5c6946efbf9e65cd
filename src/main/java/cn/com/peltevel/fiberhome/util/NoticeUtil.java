/*
 * Shows a pinned banner for a pushed notice, then a full detail dialog when the banner is tapped.
 * Before showing anything it asks the server for its time through requestSystemTime, falling back
 * to device time, and drops the notice once that time no longer sorts before the notice's end
 * date. MyApplication.noticeCount counts notices shown but not yet acknowledged: it rises as each
 * banner appears and falls when its detail dialog is confirmed. The top activity's video is
 * stopped on show and restarted only when that count returns to zero, and each confirmation
 * reports the notice as read through requestScanNotice.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request113;
import cn.com.peltevel.fiberhome.http.request.Request114;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response114;
import cn.com.peltevel.fiberhome.model.PushBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;

public class NoticeUtil {
    public static void showNoticeDialog(
            final PushBean pushBean) {
        // With no top activity there is nothing to attach a dialog to, so the notice is dropped
        // without contacting the server.
        if (ActivityCollector.getTop() == null) {
            return;
        }

        requestSystemTime(pushBean.id, new NoticeCallback() {
            @Override
            public void getTime(String sysDateTime) {
                // Plain string comparison, so both timestamps must share one fixed-width layout
                // for string order to match time order; a server time equal to endDate counts as
                // expired.
                if (sysDateTime.compareTo(pushBean.endDate) < 0) {
                    // The top activity is looked up again here because the server reply arrives
                    // later and a different activity may be on top by then.
                    final Dialog noticeDialog = new Dialog(ActivityCollector.getTop(), R.style.notice_view);
                    if (Build.VERSION.SDK_INT >= 19) {
                        noticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    View loadingView = View.inflate(ActivityCollector.getTop(), R.layout.zixun_notice_view, null);

                    // The banner is neither cancelable nor closed by outside touches, so tapping
                    // it is the only way to close it; the tap replaces it with the detail dialog.
                    loadingView.findViewById(R.id.zixun_notice_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeDialog.dismiss();

                            final CommonDialog HintDialog = new CommonDialog(ActivityCollector.getTop());
                            // Date line is the first ten characters of createDate, or nothing when
                            // createDate is empty, then two spaces and the source; a non-empty
                            // createDate needs at least ten characters or substring throws.
                            HintDialog.setTitleText(pushBean.title)
                                    .setTime((TextUtils.isEmpty(pushBean.createDate) ? "" : pushBean.createDate.substring(0, 10)) + "  " + pushBean.source)
                                    .setContentText(pushBean.content)
                                    .setOneBtnText("我知道了")
                                    .setCancelable(false)
                                    .setOneBtnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Pairs with the increment after noticeDialog.show():
                                            // with two banners shown the count is 2, and only the
                                            // second confirmation brings it to 0 and restarts
                                            // video.
                                            MyApplication.noticeCount--;
                                            HintDialog.dismiss();
                                            if (MyApplication.noticeCount == 0) {
                                                if (ActivityCollector.getTop() instanceof VideoCallback) {
                                                    VideoCallback activity = (VideoCallback) ActivityCollector.getTop();
                                                    activity.startVideo();
                                                }

                                            }
                                            // Sent on every confirmation, whether or not video was
                                            // restarted.
                                            requestScanNotice(pushBean.id);
                                        }
                                    })
                                    .show();
                        }
                    });

                    ImageView imageView = (ImageView) loadingView.findViewById(R.id.notice_icon);
                    // Loads asynchronously against the application context, showing the launcher
                    // icon until the image arrives; DiskCacheStrategy.SOURCE caches the downloaded
                    // original.
                    Glide.with(MyApplication.getApplication()).
                            load(ResServer.getAbsResUrl(pushBean.titleImage)).
                            placeholder(R.drawable.ic_launcher).
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().
                            into(imageView);

                    // Banner time is characters 11 to 15 of createDate, which then needs at least
                    // sixteen characters; otherwise the device's current time, zero-padded, so
                    // 9:05 shows as "09:05".
                    if (!TextUtils.isEmpty(pushBean.createDate)) {
                        ((TextView) loadingView.findViewById(R.id.notice_time)).setText(pushBean.createDate.substring(11, 16));
                    } else {
                        ((TextView) loadingView.findViewById(R.id.notice_time)).setText(String.format("%02d:%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE)));
                    }
                    ((TextView) loadingView.findViewById(R.id.notice_title)).setText(pushBean.title);
                    ((TextView) loadingView.findViewById(R.id.notice_content)).setText(pushBean.content);
                    noticeDialog.setCancelable(false);
                    noticeDialog.setCanceledOnTouchOutside(false);
                    noticeDialog.setContentView(loadingView);
                    Window window = noticeDialog.getWindow();
                    window.setGravity(Gravity.TOP);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // A fixed 87dp strip across the full width, held at the top by the gravity set
                    // above.
                    lp.height = DensityUtils.dip2px(ActivityCollector.getTop(), 87);
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);

                    noticeDialog.show();
                    // Counted only after the dialog is shown, so expired notices never touch the
                    // counter.
                    MyApplication.noticeCount++;
                    if (ActivityCollector.getTop() instanceof VideoCallback) {
                        VideoCallback activity = (VideoCallback) ActivityCollector.getTop();
                        activity.stopVideo();
                    }

                }
            }
        });
    }

    /**
     * Implemented by activities that play video: showNoticeDialog calls stopVideo on the top
     * activity when a banner appears and startVideo when the outstanding-notice count drops back
     * to zero.
     */
    public interface VideoCallback {
        void startVideo();

        void stopVideo();
    }

    /**
     * Marks the notice as read for the current user by posting a Request113 to the notice scan
     * endpoint; the reply does not change the UI.
     */
    private static void requestScanNotice(String noticeId) {
        Request113 request = new Request113();
        request.userId = MyApplication.getApplication().getUserId_2();
        request.noticeId = noticeId;
        String requestString = GsonUtils.toJson(request);

        MyHttpUtils.post(false, false, MyApplication.getApplication(), Servers.server_network_notice_scan, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                }
            }
        });
    }

    /**
     * Fetches server time with an empty Request114. Every path through success calls the callback
     * once: the server's time when the reply code is 0, otherwise DateUtil.getCurrentTime(), so a
     * null body, unparsable JSON or an error code still lets the notice be checked. Code 5 also
     * toasts the server's message.
     */
    private static void requestSystemTime(String noticeId, final NoticeCallback callback) {
        Request114 request = new Request114();
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(false, false, MyApplication.getApplication(), Servers.server_network_notice_systemtime, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                if (result == null) {
                    callback.getTime(DateUtil.getCurrentTime());
                    return;
                }
                Response114 response = GsonUtils.fromJson(result, Response114.class);
                if (response == null) {
                    callback.getTime(DateUtil.getCurrentTime());
                    return;
                }

                if (0 == response.code) {
                    callback.getTime(response.resultMap.sysDateTime);
                } else {
                    if (5 == response.code) {
                        ToastUtil.showShort(response.message);
                    }
                    callback.getTime(DateUtil.getCurrentTime());
                }
            }
        });
    }

    /**
     * Receives the time string that showNoticeDialog compares against the notice's end date.
     */
    interface NoticeCallback {
        void getTime(String sysDateTime);
    }
}
