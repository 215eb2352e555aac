package dk.tv2.vejret;

/**
 * This class holds the app identifier for ads.
 */
public class AdData {
    /**
     * Compile-time constant identifying this app for ads.
     */
    public static final String APP_IDENTIFIER = "vejret-android";
}
