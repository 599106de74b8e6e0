package app.ui;

import android.app.Activity;

import app.popup.FailTipPopup;
import g.i.a.Q;
import g.i.a.k_2;

import java.util.List;

/**
 * Click handler for the FailTipPopup shown after a denial. It holds everything needed to request
 * again.
 */
public class PermissionRationaleListener implements FailTipPopup.ClickCallback
{

    final k_2 callback;

    final PermissionRequester requester;

    final List rationalePermissions;

    final Activity activity;

    final List permissions;

    public PermissionRationaleListener(PermissionRequester requester, Activity activity, List rationalePermissions, k_2 callback, List permissions)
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
        // Only rationalePermissions are requested again, while the callback still receives the
        // full permissions list.
        Q.a(activity, rationalePermissions, new PermissionRationaleCallback(this));
    }
}
