/*
 * Sets up a ListRowPresenter once in its constructor, with the medium zoom factor and shadows
 * turned off, and adds no other behaviour.
 */
package com.welvelia.androidtv.common.presenters;

import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.ListRowPresenter;

/**
 * Presenter of the rows of content cards: the focused card is zoomed, without shadow.
 */
public class ContentRowPresenter extends ListRowPresenter {

    public ContentRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_MEDIUM);
        setShadowEnabled(false);
    }
}
