/*
 * Holds one activation record read from JSON (id, reference, status and expiration text) and turns
 * two of its fields into typed answers: a Date for the expiry and a boolean for whether the status
 * reads as activated.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivationInfo {

    private static final Logger logger = LoggerFactory.getLogger(ActivationInfo.class);

    /**
     * One instance shared by every ActivationInfo; it parses only a dash-separated year, month and
     * day with no time part.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("reference")
    private String reference;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("expirationDate")
    private String expirationDate;

    /**
     * Drops everything from the first T onward before parsing, so a value shaped
     * yyyy-MM-ddTHH:mm:ss yields midnight of that day in the default time zone; a missing
     * expiration gives null.
     */
    public Date parseExpirationDate() {

        String expirationDate = getExpirationDate();
        if (expirationDate == null) {
            return null;
        }

        // Keep only the date part before the time separator
        String dateOnly = expirationDate.substring(0, expirationDate.indexOf("T"));
        try {
            return dateFormat.parse(dateOnly);
        } catch (ParseException ignored) { }
        // The ParseException above is swallowed, so callers get the same null for a malformed date
        // part as for a missing one.
        return null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Compares without regard to case, so ACTIVATED and Activated both count; a null status gives
     * false instead of throwing.
     */
    public boolean isActivated() {
        return status != null ? status.equalsIgnoreCase("activated") : false;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
