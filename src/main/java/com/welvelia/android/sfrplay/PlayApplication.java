/*
 * Application object that doubles as a type-keyed service registry. register stores one instance
 * per class, and getService, getProvider and getComponent all read that same map. reload empties
 * it, and an activated flag is kept alongside.
 */
package com.welvelia.android.sfrplay;

import android.app.Application;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import java.util.HashMap;
import java.util.Map;

/**
 * Application of the phone version: a registry of its services by type.
 */
public class PlayApplication extends Application implements ServiceProvider {

    private final Map<Class<?>, Object> services = new HashMap<>();
    private boolean activated;

    public <T> void register(Class<T> serviceClass, T service) {
        // Registering the same class a second time replaces the first instance.
        services.put(serviceClass, service);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        // Returns null for a class that was never registered. register ties each value's type to
        // its key, so the cast holds for values stored through it.
        return serviceClass.cast(services.get(serviceClass));
    }

    public <T> T getProvider(Class<T> providerClass) {
        return getService(providerClass);
    }

    public <T> T getComponent(Class<T> componentClass) {
        return getService(componentClass);
    }

    @Override
    public void reload() {
        // After this, every lookup returns null until the services are registered again.
        services.clear();
    }

    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }
}
