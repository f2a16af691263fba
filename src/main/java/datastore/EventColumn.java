package datastore;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * A column of events: each point is a label at an age, of the type (FAD, LAD or EVENTS) held in
 * its value.
 */
public class EventColumn extends DataColumn {

	private static final long serialVersionUID = 1L;

	public EventColumn(String colName) {
		super(colName);
	}

	public static final String FAD_STYLE = "stroke: black; stroke-width: 1; stroke-dasharray: 7,4;";
	public static final String LAD_STYLE = "stroke: black; stroke-width: 1; stroke-dasharray: 2,2;";
	public static final String EVENT_STYLE = "stroke: black; stroke-width: 1;";
	public static final double LABEL_PADDING = 2;

	/**
	 * A line across the column at each event's age (FAD dashed, LAD dotted, other events solid),
	 * its label just above it.
	 */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		Iterator iter = getData(settings.topAge, settings.baseAge).iterator();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			double y = ImageGenerator.getYFromYear(p.baseAge, starty, settings);
			String type = String.valueOf(p.value);
			boolean pop = p.popup != null && settings.doPopups;
			if (pop) {
				ig.pushGrouping();
				ig.doPopupThings(p.popup, fileInfo);
			}
			ig.drawLine(startx, y, startx + width, y, type.equalsIgnoreCase("FAD") ? FAD_STYLE
					: type.equalsIgnoreCase("LAD") ? LAD_STYLE : EVENT_STYLE);
			if (p.label != null && p.label.length() > 0) {
				StringWrappingInfo swi = ig.getSWI(p.label, fonts.getFont(1), StringWrappingInfo.DEG0,
						width - 2 * LABEL_PADDING, fileInfo);
				double h = swi.getHeight();
				ig.drawString(swi, startx + LABEL_PADDING, y - h, width - 2 * LABEL_PADDING, h,
						ImageGenerator.ALIGN_LEFT);
			}
			if (pop)
				ig.popGrouping();
		}
		drawOverlays(ig, startx, starty, width, height, settings);
	}

	/** Writes the header, then the rows in age order, with a type line wherever the type changes. */
	public void write(Writer w) throws IOException {
		writeHeader(w, "event");
		String curType = null;
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			String type = String.valueOf(p.value);
			if (!type.equals(curType)) {
				curType = type;
				w.write(type + "\r\n");
			}
			w.write("\t" + (p.label == null ? "" : p.label) + "\t" + Double.toString(p.baseAge));
			if (p.popup != null) {
				w.write("\t");
				writeRichText(w, p.popup);
			}
			w.write("\r\n");
		}
		writeOverlaysAndUnderlays(w);
	}
}
