/*
 * Base callback with empty per-permission deny and grant handlers, so subclasses override only the
 * remaining PermissionCallback methods they need.
 */
package cn.com.peltevel.fiberhome.common.permission;

import me.weyye.hipermission.PermissionCallback;

public abstract class SimplePermissionCallback implements PermissionCallback {

    @Override
    public void onDeny(String permission, int position) {

    }

    @Override
    public void onGuarantee(String permission, int position) {

    }
}
