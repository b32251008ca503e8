package com.daltador;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daltador";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10300;
  public static final String VERSION_NAME = "1.3";
}
