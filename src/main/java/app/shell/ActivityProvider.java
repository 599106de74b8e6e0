package app.shell;

import app.download.MainApplication;

import n.a.a.a.a.a_2;

public abstract class ActivityProvider {
    /**
     * Looks up the activity entry registered under this request code in the service manager.
     */
    public a_2 getActivity(int RequestCode) {
        return MainApplication.getInstance().getServiceManager().getActivity(RequestCode);
    }
}
