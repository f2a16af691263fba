/*
 * Lets the user pick an age column and a depth column from a checkbox tree built over the
 * crossplot data's auto-plot tree model, then asks the Crossplot to auto-plot with them. Selecting
 * a node enables the Age and Depth buttons only for an event column, and the selected column is
 * always passed to the options panel. Pressing Age or Depth records the current selection in
 * ageColumn or depthColumn and shows its name. Auto Plot passes both recorded columns to
 * plot.autoPlot; a column whose button was never pressed is passed as null.
 */
package gui.crossplot;

import datastore.DataColumn;
import datastore.EventColumn;

import gui.Language;
import gui.tree.CheckboxTreeCellEditor;
import gui.tree.CheckboxTreeCellRenderer;
import gui.tree.DataColumnTreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class CrossplotAutoPlotSettings extends JFrame implements TreeSelectionListener, ActionListener {
	private Crossplot plot;
	private JTree autoPlotColumnTree;
	private CrossplotAutoPlotOptions autoplotOptions;
	private JTextField xSource;
	private JTextField ySource;
	private JButton addX;
	private JButton addY;
	private JButton autoPlot;
	private DataColumn ageColumn;
	private DataColumn depthColumn;
	
	/**
	 * Builds an empty frame with no plot and no components. Only the public constructor goes on to
	 * call initGUI.
	 */
	protected CrossplotAutoPlotSettings() {
		super();
	}

	public CrossplotAutoPlotSettings(Crossplot plot) {
		this();
		this.plot = plot;
		// plot must be assigned before initGUI, because building the tree reads plot.data.
		initGUI();
	}
	
	private void initGUI() {
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setTitle(Language.translate("Edit Age/Depth Points",true));
			setSize(new Dimension(500, 700));
			
			JPanel main = new JPanel();
			getContentPane().add(main, BorderLayout.CENTER);
			main.setLayout(new BoxLayout(main, BoxLayout.LINE_AXIS));
			
			JPanel panel = new JPanel();
			main.add(panel, Box.createVerticalBox());
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			if (autoPlotColumnTree == null) {
				autoPlotColumnTree = new JTree(plot.data.getAutoPlotTreeModel());
				autoPlotColumnTree.setCellRenderer(new CheckboxTreeCellRenderer());
				autoPlotColumnTree.setCellEditor(new CheckboxTreeCellEditor(autoPlotColumnTree));
				autoPlotColumnTree.setEditable(true);
				// Single selection means getLastSelectedPathComponent identifies exactly the one
				// node both handlers act on.
				autoPlotColumnTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				autoPlotColumnTree.addTreeSelectionListener(this);
			}
			panel.add(new JScrollPane(autoPlotColumnTree));
			
			JPanel selPanel = new JPanel();
			panel.add(selPanel, BorderLayout.PAGE_START);
			selPanel.setLayout(new BorderLayout());
			selPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			// The options panel is given this frame as its second argument and is updated from
			// valueChanged as the selection moves.
			autoplotOptions = new CrossplotAutoPlotOptions(null,this);
			selPanel.add(autoplotOptions, BorderLayout.PAGE_START);
			
			JPanel innerPanel = new JPanel();
			selPanel.add(innerPanel, BorderLayout.CENTER);
			GridBagLayout layout = new GridBagLayout();
			innerPanel.setLayout(layout);
			innerPanel.setBackground(Color.WHITE);
			// One constraints object is reused for every cell, so any field set for one component
			// carries over to the next. That is why gridwidth 2 is set only just before the last
			// button.
			GridBagConstraints c = new GridBagConstraints();
			
			// x and y track the cell: row 0 holds Age and its field, row 1 holds Depth and its
			// field, and row 2 holds Auto Plot across both columns.
			int x = 0;
			int y = 0;
			
			x = 0;
			addX = new JButton("Age");
			c.fill = GridBagConstraints.BOTH;
			c.gridx = x;
			c.gridy = y;
			c.weighty = 0;
			innerPanel.add(addX, c);
			addX.addActionListener(this);
			// Stays disabled until valueChanged sees an event column selected.
			addX.setEnabled(false);
			x++;
			xSource = new JTextField("\"select an age column\"");
			xSource.setColumns(30);
			c.fill = GridBagConstraints.BOTH;
			c.gridx = x;
			c.gridy = y;
			c.weighty = 0;
			innerPanel.add(xSource, c);
			// The field is read-only; only the Age button's handler writes the chosen column's
			// name into it.
			xSource.setEditable(false);
			x++;
			
			x = 0;
			y++;
			addY = new JButton("Depth");
			c.fill = GridBagConstraints.BOTH;
			c.gridx = x;
			c.gridy = y;
			c.weighty = 0;
			innerPanel.add(addY, c);
			addY.addActionListener(this);
			addY.setEnabled(false);
			x++;
			ySource = new JTextField("\"select an depth column\"");
			ySource.setColumns(30);
			c.fill = GridBagConstraints.BOTH;
			c.gridx = x;
			c.gridy = y;
			c.weighty = 0;
			innerPanel.add(ySource, c);
			ySource.setEditable(false);
			x++;
			
			x = 0;
			y++;
			autoPlot = new JButton("Auto Plot");
			c.fill = GridBagConstraints.BOTH;
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = 2;
			c.weighty = 0;
			innerPanel.add(autoPlot, c);
			autoPlot.addActionListener(this);
			x++;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A node may be a DataColumn itself or a DataColumnTreeNode wrapping one. Any other node, or
	 * no selection, leaves col null, and that null is still passed to setColumn.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		DataColumn col = null;
		Object o = autoPlotColumnTree.getLastSelectedPathComponent();
		if (o instanceof DataColumn) {
			col = (DataColumn) o;
		}
		if (o instanceof DataColumnTreeNode) {
			col = ((DataColumnTreeNode)o).col;
		}
		// Because the buttons are switched on every selection change, they can only be clicked
		// while an EventColumn is selected.
		if (col != null && col instanceof EventColumn) {
			addX.setEnabled(true);
			addY.setEnabled(true);
		} else {
			addX.setEnabled(false);
			addY.setEnabled(false);
		}
		autoplotOptions.setColumn(col);
	}

	/**
	 * Reads the selection again at click time instead of caching it. The cast holds because only
	 * the three buttons in this frame register this listener.
	 */
	public void actionPerformed(ActionEvent e) {
		DataColumn col = null;
		Object o = autoPlotColumnTree.getLastSelectedPathComponent();
		if (o instanceof DataColumn) {
			col = (DataColumn) o;
		}
		if (o instanceof DataColumnTreeNode) {
			col = ((DataColumnTreeNode)o).col;
		}
		
		JButton source = (JButton) e.getSource();
		// Pressing Age or Depth again overwrites the earlier choice; Auto Plot uses whatever the
		// two fields hold at that moment.
		if (source == addX) {
			if (col != null) {
				xSource.setText(col.getName());
				ageColumn = col;
			}
		} else if (source == addY) {
			if (col != null) {
				ySource.setText(col.getName());
				depthColumn = col;
			}
		} else if (source == autoPlot) {
			if (plot != null) {
				plot.autoPlot(ageColumn,depthColumn);
			}
		}
	}
}
