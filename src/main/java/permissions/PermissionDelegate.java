package permissions;

/**
 * The permissions dialog's delegate: the screen that shows the dialog hands one in before showing
 * it, and the dialog requires it to be set when it is dismissed.
 */
public final class PermissionDelegate {
}
