/*
 * Serializable group holding an id, a name, a content list and an expanded flag. Serializing it
 * also writes each Content in the list.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Content;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of contents (channel thematic, catalogue category or collection).
 */
public class Category implements Serializable {

    private String id;
    private String name;
    /**
     * Never null: the list starts empty, and setContents swaps null for a new empty list. The
     * getter returns this live list, so callers change it in place.
     */
    private List<Content> contents = new ArrayList<>();
    /** True once the category is shown in full (all its contents, not a preview). */
    private boolean expanded;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents != null ? contents : new ArrayList<Content>();
    }
}
