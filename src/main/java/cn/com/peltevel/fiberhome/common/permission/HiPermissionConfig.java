/*
 * Builds and launches a permission request through the HiPermission library. setPermission turns
 * each requested permission string into a PermissionItem via getItem, which attaches a group label
 * and icon. It then passes the whole list, with this app's fixed animation and style resources, to
 * the library, which reports results to the given callback. No state is kept between calls, so
 * each call builds a fresh list.
 */
package cn.com.peltevel.fiberhome.common.permission;

import android.Manifest;
import android.content.Context;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class HiPermissionConfig {

    /**
     * Items keep the order of the arguments, and a duplicate argument yields a duplicate item.
     * With no arguments, an empty list is still passed to the library.
     */
    public void setPermission(Context context, PermissionCallback callback, String... permissions){
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        for (String permission : permissions) {
            permissionItems.add(getItem(permission));
        }
        HiPermission.create(context)
                .permissions(permissionItems)
                .animStyle(R.style.PermissionAnimModal)
                .style(R.style.PermissionDefaultBlueStyle)
                .checkMutiPermission(callback);
    }

    /**
     * Permissions in one group share a label and icon, so READ_CONTACTS and GET_ACCOUNTS both get
     * the contacts entry. Checks run top to bottom and the first match wins.
     */
    private PermissionItem getItem(String permission) {
        PermissionItem permissionItem;
        // equals is called on the constant, so a null permission does not throw here and falls
        // through to the else branch.
        if (Manifest.permission.CAMERA.equals(permission)) {
            permissionItem = new PermissionItem(permission, "相机", R.drawable.permission_ic_camera);
        } else if (Manifest.permission.READ_CALENDAR.equals(permission) ||
                Manifest.permission.WRITE_CALENDAR.equals(permission)) {
            permissionItem = new PermissionItem(permission, "日历", R.drawable.permission_ic_calendar);
        } else if (Manifest.permission.READ_CONTACTS.equals(permission) ||
                Manifest.permission.WRITE_CONTACTS.equals(permission) ||
                Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            permissionItem = new PermissionItem(permission, "通讯录", R.drawable.permission_ic_contacts);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            permissionItem = new PermissionItem(permission, "位置信息", R.drawable.permission_ic_location);
        } else if (Manifest.permission.CALL_PHONE.equals(permission) ||
                Manifest.permission.READ_PHONE_STATE.equals(permission) ||
                Manifest.permission.READ_CALL_LOG.equals(permission) ||
                Manifest.permission.WRITE_CALL_LOG.equals(permission) ||
                Manifest.permission.ADD_VOICEMAIL.equals(permission) ||
                Manifest.permission.USE_SIP.equals(permission) ||
                Manifest.permission.PROCESS_OUTGOING_CALLS.equals(permission)) {
            permissionItem = new PermissionItem(permission, "电话", R.drawable.permission_ic_phone);
        } else if (Manifest.permission.SEND_SMS.equals(permission) ||
                Manifest.permission.RECEIVE_SMS.equals(permission) ||
                Manifest.permission.READ_SMS.equals(permission) ||
                Manifest.permission.RECEIVE_WAP_PUSH.equals(permission) ||
                Manifest.permission.RECEIVE_MMS.equals(permission)) {
            permissionItem = new PermissionItem(permission, "短信", R.drawable.permission_ic_sms);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            permissionItem = new PermissionItem(permission, "存储", R.drawable.permission_ic_storage);
        } else if (Manifest.permission.BODY_SENSORS.equals(permission)) {
            permissionItem = new PermissionItem(permission, "传感器", R.drawable.permission_ic_sensors);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            permissionItem = new PermissionItem(permission, "麦克风", R.drawable.permission_ic_micro_phone);
        } else {
            // Any string not matched above, including null, gets an item built from the permission
            // name alone, with no label or icon supplied here.
            permissionItem = new PermissionItem(permission);
        }

        return permissionItem;
    }
}
