package app.plugin.core.service;

import android.content.Context;

import app.download.MainApplication;

/**
 * Gives the service registry that the application loaded from service.xml.
 */
public class ServiceFactory {

    public static com.dorvotra.powerapp.core.ServiceManager create(Context context) {
        return ((MainApplication) context.getApplicationContext()).getServiceManager();
    }
}
