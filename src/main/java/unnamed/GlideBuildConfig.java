/*
 * Build constants for a debug build, with an empty flavor and version code -1.
 */
package unnamed;

public final class GlideBuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = true;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.bumptech.glide";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "4.8.0";
}
