// Stand-in for the runtime-permission library's callback of the app's settings page.
package permissions;

public interface PermissionPageCallback {

    void onGranted();

    void onDenied();
}
