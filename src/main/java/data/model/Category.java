/*
 * Holds one category code, read by Gson from the JSON key code.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {
    @Expose
    @SerializedName("code")
    private String code;

    public Category() {
    }

    public String getCode() {
        return code;
    }
}
