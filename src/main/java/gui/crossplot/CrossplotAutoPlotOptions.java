package gui.crossplot;

import datastore.DataColumn;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the column selected in the auto plot window.
 */
public class CrossplotAutoPlotOptions extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel name = new JLabel();
	private JLabel type = new JLabel();

	public CrossplotAutoPlotOptions(Object unused, CrossplotAutoPlotSettings settings) {
		super(new GridLayout(3, 1));
		setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(name);
		add(type);
		add(new JLabel("Auto Plot with no columns chosen matches all event columns."));
		setColumn(null);
	}

	/** Shows col's name and type; null shows that nothing is selected. */
	public void setColumn(DataColumn col) {
		name.setText(col == null ? "No column selected" : "Column: " + col.getName());
		type.setText(col == null ? " " : "Type: " + col.getClass().getSimpleName().replace("Column", "").toLowerCase());
	}
}
