package gui.editor;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table of the data editor.
 */
public class SpreadSheet extends JTable {

	private static final long serialVersionUID = 1L;

	public SpreadSheet(TableModel model) {
		super(model);
	}
}
