/* Stand-in for HiPermission (me.weyye.hipermission.PermissionCallback): the outcome of a permission check. */
package me.weyye.hipermission;

public interface PermissionCallback {
    /** Some permission was refused. */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
