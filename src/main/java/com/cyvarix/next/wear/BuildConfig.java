package com.cyvarix.next.wear;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.RedEye_CTA";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "re";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "3.17";
  public static final boolean DEBUG_MODE = false;
  public static final boolean SHOW_URBANAIRSHIP_ID = false;
}
