/*
 * Change-detection helpers for lists of channels, contents and mixed items. Each same* method
 * returns true when the two lists differ and false when they match. Channels and items are
 * compared position by position and also compare each asset's contents, while contents are matched
 * by id regardless of order.
 */
package app.tv.mapper;

import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.ArrayList;
import java.util.List;

public class ContentListUtils {

    @SuppressWarnings("unused")
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ContentListUtils.class);

    /**
     * Two null lists count as unchanged, while one null list or a size difference counts as
     * changed. Equal assets at the same index still count as changed when sameContents reports
     * that their content lists differ.
     */
    public static boolean sameChannels(List<Asset> channels1, List<Asset> channels2) {
        if ((channels1 == null) && (channels2 == null)) {
            return false;
        }
        if ((channels1 == null) || (channels2 == null)) {
            return true;
        }
        if (channels1.size() != channels2.size()) {
            return true;
        }
        for(int i = 0; i < channels1.size(); i++) {
            Asset c1 = channels1.get(i);
            Asset c2 = channels2.get(i);
            if (!c1.equals(c2)) {
                return true;
            }
            if (sameContents(c1.getContents(),c2.getContents())) {
                return true;
            }
        }
        return false;
    }

    public static boolean sameContents(List<Content> contents1, List<Content> contents2) {
        if ((contents1 == null) && (contents2 == null)) {
            return false;
        }
        if ((contents1 == null) || (contents2 == null)) {
            return true;
        }
        if (contents1.size() != contents2.size()) {
            return true;
        }
        // Order does not matter: each element of the second list is looked up by id in the first,
        // so [a,b] against [b,a] with equal elements returns false. The first element with a
        // matching id is used, and one element of the first list can be matched more than once.
        for(Content c1: contents2) {
            boolean found = false;
            for(Content c2: contents1) {
                if (TextUtils.equals(c1.getId(),c2.getId())) {
                    if (!c1.equals(c2)) {
                        return true;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

    public static boolean sameItems(List<Identifiable> items1, List<Identifiable> items2) {
        if ((items1 == null) && (items2 == null)) {
            return false;
        }
        if ((items1 == null) || (items2 == null)) {
            return true;
        }
        if (items1.size() != items2.size()) {
            return true;
        }
        for(int i = 0; i < items1.size(); i++) {
            // Contents are compared only when both entries are assets; a mixed pair falls through
            // to plain equals.
            if ((items1.get(i) instanceof Asset) && (items2.get(i) instanceof Asset)) {
                Asset c1 = (Asset) items1.get(i);
                Asset c2 = (Asset) items2.get(i);
                if (!c1.equals(c2)) {
                    return true;
                }
                if (sameContents(c1.getContents(), c2.getContents())) {
                    return true;
                }
            } else {
                if (!items1.get(i).equals(items2.get(i))) {
                    return true;
                }

            }


        }
        return false;
    }

    public static <E> List<E> concat(List<? extends E> a, List<? extends E> b) {
        // Copies a and then appends b into a new ArrayList, leaving both inputs unchanged.
        ArrayList<E> result = new ArrayList<>(a);
        result.addAll(b);
        return result;
    }

}
