package datastore;

import gui.ImageGenerator;
import gui.Settings;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * A column that groups other columns, drawn side by side under its title.
 */
public class MetaColumn extends DataColumn {

	private static final long serialVersionUID = 1L;

	public Vector<DataColumn> subColumns = new Vector<DataColumn>();

	public MetaColumn(String colName) {
		super(colName);
	}

	public void addColumn(DataColumn col) {
		addColumn(col, false);
	}

	/**
	 * Adds col at the end. The column takes this column's datastore and file info where it has
	 * none, or always when inherit is true.
	 */
	public void addColumn(DataColumn col, boolean inherit) {
		subColumns.add(col);
		col.parent = this;
		if (inherit || col.ds == null)
			col.ds = ds;
		if (inherit || col.fileInfo == null)
			col.fileInfo = fileInfo;
	}

	public void removeColumn(DataColumn col) {
		if (subColumns.remove(col) && col.parent == this)
			col.parent = null;
	}

	public Iterator getSubColumns() {
		return subColumns.iterator();
	}

	/** The direct subcolumn of that name, ignoring case; null when there is none. */
	public DataColumn getColumnByName(String colName) {
		for (DataColumn col : subColumns) {
			if (col.name.compareToIgnoreCase(colName) == 0)
				return col;
		}
		return null;
	}

	/** Sets the unit of this column and of every column below it. */
	public void setUnitRecurse(Unit u) {
		unit = u.name;
		for (DataColumn col : subColumns) {
			if (col instanceof MetaColumn)
				((MetaColumn) col).setUnitRecurse(u);
			else
				col.setUnit(u);
		}
	}

	/** The shown subcolumns side by side: the sum of their widths. */
	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		double w = 0;
		for (DataColumn col : subColumns) {
			if (col.isSelected())
				w += col.getWidth(settings, ig, height);
		}
		return w;
	}

	/** The own title, spanning the shown subcolumns, over the tallest of their headers. */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		super.getHeaderHeight(settings, ig);
		double sub = 0;
		for (DataColumn col : subColumns) {
			if (col.isSelected())
				sub = Math.max(sub, col.getHeaderHeight(settings, ig));
		}
		myHeaderHeight = myOwnHeaderHeight + sub;
		return myHeaderHeight;
	}

	/** The own title in a box over the subcolumns' headers, which share the height left below it. */
	public void drawHeader(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		if (myOwnHeaderHeight > 0) {
			super.drawHeader(ig, startx, starty, width, myOwnHeaderHeight, settings);
			ig.drawRect(startx, starty, width, myOwnHeaderHeight, "fill: none; " + BORDER_STYLE);
		}
		double x = startx;
		for (DataColumn col : subColumns) {
			if (!col.isSelected())
				continue;
			double w = col.getWidth(settings, ig, height);
			col.drawHeader(ig, x, starty + myOwnHeaderHeight, w, height - myOwnHeaderHeight, settings);
			x += w;
		}
	}

	/** The shown subcolumns' data side by side. */
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height,
			Settings settings) {
		double x = startx;
		for (DataColumn col : subColumns) {
			if (!col.isSelected())
				continue;
			double w = col.getWidth(settings, ig, height);
			col.drawData(ig, x, starty, w, height, settings);
			x += w;
		}
	}

	/** Writes "Name : Child Child ...", then each subcolumn, each followed by a blank line. */
	public void write(Writer w) throws IOException {
		w.write(name + "\t:");
		for (DataColumn col : subColumns)
			w.write("\t" + col.name);
		w.write("\r\n\r\n");
		writeSubColumns(w);
	}

	protected void writeSubColumns(Writer w) throws IOException {
		for (DataColumn col : subColumns) {
			col.write(w);
			w.write("\r\n");
		}
	}

	public TreeNode getChildAt(int childIndex) {
		return subColumns.get(childIndex);
	}

	public int getChildCount() {
		return subColumns.size();
	}

	public int getIndex(TreeNode node) {
		return subColumns.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return subColumns.isEmpty();
	}

	public Enumeration children() {
		return subColumns.elements();
	}
}
