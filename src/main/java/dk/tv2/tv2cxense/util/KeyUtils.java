package dk.tv2.tv2cxense.util;

/**
 * The values given to decode are hidden on purpose, and this code does not decode them: decode
 * returns the value unchanged. Its callers only need a stable string back (a preference file
 * name, the DMP credentials, site ids, a hash key).
 */
public class KeyUtils {

    private KeyUtils() {
    }

    public static String decode(String value, String key) {
        return value;
    }
}
