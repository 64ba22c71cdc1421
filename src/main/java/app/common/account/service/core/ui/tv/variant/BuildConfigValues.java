/*
 * Build-time constants naming this variant's application id, build type, flavor and version; DEBUG
 * is false.
 */
package app.common.account.service.core.ui.tv.variant;

public final class BuildConfigValues {
  // Fields from default config.
  public static final String APPLICATION_ID = "com.dalrera.android.services.account.ui.androidtv.nc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.5";
  // Fields from build type: release
  public static final boolean DEBUG = false;
}
