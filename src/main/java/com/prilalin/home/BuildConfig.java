package com.prilalin.home;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilalin.home";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prilalin";
  public static final int VERSION_CODE = 1190;
  public static final String VERSION_NAME = "1.19.0";
}
