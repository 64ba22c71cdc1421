/*
 * Holds the base URL and service identifier for the gateway; DEFAULT is the configuration used by
 * AgsClient's two-argument constructor.
 */
package com.dalrera.android.tv.account.v2.ws.ags;

import com.dalrera.android.tv.v2.provider.ServiceConfig;

public class AgsConfig implements ServiceConfig {
    public static AgsConfig DEFAULT = new AgsConfig("https://gateway.example/", "sfrtv");

    public String baseUrl;
    public String serviceId;

    public AgsConfig(String baseUrl, String serviceId) {
        this.baseUrl = baseUrl;
        this.serviceId = serviceId;
    }
}
