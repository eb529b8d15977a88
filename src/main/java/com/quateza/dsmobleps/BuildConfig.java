package com.quateza.dsmobleps;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.quateza.dsmobleps";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 14;
  public static final String versionName = "1.6.0";
  public static final String baseUrl = "https://api.example/";
}
