package app.plugin.core.service;

/**
 * Process-wide access to the application's service registry, once the application has handed it
 * over.
 */
public class ServiceManager {

    private static final ServiceManager instance = new ServiceManager();

    private com.dorvotra.powerapp.core.ServiceManager services;

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(com.dorvotra.powerapp.core.ServiceManager services) {
        this.services = services;
    }

    public com.dorvotra.powerapp.core.ServiceManager getServices() {
        return services;
    }
}
