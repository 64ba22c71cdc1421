/*
 * Holds one base address and an online flag, and derives the four server addresses by appending a
 * fixed path segment to the base.
 */
package app.net.tls;

import android.support.annotation.NonNull;

/**
 * Base addresses of the purchase servers: the OTT account/order server, the offers CMS, the
 * selfcare login check and the card payment server, each a path under one base address.
 */
public class UrlConfig {

    private final String baseUrl;
    private final boolean online;

    public UrlConfig(@NonNull String baseUrl, boolean online) {
        // A trailing slash is added when missing so the derived paths join cleanly: base x becomes
        // x/, and getOttUrl then gives x/ott/; Retrofit also requires base URLs to end with a
        // slash.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public String getOttUrl() {
        return baseUrl + "ott/";
    }

    public String getCmsUrl() {
        return baseUrl + "cms/";
    }

    public String getSelfcareUrl() {
        return baseUrl + "selfcare/";
    }

    public String getPaymentUrl() {
        return baseUrl + "slimpay/";
    }
}
