package gui.editor;

import datastore.BlockSeriesMetaColumn;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.editor.DataSeries;
import datastore.editor.DataSteward;
import datastore.editor.GroupingSteward;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The data editor window: the columns of the open datapacks as a tree; the points of the chosen
 * column as tables (one per grouping, e.g. per series of a block series).
 */
public class DataEditor extends JFrame {

	private static final long serialVersionUID = 1L;

	/** Shows the chosen column's tables or why it has none. */
	JPanel content = new JPanel(new BorderLayout());

	/** Tells that this build holds the data editor. */
	public static boolean doIExist() throws ClassNotFoundException {
		return true;
	}

	public DataEditor(JFrame owner, Datastore ds) {
		super("Edit data");
		final JTree tree = new JTree(new DefaultTreeModel(ds.rootColumn));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(e -> {
			TreePath path = tree.getSelectionPath();
			if (path != null)
				showColumn((DataColumn) path.getLastPathComponent());
		});
		content.add(new JLabel("Choose a column to edit its data."), BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), content);
		split.setDividerLocation(220);
		getContentPane().add(split);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 500);
		setLocationRelativeTo(owner);
	}

	/**
	 * The editor's model of col (null when it has none). After each change in its tables the
	 * column is brought up to date: its age range, what addData derives from its points (a point
	 * column's value window) and a block series' pattern, label and series columns, which the
	 * chart and Save use.
	 */
	static DataSeries seriesModel(DataColumn col) {
		DataSeries series = col.getSeriesModel(0);
		if (series == null)
			return null;
		if (series.getSingle() != null)
			watch(series.getSingle(), col);
		for (int i = 0; i < series.getNumGroupings(); i++)
			watch(series.getGrouping(i), col);
		return series;
	}

	static void watch(DataSteward s, final DataColumn col) {
		s.addTableModelListener(e -> {
			col.updateMinMaxAges();
			// Points the column already holds are not added twice.
			for (Object p : col.data.toArray())
				col.addData((Datapoint) p);
			if (col instanceof BlockSeriesMetaColumn)
				((BlockSeriesMetaColumn) col).reloadDataColumns();
		});
	}

	/** Shows col's points, or why it has none to edit. */
	void showColumn(final DataColumn col) {
		content.removeAll();
		DataSeries series = null;
		String why = col.getNoEdit();
		// A block series with sections keeps its points in the sections.
		if (why == null && col instanceof BlockSeriesMetaColumn
				&& ((BlockSeriesMetaColumn) col).treatAsRegularMetaColumn())
			why = "Select a section of '" + col.getName() + "' to edit its data.";
		if (why == null && (series = seriesModel(col)) == null)
			why = "No data to edit.";
		if (why != null) {
			content.add(new JLabel(why), BorderLayout.NORTH);
		} else if (series.getSingle() != null) {
			content.add(tablePanel(series.getSingle(), null), BorderLayout.CENTER);
		} else {
			final JPanel groupings = new JPanel();
			groupings.setLayout(new BoxLayout(groupings, BoxLayout.Y_AXIS));
			for (int i = 0; i < series.getNumGroupings(); i++)
				groupings.add(tablePanel(series.getGrouping(i), groupings));
			JPanel top = new JPanel(new BorderLayout());
			top.add(groupings, BorderLayout.NORTH);
			content.add(new JScrollPane(top), BorderLayout.CENTER);
			final DataSeries s = series;
			if (s.getGroupingGenerator() != null) {
				JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
				bar.add(button("New grouping", e -> {
					GroupingSteward g = s.getGroupingGenerator().createGroupingSteward(null);
					watch(g, col);
					groupings.add(tablePanel(g, groupings));
					groupings.revalidate();
				}));
				content.add(bar, BorderLayout.NORTH);
			}
		}
		content.revalidate();
		content.repaint();
	}

	/**
	 * A steward's table under its buttons; a grouping (shown in the groupings panel) also has its
	 * title, which renames it, and Delete grouping.
	 */
	JPanel tablePanel(final DataSteward s, final JPanel groupings) {
		final SpreadSheet sheet = new SpreadSheet(s);
		s.interpreter.registerEditorsAndRenderers(sheet);
		final JPanel panel = new JPanel(new BorderLayout());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		GroupingSteward g = s instanceof GroupingSteward ? (GroupingSteward) s : null;
		if (g != null) {
			final JTextField title = new JTextField(g.getTitle(), 15);
			final ActionListener rename = e -> {
				if (!title.getText().equals(g.getTitle())) {
					g.setTitle(title.getText());
					g.fireTableDataChanged();
				}
			};
			title.addActionListener(rename);
			title.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					rename.actionPerformed(null);
				}
			});
			bar.add(new JLabel("Title:"));
			bar.add(title);
		}
		bar.add(button("Add row", e -> s.addRow()));
		bar.add(button("Delete row", e -> {
			int[] rows = sheet.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--)
				s.deleteRow(rows[i]);
		}));
		if (g != null) {
			bar.add(button("Delete grouping", e -> {
				g.delete();
				g.fireTableDataChanged();
				groupings.remove(panel);
				groupings.revalidate();
				groupings.repaint();
			}));
		}
		panel.add(bar, BorderLayout.NORTH);
		if (groupings == null) {
			panel.add(new JScrollPane(sheet), BorderLayout.CENTER);
		} else {
			panel.add(sheet.getTableHeader(), BorderLayout.CENTER);
			panel.add(sheet, BorderLayout.SOUTH);
		}
		return panel;
	}

	static JButton button(String text, ActionListener l) {
		JButton b = new JButton(text);
		b.addActionListener(l);
		return b;
	}
}
