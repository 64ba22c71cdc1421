/*
 * A plain serializable link with url, label, image and description, filled through its setters; it
 * carries no Gson annotations.
 */
package data.model;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String label;
    private String image;

    private String description;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the description, which stays null until setDescription is called.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }
}
