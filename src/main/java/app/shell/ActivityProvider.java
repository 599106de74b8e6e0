package app.shell;

import app.download.MainApplication;

import n.a.a.a.a.a_2;

public abstract class ActivityProvider {
    /**
     * Looks up the activity entry registered under this session id in the service manager.
     */
    public a_2 getActivity(int sid) {
        return MainApplication.getInstance().getServiceManager().getActivity(sid);
    }
}
