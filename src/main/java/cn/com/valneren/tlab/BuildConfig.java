package cn.com.valneren.tlab;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.com.valneren.tlab";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "dev_360";
    public static final int VERSION_CODE = 20004;
    public static final String VERSION_NAME = "";
}
