/*
 * Gson model of the v2 user profile returned directly by the v2 userProfiles endpoint: identity
 * strings, a list of login strings, LandLineInfo and MobileLineInfo lists, an OttInfo object and a
 * status. Most getters return the deserialized values unchanged, while getFullName and
 * getFirstLogin derive values and handle missing data explicitly.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class UserProfileV2 {

    private static final Logger logger = LoggerFactory.getLogger(UserProfileV2.class);

    @SerializedName("civility")
    private String civility;

    @SerializedName("logins")
    private List<String> logins;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("ascId")
    private String ascId;

    @SerializedName("procableId")
    private String procableId;

    @SerializedName("ottId")
    private String ottId;

    @SerializedName("siebelId")
    private String siebelId;

    @SerializedName("landLines")
    private List<LandLineInfo> landLines;

    @SerializedName("mobileLines")
    private List<MobileLineInfo> mobileLines;

    @SerializedName("ott")
    private OttInfo ott;

    @SerializedName("status")
    private String status;

    public String getAscId() {
        return ascId;
    }

    public String getCivility() {
        return civility;
    }

    public String getFullName() {
        // TextUtils.isEmpty treats null and "" alike, and the space is added only when both parts
        // are non-empty: first "A" and last "B" give "A B", only "B" gives "B", and neither gives
        // "".
        if (TextUtils.isEmpty(getFirstName())) {
            if (TextUtils.isEmpty(getLastName())) {
                return "";
            } else {
                return getLastName();
            }
        } else {
            if (TextUtils.isEmpty(getLastName())) {
                return getFirstName();
            } else {
                return String.format("%s %s", getFirstName(), getLastName());
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public List<LandLineInfo> getLandLines() {
        return landLines;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getLogins() {
        return logins;
    }

    public List<MobileLineInfo> getMobileLines() {
        return mobileLines;
    }

    public OttInfo getOtt() {
        return ott;
    }

    public String getOttId() {
        return ottId;
    }

    public String getFirstLogin() {
        // Takes the first entry in the order of the JSON array; a null or empty logins list yields
        // null, so callers still need a null check.
        return logins != null && logins.size() > 0 ? logins.get(0) : null;
    }

    public String getProcableId() {
        return procableId;
    }

    public String getSiebelId() {
        return siebelId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "";
    }
}
