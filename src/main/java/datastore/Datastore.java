package datastore;

import gui.tree.DataColumnTreeNode;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * All open datapacks: rootColumn holds one RootColumn per datapack.
 */
public class Datastore {
	public MetaColumn rootColumn = new MetaColumn("Datapacks");
	public PatternManager patMan = new PatternManager();

	public Datastore() {
		rootColumn.ds = this;
	}

	/** The column tree, for choosing the columns to auto plot. */
	public TreeModel getAutoPlotTreeModel() {
		return new DefaultTreeModel(new DataColumnTreeNode(rootColumn));
	}
}
