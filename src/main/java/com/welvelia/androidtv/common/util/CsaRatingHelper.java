/*
 * Maps an age rating to a drawable resource, and the other two methods build on that mapping, with
 * 0 meaning no pictogram. Giving another rating an image only takes a new case in the switch.
 */
package com.welvelia.androidtv.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.R;

/**
 * Gives the pictogram of a CSA age rating. "Tous publics" and an unknown rating have none.
 */
public class CsaRatingHelper {

    private CsaRatingHelper() {
    }

    /**
     * @return the drawable resource of the rating, 0 when it has no pictogram
     */
    public static int getRatingResource(Content.CsaRating rating) {
        // Checked before the switch, because switching on a null enum throws a
        // NullPointerException.
        if (rating == null) {
            return 0;
        }
        switch (rating) {
            case MOINS_10:
                return R.drawable.csa_rating_10;
            case MOINS_12:
                return R.drawable.csa_rating_12;
            case MOINS_16:
                return R.drawable.csa_rating_16;
            case MOINS_18:
                return R.drawable.csa_rating_18;
            // Any rating not listed above lands here and gets no pictogram.
            default:
                return 0;
        }
    }

    /**
     * @return the pictogram of the rating, null when it has none
     */
    public static Drawable getRatingDrawable(Context context, Content.CsaRating rating) {
        final int res = getRatingResource(rating);
        // Resource 0 is treated as absent, so no drawable lookup is made for it.
        return res != 0 ? ContextCompat.getDrawable(context, res) : null;
    }

    /**
     * Puts the pictogram of the rating in the view, or clears it.
     *
     * @return true when the rating has a pictogram
     */
    public static boolean setRatingImage(ImageView view, Content.CsaRating rating) {
        final int res = getRatingResource(rating);
        if (res != 0) {
            view.setImageResource(res);
            return true;
        }
        // The image is cleared so that a view reused for another content does not keep the
        // pictogram of its previous rating.
        view.setImageDrawable(null);
        return false;
    }
}
