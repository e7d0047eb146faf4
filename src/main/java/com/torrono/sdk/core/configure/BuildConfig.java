package com.torrono.sdk.core.configure;

public final class BuildConfig {
  public static final String BUILD_TYPE;

  public static final boolean DEBUG;

  public static final String LIBRARY_PACKAGE_NAME;

  public static final Boolean isAddNetworkPermission;

  public static final Boolean isRelease;

  public static final Boolean isShowLog;

  public static final Boolean offlineAdEnable;

  public static final String baseUrl;

  public static final String buildCode;

  public static final String debugLogUrl;

  public static final String logUrl;

  public static final String releaseLogUrl;

  static {
    BUILD_TYPE = "release";
    DEBUG = false;
    LIBRARY_PACKAGE_NAME = "com.torrono.sdk.core.configure";
    isAddNetworkPermission = Boolean.valueOf(true);
    isRelease = Boolean.valueOf(true);
    isShowLog = Boolean.valueOf(false);
    offlineAdEnable = Boolean.valueOf(false);
    baseUrl = "https://api.service.example";
    buildCode = "22";
    debugLogUrl = "http://l-test.service.example";
    logUrl = "https://l.service.example";
    releaseLogUrl = "https://l.service.example";
  }
}
