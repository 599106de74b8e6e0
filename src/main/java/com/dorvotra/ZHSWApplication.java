/*
 * Android application entry point that, once created, publishes itself through a static field and
 * starts the shared service manager with services built for this application.
 */
package com.dorvotra;

import app.plugin.core.service.ServiceFactory;
import app.plugin.core.service.ServiceManager;
import app.download.MainApplication;

public class ZHSWApplication extends MainApplication {

    public static ZHSWApplication instance;

    /**
     * Taken from the manager's getInstance when the object is built, so it is already set before
     * onCreate runs initManager.
     */
    public ServiceManager manager = ServiceManager.getInstance();

    public void initManager() {
        manager.init(ServiceFactory.create(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, instance is null. Set here, before initManager, so it is ready
        // when the services are created.
        instance=this;
        initManager();
    }
}
