package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * The table model over a column's points, read and written through its TableInterpreter.
 */
public class DataSteward extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public Collection data;
	public DataColumn.TableInterpreter interpreter;

	public DataSteward(Collection data, DataColumn.TableInterpreter interpreter) {
		this.data = data;
		this.interpreter = interpreter;
	}

	public int getRowCount() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getColumnCount() {
		throw new UnsupportedOperationException("issue 6");
	}

	public Object getValueAt(int row, int col) {
		throw new UnsupportedOperationException("issue 6");
	}
}
