/*
 * Provider tag combined with ServiceConfig that reports whether this capability is supported.
 */
package com.dalrera.android.tv.v2.provider;

public interface NpvrCapabilityProvider extends ProviderTag, ServiceConfig {

    boolean isSupported();
}
