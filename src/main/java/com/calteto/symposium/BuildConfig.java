package com.calteto.symposium;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "events.symposium.omt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "omt";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.1.5";
  public static final String AUTHORITY = "events.symposium.omt.provider";
}
