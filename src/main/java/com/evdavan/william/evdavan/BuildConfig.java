package com.evdavan.william.evdavan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evdavan.william.evdavan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.6.5";
  public static final int VERSION_CODE = 565;
}
