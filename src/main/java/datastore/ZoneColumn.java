package datastore;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;

import java.util.Iterator;

/**
 * A column of zones: each point closes, at its base age, the block above it and labels it.
 * Breaker points mark where data starts again after a gap.
 */
public class ZoneColumn extends DataColumn {

	private static final long serialVersionUID = 1L;

	public ZoneColumn(String colName) {
		super(colName);
	}

	public static final double LABEL_PADDING = 2;

	/** A box per block, from the point above it to its own point, with its label. */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		drawBlocks(ig, startx, starty, width, settings);
		drawOverlays(ig, startx, starty, width, height, settings);
	}

	/**
	 * Draws each block that reaches into the chart's ages, cut to them: a point ends the block
	 * that starts at the point above it, unless it is a breaker (then above it is a gap).
	 */
	protected void drawBlocks(ImageGenerator ig, double startx, double starty, double width, Settings settings) {
		Datapoint prev = null;
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			if (prev != null && !p.breaker && p.baseAge > settings.topAge && prev.baseAge < settings.baseAge) {
				double y1 = ImageGenerator.getYFromYear(Math.max(prev.baseAge, settings.topAge), starty, settings);
				double y2 = ImageGenerator.getYFromYear(Math.min(p.baseAge, settings.baseAge), starty, settings);
				boolean pop = p.popup != null && settings.doPopups;
				if (pop) {
					ig.pushGrouping();
					ig.doPopupThings(p.popup, fileInfo);
				}
				drawBlock(ig, p, startx, y1, width, y2 - y1, settings);
				if (pop)
					ig.popGrouping();
			}
			prev = p;
		}
	}

	/** The block's box and its label, centred, when the label fits the block's height. */
	protected void drawBlock(ImageGenerator ig, Datapoint p, double x, double y, double w, double h, Settings settings) {
		ig.drawRect(x, y, w, h, "fill: none; " + BORDER_STYLE);
		if (p.label == null || p.label.trim().length() == 0)
			return;
		boolean vertical = orientation == StringWrappingInfo.DEG90 || orientation == StringWrappingInfo.DEG270;
		StringWrappingInfo swi = ig.getSWI(p.label, fonts.getFont(1), orientation,
				(vertical ? h : w) - 2 * LABEL_PADDING, fileInfo);
		if (swi.getHeight() <= h)
			ig.drawString(swi, x, y, w, h, ImageGenerator.ALIGN_MIDDLE);
	}
}
