/*
 * Pairs a permission name with whether it was granted, as returned by
 * ResourcesListener.requestPermissions.
 */
package app.ui.common.sharing;

/** One permission and whether it is granted. */
public class Permission {
    public final String permission;
    public final boolean granted;

    public Permission(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
