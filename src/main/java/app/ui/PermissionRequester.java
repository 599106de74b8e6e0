/*
 * Intercepts permission requests. Launching starts a PermissionFragment and shows a tip popup
 * built from descriptionResId; a grant dismisses that popup and forwards the result; a denial
 * forwards it, dismisses the popup and may show a failure popup. Clicking that popup opens the
 * permission page, and a denial there comes back through delegateRationale to show the failure
 * popup again. descriptionResId must be set before a request, because both popups read its string.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import permissions.PermissionCallback;
import permissions.PermissionFragment;
import permissions.PermissionInterceptor;

import app.popup.FailTipPopup;
import app.popup.TipPopup;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester implements PermissionInterceptor {

    /**
     * Holds what show() returned in requestPermissions; grant and denial handling dismiss it.
     */
    private g.m.c.b.l_2 loadingDialog;

    private int descriptionResId;

    /**
     * Static bridge that lets PermissionRationaleCallback reach the private showRationaleDialog.
     */
    public static void delegateRationale(PermissionRequester requester, Activity activity, List<String> permissions, List<String> deniedPermissions, PermissionCallback callback) {
        requester.showRationaleDialog(activity, permissions, deniedPermissions, callback);
    }

    /**
     * Returns the fixed failure text followed by the string for descriptionResId.
     */
    private String buildDeniedMessage(Context context, List<String> deniedPermissions) {
        if (deniedPermissions != null && !deniedPermissions.isEmpty())
            return "获取权限失败，请手动授予权限。\n权限说明：" + context.getString(this.descriptionResId);
        return "获取权限失败，请手动授予权限。\n权限说明：" + context.getString(this.descriptionResId);
    }

    /**
     * The callback hears about the denial before the tip popup is dismissed and before any toast
     * or failure popup; deniedPermissions must be non-null because its size is read.
     */
    public void onPermissionsResult(Activity activity, List<String> permissions, List<String> deniedPermissions, boolean never, PermissionCallback callback) {
        if (callback != null)
            callback.onDenied(deniedPermissions, never);
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        if (never) {
            // When never is true, a lone ACCESS_MEDIA_LOCATION gets a toast instead of the
            // rationale popup. The size check keeps get(0) within range.
            if (deniedPermissions.size() == 1 && "android.permission.ACCESS_MEDIA_LOCATION".equals(deniedPermissions.get(0))) {
                Toast.makeText(activity, "获取媒体位置权限失败\n请清除应用数据后重试", Toast.LENGTH_LONG).show();
                return;
            }
            showRationaleDialog(activity, permissions, deniedPermissions, callback);
            return;
        }
        // When never is false, only a single ACCESS_BACKGROUND_LOCATION denial shows
        // anything.
        if (deniedPermissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(deniedPermissions.get(0)))
            Toast.makeText(activity, "获取后台定位权限失败，\n请您选择《始终允许》", Toast.LENGTH_LONG).show();
    }

    /**
     * Dismisses the tip popup even when there is no callback, then forwards the granted list and
     * the allGranted flag.
     */
    public void onPermissionsGrantedCallback(Activity activity, List<String> permissions, List<String> grantedPermissions, boolean allGranted, PermissionCallback callback) {
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        if (callback == null)
            return;
        Logger2.d("grantedPermissions", "true");
        callback.onGranted(grantedPermissions, allGranted);
    }

    /**
     * Returns this so it can be chained before requestPermissions.
     */
    public PermissionRequester setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
        return this;
    }

    /**
     * The list is copied before launch, so later changes to the caller's list don't reach the
     * fragment; the popup shown afterwards is kept so the result handlers can dismiss it.
     */
    public void requestPermissions(Activity activity, PermissionCallback callback, List<String> permissions) {
        PermissionFragment.launch(activity, new ArrayList<String>(permissions), this, callback);
        this.loadingDialog = (new g.m.c.c_2.a_2(activity)).j(false).i(false).c(new TipPopup(activity, activity.getResources().getString(descriptionResId))).show();
    }

    /**
     * The listener given to the popup keeps deniedPermissions as the rationale list alongside the
     * full request list.
     */
    private void showRationaleDialog(Activity activity, List<String> permissions, List<String> rationalePermissions, PermissionCallback callback) {
        // No popup is shown for a missing, finishing or destroyed activity; isDestroyed is only
        // checked from API 17, where it exists.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()))
            return;

        // Create and show popup
        new g.m.c.c_2.a_2(activity)
                .j(false)
                .i(false)
                .c(new FailTipPopup(activity,
                        buildDeniedMessage(activity, rationalePermissions),
                        new PermissionRationaleListener(this, activity, rationalePermissions, callback, permissions)))
                .show();
    }

    /**
     * The interface methods run this requester's own steps: the tip popup while asking, the
     * rationale popup on a denial.
     */
    @Override
    public void launchPermissionRequest(@NonNull Activity activity, @NonNull List<String> permissions, @Nullable PermissionCallback callback) {
        requestPermissions(activity, callback, permissions);
    }

    @Override
    public void grantedPermissionRequest(@NonNull Activity activity, @NonNull List<String> permissions, @NonNull List<String> grantedPermissions, boolean allGranted, @Nullable PermissionCallback callback) {
        onPermissionsGrantedCallback(activity, permissions, grantedPermissions, allGranted, callback);
    }

    @Override
    public void deniedPermissionRequest(@NonNull Activity activity, @NonNull List<String> permissions, @NonNull List<String> deniedPermissions, boolean never, @Nullable PermissionCallback callback) {
        onPermissionsResult(activity, permissions, deniedPermissions, never, callback);
    }

}
