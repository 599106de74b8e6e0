package app.ui;

import android.app.Activity;

import g.i.a.Q;
import g.i.a.k_2;
import g.i.a.m_2;

import java.util.List;

/**
 * Passed to Q.a by PermissionRationaleListener, and reads all of its state from that listener.
 */
public class PermissionRationaleCallback implements m_2
{

    private final PermissionRationaleListener listener;

    public PermissionRationaleCallback(PermissionRationaleListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void M()
    {
        // With no callback this does nothing. Otherwise it reports the full permission list to c
        // with true.
        if (this.listener.callback == null)
        {
            return;
        }
        this.listener.callback.c(this.listener.permissions, true);
    }

    @Override
    public void yc()
    {
        PermissionRequester requester = this.listener.requester;
        Activity activity = this.listener.activity;
        List<String> permissions = this.listener.permissions;
        // The denied subset is recomputed from the full list before the rationale popup is shown
        // again.
        List<String> deniedPermissions = Q.h(this.listener.activity, this.listener.permissions);
        k_2 callback = this.listener.callback;
        PermissionRequester.delegateRationale(requester, activity, permissions, deniedPermissions, callback);
    }
}
