package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.awt.Color;

/**
 * The blocks of a facies block series, each filled with its pattern from the datastore's
 * PatternManager.
 */
public class FaciesColumn extends ZoneColumn {

	private static final long serialVersionUID = 1L;

	public FaciesColumn(String colName) {
		super(colName);
	}

	/** The block filled with its pattern's fill (white for a pattern that is not known). */
	protected void drawBlock(ImageGenerator ig, Datapoint p, double x, double y, double w, double h, Settings settings) {
		Color fill = ds.patMan.getFill(String.valueOf(p.value));
		ig.drawRect(x, y, w, h, Coloring.getFillStyle(fill == null ? Color.white : fill) + " " + BORDER_STYLE);
	}
}
