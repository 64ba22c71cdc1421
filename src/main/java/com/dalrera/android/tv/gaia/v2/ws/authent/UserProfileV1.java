/*
 * Gson model of the v1 user profile carried inside UserProfileV1Response: identity strings, a
 * customerTypes AccessChannels object, and two CustomerDetails lists for landlines and mobile
 * lines. Every getter except getFullName returns the deserialized value unchanged, so any of them
 * may be null; getFullName builds a display name from the two name fields.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class UserProfileV1 {

    private static final Logger logger = LoggerFactory.getLogger(UserProfileV1.class);

    @SerializedName("civility")
    private String civility;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("primaryEmail")
    private String primaryEmail;

    @SerializedName("operator")
    private String operator;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("ascId")
    private String ascId;

    @SerializedName("procableId")
    private String procableId;

    @SerializedName("ottId")
    private String ottId;

    @SerializedName("customerTypes")
    private AccessChannels customerTypes;

    @SerializedName("landLines")
    private List<CustomerDetails> landLines;

    @SerializedName("mobileLines")
    private List<CustomerDetails> mobileLines;

    public String getAscId() {
        return ascId;
    }

    public String getCivility() {
        return civility;
    }

    public AccessChannels getCustomerTypes() {
        return customerTypes;
    }

    /**
     * Return full name composed by firstname and last name
     */
    public String getFullName() {
        // A null or empty part becomes "", but the separating space is always kept: firstName "A"
        // with no lastName gives "A ", and both missing gives a single space.
        // UserProfileV2.getFullName handles these cases differently.
        return String.format("%s %s", TextUtils.isEmpty(getFirstName()) ? "" : getFirstName(), TextUtils.isEmpty(getLastName()) ? "" : getLastName());
    }

    public String getFirstName() {
        return firstName;
    }

    public List<CustomerDetails> getLandLines() {
        return landLines;
    }

    public String getLastName() {
        return lastName;
    }

    public List<CustomerDetails> getMobileLines() {
        return mobileLines;
    }

    public String getOperator() {
        return operator;
    }

    public String getOttId() {
        return ottId;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getProcableId() {
        return procableId;
    }

    @Override
    public String toString() {
        return "";
    }
}
