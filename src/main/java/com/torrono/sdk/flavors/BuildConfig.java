package com.torrono.sdk.flavors;

public final class BuildConfig {
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torrono.sdk.flavors";

  public static final String PROJECT_DEMO = "Flat";

  public static final String PROJECT_MATRIX = "Mx";

  public static final String PROJECT_NAPPS = "NA";

  public static final String PROJECT_PLAY_IT = "PI";

  public static final String PROJECT_PRUE = "P";

  public static final String buildProjectName = "TOP_ON";
}
