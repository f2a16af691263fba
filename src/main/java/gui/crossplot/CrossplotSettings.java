/*
 * Builds the age/depth points window and registers it as Crossplot.crossplotSettings, so
 * CrossplotFrame.pointsChanged and showPoints reach this instance while it is displayable. To add
 * a point, addPoint reads and parses every field on the Swing thread, then hands the captured
 * values to add through frame.invokeInCanvas. refreshLists turns the crossplot's marker and model
 * lists into strings in the calling thread and fills the two list models later on the Swing
 * thread. The Marker/Model radio buttons pick which type arrays fill the two combo boxes.
 */
package gui.crossplot;

import datastore.Coloring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The window for adding age/depth markers and models to the crossplot, with the lists of the
 * current ones. Points are added in the canvas' update queue; a refused point shows its message.
 */
public class CrossplotSettings extends JFrame {

	private static final long serialVersionUID = 1L;

	private CrossplotFrame frame;
	private Crossplot crossplot;
	private JRadioButton markerButton = new JRadioButton("Marker", true);
	private JRadioButton modelButton = new JRadioButton("Model");
	private JTextField ageField = new JTextField(10);
	private JTextField depthField = new JTextField(10);
	private JTextField commentField = new JTextField(20);
	private JButton colorButton = new JButton("Default");
	/**
	 * Stays null until a colour is picked; addPoint then passes an empty colour string.
	 */
	private Color fill = null;
	private JComboBox<String> typeBox = new JComboBox<String>();
	private JComboBox<String> columnTypeBox = new JComboBox<String>();
	private DefaultListModel<String> markerList = new DefaultListModel<String>();
	private DefaultListModel<String> modelList = new DefaultListModel<String>();

	public CrossplotSettings(CrossplotFrame frame) {
		super("Age/Depth Points");
		this.frame = frame;
		crossplot = frame.crossplot;
		// Each new window replaces the static reference, so only the newest window is refreshed by
		// CrossplotFrame.
		Crossplot.crossplotSettings = this;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createTitledBorder("Add a point"));
		ButtonGroup group = new ButtonGroup();
		group.add(markerButton);
		group.add(modelButton);
		JPanel kind = new JPanel();
		kind.add(markerButton);
		kind.add(modelButton);
		markerButton.addActionListener(e -> setTypes());
		modelButton.addActionListener(e -> setTypes());
		colorButton.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, "Point colour", fill);
			// The chooser returns null on cancel, which keeps the previous colour and button text.
			if (c != null) {
				fill = c;
				colorButton.setText(Coloring.getCSScolor(c));
				colorButton.setBackground(c);
			}
		});
		JButton add = new JButton("Add");
		add.addActionListener(e -> addPoint());
		addRow(form, 0, "Point:", kind);
		// The ranges are only shown; addPoint does not check them, and a refusal only comes back
		// as an exception from the crossplot's add methods.
		addRow(form, 1, "Age (Ma, " + crossplot.topAgeX + " to " + crossplot.baseAgeX + "):", ageField);
		addRow(form, 2, "Depth (" + frame.smartScaleColumn.fcUnit + ", " + crossplot.topAgeY + " to "
				+ crossplot.baseAgeY + "):", depthField);
		addRow(form, 3, "Comment:", commentField);
		addRow(form, 4, "Colour:", colorButton);
		addRow(form, 5, "Point type:", typeBox);
		addRow(form, 6, "Column type:", columnTypeBox);
		addRow(form, 7, "", add);
		// Fills both combo boxes for the preselected Marker before the window is first shown.
		setTypes();

		JPanel lists = new JPanel(new GridLayout(1, 2));
		JScrollPane markers = new JScrollPane(new JList<String>(markerList));
		markers.setBorder(BorderFactory.createTitledBorder("Markers"));
		lists.add(markers);
		JScrollPane models = new JScrollPane(new JList<String>(modelList));
		models.setBorder(BorderFactory.createTitledBorder("Models"));
		lists.add(models);

		JPanel bottom = new JPanel();
		JButton clear = new JButton("Clear all points");
		// Clearing the points and removing their elements run together in the canvas' update
		// queue, so the document is never changed from the Swing thread.
		clear.addActionListener(e -> frame.invokeInCanvas(() -> {
			crossplot.clearAllPoints();
			crossplot.removePointElements();
		}));
		bottom.add(clear);
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		bottom.add(close);

		getContentPane().add(form, BorderLayout.NORTH);
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setSize(640, 560);
		// Shows points already on the crossplot, e.g. ones loaded before this window opened.
		refreshLists();
	}

	/**
	 * The label goes to column 0 of the row and the field to column 1, both left-aligned at their
	 * preferred sizes.
	 */
	private void addRow(JPanel form, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		form.add(new JLabel(label), c);
		c.gridx = 1;
		form.add(field, c);
	}

	private void setTypes() {
		boolean model = modelButton.isSelected();
		// A new DefaultComboBoxModel selects its first entry, so switching kinds resets both
		// choices; the selected indices later index these same arrays.
		typeBox.setModel(new DefaultComboBoxModel<String>(model ? Crossplot.MODEL_POINT_TYPES : Crossplot.MARKER_POINT_TYPES));
		columnTypeBox.setModel(new DefaultComboBoxModel<String>(
				model ? Crossplot.MODEL_POINT_COLUMN_TYPES : Crossplot.MARKER_POINT_COLUMN_TYPES));
	}

	private void addPoint() {
		double age, depth;
		try {
			// Trimming allows surrounding spaces; an empty field throws NumberFormatException and
			// ends here with the warning.
			age = Double.parseDouble(ageField.getText().trim());
			depth = Double.parseDouble(depthField.getText().trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Age and depth must be numbers.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		boolean model = modelButton.isSelected();
		// Every value is read here on the Swing thread, so the queued lambda only uses these
		// copies and never touches the components from the update thread.
		String comment = commentField.getText(), color = fill == null ? "" : Coloring.getCSScolor(fill);
		int type = typeBox.getSelectedIndex(), columnType = columnTypeBox.getSelectedIndex();
		frame.invokeInCanvas(() -> {
			// When queued, add runs in the update thread, so its message is shown through
			// invokeLater.
			String msg = add(model, age, depth, comment, color, type, columnType);
			if (msg != null)
				SwingUtilities.invokeLater(
						() -> JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE));
			// Runs whether or not the point was refused; refreshLists posts its own Swing update.
			refreshLists();
		});
	}

	/** Adds a model or marker; null when added, else why it was refused. */
	String add(boolean model, double age, double depth, String comment, String color, int type, int columnType) {
		try {
			if (model)
				crossplot.addModel(age, depth, comment, color, type, columnType);
			else
				crossplot.addMarker(age, depth, comment, color, type, columnType);
			return null;
		} catch (Exception e) {
			// The exception's message becomes the warning text shown by addPoint.
			return e.getMessage();
		}
	}

	/** Shows the crossplot's current points; callable from the update thread. */
	void refreshLists() {
		// The crossplot's lists are read in the calling thread, normally the update thread, and
		// only the finished strings cross to Swing.
		ArrayList<String> markers = new ArrayList<String>(), models = new ArrayList<String>();
		for (Coordinate2D p : crossplot.age_depth_markers)
			markers.add(describe(p, Crossplot.MARKER_POINT_TYPES));
		for (Coordinate2D p : crossplot.age_depth_models)
			models.add(describe(p, Crossplot.MODEL_POINT_TYPES));
		SwingUtilities.invokeLater(() -> {
			markerList.clear();
			markers.forEach(markerList::addElement);
			modelList.clear();
			models.forEach(modelList::addElement);
		});
	}

	private String describe(Coordinate2D p, String[] types) {
		// p.type is used as an index into types, so it must lie within that array; parts are
		// separated by " / " and two spaces.
		return p.age + " / " + p.depth + "  " + types[p.type] + "  " + p.comment;
	}

	/** Empties the lists and the fields. */
	public void clearAll() {
		// Only the window is emptied; the crossplot keeps its points, and the colour and combo
		// choices stay.
		SwingUtilities.invokeLater(() -> {
			markerList.clear();
			modelList.clear();
			ageField.setText("");
			depthField.setText("");
			commentField.setText("");
		});
	}
}
