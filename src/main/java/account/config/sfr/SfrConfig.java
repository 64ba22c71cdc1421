package account.config.sfr;

/**
 * Fixed build settings for the sfr module.
 */
public final class SfrConfig {

    /**
    * Android APP package
    */
    public static final String SFR_PACKAGE = "com.dalrera.android.services.account.ui.sfr";

    /**
    * Is debug module enabled
    */
    public static final boolean DEBUG_ENABLED = false;

    /**
    * Build type
    */
    public static final String BUILD_TYPE = "release";

    /**
    * Flavor
    */
    public static final String FLAVOR = "prod";

    /**
    * VERSION_CODE
    */
    public static final int CONFIG_VERSION = 1;

    /**
    * Version name
    */
    public static final String VERSION_NAME = "1.3.5";

    /**
    * One day in seconds
    */
    public static final int ONE_DAY_SECONDS = 86400;
}
