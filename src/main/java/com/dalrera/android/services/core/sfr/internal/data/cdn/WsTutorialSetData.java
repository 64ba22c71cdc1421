/*
 * Holds one tutorial set from the WS-CDN feed: a list of size strings and the list of
 * WsTutorialData read from "imageList". Both lists start empty, and the getters return the stored
 * list rather than a copy.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data related to tutorial list from WS-CDN
 */
public class WsTutorialSetData {

    @Expose
    @SerializedName("size")
    private List<String> size = new ArrayList<>();

    @Expose
    @SerializedName("imageList")
    private List<WsTutorialData> imageList = new ArrayList<>();

    public List<WsTutorialData> getImageList() {
        return imageList;
    }

    public List<String> getSize() {
        return size;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
