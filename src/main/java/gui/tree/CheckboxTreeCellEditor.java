/*
 * Edits a column tree cell by showing a renderer's panel, whose checkbox is the clicked component.
 * A mouse click within the checkbox's width starts editing; the checkbox's action then sets the
 * node's column shown state and ends the edit at once. getTreeCellEditorComponent records the node
 * that the listener and getCellEditorValue use.
 */
package gui.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Lets a click on a column's checkbox show or hide the column; a click on its name only selects it.
 */
public class CheckboxTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private static final long serialVersionUID = 1L;

	protected JTree tree;
	protected CheckboxTreeCellRenderer renderer = new CheckboxTreeCellRenderer();
	/**
	 * Set by getTreeCellEditorComponent before the checkbox can fire.
	 */
	protected DataColumnTreeNode node = null;

	public CheckboxTreeCellEditor(JTree tree) {
		this.tree = tree;
		renderer.check.addActionListener(e -> {
			node.col.setSelected(renderer.check.isSelected());
			stopCellEditing();
		});
	}

	/** Only a click on the checkbox starts editing. */
	public boolean isCellEditable(EventObject e) {
		if (!(e instanceof MouseEvent))
			return false;
		MouseEvent me = (MouseEvent) e;
		TreePath path = tree.getPathForLocation(me.getX(), me.getY());
		if (path == null)
			return false;
		java.awt.Rectangle r = tree.getPathBounds(path);
		// Example: path bounds start at x 40 and the checkbox is 20 wide; a click at x 55 (offset
		// 15) edits, at x 65 only selects.
		return me.getX() - r.x < renderer.check.getPreferredSize().width;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		node = (DataColumnTreeNode) value;
		// The editing cell is always drawn as selected and focused.
		return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
	}

	public Object getCellEditorValue() {
		return node.col;
	}
}
