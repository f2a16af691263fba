package datastore;

import gui.ImageGenerator;
import gui.Settings;

/**
 * The blocks of a facies block series, each filled with its pattern from the datastore's
 * PatternManager.
 */
public class FaciesColumn extends ZoneColumn {

	private static final long serialVersionUID = 1L;

	public FaciesColumn(String colName) {
		super(colName);
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}
}
