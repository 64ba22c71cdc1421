/*
 * Tagged provider contract that only reports whether something is available.
 */
package com.dalrera.android.tv.v2.provider;

public interface AvailabilityProvider extends ProviderTag {

    boolean isAvailable();

}
