package sg.vallavio.laylio2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "sg.vallavio.laylio2.ikimfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ikimfm";
  public static final int VERSION_CODE = 2020121701;
  public static final String VERSION_NAME = "1.1.3";
}
