package com.welvelia.androidtv.sfrplay.content;

import h.b.c_2;
import h.b.d_2;

/**
 * String identifiers for content row categories.
 */
public class PlayCategories {

    private static final c_2 LOG = d_2.a(PlayCategories.class);

    public final static String HIGHLIGHT = "highlight";
    public final static String RECO = "reco";
    public final static String CW = "cw";
    public final static String LIVE = "live";
    public final static String FAVORITE = "favorite";
    public static final String CATEGORY = "category";
}
