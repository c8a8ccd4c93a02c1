package com.cyvarix.next.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvarix.next.data";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "re";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String AUTHORITY = "com.cyvarix.next.data.re.content";
}
