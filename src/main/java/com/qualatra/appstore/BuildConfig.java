package com.qualatra.appstore;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.autoai.appstoredemo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0.0";
    public static final String USER_ID = "syTestId";
    public static final String SEAT = "1";
}
