package util;

import java.util.Calendar;

/**
 * The trial expiry of this build. This build sets none: EXPIRE_DATE is null,
 * so doesExpire() is false.
 */
public class Dater {

    private static final Calendar EXPIRE_DATE = null;

    public static boolean doesExpire() {
        return EXPIRE_DATE != null;
    }

    /** The expiry date, or null when the build does not expire. */
    public static Calendar getExpireDate() {
        return EXPIRE_DATE;
    }

    private Dater() { }
}
