/*
 * Holder class that cannot be instantiated; it only carries the Listener interface that receives
 * the chosen thematic Category.
 */
package com.welvelia.android.sfrplay.app.tv.live;

import com.dalrera.android.tv.v2.model.Category;

/**
 * Selector of the channel thematics of the live screen.
 */
public final class ThematicSelector {

    private ThematicSelector() {
    }

    /** Told which thematic the user picked. */
    public interface Listener {
        void onThematicSelected(Category thematic);
    }
}
