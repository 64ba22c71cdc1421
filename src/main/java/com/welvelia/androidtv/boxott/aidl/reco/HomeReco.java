/*
 * Describes one home-screen recommendation that crosses process boundaries as a Parcelable,
 * chiefly inside the list sent through IHomeRecoServiceCallback.onRecosUpdated. Instances are
 * filled through HomeRecoBuilder, which writes straight into a single object. writeToParcel always
 * writes the version 3 layout, while the Parcel constructor also reads layouts 1 and 2, so the
 * field order in both must stay in step. Fields that an older layout lacks keep their defaults.
 */
package com.welvelia.androidtv.boxott.aidl.reco;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeReco implements Parcelable {

    /**
     * Kinds of recommendation. UNKNOWN is the fallback when a parcel carries an empty or
     * unrecognised type name, so a constant known only to the sender reads back as UNKNOWN.
     */
    public static enum RecoType {
        CHANNEL,
        SPORT_CHANNEL,
        REPLAY,
        VOD,
        FAMILY_CHANNEL,
        VIDEO_SPORT,
        UNKNOWN
    }

    private static final Logger LOG_TAG = LoggerFactory.getLogger(HomeReco.class);

    /**
     * Parcel.createTypedArrayList in the callback stub uses this to rebuild each element, through
     * the version-aware constructor.
     */
    public static final Parcelable.Creator<HomeReco> CREATOR = new Parcelable.Creator<HomeReco>() {

        public HomeReco createFromParcel(Parcel in) {
            return new HomeReco(in);
        }

        public HomeReco[] newArray(int size) {
            return new HomeReco[size];
        }
    };

    /**
     * Version of the layout this object was read from; objects built locally are always version 3, and
     * only parcels from an older writer carry 1 or 2.
     */
    private int version = 3;

    private String id;
    private String title;
    private String subtitle;
    private String imageUri;
    private String providerName;
    private String providerImageUri;
    private Intent clickIntent;
    private Intent focusIntent;
    private int progress;
    private int progressMax;
    protected long startDateMs;
    protected long endDateMs;
    /**
     * Null unless set through the builder. writeToParcel then writes a null name, which reads back
     * as UNKNOWN.
     */
    private RecoType type;
    /**
     * Only layout 3 carries this flag, so objects read from layouts 1 and 2 keep the default true.
     */
    private boolean access = true;



    public HomeReco() {

    }

    /**
     * Reads the version first and picks the matching layout. Layout 1 has no provider name or
     * image, layout 2 adds them after imageUri, and layout 3 also appends the access flag. For any
     * other version nothing more is read, so every field stays at its default while version keeps
     * the value read.
     */
    protected HomeReco(Parcel in) {
        version = in.readInt();

        if(version == 1)
        {
            id = in.readString();
            title = in.readString();
            subtitle = in.readString();
            imageUri = in.readString();
            clickIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            focusIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            progress = in.readInt();
            progressMax = in.readInt();
            startDateMs = in.readLong();
            endDateMs = in.readLong();
            // The type travels as the constant's name. valueOf throws IllegalArgumentException for
            // a name not in RecoType, and that case maps to UNKNOWN, as does a null or empty
            // string. For example, "REPLAY" gives REPLAY and "PODCAST" gives UNKNOWN.
            String type_str = in.readString();

            try {
                type = TextUtils.isEmpty(type_str) ? RecoType.UNKNOWN : RecoType.valueOf(type_str);
            }
            catch (IllegalArgumentException e) {
                type = RecoType.UNKNOWN;
            }
        }
        else if(version == 2)
        {
            id = in.readString();
            title = in.readString();
            subtitle = in.readString();
            imageUri = in.readString();
            providerName = in.readString();
            providerImageUri = in.readString();
            clickIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            focusIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            progress = in.readInt();
            progressMax = in.readInt();
            startDateMs = in.readLong();
            endDateMs = in.readLong();
            String type_str = in.readString();

            try {
                type = TextUtils.isEmpty(type_str) ? RecoType.UNKNOWN : RecoType.valueOf(type_str);
            }
            catch (IllegalArgumentException e) {
                type = RecoType.UNKNOWN;
            }
        }
        else if(version == 3)
        {
            id = in.readString();
            title = in.readString();
            subtitle = in.readString();
            imageUri = in.readString();
            providerName = in.readString();
            providerImageUri = in.readString();
            clickIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            focusIntent = (Intent) in.readParcelable(Intent.class.getClassLoader());
            progress = in.readInt();
            progressMax = in.readInt();
            startDateMs = in.readLong();
            endDateMs = in.readLong();
            String type_str = in.readString();

            try {
                type = TextUtils.isEmpty(type_str) ? RecoType.UNKNOWN : RecoType.valueOf(type_str);
            }
            catch (IllegalArgumentException e) {
                type = RecoType.UNKNOWN;
            }

            // Written as 1 or 0; any non-zero value reads as true.
            access = in.readInt() != 0;
        }
    }

    public static HomeRecoBuilder builder() {
        return new HomeRecoBuilder();
    }

    /**
     * The builder writes into the given object itself, so its setters change that instance.
     */
    public static HomeRecoBuilder builderFrom(HomeReco reco) {
        return new HomeRecoBuilder(reco);
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public String getProviderImageUri() {
        return providerImageUri;
    }

    public String getProviderName() {
        return providerName;
    }

    public long getStartDateMs() {
        return startDateMs;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public RecoType getType() {
        return type;
    }

    /**
     * writeToParcel does not change this value. A reco read from layout 1 still reports 1 after
     * being sent on, while the receiver reads it back as 3.
     */
    public int getVersion() {
        return version;
    }

    public boolean isAccess() {
        return access;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version written is the constant 3, not the field, because the layout below is always
        // the full one. The write order must mirror the version 3 branch of the Parcel constructor
        // field for field.
        dest.writeInt(3);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUri);
        dest.writeString(providerName);
        dest.writeString(providerImageUri);
        // Intents are written with the caller's flags and read back with Intent's class loader;
        // either may be null.
        dest.writeParcelable(clickIntent, flags);
        dest.writeParcelable(focusIntent, flags);
        dest.writeInt(progress);
        dest.writeInt(progressMax);
        dest.writeLong(startDateMs);
        dest.writeLong(endDateMs);
        // Stores the enum name, which valueOf reverses on reading.
        dest.writeString(type == null ? null : type.toString());
        dest.writeInt(access ? 1 : 0);
    }

    public long getEndDateMs() {
        return endDateMs;
    }

    public Intent getFocusIntent() {
        return focusIntent;
    }

    public String getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public Intent getClickIntent() {
        return clickIntent;
    }

    /**
     * Mutates one HomeReco in place. build() returns that same object without copying, so later
     * calls on the builder still change the built instance.
     */
    public static class HomeRecoBuilder {

        private HomeReco reco;

        protected HomeRecoBuilder() {
            reco = new HomeReco();
        }

        public HomeRecoBuilder(HomeReco reco) {
            this.reco = reco;
        }

        public HomeRecoBuilder withId(String id) {
            reco.id = id;
            return this;
        }

        /**
         * True when the title is non-null and not blank after trimming. For example, null, "" and
         * "   " all give false, and " News " gives true.
         */
        public boolean hasTitle() {
            return reco.title != null && !reco.title.trim().equalsIgnoreCase("");
        }

        public HomeRecoBuilder withProviderImageUri(String imageUri) {
            reco.providerImageUri = imageUri;
            return this;
        }

        public HomeRecoBuilder withProviderName(String name) {
            reco.providerName = name;
            return this;
        }

        public HomeRecoBuilder withSubtitle(String subtitle) {
            reco.subtitle = subtitle;
            return this;
        }

        public HomeRecoBuilder withTitle(String title) {
            reco.title = title;
            return this;
        }

        public HomeRecoBuilder withClickIntent(Intent clickIntent) {
            reco.clickIntent = clickIntent;
            return this;
        }

        public HomeRecoBuilder withFocusIntent(Intent focusIntent) {
            reco.focusIntent = focusIntent;
            return this;
        }

        public HomeRecoBuilder withImageUri(String imageUri) {
            reco.imageUri = imageUri;
            return this;
        }

        public HomeRecoBuilder withProgress(int progress) {
            reco.progress = progress;
            return this;
        }

        public HomeRecoBuilder withProgressMax(int progressMax) {
            reco.progressMax = progressMax;
            return this;
        }

        public HomeRecoBuilder withStartDateMs(long dateMs) {
            reco.startDateMs = dateMs;
            return this;
        }

        public HomeRecoBuilder withEndDateMs(long dateMs) {
            reco.endDateMs = dateMs;
            return this;
        }

        public HomeRecoBuilder withType(RecoType type) {
            reco.type = type;
            return this;
        }

        public HomeRecoBuilder withAccess(boolean access) {
            reco.access = access;
            return this;
        }

        public HomeReco build() {
            return reco;
        }

    }
}
