package com.dalrera.android.services.common.api.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for version tracking through 3 numeric parts (major, minor and build) and a label
 */
@SuppressWarnings("WeakerAccess")
public class Version implements Comparable<Version>, Parcelable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);
    
    /**
    * Major numeric part of the version
    */
    public final int majorNumber;

    /**
     * Minor numeric part of the version
     */
    public final int minorNumber;

    /**
     * Build numeric part of the version
     */
    public final int buildNumber;

    /**
     * Label to be ignored
     */
    @NonNull
    public final String tobeIgnored;

    /**
    * Create a new version
     * @param majorNumber Major numeric part of the version
     * @param minorNumber Minor numeric part of the version
     * @param buildNumber Build numeric part of the version
    */
    public Version(int majorNumber, int minorNumber, int buildNumber) {
        this(majorNumber, minorNumber, buildNumber, null);
    }

    /**
     * Create a new version
     * @param majorNumber Major numeric part of the version
     * @param minorNumber Minor numeric part of the version
     * @param buildNumber Build numeric part of the version
     * @param tobeIgnored Label to be ignored
     */
    public Version(int majorNumber, int minorNumber, int buildNumber, @Nullable String tobeIgnored) {
        this.majorNumber = majorNumber;
        this.minorNumber = minorNumber;
        this.buildNumber = buildNumber;
        // Null label is stored as "" so toString and parceling never see null.
        this.tobeIgnored = tobeIgnored != null ? tobeIgnored : "";
    }

    /**
     * Create a new version based on input string.
     *
     * The input string must have a specific format, it must contains numeric parts separate by dot
     * to represent major numeric part, followed by optional minor and optional build.
     *
     * Optionnaly for build part, you can add a underscore followed by a label. In this case,
     * label will be ignored.
     *
     * Exemple of valid version :
     * 1
     * 1.1
     * 1.1.1
     * 1.1.1_label
     *
     * If input string is null, the result version is 0.0.0. A non numeric part throws a
     * NumberFormatException.
     *
     * @param value Version string
     */
    public Version(@Nullable String value) {
        int major = 0;
        int minor = 0;
        int build = 0;
        String toBeIgnored = "";

        // Null input keeps 0.0.0 with an empty label.
        if (value != null) {
            value = value.trim();

            // Text after the first space becomes the label, e.g. "2.3.4 beta" gives 2.3.4 with
            // label "beta"; a trailing space alone gives no label.
            int spaceIndex = value.indexOf(" ");
            if (spaceIndex >= 0) {
                int spaceIndexPlusOne = spaceIndex + 1;
                if (spaceIndexPlusOne < value.length()) {
                    toBeIgnored = value.substring(spaceIndexPlusOne);
                }
                value = value.substring(0, spaceIndex);
            }

            // Splits on a literal dot; an empty part such as in "1..2" makes Integer.parseInt
            // throw NumberFormatException.
            String[] numericExpressions = value.split("\\.");

            major = numericExpressions.length > 0 ? Integer.parseInt(numericExpressions[0]) : 0;
            minor = numericExpressions.length > 1 ? Integer.parseInt(numericExpressions[1]) : 0;

            // Parts after the third are dropped. An underscore in the build part overrides any
            // label taken from a space, e.g. "1.2.3_rc" gives build 3 and label "rc".
            if (numericExpressions.length > 2) {
                int underscoreIndex = numericExpressions[2].indexOf("_");
                if (underscoreIndex >= 0) {
                    int underscoreIndexPlusOne = underscoreIndex + 1;
                    if (underscoreIndexPlusOne < numericExpressions[2].length()) {
                        toBeIgnored = numericExpressions[2].substring(underscoreIndexPlusOne);
                    } else {
                        toBeIgnored = "";
                    }
                    build = Integer.parseInt(numericExpressions[2].substring(0, underscoreIndex));
                } else {
                    build = Integer.parseInt(numericExpressions[2]);
                }
            }
        }

        majorNumber = major;
        minorNumber = minor;
        buildNumber = build;
        tobeIgnored = toBeIgnored;
    }

    /**
     * Retrieve the application version, based on application package information
     * @param context Context to use
     * @return Application version or null if not found
     */
    @Nullable
    public static Version fromInstalledPackage(@NonNull Context context) {
        // Returns null when the package is not found or has no versionName; a badly formed
        // versionName still throws NumberFormatException.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            if (versionName != null) {
                return new Version(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Retrieve a string representation of the version without label
     * @return A string version
     */
    @NonNull
    public String toShortString() {
        // Only major and minor, e.g. 1.2.3 gives "1.2".
        return majorNumber + "." + minorNumber;
    }

    /**
     * The label is ignored, so "1.2.3 a" equals "1.2.3 b"; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Version.class != o.getClass()) return false;
        Version version = (Version) o;
        return majorNumber == version.majorNumber && minorNumber == version.minorNumber && buildNumber == version.buildNumber;
    }

    @Override
    public int hashCode() {
        // Example: 1.2.3 hashes to (1*31+2)*31+3 = 1026.
        return ((majorNumber * 31) + minorNumber) * 31 + buildNumber;
    }

    @Override
    @NonNull
    public String toString() {
        return tobeIgnored.length() > 0 ? majorNumber + "." + minorNumber + "." + buildNumber + " " + tobeIgnored : majorNumber + "." + minorNumber + "." + buildNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.majorNumber);
        dest.writeInt(this.minorNumber);
        dest.writeInt(this.buildNumber);
        dest.writeString(this.tobeIgnored);
    }

    /**
     * Reads in write order; a null label is turned into "" to keep the field non-null.
     */
    protected Version(Parcel in) {
        this.majorNumber = in.readInt();
        this.minorNumber = in.readInt();
        this.buildNumber = in.readInt();
        String toBeIgnoredTmp = in.readString();
        this.tobeIgnored = toBeIgnoredTmp != null ? toBeIgnoredTmp : "";
    }

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders by major, then minor, then build, ignoring the label. Subtraction may overflow when
     * the values are far apart near the int limits.
     */
    @Override
    public int compareTo(@Nullable Version another) {
        if (another == null) {
            throw new NullPointerException();
        }

        if (majorNumber != another.majorNumber) {
            return (majorNumber - another.majorNumber);
        }
        if (minorNumber != another.minorNumber) {
            return (minorNumber - another.minorNumber);
        }
        return buildNumber - another.buildNumber;

    }
}
