/*
 * A channel with a code and name, read by Gson from the code and name keys, on top of the raw json
 * and dates kept by BaseModel.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel extends BaseModel implements Serializable {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("name")
    private String name;



    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The inherited hashCode still agrees with this equals, since equal channels must also pass
     * super.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass is never equal to a Channel.
        if (o == null || Channel.class != o.getClass()) return false;
        // BaseModel compares cachedAt and the raw json, so channels with the same code and name but
        // cached at different times differ.
        if (!super.equals(o)) return false;

        Channel channel = (Channel) o;

        // Both fields compare null-safely, so two null codes count as equal.
        if (code != null ? !code.equals(channel.code) : channel.code != null) return false;
        return name != null ? name.equals(channel.name) : channel.name == null;

    }


    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
