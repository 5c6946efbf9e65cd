package cn.com.peltevel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.peltevel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cictPro";
  public static final int VERSION_CODE = 167;
  public static final String VERSION_NAME = "V2.5.6";
  public static final String RESOURCE_HOST_LINE = "http://images.example";
  public static final String SERVER_ARTICLE = "http://storage.example:8060/prod";
  public static final String SERVER_ARTICLEN_SHARE = "https://www.server.example:19444";
  public static final String SERVER_HOST = "https://www.server.example:19444";
  public static final String SERVER_WEB_HOST = "https://www.server.example:48082";
  public static final String ossBucket = "yq-common-prod";
}
