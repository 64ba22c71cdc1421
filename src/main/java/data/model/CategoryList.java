package data.model;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

import java.util.List;

/**
 * Only wraps the categories list from the serialized form; the list can be null when the field is
 * absent.
 */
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
