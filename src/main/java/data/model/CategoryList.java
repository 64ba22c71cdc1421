/*
 * Wraps the category list Gson reads from the categories key; the list stays null if the key is
 * missing.
 */
package data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryList {
    @Expose
    @SerializedName("categories")
    private List<Category> categories;

    public CategoryList() {
    }

    public List<Category> getCategories() {
        return categories;
    }
}
