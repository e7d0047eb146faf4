package com.torrono.sdk.core.base;

public final class BuildConfig {
  public static final String BUILD_TYPE;

  public static final boolean DEBUG;

  public static final String LIBRARY_PACKAGE_NAME;

  public static final String gitBranch;

  public static final Boolean isApiEncoding;

  public static final Boolean isRelease;

  public static final String appName;

  public static final String baseUrl;

  public static final String logUrl;

  public static final String versionName;

  public static final Integer versionCode;

  static {
    BUILD_TYPE = "release";
    DEBUG = false;
    LIBRARY_PACKAGE_NAME = "com.torrono.sdk.core.base";
    gitBranch = "feature/1.4.15/main";
    isApiEncoding = Boolean.valueOf(true);
    isRelease = Boolean.valueOf(true);
    appName = "TOP_ON";
    baseUrl = "https://api.service.example";
    logUrl = "https://l.service.example";
    versionName = "1.4.15";
    versionCode = Integer.valueOf(1415);
  }
}
