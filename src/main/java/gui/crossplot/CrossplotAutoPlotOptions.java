package gui.crossplot;

import datastore.DataColumn;

import javax.swing.JPanel;

/**
 * Shows the column selected in the auto plot window.
 */
public class CrossplotAutoPlotOptions extends JPanel {

	private static final long serialVersionUID = 1L;

	public CrossplotAutoPlotOptions(Object unused, CrossplotAutoPlotSettings settings) {
	}

	public void setColumn(DataColumn col) {
		throw new UnsupportedOperationException("issue 7");
	}
}
