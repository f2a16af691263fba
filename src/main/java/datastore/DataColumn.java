package datastore;

import datastore.editor.DataSeries;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A column of a datapack: its points sorted by age, how it is drawn, and how it is written back
 * to the datapack file. Columns form a tree (MetaColumn holds subcolumns).
 */
public class DataColumn implements TreeNode, Serializable {

	private static final long serialVersionUID = 1L;

	/** The folder of the datapack a column came from; relative links and images resolve against it. */
	public static class FileInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String workingDir;

		public FileInfo(String workingDir) {
			this.workingDir = workingDir;
		}
	}

	/** The fonts of a column by use: 0 for the title, others for labels (8: point labels and scales). */
	public static class Fonts implements Serializable {
		private static final long serialVersionUID = 1L;
		private TSCFont[] fonts = new TSCFont[10];

		public TSCFont getFont(int which) {
			if (fonts[which] == null)
				fonts[which] = new TSCFont("SansSerif", which == 0 ? java.awt.Font.BOLD : java.awt.Font.PLAIN,
						which == 0 ? 12 : 9);
			return fonts[which];
		}
	}

	/** How the data editor reads and writes a column's points: one table column per name. */
	public static abstract class TableInterpreter {
		public String[] names;
		public Class[] classes;
		public String[] toolTips;

		public abstract Object getValue(Datapoint p, int col);

		public abstract void setValue(Datapoint p, Object value, int col);

		public abstract Datapoint createEmptyDatapoint();

		public void registerEditorsAndRenderers(SpreadSheet spread) {
		}
	}

	public String name;
	public SortedSet data = Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator()));
	public String unit = "ma";
	public String popup = null;
	public String iconPath = null;
	public boolean drawTitle = true;
	public double myWidth = 100;
	public double myHeaderHeight = -1;
	public double myOwnHeaderHeight = 0;
	public StringWrappingInfo nameWrap = null;
	public Fonts fonts = new Fonts();
	public FileInfo fileInfo = null;
	public Datastore ds = null;
	public Coloring color = new Coloring(Color.white);
	public Coloring guiColor = new Coloring(Color.white);
	public Vector<DataColumn> overlays = new Vector<DataColumn>();
	public Vector<DataColumn> underlays = new Vector<DataColumn>();
	public DataColumn overlayParent = null;
	public JPanel optionsPanel = null;
	public DataColumn parent = null;
	public double minAge = Double.POSITIVE_INFINITY;
	public double maxAge = Double.NEGATIVE_INFINITY;
	protected boolean selected = true;
	protected String noEdit = null;
	protected int orientation = StringWrappingInfo.DEG0;

	public DataColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getColName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public void addData(Datapoint dp) {
		if (dp == null)
			return;
		data.add(dp);
		minAge = Math.min(minAge, dp.baseAge);
		maxAge = Math.max(maxAge, dp.baseAge);
	}

	public Iterator getData() {
		return data.iterator();
	}

	/** The points whose age lies between top and base, both included. */
	public SortedSet getData(double top, double base) {
		SortedSet ret = new TreeSet(new Datapoint.Comparator());
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			if (p.baseAge >= top && p.baseAge <= base)
				ret.add(p);
		}
		return ret;
	}

	/** The points a column draws from. */
	public SortedSet getDrawingDataSet() {
		return data;
	}

	public void updateMinMaxAges() {
		minAge = Double.POSITIVE_INFINITY;
		maxAge = Double.NEGATIVE_INFINITY;
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint) iter.next();
			minAge = Math.min(minAge, p.baseAge);
			maxAge = Math.max(maxAge, p.baseAge);
		}
	}

	/** Marks the column as not editable in the data editor, with the reason shown instead. */
	public void setNoEdit(String reason) {
		noEdit = reason;
	}

	public String getNoEdit() {
		return noEdit;
	}

	public void setWidth(double width) {
		myWidth = width;
	}

	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		return myWidth;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setColor(Coloring c) {
		color = c;
		guiColor = c;
	}

	public void setUnit(Unit u) {
		unit = u.name;
	}

	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawOverlays(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void readOneSetting(Element setting, Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void writeSettings(Element element, Document doc) {
		throw new UnsupportedOperationException("issue 4");
	}

	/**
	 * Writes the column's header line: name, type, width, r/g/b, notitle when the title is hidden,
	 * on or off, and the popup.
	 */
	public void writeHeader(Writer w, String type) throws IOException {
		Color c = color.oneColor;
		w.write(name + "\t" + type + "\t" + myWidth + "\t" + c.getRed() + "/" + c.getGreen() + "/" + c.getBlue()
				+ "\t" + (drawTitle ? "" : "notitle") + "\t" + (selected ? "on" : "off") + "\t");
		if (popup != null)
			writeRichText(w, popup);
		w.write("\r\n");
	}

	/** Writes text on one line of the file: line breaks become <br> and tabs spaces. */
	public void writeRichText(Writer w, String text) throws IOException {
		w.write(text.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>").replace("\t", " "));
	}

	/** Columns with no form of their own in a datapack write nothing. */
	public void write(Writer w) throws IOException {
	}

	public void writeOverlaysAndUnderlays(Writer w) throws IOException {
		for (DataColumn col : overlays)
			w.write("overlay\t" + col.name + "\r\n");
		for (DataColumn col : underlays)
			w.write("underlay\t" + col.name + "\r\n");
	}

	/** Called once after the loader has read all of a column's rows. */
	public void finalizeLoading() throws ParseException {
		updateMinMaxAges();
	}

	public JPanel getOptionsPanel() {
		return optionsPanel;
	}

	/** The data editor's model of the column; null for a column with no rows of its own to edit. */
	public DataSeries getSeriesModel(int which) {
		return null;
	}

	// TreeNode: a plain column is a leaf; MetaColumn has children.
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getIndex(TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return Collections.emptyEnumeration();
	}
}
