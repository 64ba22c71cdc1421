/*
 * Compile-time constants describing this library's build: identifiers, build type and flavor,
 * version, and a few sizing values. Being static final primitives and strings, they are inlined
 * into any code that reads them.
 */
package app.core.services;

/**
 * Build constants of the library.
 */
public final class BuildInfo {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.example.android.services.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.3.5";

    public static final boolean IS_SECURE = true;


    public static final String LIBRARY_NAME = "services.core";
    public static final int BUFFER_SIZE = 200;
    public static final int THREAD_POOL_SIZE = 10;
}
