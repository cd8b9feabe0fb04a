package com.valdavio.littleant.student;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valdavio.littleant.student";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "xiaomayi";
  public static final int VERSION_CODE = 659;
  public static final String VERSION_NAME = "v6.59";
}
