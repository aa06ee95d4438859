package com.bratatro.yue;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bratatro.yue";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "1.2.1";
    public static final int VERSION_CODE = 5;
}
