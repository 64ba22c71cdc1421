/*
 * Parses a version name into major, minor and build numbers plus a trailing text part, and orders
 * versions by the three numbers. buildVersion reads the running package's versionName through
 * PackageManager and passes it to the constructor. Parsing never throws: on failure, the fields
 * keep whatever was set before the failing step.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version implements Comparable<Version>  {

    private final static Logger LOGGER = LoggerFactory.getLogger(Version.class);

    public int majorNumber = 0;
    public int minorNumber = 0;
    public int buildNumber = 0;
    public String tobeIgnored = "";

    public Version(String versionName) {

        if (versionName != null) {
            try {

                // A name that splits into exactly two pieces on spaces, such as "2.1.0 beta", is
                // parsed from "2.1.0" and keeps "beta" as tobeIgnored. Any other split leaves the
                // whole string to be parsed.
                String[] versionsList = versionName.split(" ");
                if (versionsList.length == 2) {
                    tobeIgnored = versionsList[1];
                    versionName = versionsList[0];
                }

                String[] versionNumbers = versionName.split("\\.");

                switch (versionNumbers.length) {
                    case 0:
                        break;

                    default:
                        tobeIgnored = versionNumbers[3];

                    case 3:
                        String buildNumberStr = versionNumbers[2];
                        // A build part such as "7_rc" or "7-rc" is cut at its first non-digit, giving 7.
                        buildNumberStr = buildNumberStr.replaceFirst("\\D.*", "");
                        buildNumber = Integer.parseInt(buildNumberStr);

                    case 2:
                        minorNumber = Integer.parseInt(versionNumbers[1]);

                    case 1:
                        majorNumber = Integer.parseInt(versionNumbers[0]);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * majorNumber.minorNumber
     */
    public @NonNull
    String toMajorMinorString() {
        return majorNumber + "." + minorNumber;
    }

    @Override
    public String toString() {
        if (tobeIgnored.length() > 0) {
            return majorNumber + "." + minorNumber + "." + buildNumber + " " + tobeIgnored;
        }
        return majorNumber + "." + minorNumber + "." + buildNumber;
    }

    @Override
    public int compareTo(@NonNull Version o) {
        if (majorNumber != o.majorNumber) {
            // Only the three numbers are compared, so "1.2.3 beta" equals "1.2.3". For 1.10.0
            // against 1.9.5, the minor difference 10 - 9 = 1 makes the first version larger.
            return majorNumber - o.majorNumber;
        }
        if (minorNumber != o.minorNumber) {
            return minorNumber - o.minorNumber;
        }
        return buildNumber - o.buildNumber;
    }

    /**
     * Build version object from application build version configuration
     */
    public static @Nullable Version buildVersion(@NonNull Context context) {
        Version version;
        try {
            // Returns null when the package cannot be found or has no versionName.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appVersionName = packageInfo.versionName;
            if (appVersionName != null) {
                version = new Version(appVersionName);
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
