/*
 * Media metadata: tag and category arrays plus a settable title and description.
 */
package com.dalrera.android.tv.v2.model.media;

public interface MediaInfo {

    String[] getTags();

    String[] getCategories();

    String getTitle();

    String getDescription();

    void setTitle(String title);

    void setDescription(String description);
}
