/*
 * Link read from JSON as a rel string and an href. getType maps rel onto the LinkType enum, and
 * findHref scans a list for the first link of a given type, which is how CartItem resolves its
 * link getters.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Link implements Serializable {
    private final static Logger logger = LoggerFactory.getLogger(Link.class);

    @Expose
    @SerializedName("rel")
    private String rel;
    @Expose
    @SerializedName("href")
    private String href;

    /**
     * Constant names must match rel values exactly, case included, because getType uses valueOf:
     * "iconService" maps to iconService, while "IconService" gives null.
     */
    public enum LinkType {
        inAppImage, highlightImage, urlAccessService, iconService, urlDiscoverService, cgu_link
    }

    /**
     * Returns null for a null list, for no match, or for a matching link whose href is null; links
     * with an unknown rel never match because their type is null.
     */
    public static String findHref(LinkType type, List<Link> links) {
        if (links == null) {
            return null;
        }
        for (Link l : links) {
            if (l.getType() == type) {
                return l.getHref();
            }
        }

        return null;
    }

    public String getRel() {
        return rel;
    }

    public LinkType getType() {
        if (rel == null) {
            return null;
        }
        try {
            // A null rel is handled above, since valueOf would throw NullPointerException.
            return LinkType.valueOf(rel);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
