// Stand-in for the Paper API's org.bukkit.plugin.RegisteredServiceProvider: one registered service.
package org.bukkit.plugin;

/**
 * Unlike Bukkit's class, it records no owning plug-in and has no getPlugin.
 */
public class RegisteredServiceProvider<T> {
    private final Class<T> service;
    private final T provider;
    private final ServicePriority priority;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
    }

    public Class<T> getService() { return service; }
    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
