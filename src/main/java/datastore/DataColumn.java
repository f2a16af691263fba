package datastore;

import datastore.editor.DataSeries;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.LinkProcessor;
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

	/** Space around a drawn title. */
	public static final double TITLE_PADDING = 2;
	public static final String BORDER_STYLE = "stroke: black; stroke-width: 0.5;";

	/**
	 * The height of the column's own title (the name wrapped to the column's width into nameWrap),
	 * 0 without one; sets myOwnHeaderHeight and myHeaderHeight.
	 */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		myOwnHeaderHeight = 0;
		if (drawTitle && name.length() > 0) {
			nameWrap = ig.getSWI(name, fonts.getFont(0), StringWrappingInfo.DEG0,
					getWidth(settings, ig, 0) - 2 * TITLE_PADDING, fileInfo);
			myOwnHeaderHeight = nameWrap.getHeight() + 2 * TITLE_PADDING;
		}
		myHeaderHeight = myOwnHeaderHeight;
		return myHeaderHeight;
	}

	/** The title, centred in the header, and the column's popup over it. */
	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		ig.linkProc = fileInfo != null ? new LinkProcessor(fileInfo) : null;
		if (name.length() > 0 && drawTitle && nameWrap != null)
			ig.drawString(nameWrap, startx, starty, width, height, ImageGenerator.ALIGN_MIDDLE);
		if (popup != null && settings.doPopups) {
			ig.pushGrouping();
			ig.doPopupThings(popup, fileInfo);
			ig.drawRect(startx, starty, width, height, "stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
	}

	/**
	 * The column's background in its colour with a border (an overlay draws none, so the column
	 * under it shows), then its underlays.
	 */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		ig.linkProc = fileInfo != null ? new LinkProcessor(fileInfo) : null;
		if (overlayParent == null)
			ig.drawRect(startx, starty, width, height, "fill: " + Coloring.getCSScolor(color.oneColor) + "; "
					+ BORDER_STYLE);
		for (DataColumn col : underlays)
			col.drawData(ig, startx, starty, width, height, settings);
	}

	/** The overlays' data, drawn over this column in the same place. */
	public void drawOverlays(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		for (DataColumn col : overlays)
			col.drawData(ig, startx, starty, width, height, settings);
	}

	/** Reads one of the settings writeSettings writes: width, selected, color. */
	public void readOneSetting(Element setting, Settings settings) {
		String name = setting.getAttribute("name");
		if (name.compareToIgnoreCase("width") == 0)
			setWidth(Double.parseDouble(Settings.getNodeTextContent(setting)));
		else if (name.compareToIgnoreCase("selected") == 0)
			setSelected(Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue());
		else if (name.compareToIgnoreCase("color") == 0)
			setColor(new Coloring(Coloring.getColorFromStyle(Settings.getNodeTextContent(setting))));
	}

	public void writeSettings(Element element, Document doc) {
		element.appendChild(Settings.createSimpleSetting(doc, "width", "" + myWidth));
		element.appendChild(Settings.createSimpleSetting(doc, "selected", "" + selected));
		element.appendChild(Settings.createSimpleSetting(doc, "color", Coloring.getColorStyle(color.oneColor)));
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
