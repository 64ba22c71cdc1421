/*
 * Groups the Banner options listed under one universe name, as read by Gson from the options and
 * universe keys; the setters allow building a group in code.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionGroup {
    @Expose
    @SerializedName("options")
    private List<Banner> options;
    @Expose
    @SerializedName("universe")
    private String universe;


    public OptionGroup() {
    }

    public List<Banner> getOptions() {
        return options;
    }

    public String getUniverse() {
        return universe;
    }

    public void setOptions(List<Banner> options) {
        this.options = options;
    }

    public void setUniverse(String universe) {
        this.universe = universe;
    }
}
