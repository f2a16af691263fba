package datastore.loader;

import datastore.BlockSeriesMetaColumn;
import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RootColumn;
import datastore.Unit;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.Debug;

/**
 * Reads a tab-separated datapack into a RootColumn of the datastore: the lines the columns'
 * write methods write (see DataColumn.writeHeader, PointColumn.write, BlockSeriesMetaColumn.write,
 * EventColumn.write, MetaColumn.write). Blank lines separate columns.
 */
public class DatapackLoader {

	/** Loads the datapack and adds its RootColumn to ds.rootColumn. */
	public static RootColumn load(File file, Datastore ds) throws ParseException, IOException {
		String name = file.getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		DataColumn.FileInfo fileInfo = new DataColumn.FileInfo(file.getAbsoluteFile().getParent());
		List<String> lines = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line; (line = r.readLine()) != null;)
				lines.add(line);
		} finally {
			r.close();
		}
		RootColumn root = new Loader(fileInfo, ds).read(name, lines);
		ds.rootColumn.addColumn(root);
		return root;
	}

	/** The state of one load. */
	static class Loader {
		final DataColumn.FileInfo fileInfo;
		final Datastore ds;
		String unit = "ma";
		/** Every column in file order. */
		final List<DataColumn> columns = new ArrayList<DataColumn>();
		final Map<MetaColumn, String[]> metaChildren = new LinkedHashMap<MetaColumn, String[]>();
		/** overlay/underlay lines: column, keyword, named column. */
		final List<Object[]> layers = new ArrayList<Object[]>();

		DataColumn cur = null;
		boolean skipping = false;
		/** The ageconvert-interpolate column's depth/age pairs, null while the file has none. */
		TreeMap<Double, Double> converter = null;
		/** The current lines are the converter's rows. */
		boolean converterRows = false;
		String eventType = null;
		/** The current block series got rows before its first series line (setCurrent made "Default"). */
		boolean implicitSection = false;
		int lineNo = 0;

		Loader(DataColumn.FileInfo fileInfo, Datastore ds) {
			this.fileInfo = fileInfo;
			this.ds = ds;
		}

		RootColumn read(String name, List<String> lines) throws ParseException {
			for (String line : lines) {
				lineNo++;
				if (lineNo == 1 && line.startsWith("\uFEFF"))
					line = line.substring(1);
				String[] c = line.split("\t", -1);
				for (int i = 0; i < c.length; i++)
					c[i] = c[i].trim();
				if (line.trim().length() == 0) {
					cur = null;
					skipping = false;
					converterRows = false;
				} else if (c[0].equalsIgnoreCase("age units:")) {
					if (cell(c, 1) != null)
						unit = cell(c, 1);
				} else if (skipping) {
					continue;
				} else if (converterRows) {
					converter.put(number(cell(c, 1)), number(cell(c, 2)));
				} else if (cur == null) {
					if (c[0].length() == 0)
						throw error("row outside any column");
					readHeader(c);
				} else if (c[0].equalsIgnoreCase("overlay") || c[0].equalsIgnoreCase("underlay")) {
					layers.add(new Object[] { cur, c[0].toLowerCase(), cell(c, 1) });
				} else if (cur instanceof PointColumn) {
					readPointLine((PointColumn) cur, c);
				} else if (cur instanceof BlockSeriesMetaColumn) {
					readBlockLine((BlockSeriesMetaColumn) cur, c);
				} else {
					readEventLine((EventColumn) cur, c);
				}
			}
			RootColumn root = new RootColumn(name, unit, fileInfo, ds);
			for (MetaColumn meta : metaChildren.keySet())
				for (String child : metaChildren.get(meta)) {
					DataColumn col = find(child, meta, true);
					if (col != null && !isAncestor(col, meta))
						meta.addColumn(col);
					else
						Debug.print("Datapack " + name + ": meta column " + meta.name + " lists no column " + child);
				}
			for (Object[] l : layers) {
				DataColumn col = (DataColumn) l[0], other = find((String) l[2], col, false);
				if (other == null)
					Debug.print("Datapack " + name + ": " + l[1] + " of " + col.name + " names no column " + l[2]);
				else if (l[1].equals("overlay")) {
					col.overlays.add(other);
					other.overlayParent = col;
				} else
					col.underlays.add(other);
			}
			for (DataColumn col : columns) {
				if (col instanceof BlockSeriesMetaColumn) {
					((BlockSeriesMetaColumn) col).finalizeBSLoading();
					col.updateMinMaxAges();
				} else
					col.finalizeLoading();
				if (col.parent == null)
					root.addColumn(col);
			}
			root.setUnitRecurse(new Unit(unit));
			return root;
		}

		/**
		 * The first column of that name (ignoring case) other than self, one no meta column holds yet
		 * when unplaced; null when there is none.
		 */
		DataColumn find(String colName, DataColumn self, boolean unplaced) {
			for (DataColumn col : columns)
				if (col != self && (!unplaced || col.parent == null) && col.name.equalsIgnoreCase(colName))
					return col;
			return null;
		}

		static boolean isAncestor(DataColumn col, DataColumn of) {
			for (DataColumn p = of; p != null; p = p.parent)
				if (p == col)
					return true;
			return false;
		}

		/** "Name : Child..." or "Name type width r/g/b [notitle] [on|off] [popup]". */
		void readHeader(String[] c) throws ParseException {
			String type = cell(c, 1) == null ? "" : cell(c, 1).toLowerCase();
			DataColumn col;
			if (type.equals(":")) {
				List<String> children = new ArrayList<String>();
				for (int i = 2; i < c.length; i++)
					if (c[i].length() > 0)
						children.add(c[i]);
				MetaColumn meta = new MetaColumn(c[0]);
				metaChildren.put(meta, children.toArray(new String[0]));
				add(meta);
				return; // a meta column has no rows: the next line starts a column again
			} else if (type.equals("point"))
				col = new PointColumn(c[0]);
			else if (type.equals("chron"))
				col = new BlockSeriesMetaColumn(c[0], BlockSeriesMetaColumn.CHRON_TYPE);
			else if (type.equals("facies"))
				col = new BlockSeriesMetaColumn(c[0], BlockSeriesMetaColumn.FACIES_TYPE);
			else if (type.equals("event"))
				col = new EventColumn(c[0]);
			else if (type.equals("ageconvert-interpolate")) {
				// the datapack's depth-to-age converter: every age read after it goes through age()
				converter = new TreeMap<Double, Double>();
				converterRows = true;
				return;
			} else {
				Debug.print("line " + lineNo + ": skipping column " + c[0] + " of unknown type " + cell(c, 1));
				skipping = true;
				return;
			}
			if (cell(c, 2) != null)
				col.setWidth(number(cell(c, 2)));
			if (cell(c, 3) != null)
				col.setColor(new Coloring(color(cell(c, 3))));
			if ("notitle".equalsIgnoreCase(cell(c, 4)))
				col.drawTitle = false;
			if ("off".equalsIgnoreCase(cell(c, 5)))
				col.setSelected(false);
			col.popup = cell(c, 6);
			add(col);
			cur = col;
			eventType = null;
			implicitSection = false;
		}

		void add(DataColumn col) {
			col.fileInfo = fileInfo;
			col.ds = ds;
			col.unit = unit;
			columns.add(col);
		}

		/** The writePointHeader line, or a row "age value [label [popup]]". */
		void readPointLine(PointColumn pc, String[] c) throws ParseException {
			String first = c[0].toLowerCase();
			if (first.length() == 0) {
				Datapoint p = new Datapoint();
				p.baseAge = age(number(cell(c, 1)));
				p.value = Double.valueOf(number(cell(c, 2)));
				p.label = cell(c, 3);
				p.popup = cell(c, 4);
				pc.addData(p);
				return;
			}
			if (first.equals("nopoints"))
				pc.drawPoints = false;
			else if (first.equals("rect") || first.equals("circle") || first.equals("cross")) {
				pc.drawPoints = true;
				pc.pointType = first.equals("rect") ? 1 : first.equals("circle") ? 2 : 3;
			} else
				throw error("unexpected '" + c[0] + "' in point column " + pc.name);
			String s = cell(c, 1);
			if ("noline".equalsIgnoreCase(s))
				pc.drawLine = false;
			else if (s != null) {
				pc.drawLine = true;
				if (!s.equalsIgnoreCase("line"))
					pc.lineColor = color(s);
			}
			s = cell(c, 2);
			if ("nofill".equalsIgnoreCase(s))
				pc.drawFill = false;
			else if (s != null) {
				pc.drawFill = true;
				pc.fillColor = color(s);
			}
			if (cell(c, 3) != null) {
				pc.minWindow = number(cell(c, 3));
				pc.doNotSetWindowAuto = true;
			}
			if (cell(c, 4) != null) {
				pc.maxWindow = number(cell(c, 4));
				pc.doNotSetWindowAuto = true;
			}
			if ("smoothed".equalsIgnoreCase(cell(c, 5)))
				pc.drawSmooth = true;
			else if ("notsmoothed".equalsIgnoreCase(cell(c, 5)))
				pc.drawSmooth = false;
		}

		/** A series line "Series Section [width on|off popup]", or a row "value label age [popup]". */
		void readBlockLine(BlockSeriesMetaColumn bs, String[] c) throws ParseException {
			if (c[0].length() > 0) {
				String section = cell(c, 1);
				// Rows before the first series line went to the "Default" section; they belong to
				// the section it names (the writer leaves out the line of a leading empty series).
				if (implicitSection && section != null && bs.subColumns.size() == 1) {
					DataColumn sec = bs.subColumns.get(0);
					sec.name = section;
					for (Object p : sec.data)
						((Datapoint) p).section = section;
				}
				implicitSection = false;
				String show = cell(c, 3);
				bs.setCurrent(section, c[0], cell(c, 2) == null ? "" : cell(c, 2),
						"on".equalsIgnoreCase(show) ? 1 : "off".equalsIgnoreCase(show) ? 0 : 3, cell(c, 4));
				return;
			}
			Datapoint p = new Datapoint();
			p.value = cell(c, 1) == null ? "" : cell(c, 1);
			p.label = cell(c, 2) == null ? "" : cell(c, 2);
			p.baseAge = age(number(cell(c, 3)));
			p.popup = cell(c, 4);
			p.breaker = p.value.equals("TOP");
			if (bs.subColumns.isEmpty())
				implicitSection = true;
			bs.addData(p);
		}

		/** A type line FAD|LAD|EVENTS, or a row "label age [popup]" of that type. */
		void readEventLine(EventColumn ec, String[] c) throws ParseException {
			String first = c[0].toUpperCase();
			if (first.equals("FAD") || first.equals("LAD") || first.equals("EVENTS")) {
				eventType = first;
				return;
			}
			if (first.length() > 0)
				throw error("unexpected '" + c[0] + "' in event column " + ec.name);
			if (eventType == null)
				throw error("event row before a FAD, LAD or EVENTS line in column " + ec.name);
			Datapoint p = new Datapoint();
			p.value = eventType;
			p.label = cell(c, 1) == null ? "" : cell(c, 1);
			p.baseAge = age(number(cell(c, 2)));
			p.popup = cell(c, 3);
			ec.addData(p);
		}

		/**
		 * The age of a row's age cell: through the converter when there is one, interpolated
		 * linearly between its pairs and extended beyond the outermost two.
		 */
		double age(double depth) {
			if (converter == null || converter.isEmpty())
				return depth;
			if (converter.size() == 1)
				return converter.firstEntry().getValue();
			Map.Entry<Double, Double> lo = converter.floorEntry(depth), hi = converter.higherEntry(depth);
			if (lo == null)
				hi = converter.higherEntry((lo = converter.firstEntry()).getKey());
			else if (hi == null)
				lo = converter.lowerEntry((hi = converter.lastEntry()).getKey());
			return lo.getValue() + (depth - lo.getKey()) * (hi.getValue() - lo.getValue()) / (hi.getKey() - lo.getKey());
		}

		/** The trimmed cell, or null when it is missing or empty. */
		static String cell(String[] c, int i) {
			return i < c.length && c[i].length() > 0 ? c[i] : null;
		}

		double number(String s) throws ParseException {
			try {
				return Double.parseDouble(s);
			} catch (RuntimeException e) {
				throw error(s == null ? "missing number" : "bad number '" + s + "'");
			}
		}

		Color color(String s) throws ParseException {
			Color col = Coloring.getColorFromStyle(s);
			if (col == null)
				throw error("bad colour '" + s + "' (r/g/b)");
			return col;
		}

		ParseException error(String msg) {
			return new ParseException("line " + lineNo + ": " + msg);
		}
	}
}
