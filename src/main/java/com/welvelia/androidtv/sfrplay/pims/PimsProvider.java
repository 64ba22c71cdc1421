/*
 * Decides whether a partner catalogue may be opened and starts the matching catalogue screen for
 * an asset. hasRights is null-safe and reads only the asset's availability. open branches on the
 * asset's section alone. It sends VOD catalogue assets to CatalogSFRPlayActivity and every other
 * section to ReplayByChannelActivity.
 */
package com.welvelia.androidtv.sfrplay.pims;

import android.app.Activity;
import android.content.Context;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.Provider;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;

/**
 * Opens the catalogue of a partner (PIMS) holding a content that cannot be played directly.
 */
public class PimsProvider implements Provider {

    private final Context context;

    public PimsProvider(Context context) {
        // The application context is kept so the provider holds no reference to the activity or
        // service that built it.
        this.context = context.getApplicationContext();
    }

    /**
     * A catalogue the user may open is one the back end marks available.
     */
    public boolean hasRights(Asset asset) {
        return asset != null && asset.isAvailable();
    }

    /**
     * Opens the catalogue holding the content: the VOD catalogue, else the replay catalogue.
     */
    public void open(Asset asset, Activity activity, String assetId, Content.ContentType contentType) {
        // asset must not be null here, unlike in hasRights.
        if (asset.getSection() == Asset.Section.VOD_CATALOG) {
            CatalogSFRPlayActivity.start(activity, asset, activity);
        } else {
            ReplayByChannelActivity.start(activity, asset, activity);
        }
    }
}
