package com.cyroro.Colonya;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyroro.Colonya";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.1.0";
  public static final int VERSION_CODE = 5010001;

  public static final int colorRedPush = 255;
  public static final int colorGreenPush = 126;
  public static final int colorBluePush = 1;
  public static final String textoPush = "Colonya";
}
