package pl.privozo.pogoda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.privozo.pogoda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.4";
  public static final String eventScriptIdentifier = "YOUR_GEMIUS_EVENT_SCRIPT_IDENTIFIER";
  public static final String gemiusServerHost = "onet.hit.gemius.pl";
  public static final String scriptIdentifier = "YOUR_GEMIUS_SCRIPT_IDENTIFIER";
}
