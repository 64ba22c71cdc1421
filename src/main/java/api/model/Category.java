/*
 * Gson-mapped category node holding an id, a name, a leaf flag and, optionally, its list of
 * programs.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("id")
    protected String id;

    @SerializedName("name")
    private String name;

    /**
     * These initializers stand when the key is absent: the flag reads false and products stay
     * null.
     */
    @SerializedName("isLeaf")
    private boolean isLeaf = false;

    @SerializedName("products")
    private List<ProgramDetail> products = null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProgramDetail> getProducts() {
        return products;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    @Override
    public String toString() {
        return "";
    }
}
