/*
 * Holds the option groups from the selected_options key, on top of the raw json, dates and source
 * kept by BaseModel; the list stays null when the key is absent.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionSelection extends BaseModel {
    @Expose
    @SerializedName("selected_options")
    private List<OptionGroup> selectedOptions;

    public OptionSelection() {
    }

    public void setSelectedOptions(List<OptionGroup> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<OptionGroup> getSelectedOptions() {
        return selectedOptions;
    }
}
