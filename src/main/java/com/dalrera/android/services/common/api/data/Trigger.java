/*
 * Parcelable description of what set something off, holding a type name, a source and a url, plus
 * the numeric type code it was built from. The int constructor and TriggerBuilder turn a code into
 * its name through typeName. toBundle and fromBundle carry the int code with the source and url.
 * The Parcel form carries the type name string with the source and url, and Gson maps the three
 * exposed string fields.
 */
package com.dalrera.android.services.common.api.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model class representing a incoming trigger
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class Trigger implements Parcelable {

    // Source-retained, so only lint checks the arguments; typeName still accepts any int by
    // falling back to OTHER.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TRIGGER_TYPE_MANUAL, TRIGGER_TYPE_URL, TRIGGER_TYPE_NOTIF, TRIGGER_TYPE_NOTIF_BACKGROUND, TRIGGER_TYPE_TIMER_IN_BACKGROUND, TRIGGER_TYPE_LOCATION_IN_BACKGROUND, TRIGGER_TYPE_OS_IN_BACKGROUND, TRIGGER_TYPE_CROSS_REFERENCE, TRIGGER_TYPE_OTHER})
    public @interface TypeMarker {
    }

    // Codes run 0 to 8, each paired with the string typeName returns for it.
    public static final int TRIGGER_TYPE_MANUAL = 0;
    private static final String TRIGGER_TYPE_MANUAL_VALUE = "MANUAL";

    public static final int TRIGGER_TYPE_URL = 1;
    private static final String TRIGGER_TYPE_URL_VALUE = "URL";

    public static final int TRIGGER_TYPE_NOTIF = 2;
    private static final String TRIGGER_TYPE_NOTIF_VALUE = "NOTIF";

    public static final int TRIGGER_TYPE_NOTIF_BACKGROUND = 3;
    private static final String TRIGGER_TYPE_NOTIF_BACKGROUND_VALUE = "NOTIF_BACKGROUND";

    public static final int TRIGGER_TYPE_TIMER_IN_BACKGROUND = 4;
    private static final String TRIGGER_TYPE_TIMER_IN_BACKGROUND_VALUE = "TIMER_IN_BACKGROUND";

    public static final int TRIGGER_TYPE_LOCATION_IN_BACKGROUND = 5;
    private static final String TRIGGER_TYPE_LOCATION_IN_BACKGROUND_VALUE = "LOCATION_IN_BACKGROUND";

    public static final int TRIGGER_TYPE_OS_IN_BACKGROUND = 6;
    private static final String TRIGGER_TYPE_OS_IN_BACKGROUND_VALUE = "OS_IN_BACKGROUND";

    public static final int TRIGGER_TYPE_CROSS_REFERENCE = 7;
    private static final String TRIGGER_TYPE_CROSS_REFERENCE_VALUE = "CROSS_REFERENCE";

    public static final int TRIGGER_TYPE_OTHER = 8;
    private static final String TRIGGER_TYPE_OTHER_VALUE = "OTHER";

    // Keys under which toBundle writes and fromBundle reads the code, source and url.
    public static final String BUNDLE_KEY_INT_TRIGGER_TYPE = "t_bki_tt";
    public static final String BUNDLE_KEY_STRING_TRIGGER_SOURCE = "t_bks_ts";
    public static final String BUNDLE_KEY_STRING_TRIGGER_URL = "t_bks_tu";

    public static final String BUNDLE_KEY_BUNDLE_TRIGGER = "t_bkb_t";

    private static final Logger LOGGER = LoggerFactory.getLogger(com.dalrera.android.services.common.api.data.Trigger.class);

    // Holds the name from typeName, for example "URL" for code 1, and is the value Gson reads and
    // writes under "type".
    @Expose
    @SerializedName("type")
    @Nullable
    private String type;

    @Expose
    @SerializedName("source")
    @Nullable
    private String source;

    @Expose
    @SerializedName("url")
    @Nullable
    private String url;

    // Defaults to 0, TRIGGER_TYPE_MANUAL, for triggers made by the no-argument or Parcel
    // constructor.
    private int typeInt = 0;

    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Writes the int code, not the name; a null source or url is stored as a null entry.
        bundle.putInt(BUNDLE_KEY_INT_TRIGGER_TYPE, typeInt);
        bundle.putString(BUNDLE_KEY_STRING_TRIGGER_SOURCE, source);
        bundle.putString(BUNDLE_KEY_STRING_TRIGGER_URL, url);
        return bundle;
    }

    // Returns null for a null bundle or a missing or negative type, so a TRIGGER_TYPE_MANUAL
    // (0) trigger written by toBundle is read back as a trigger.
    @Nullable
    public static Trigger fromBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            int triggerTypeInt = bundle.getInt(BUNDLE_KEY_INT_TRIGGER_TYPE, -1);
            if (triggerTypeInt >= 0) {
                // Rebuilds through the builder so the name is recomputed from the code: 3 gives
                // "NOTIF_BACKGROUND", and an unknown 42 keeps typeInt 42 with the name "OTHER".
                return new TriggerBuilder(triggerTypeInt)
                        .withSource(bundle.getString(BUNDLE_KEY_STRING_TRIGGER_SOURCE))
                        .withUrl(bundle.getString(BUNDLE_KEY_STRING_TRIGGER_URL))
                        .build();
            }
        }
        return null;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public String getType() {
        return type;
    }

    // Reads type, source and url in the same order writeToParcel writes them; changing one order
    // without the other swaps the fields.
    private Trigger(Parcel in) {

        type = in.readString();
        source = in.readString();
        url = in.readString();
    }

    @NonNull
    private String typeName(@TypeMarker int type) {
        // Codes 0 to 7 map to their own names; 8 and any other value fall to the default and give
        // "OTHER".
        switch (type) {
            case TRIGGER_TYPE_MANUAL:
                return TRIGGER_TYPE_MANUAL_VALUE;
            case TRIGGER_TYPE_URL:
                return TRIGGER_TYPE_URL_VALUE;
            case TRIGGER_TYPE_NOTIF:
                return TRIGGER_TYPE_NOTIF_VALUE;
            case TRIGGER_TYPE_NOTIF_BACKGROUND:
                return TRIGGER_TYPE_NOTIF_BACKGROUND_VALUE;
            case TRIGGER_TYPE_TIMER_IN_BACKGROUND:
                return TRIGGER_TYPE_TIMER_IN_BACKGROUND_VALUE;
            case TRIGGER_TYPE_LOCATION_IN_BACKGROUND:
                return TRIGGER_TYPE_LOCATION_IN_BACKGROUND_VALUE;
            case TRIGGER_TYPE_OS_IN_BACKGROUND:
                return TRIGGER_TYPE_OS_IN_BACKGROUND_VALUE;
            case TRIGGER_TYPE_CROSS_REFERENCE:
                return TRIGGER_TYPE_CROSS_REFERENCE_VALUE;
            default:
                return TRIGGER_TYPE_OTHER_VALUE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order must match the Parcel constructor.
        dest.writeString(type);
        dest.writeString(source);
        dest.writeString(url);
    }

    // Leaves all three strings null and the code at 0.
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Trigger() {
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Trigger(@TypeMarker int type, @Nullable String source, @Nullable String url) {
        // Sets both the code and its name so toBundle and getType describe the same type.
        typeInt = type;
        this.type = typeName(type);
        this.source = source;
        this.url = url;
    }

    // Required by the Parcelable contract; createFromParcel hands off to the private Parcel
    // constructor.
    public static final Creator<Trigger> CREATOR = new Creator<Trigger>() {
        @Override
        public Trigger createFromParcel(Parcel in) {
            return new Trigger(in);
        }

        @Override
        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }

    /**
     * Builder for {@link Trigger}
     *
     * TriggerBuilder triggerBuilder = new TriggerBuilder(type);
     * triggerBuilder.withSource(source);
     * triggerBuilder.withUrl(url);
     */
    @SuppressWarnings("unused")
    public static class TriggerBuilder {

        /**
         * Kept as the raw code; the name is only derived when build calls the Trigger constructor.
         */
        @TypeMarker
        private int typeInt;

        private String source = null;

        private String url = null;

        /**
         * Create a {@link Trigger} builder with a type
         * @param type Trigger type
         */
        public TriggerBuilder(@TypeMarker int type) {
            // The type is fixed at construction; source and url stay null unless set.
            this.typeInt = type;
        }

        /**
         * Define the source of the trigger
         * @param source Trigger source
         */
        @NonNull
        public TriggerBuilder withSource(@Nullable String source) {
            this.source = source;
            return this;
        }

        /**
         * Define an url for the trigger
         * @param url Trigger url
         */
        @NonNull
        public TriggerBuilder withUrl(@Nullable String url) {
            this.url = url;
            return this;
        }

        /**
         * Build and retrieve a new {@link Trigger}
         */
        @NonNull
        public Trigger build() {
            // Each call makes a new Trigger from the current fields, so the builder can be reused.
            return new Trigger(typeInt, source, url);
        }
    }
}
