/*
 * Holds compile-time build constants such as build type, flavor and version, read directly by
 * callers; the class has no state or behaviour beyond them.
 */
package c.a.a.c.a.account;

/**
 * Generated class containing current build information for debugging purpose
 */
public final class AccountConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.example.android.services.account.operator";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.3.5";
    /**
     * Counted in seconds, so 86400 is 24 × 60 × 60, one day.
     */
    public static final int CACHE_DURATION_SECONDS = 86400;

}
