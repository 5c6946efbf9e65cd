/* Stand-in for HiPermission (me.weyye.hipermission.HiPermission): checks the permissions through the Android API, asks the system for those not granted (from a FragmentActivity, through a headless fragment), and reports each one and the outcome to the callback. */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context mContext;
    private List<PermissionItem> mItems = new ArrayList<>();
    private int mStyle, mAnimStyle;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    /** Theme of the explanation dialog; this stand-in asks the system directly, so it is only logged. */
    public HiPermission style(int style) {
        mStyle = style;
        return this;
    }

    public HiPermission animStyle(int animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        Log.d("HiPermission", "check " + mItems.size() + " permission(s), style " + mStyle + "/" + mAnimStyle);
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : mItems) {
            if (ContextCompat.checkSelfPermission(mContext, item.Permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.Permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else if (mContext instanceof FragmentActivity) {
            RequestFragment f = new RequestFragment();
            f.permissions = missing.toArray(new String[0]);
            f.callback = callback;
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(f, "HiPermission").commitAllowingStateLoss();
        } else {
            for (int i = 0; i < missing.size(); i++) callback.onDeny(missing.get(i), i);
            callback.onClose();
        }
    }

    /** Asks for the permissions when attached and hands the answer to the callback, then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            boolean all = grantResults.length == perms.length;
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(perms[i], i);
                } else {
                    all = false;
                    callback.onDeny(perms[i], i);
                }
            }
            if (all) callback.onFinish();
            else callback.onClose();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
