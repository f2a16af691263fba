package gui.editor;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell shown as a combo box of choices.
 */
public class ComboBoxRenderer extends JComboBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public void set(String[] items, Object selected) {
		throw new UnsupportedOperationException("issue 6");
	}

	public JComboBox getComboBox() {
		throw new UnsupportedOperationException("issue 6");
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		throw new UnsupportedOperationException("issue 6");
	}
}
