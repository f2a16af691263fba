package gui.tree;

import datastore.DataColumn;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the column tree, holding its column; the nodes below it hold the column's subcolumns.
 */
public class DataColumnTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public DataColumn col;

	public DataColumnTreeNode(DataColumn col) {
		super(col);
		this.col = col;
		for (Enumeration e = col.children(); e.hasMoreElements();)
			add(new DataColumnTreeNode((DataColumn) e.nextElement()));
	}
}
