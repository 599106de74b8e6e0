/*
 * Click handler for the denial popup: it opens the permission page for the rationale permissions
 * and hands over a PermissionRationaleCallback that reads this object's package-private fields.
 */
package app.ui;

import android.app.Activity;

import app.popup.FailTipPopup;
import permissions.PermissionRequest;
import permissions.PermissionCallback;

import java.util.List;

public class PermissionRationaleListener implements FailTipPopup.ClickCallback
{

    final PermissionCallback callback;

    final PermissionRequester requester;

    /**
     * The permissions the popup is about, while permissions holds the whole original request list.
     */
    final List rationalePermissions;

    final Activity activity;

    final List permissions;

    public PermissionRationaleListener(PermissionRequester requester, Activity activity, List rationalePermissions, PermissionCallback callback, List permissions)
    {
        this.requester = requester;
        this.activity = activity;
        this.rationalePermissions = rationalePermissions;
        this.callback = callback;
        this.permissions = permissions;
    }

    @Override
    public void onClick()
    {
        PermissionRequest.startPermissionActivity(activity, rationalePermissions, new PermissionRationaleCallback(this));
    }
}
