/*
 * Provider holding two public mutable flags, one for visibility and one for enablement.
 */
package com.welvelia.androidtv.common.config;

import com.dalrera.android.tv.v2.provider.Provider;

public class FeatureFlags implements Provider {

    public boolean featureVisible;

    public boolean featureEnabled;

}
