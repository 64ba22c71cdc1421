/*
 * Stand-in for com.google.android.gms.cast.framework.CastButtonFactory (play-services-cast-framework
 * is not served here). There are no cast devices on this machine, so the cast menu entry is hidden.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        }
        // Always hidden here; the real factory attaches a media route action provider instead.
        item.setVisible(false);
        return item;
    }
}
