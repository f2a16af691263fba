package util;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class Util {

    /** p (in c's coordinates) as a new Point in screen coordinates. */
    public static Point getGlobalCoord(Point p, Component c) {
        Point g = new Point(p);
        SwingUtilities.convertPointToScreen(g, c);
        return g;
    }

    /** The Double elements of v. */
    public static double[] getDoubleArray(Vector v) {
        return getDoubleArray(v, 0, v.size());
    }

    /** The Double elements of v from index from up to (not including) to. */
    public static double[] getDoubleArray(Vector v, int from, int to) {
        double[] ret = new double[to - from];
        for (int i = from; i < to; i++) {
            ret[i - from] = ((Double) v.get(i)).doubleValue();
        }
        return ret;
    }

    /** The Boolean elements of v. */
    public static boolean[] getBooleanArray(Vector v) {
        return getBooleanArray(v, 0, v.size());
    }

    /** The Boolean elements of v from index from up to (not including) to. */
    public static boolean[] getBooleanArray(Vector v, int from, int to) {
        boolean[] ret = new boolean[to - from];
        for (int i = from; i < to; i++) {
            ret[i - from] = ((Boolean) v.get(i)).booleanValue();
        }
        return ret;
    }

    private Util() { }
}
