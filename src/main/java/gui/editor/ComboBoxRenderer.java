package gui.editor;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell shown as a combo box of choices.
 */
public class ComboBoxRenderer extends JComboBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** The choices, and the one shown (null for none). */
	public void set(String[] items, Object selected) {
		setModel(new DefaultComboBoxModel(items));
		setSelectedItem(selected);
	}

	/** The combo box itself, e.g. for a DefaultCellEditor. */
	public JComboBox getComboBox() {
		return this;
	}

	/** Shows the cell's value, also one that is not a choice. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setSelectedItem(value);
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
