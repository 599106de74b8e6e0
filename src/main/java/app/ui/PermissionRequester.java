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

/**
 * descriptionResId must be set before requestPermissions, because both the pending TipPopup and
 * the denial message read it.
 */
public class PermissionRequester implements PermissionInterceptor {

    private g.m.c.b.l_2 loadingDialog;

    private int descriptionResId;

    public static void delegateRationale(PermissionRequester paramPermissionRequester, Activity paramActivity, List<String> paramList1, List<String> paramList2, PermissionCallback paramPermissionCallback) {
        paramPermissionRequester.showRationaleDialog(paramActivity, paramList1, paramList2, paramPermissionCallback);
    }

    private String buildDeniedMessage(Context paramContext, List<String> paramList) {
        // A null, empty or non-empty list all yield the same text; only descriptionResId changes
        // it.
        if (paramList != null && !paramList.isEmpty())
            return "获取权限失败，请手动授予权限。\n权限说明：" + paramContext.getString(this.descriptionResId);
        return "获取权限失败，请手动授予权限。\n权限说明：" + paramContext.getString(this.descriptionResId);
    }

    public void onPermissionsResult(Activity paramActivity, List<String> paramList1, List<String> paramList2, boolean paramBoolean1, PermissionCallback paramPermissionCallback) {
        // The callback is told first, before the loading popup is dismissed or anything else is
        // shown.
        if (paramPermissionCallback != null)
            paramPermissionCallback.onDenied(paramList2, paramBoolean1);
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        if (paramBoolean1) {
            // When paramBoolean1 is true, a lone ACCESS_MEDIA_LOCATION gets a toast instead of the
            // rationale popup. The size check keeps get(0) within range.
            if (paramList2.size() == 1 && "android.permission.ACCESS_MEDIA_LOCATION".equals(paramList2.get(0))) {
                Toast.makeText(paramActivity, "获取媒体位置权限失败\n请清除应用数据后重试", Toast.LENGTH_LONG).show();
                return;
            }
            showRationaleDialog(paramActivity, paramList1, paramList2, paramPermissionCallback);
            return;
        }
        // When paramBoolean1 is false, only a single ACCESS_BACKGROUND_LOCATION denial shows
        // anything.
        if (paramList2.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(paramList2.get(0)))
            Toast.makeText(paramActivity, "获取后台定位权限失败，\n请您选择《始终允许》", Toast.LENGTH_LONG).show();
    }

    public void onPermissionsGrantedCallback(Activity paramActivity, List<String> paramList1, List<String> paramList2, boolean paramBoolean, PermissionCallback paramPermissionCallback) {
        // With a null callback this returns before dismissing the loading popup.
        if (paramPermissionCallback == null)
            return;
        Logger2.d("grantedPermissions", "true");
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        paramPermissionCallback.onGranted(paramList2, paramBoolean);
    }

    public PermissionRequester setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
        return this;
    }

    public void requestPermissions(Activity paramActivity, PermissionCallback paramPermissionCallback, List<String> paramList) {
        // The list is copied, so later changes by the caller do not reach the request.
        PermissionFragment.launch(paramActivity, new ArrayList<String>(paramList), this, paramPermissionCallback);
        // The reference is kept so both result methods can dismiss the popup; a second request
        // replaces it.
        this.loadingDialog = (new g.m.c.c_2.a_2(paramActivity)).j(false).i(false).c(new TipPopup(paramActivity, paramActivity.getResources().getString(descriptionResId))).show();
    }

    private void showRationaleDialog(Activity activity, List<String> permissions, List<String> rationalePermissions, PermissionCallback callback) {
        // Shows nothing once the activity is finishing or destroyed. isDestroyed exists only from
        // API 17.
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
    public void launchPermissionRequest(@NonNull Activity paramActivity, @NonNull List<String> paramList, @Nullable PermissionCallback paramPermissionCallback) {
        requestPermissions(paramActivity, paramPermissionCallback, paramList);
    }

    @Override
    public void grantedPermissionRequest(@NonNull Activity paramActivity, @NonNull List<String> paramList1, @NonNull List<String> paramList2, boolean paramBoolean, @Nullable PermissionCallback paramPermissionCallback) {
        onPermissionsGrantedCallback(paramActivity, paramList1, paramList2, paramBoolean, paramPermissionCallback);
    }

    @Override
    public void deniedPermissionRequest(@NonNull Activity paramActivity, @NonNull List<String> paramList1, @NonNull List<String> paramList2, boolean paramBoolean, @Nullable PermissionCallback paramPermissionCallback) {
        onPermissionsResult(paramActivity, paramList1, paramList2, paramBoolean, paramPermissionCallback);
    }

}
