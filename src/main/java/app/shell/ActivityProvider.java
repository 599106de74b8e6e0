package app.shell;

import app.download.MainApplication;

import extension.activity.ActivityEntry;

public abstract class ActivityProvider {
    /**
     * Looks up the activity entry registered under this request code in the service manager.
     */
    public ActivityEntry getActivity(int RequestCode) {
        return MainApplication.getInstance().getServiceManager().getActivity(RequestCode);
    }
}
