/*
 * Two refresh calls, neither taking arguments nor returning a result.
 */
package com.dalrera.android.tv.v2.services;

/**
 * Refreshes the TV data kept on the device: the service (channel) list and the EPG. The job
 * services call it in the background.
 */
public interface TvDataService {

    void refreshServiceList();

    void refreshEpg();
}
