package datastore;

import gui.ImageGenerator;
import gui.Settings;

/**
 * A column of zones: each point closes, at its base age, the block above it and labels it.
 * Breaker points mark where data starts again after a gap.
 */
public class ZoneColumn extends DataColumn {

	private static final long serialVersionUID = 1L;

	public ZoneColumn(String colName) {
		super(colName);
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}
}
