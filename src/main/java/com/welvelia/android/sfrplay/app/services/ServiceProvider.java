/*
 * Service locator interface: callers ask for a service by its class, and can reload all services
 * or change activation.
 */
package com.welvelia.android.sfrplay.app.services;

/**
 * Hands out the phone version's services by type; the application object implements it.
 */
public interface ServiceProvider {

    <T> T getService(Class<T> serviceClass);

    /** Rebuilds the services after a mode change (kids mode on or off). */
    void reload();

    void setActivated(boolean activated);
}
