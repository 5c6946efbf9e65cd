package cn.com.peltevel.fiberhome.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

public class IntentUtil {

    public static void goToActivity(Context context, Class<?> cls) {
        goToActivity(context, cls, null);
    }

    /** A context that is no Activity starts the screen in a new task. */
    public static void goToActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Calls the number at once with the CALL_PHONE permission; without it the dialer opens with the number. */
    public static Intent callIntent(Context context, String phone) {
        return new Intent(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    }
}
