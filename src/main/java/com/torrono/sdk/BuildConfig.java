package com.torrono.sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String CHILD_VERSION_NAME = "1.4.15.01";
    public static final boolean DEBUG = false;
    public static final String DOMAIN = "sdkpartner.example";
    public static final String LIBRARY_PACKAGE_NAME = "com.torrono.sdk";
    public static final String PARTNER_NAME = "SdkPartner";
    public static final String VERSION_NAME = "1.4.15";
}
