package com.torlanex.android.zuoyejun.shev;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torlanex.android.zuoyejun.shev.student";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "student";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "V1.1";
}
