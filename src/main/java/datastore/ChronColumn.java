package datastore;

import gui.ImageGenerator;
import gui.Settings;

/**
 * The polarity blocks of a chron block series: N (normal), R (reversed), U, or No Data.
 */
public class ChronColumn extends ZoneColumn {

	private static final long serialVersionUID = 1L;

	public ChronColumn(String colName) {
		super(colName);
	}

	public static final String NORMAL_FILL = "fill: black;";
	public static final String REVERSED_FILL = "fill: white;";
	public static final String UNKNOWN_FILL = "fill: rgb(150,150,150);";
	public static final String NO_DATA_FILL = "fill: rgb(220,220,220);";

	/** The block filled by its polarity: N black, R white, U grey, anything else (No Data) light grey. */
	protected void drawBlock(ImageGenerator ig, Datapoint p, double x, double y, double w, double h, Settings settings) {
		String polarity = String.valueOf(p.value);
		String fill = polarity.equalsIgnoreCase("N") ? NORMAL_FILL
				: polarity.equalsIgnoreCase("R") ? REVERSED_FILL
				: polarity.equalsIgnoreCase("U") ? UNKNOWN_FILL : NO_DATA_FILL;
		ig.drawRect(x, y, w, h, fill + " " + BORDER_STYLE);
	}
}
