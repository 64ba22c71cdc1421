/*
 * Empty marker interface extended by the availability, capability and source providers.
 */
package com.dalrera.android.tv.v2.provider;

public interface ProviderTag {
}
