// Stand-in for the runtime-permission library's headless fragment: asks Android and reports its answer.
package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    private static int nextCode = 1;

    private ArrayList<String> permissions;
    private PermissionInterceptor interceptor;
    private PermissionCallback callback;
    private int requestCode;

    public static void launch(Activity activity, ArrayList<String> permissions, PermissionInterceptor interceptor, PermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        fragment.requestCode = nextCode++ & 0xff;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission" + fragment.requestCode).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissions != null && requestCode != -1) {
            int code = requestCode;
            requestCode = -1;
            requestPermissions(permissions.toArray(new String[0]), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] results) {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(names[i]);
        }
        boolean never = false;
        for (String name : denied) {
            never |= !activity.shouldShowRequestPermissionRationale(name);
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (!granted.isEmpty() || denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
    }
}
