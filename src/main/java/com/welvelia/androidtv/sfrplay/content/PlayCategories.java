/*
 * Declares six string constants used as category identifiers; the class has no behavior of its
 * own.
 */
package com.welvelia.androidtv.sfrplay.content;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayCategories {

    private static final Logger LOG = LoggerFactory.getLogger(PlayCategories.class);

    /**
     * Callers compare against these exact lowercase values, so changing one changes every match on
     * it.
     */
    public final static String HIGHLIGHT = "highlight";
    public final static String RECO = "reco";
    public final static String CW = "cw";
    public final static String LIVE = "live";
    public final static String FAVORITE = "favorite";
    public static final String CATEGORY = "category";
}
