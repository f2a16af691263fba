package gui.editor;

import datastore.editor.DataSteward;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table of the data editor. An edit is kept when the focus leaves the cell (e.g. for a button).
 */
public class SpreadSheet extends JTable {

	private static final long serialVersionUID = 1L;

	public SpreadSheet(TableModel model) {
		super(model);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/** The interpreter's tool tip of a column shows over its header. */
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (col < 0 || !(getModel() instanceof DataSteward))
					return null;
				String[] tips = ((DataSteward) getModel()).interpreter.toolTips;
				col = convertColumnIndexToModel(col);
				return col < tips.length ? tips[col] : null;
			}
		};
	}
}
