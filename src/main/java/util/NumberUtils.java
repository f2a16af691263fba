package util;

public class NumberUtils {

    private static final double EPSILON = 1e-9;

    /** True when a and b differ by at most 1e-9, absolute or relative to the larger one. */
    public static boolean isEqual(double a, double b) {
        double diff = Math.abs(a - b);
        return diff <= EPSILON
                || diff <= EPSILON * Math.max(Math.abs(a), Math.abs(b));
    }

    private NumberUtils() { }
}
