package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The table model over a column's points, read and written through its TableInterpreter.
 * Rows are the points in the order of the data (by age); every change fires a table event, so a
 * listener can rebuild what the column derives from its points.
 */
public class DataSteward extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public Collection data;
	public DataColumn.TableInterpreter interpreter;

	/** The rows in order, taken from rowData() again after each change. */
	private Object[] rows = null;

	public DataSteward(Collection data, DataColumn.TableInterpreter interpreter) {
		this.data = data;
		this.interpreter = interpreter;
	}

	/** The points shown as rows. */
	protected Collection rowData() {
		return data;
	}

	protected Datapoint getRow(int row) {
		if (rows == null)
			rows = rowData().toArray();
		return (Datapoint) rows[row];
	}

	public int getRowCount() {
		return rowData().size();
	}

	public int getColumnCount() {
		return interpreter.names.length;
	}

	public String getColumnName(int col) {
		return interpreter.names[col];
	}

	public Class getColumnClass(int col) {
		return interpreter.classes[col];
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public Object getValueAt(int row, int col) {
		return interpreter.getValue(getRow(row), col);
	}

	/**
	 * The data is sorted by age, so the point leaves it while it changes and joins it again
	 * (also when setValue throws), in its new place.
	 */
	public void setValueAt(Object value, int row, int col) {
		Datapoint p = getRow(row);
		take(p);
		try {
			interpreter.setValue(p, value, col);
		} finally {
			put(p);
			fireTableDataChanged();
		}
	}

	/**
	 * Adds an empty point of the interpreter. It gets an empty label and the section of the
	 * column's points, as loaded rows have.
	 */
	public void addRow() {
		Datapoint p = interpreter.createEmptyDatapoint();
		if (p.label == null)
			p.label = "";
		Iterator iter = data.iterator();
		if (p.section == null && iter.hasNext())
			p.section = ((Datapoint) iter.next()).section;
		callForNewDatapoints(p);
		put(p);
		fireTableDataChanged();
	}

	public void deleteRow(int row) {
		take(getRow(row));
		fireTableDataChanged();
	}

	/** Called on each new row before it joins the data. */
	protected void callForNewDatapoints(Datapoint p) {
	}

	protected void take(Datapoint p) {
		data.remove(p);
	}

	protected void put(Datapoint p) {
		data.add(p);
	}

	public void fireTableChanged(TableModelEvent e) {
		rows = null;
		super.fireTableChanged(e);
	}
}
