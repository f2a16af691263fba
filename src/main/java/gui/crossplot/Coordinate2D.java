/*
 * Holds one age/depth point with its screen position, text and type codes, and orders points by
 * depth or by age. The shared static isDepth flag picks the key for every instance at once.
 */
package gui.crossplot;

public class Coordinate2D implements Comparable<Coordinate2D>{
	
	String id 		= null;
	int x 			= 0;
	int y 			= 0;
	public double age		= 0;
	public double depth		= 0;
	String comment	= null;
	String fill 	= null;
	int type	 	= 0;
	int columnType	= 0;
	public static boolean isDepth = false;
	
	public Coordinate2D(String id, int x, int y, double age,
							double depth, String comment, String fill, int type, int columnType) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.age = age;
		this.depth = depth;
		this.comment = comment;
		this.fill = fill;
		this.type = type;
		this.columnType = columnType;
	}

	/**
	 * The order is ascending. For example, depths 2.5 and 4.0 give -1. Equal values, or a NaN on
	 * either side, give 0.
	 */
	public int compareTo(Coordinate2D pt) {
		if (isDepth) {
			if (depth < pt.depth) {
				return -1;
			} else if (depth > pt.depth) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (age < pt.age) {
				return -1;
			} else if (age > pt.age) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
