/* Stand-in for HiPermission (me.weyye.hipermission.PermissionItem): one permission asked for, with the name and icon that tell the user what it is. */
package me.weyye.hipermission;

public class PermissionItem {
    public final String Permission;
    public final String PermissionName;
    public final int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
    }

    public PermissionItem(String permission) {
        this(permission, "", 0);
    }
}
