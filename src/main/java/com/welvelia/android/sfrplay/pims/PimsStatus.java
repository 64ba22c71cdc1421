/*
 * Data holder that Gson fills through its private fields; with only getters, its values come
 * solely from parsing.
 */
package com.welvelia.android.sfrplay.pims;

/**
 * Answer of the PIMS status web service for one msisdn (Gson).
 */
public class PimsStatus {

    private String msisdn;
    private String status;

    public String getMsisdn() {
        return msisdn;
    }

    public String getStatus() {
        return status;
    }
}
