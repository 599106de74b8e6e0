package app.ui;

import android.app.Activity;

import permissions.PermissionRequest;
import permissions.PermissionCallback;
import permissions.PermissionPageCallback;

import java.util.List;

/**
 * Passed to PermissionRequest.startPermissionActivity by PermissionRationaleListener, and reads
 * all of its state from that listener.
 */
public class PermissionRationaleCallback implements PermissionPageCallback
{

    private final PermissionRationaleListener listener;

    public PermissionRationaleCallback(PermissionRationaleListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onGranted()
    {
        // With no callback this does nothing. Otherwise it reports the full permission list to the
        // callback with true.
        if (this.listener.callback == null)
        {
            return;
        }
        this.listener.callback.onGranted(this.listener.permissions, true);
    }

    @Override
    public void onDenied()
    {
        PermissionRequester requester = this.listener.requester;
        Activity activity = this.listener.activity;
        List<String> permissions = this.listener.permissions;
        // The denied subset is recomputed from the full list before the rationale popup is shown
        // again.
        List<String> deniedPermissions = PermissionRequest.getDenied(this.listener.activity, this.listener.permissions);
        PermissionCallback callback = this.listener.callback;
        PermissionRequester.delegateRationale(requester, activity, permissions, deniedPermissions, callback);
    }
}
