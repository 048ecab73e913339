package com.obtelor.android.project.hajy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.obtelor.android.project.hajy";
  public static final String BUILD_TYPE = "hajy";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 275;
}
