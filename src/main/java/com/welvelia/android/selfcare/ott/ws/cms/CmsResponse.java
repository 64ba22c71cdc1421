/*
 * Gson model of the catalog reply, wrapping the list of CmsOffer found under data.offers.
 */
package com.welvelia.android.selfcare.ott.ws.cms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the CMS offers catalog: the offers under "data".
 */
public class CmsResponse {

    @Expose
    @SerializedName("data")
    private CmsData data;

    /**
     * Null when the reply has no data key, as Gson leaves absent fields unset, so it must be
     * checked before reading offers.
     */
    public CmsData getData() {
        return data;
    }

    public static class CmsData {

        @Expose
        @SerializedName("offers")
        private List<CmsOffer> offers;

        /**
         * May be null as well when the offers key is absent.
         */
        public List<CmsOffer> getOffers() {
            return offers;
        }
    }
}
