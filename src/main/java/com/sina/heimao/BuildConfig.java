package com.sina.heimao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sina.heimao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "heimao";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "2.9.10";
}
