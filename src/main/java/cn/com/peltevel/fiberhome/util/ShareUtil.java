/*
 * Builds ACTION_SEND intents for text or for a JPEG image and starts them through send. send pins
 * each intent to one package when that package has a launch entry, and wraps it in a chooser
 * otherwise. The text and image entry points differ only in the package constant they pass; the
 * WeChat and Moments variants pass the same one. An image is first written to the external cache
 * and handed over as a FileProvider Uri with read permission granted.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;

import java.io.File;

/**
 * Sharing to WeChat, WeChat Moments, QQ and SMS through the system's share sheet, aimed at the
 * target app when it is installed.
 */
public class ShareUtil {

    /**
     * These package names serve both to check whether the app is present and to pin the intent to
     * it.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";

    public static void weixin(ShareModel model, Activity activity) {
        shareText(activity, WECHAT, model);
    }

    public static void WechatMoments(ShareModel model, Activity activity) {
        shareText(activity, WECHAT, model);
    }

    public static void qq(ShareModel model, Activity activity) {
        shareText(activity, QQ, model);
    }

    /** platform: "QQ", "Wechat" or "WechatMoments". */
    public static void share(String platform, ShareModel model, Activity activity) {
        // Any value other than "QQ", null included, goes to the WeChat package.
        shareText(activity, "QQ".equals(platform) ? QQ : WECHAT, model);
    }

    public static void sendSMS(String text, Activity activity) {
        // The smsto: Uri carries no number, so the messaging app is opened without a recipient
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }

    public static void shareImageToWechat(Context context, Bitmap bitmap, String title) {
        shareImage(context, WECHAT, bitmap, title);
    }

    public static void shareImageToWechatMoments(Context context, Bitmap bitmap, String title) {
        shareImage(context, WECHAT, bitmap, title);
    }

    public static void shareImageToQQ(Context context, Bitmap bitmap, String title) {
        shareImage(context, QQ, bitmap, title);
    }

    /** Counts a completed share in the usage statistics. */
    public static void request(Activity activity) {
        StatHelper.increase(StatConstants.MAIN_PAGE_SHARE);
    }

    private static void shareText(Activity activity, String pkg, ShareModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Title, text and url are joined by newlines, and each one is skipped when null; trim
        // drops the trailing newline when url is null, so title "A" and text "B" give "A\nB".
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        StringBuilder sb = new StringBuilder();
        if (model.getTitle() != null) {
            sb.append(model.getTitle()).append('\n');
        }
        if (model.getText() != null) {
            sb.append(model.getText()).append('\n');
        }
        if (model.getUrl() != null) {
            sb.append(model.getUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString().trim());
        send(activity, pkg, intent);
    }

    private static void shareImage(Context context, String pkg, Bitmap bitmap, String title) {
        // The millisecond timestamp in the name gives each share its own cache file.
        File file = new File(context.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        ImageUtil.saveImage_jpeg(bitmap, file.getAbsolutePath());
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Without this flag the receiving app cannot read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(context, pkg, intent);
    }

    private static void send(Context context, String pkg, Intent intent) {
        Intent start = intent;
        // A null launch intent is taken to mean the target is not installed, so the chooser is
        // shown instead of a pinned intent.
        if (context.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
            intent.setPackage(pkg);
        } else {
            start = Intent.createChooser(intent, "分享");
        }
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }
}
