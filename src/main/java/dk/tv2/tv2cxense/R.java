package dk.tv2.tv2cxense;

/**
 * Internal class used by {@link dk.tv2.tv2cxense.Tv2Altetra} library.
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131165243;
    }
}
