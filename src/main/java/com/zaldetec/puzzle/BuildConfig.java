package com.zaldetec.puzzle;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.JGame.PuzzleBlock";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10073;
  public static final String VERSION_NAME = "7.3";
}
