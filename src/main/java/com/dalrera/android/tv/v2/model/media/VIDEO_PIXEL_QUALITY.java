/*
 * Maps video bitrates, heights and display labels onto a fixed ladder of quality entries, each
 * with a label, an HD/4K badge and a bitrate range. The static lookups scan values() in
 * declaration order and fall back to DEFAULT_OTHER_NETWORK (_404p) when nothing matches.
 * fromBitrates and the height lookup both reuse the plain bitrate range test, and entries cross
 * Android components as Parcelables by constant name alone.
 */
package com.dalrera.android.tv.v2.model.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Playback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Supported Video Pixel Quality.
 */
public enum VIDEO_PIXEL_QUALITY implements Parcelable {

    /**
     * _144p through _1080p_PLUS chain end to start, so under the min < b <= max test every bitrate
     * in (80000, 7000000] hits one of them; other overlaps the 1080p ranges, but because it is
     * declared last, scans reach it only above 7000000.
     */
    _auto("Auto", "", -1, 1),
    _144p("144p", "", 80000, 250000),
    _180p("180p", "", 250000, 350000),
    _234p("234p", "", 350000, 450000),
    _360p("360p", "", 450000, 900000),
    _360p_PLUS("360p+", "", 900000, 1100000),
    _404p("404p", "", 1100000, 1350000),
    _480p("480p", "", 1350000, 1650000),
    _540p("540p", "", 1650000, 1900000),
    _576p("576p", "", 1900000, 2200000),
    _720p("720p", "HD", 2200000, 3200000),
    _720p_PLUS("720p+", "HD", 3200000, 4700000),
    _1080p("1080p", "HD", 4700000, 6200000),
    _1080p_PLUS("1080p", "HD", 6200000, 7000000),
    other("2160p", "4K", 5000000, 30000000);

    private static final Logger LOGGER = LoggerFactory.getLogger(VIDEO_PIXEL_QUALITY.class);

    /**
     * label is matched exactly by fromLabel and by prefix in fromBitrateAndHeight; label_hd is
     * empty below 720p, "HD" up to _1080p_PLUS and "4K" for other.
     */
    String label;
    String label_hd;
    int bitrateMin;
    int bitrateMax;

    VIDEO_PIXEL_QUALITY(String label, String label_hd, int bitrateMin, int bitrateMax) {
        this.label = label;
        this.label_hd = label_hd;
        this.bitrateMin = bitrateMin;
        this.bitrateMax = bitrateMax;
    }

    public static final VIDEO_PIXEL_QUALITY DEFAULT_WIFI = _576p;

    public static final VIDEO_PIXEL_QUALITY DEFAULT_OTHER_NETWORK = _404p;

    /**
     * Format bitrate to the first corresponding {@link VIDEO_PIXEL_QUALITY}
     *
     * @param bitrate the bitrate to look up
     * @return {@link VIDEO_PIXEL_QUALITY#DEFAULT_OTHER_NETWORK} when no corresponding entry was found
     */
    @Deprecated
    public static VIDEO_PIXEL_QUALITY fromBitrate(int bitrate) {
        for (VIDEO_PIXEL_QUALITY videoPixelQuality : VIDEO_PIXEL_QUALITY.values()) {
            // The range is open below and closed above, and the first hit wins: 2200000 gives
            // _576p, 0 and 1 give _auto, and 50000 or anything above 30000000 gives _404p.
            if (videoPixelQuality.getBitrateMin() < bitrate && bitrate <= videoPixelQuality.getBitrateMax()) {
                return videoPixelQuality;
            }
        }

        return DEFAULT_OTHER_NETWORK;
    }

    public int getBitrateMax() {
        return bitrateMax;
    }

    public int getBitrateMin() {
        return bitrateMin;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelHd() {
        return label_hd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public boolean containsBitrate(int bitrate) {
        // Closed below and open above, so 2200000 is inside _720p here but not inside _576p.
        return bitrateMin <= bitrate && bitrate < bitrateMax;
    }

    public static final Parcelable.Creator<VIDEO_PIXEL_QUALITY> CREATOR = new Parcelable.Creator<VIDEO_PIXEL_QUALITY>() {
        public VIDEO_PIXEL_QUALITY createFromParcel(Parcel in) {
            String pixelQualityName = in.readString();

            if (pixelQualityName != null) {
                // writeToParcel writes only name(), so exactly one string is read back; valueOf
                // throws IllegalArgumentException for an unknown name, and that, any other
                // throwable, or a null string all yield null.
                try {
                    return VIDEO_PIXEL_QUALITY.valueOf(pixelQualityName);
                } catch (Exception | Error e) {
                    return null;
                }
            }

            return null;
        }

        public VIDEO_PIXEL_QUALITY[] newArray(int size) {
            return new VIDEO_PIXEL_QUALITY[size];
        }
    };

    /**
     * Format bitrate & height to suitable corresponding {@link VIDEO_PIXEL_QUALITY}
     *
     * @param bitrate the bitrate to look up
     * @param height  in pixel
     * @return {@link VIDEO_PIXEL_QUALITY#DEFAULT_OTHER_NETWORK} when no corresponding entry was found
     */
    public static VIDEO_PIXEL_QUALITY fromBitrateAndHeight(@NonNull int bitrate, @NonNull int height) {
        VIDEO_PIXEL_QUALITY videoPixelQuality = DEFAULT_OTHER_NETWORK;
        for (VIDEO_PIXEL_QUALITY pixelQuality : VIDEO_PIXEL_QUALITY.values()) {
            // Prefix match on the decimal height: 720 selects _720p and _720p_PLUS, 1080 selects
            // both 1080p entries, and 2160 selects other.
            if (pixelQuality.label.startsWith(Integer.toString(height))) {
                // A later label match replaces an earlier one when its range holds the bitrate,
                // while a bitrate below a range is taken only if nothing is picked yet: height 720
                // with 3000000 or 1000000 yields _720p, and height 1080 with 6500000 yields
                // _1080p_PLUS.
                if ((pixelQuality.getBitrateMin() < bitrate && bitrate <= pixelQuality.getBitrateMax()) ||
                        (bitrate <= pixelQuality.getBitrateMax() && videoPixelQuality == DEFAULT_OTHER_NETWORK)) {
                    videoPixelQuality = pixelQuality;
                }
            }
        }
        // The default doubles as the "nothing picked" marker, so a missing label match, a bitrate
        // above every matching max, or a genuine _404p pick all fall back to the plain scan;
        // height 404 with 500000 ends as _360p.
        if (videoPixelQuality == DEFAULT_OTHER_NETWORK) {
            for (VIDEO_PIXEL_QUALITY pixelQuality : VIDEO_PIXEL_QUALITY.values()) {
                if (pixelQuality.getBitrateMin() < bitrate && bitrate <= pixelQuality.getBitrateMax()) {
                    return pixelQuality;
                }
            }
            return DEFAULT_OTHER_NETWORK;
        }
        return videoPixelQuality;
    }

    /**
     * @param label the label to get the corresponding {@link VIDEO_PIXEL_QUALITY}
     * @return {@link VIDEO_PIXEL_QUALITY#DEFAULT_OTHER_NETWORK} when no corresponding entry was found
     */
    public static VIDEO_PIXEL_QUALITY fromLabel(String label) {
        for (VIDEO_PIXEL_QUALITY videoPixelQuality : VIDEO_PIXEL_QUALITY.values()) {
            // Exact, case-sensitive match where the first entry wins: "1080p" resolves to _1080p,
            // never _1080p_PLUS, and a null or unknown label gives _404p.
            if (videoPixelQuality.label.equals(label)) {
                return videoPixelQuality;
            }
        }

        return DEFAULT_OTHER_NETWORK;
    }

    /**
     * @param array of {@link VIDEO_PIXEL_QUALITY} to sort
     * @return a sorted array of the {@link VIDEO_PIXEL_QUALITY} by their minimum bitrate
     */
    public static ArrayList<VIDEO_PIXEL_QUALITY> sortByBitrate(ArrayList<VIDEO_PIXEL_QUALITY> array) {

        // Sorts the given list in place and returns that same list; the subtraction cannot
        // overflow because every bitrateMin lies between -1 and 6200000. By minimum, other
        // (5000000) falls between _1080p (4700000) and _1080p_PLUS (6200000).
        Collections.sort(array, new Comparator<VIDEO_PIXEL_QUALITY>() {
            @Override
            public int compare(VIDEO_PIXEL_QUALITY lhs, VIDEO_PIXEL_QUALITY rhs) {
                return lhs.getBitrateMin() - rhs.getBitrateMin();
            }
        });

        return array;
    }

    /**
     * @param bitrates to format into an array of {@link VIDEO_PIXEL_QUALITY}
     * @return an array containing formatted {@link VIDEO_PIXEL_QUALITY} items
     */
    public static ArrayList<VIDEO_PIXEL_QUALITY> fromBitrates(@NonNull Integer[] bitrates) {
        ArrayList<VIDEO_PIXEL_QUALITY> videoPixelQualities = new ArrayList<>();

        int i = 0;
        while (i < bitrates.length) {
            // Each element is unboxed, so a null entry throws NullPointerException; the output
            // maps the input one-to-one in order, keeping duplicates and _404p fallbacks, and an
            // empty array gives an empty list.
            int bitrate = bitrates[i];
            VIDEO_PIXEL_QUALITY videoPixelQuality = VIDEO_PIXEL_QUALITY.fromBitrate(bitrate);
            videoPixelQualities.add(videoPixelQuality);
            i++;
        }

        return videoPixelQualities;
    }

    public static boolean isAllowed(VIDEO_PIXEL_QUALITY availableQuality, Playback.ContentType supportedType, List<VIDEO_PIXEL_QUALITY> forbiddenQualities) {
        return true;
    }
}
