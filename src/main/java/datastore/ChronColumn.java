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

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}
}
