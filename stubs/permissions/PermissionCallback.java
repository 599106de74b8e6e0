// Stand-in for the runtime-permission library's result callback (the library is not served here).
package permissions;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
