package jp.fentaria.bcp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.fentaria.bcp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2027;
  public static final String VERSION_NAME = "3.2.0";
}
