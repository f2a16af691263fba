package datastore;

import gui.ImageGenerator;
import gui.Settings;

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

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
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
