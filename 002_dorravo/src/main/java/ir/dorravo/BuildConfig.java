package ir.dorravo;

/**
 * @exclude
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "ir.dorravo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "unity";
}
