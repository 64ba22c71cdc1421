/*
 * Carries the partner catalogue server's base URL as one public, mutable field.
 */
package com.welvelia.androidtv.sfrplay.pims;

import com.dalrera.android.tv.v2.provider.ProviderTag;

/**
 * Configuration of the partner catalogue (PIMS) server.
 */
public class PimsConfig implements ProviderTag {

    public String baseUrl;
}
