/*
 * Gson-mapped error payload with an internal code and message, a user code and message, and an
 * external code; every field is a nullable string exposed only through getters.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo {

    @SerializedName("externalCode")
    private String externalCode;

    @SerializedName("internalCode")
    private String internalCode;

    @SerializedName("internalMessage")
    private String internalMessage;

    /**
     * Paired with userMessage below; either may be null if its key is missing.
     */
    @SerializedName("userCode")
    private String userCode;

    @SerializedName("userMessage")
    private String userMessage;

    public String getExternalCode() {
        return externalCode;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String toString() {
        return "";
    }
}
