/*
 * Adds the categories read from the selected_categories key to the raw json, dates and source kept
 * by BaseModel.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategorySelection extends BaseModel {

    @Expose
    @SerializedName("selected_categories")
    private CategoryList selectedCategories;

    public CategorySelection() {
    }

    public CategoryList getSelectedCategories() {
        return selectedCategories;
    }
}
