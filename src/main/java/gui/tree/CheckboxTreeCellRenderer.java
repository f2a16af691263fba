/*
 * Renders every node of the column tree with this one reused panel: a checkbox west of a label,
 * both refreshed from the node's column on each call. CheckboxTreeCellEditor holds its own
 * instance and shows it as the editing component.
 */
package gui.tree;

import datastore.DataColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import util.FileUtils;

/**
 * Shows a column of the tree as a checkbox (ticked when the column is shown) beside its icon
 * and name.
 */
public class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	protected JCheckBox check = new JCheckBox();
	protected JLabel label = new JLabel();

	public CheckboxTreeCellRenderer() {
		super(new BorderLayout());
		setOpaque(false);
		check.setOpaque(false);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		DataColumn col = ((DataColumnTreeNode) value).col;
		check.setSelected(col.isSelected());
		label.setText(col.getName());
		// The icon is looked up through FileUtils from the column's iconPath on every paint.
		label.setIcon(FileUtils.getImageIcon(col.iconPath));
		// Only the label paints a background, a fixed blue when selected; the panel and checkbox
		// stay transparent.
		label.setOpaque(selected);
		label.setBackground(selected ? new Color(184, 207, 229) : tree.getBackground());
		return this;
	}
}
