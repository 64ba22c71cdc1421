package com.dalrera.android.tv.v2.provider.service;

/**
 * Service level control over all the providers.
 */
public interface ServiceProvider
{
    /**
     * Reload the data of every provider.
     */
    void refreshProviders();

    /**
     * Drop the data of every provider.
     */
    void resetProviders();
}
