package account.provider;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrera.android.services.account.nc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.5";
    public static final int ONE_DAY_IN_SECONDS = 86400;
}
