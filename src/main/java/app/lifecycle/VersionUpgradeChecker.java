package app.lifecycle;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrera.android.services.common.api.data.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.CacheRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determines which known versions are newer than the last version stored for a given scope and key.
 */
public class VersionUpgradeChecker {
    private static final Logger LOG = LoggerFactory.getLogger(VersionUpgradeChecker.class);

    public static final Version CURRENT_VERSION = new Version(1, 2, 4);

    /**
     * Adding a release means adding it here; order does not matter because the list is sorted on
     * each call.
     */
    private static final List<Version> KNOWN_VERSIONS = Collections.singletonList(CURRENT_VERSION);

    /**
     * Returning the list of newer versions after the installed version
     */
    public static List<Version> getNewerVersions(@NonNull Context context, @NonNull String scope, @NonNull String key) {
        // Reading last stored version
        String installedVersionString = CacheRegistry.getService(context).getStoredString(scope, key, null);
        // The stored value may be null on first run; the Version constructor then decides what
        // installed version that represents.
        Version installedVersion = new Version(installedVersionString);

        List<Version> newerVersions = new ArrayList<>();

        // Copying so that it is private and can be sorted freely
        List<Version> knownVersions = new ArrayList<>(KNOWN_VERSIONS);

        //Sorting by ascending order
        Collections.sort(knownVersions);

        for (Version knownVersion : knownVersions) {
            // Strictly newer only: a known version equal to the installed one is not returned.
            if (installedVersion.compareTo(knownVersion) < 0) {
                newerVersions.add(knownVersion);
            }
        }

        // Update version
        CacheRegistry.getService(context).putString(scope, key, "1.3.5");

        return newerVersions;
    }
}
