package com.torrono.sdk.core.data;

public final class BuildConfig {
  public static final String BUILD_TYPE;

  public static final boolean DEBUG;

  public static final String LIBRARY_PACKAGE_NAME;

  public static final String backupUrl;

  public static final String baseUrl;

  public static final String gitBranch;

  public static final String logUrl;

  public static final Boolean isRelease;

  public static final Boolean offlineAdEnable;

  static {
    BUILD_TYPE = "release";
    DEBUG = false;
    LIBRARY_PACKAGE_NAME = "com.torrono.sdk.core.data";
    backupUrl = "https://api.backup.example";
    baseUrl = "https://api.service.example";
    gitBranch = "feature/1.4.15/main";
    logUrl = "https://l.service.example";
    isRelease = Boolean.valueOf(true);
    offlineAdEnable = Boolean.valueOf(false);
  }
}
