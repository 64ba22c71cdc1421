/*
 * Returns a content's offers as LiveData of Resource; OfferFilter chooses between ALL offers and
 * only the AVAILABLE ones.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.Offer;
import com.dalrera.android.tv.v2.model.Resource;

/**
 * Offers under which a content can be watched.
 */
public interface OfferService {

    enum OfferFilter {
        ALL, AVAILABLE
    }

    LiveData<Resource<Offer>> getOffers(Content content, OfferFilter filter);
}
