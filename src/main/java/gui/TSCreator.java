/*
 * Runs the program's main window, where every action works on one shared Datastore and one
 * Settings. Opening a datapack loads it into the datastore and rebuilds the column tree; selecting
 * a tree row shows that column's options panel. Generating a chart passes the datastore and
 * settings to ImageGenerator and puts the resulting SVG document on the canvas. Saving and loading
 * settings go through Settings against the same columns. The crossplot loads a depth datapack into
 * the same datastore and pairs it with the first open datapack.
 */
package gui;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.RootColumn;
import datastore.loader.DatapackLoader;

import gui.crossplot.CrossplotFrame;
import gui.editor.DataEditor;
import gui.tree.CheckboxTreeCellEditor;
import gui.tree.CheckboxTreeCellRenderer;
import gui.tree.DataColumnTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import util.JavaVMOptions;
import util.ProgramInfo;

/**
 * The main window: the column tree of the open datapacks on the left, with the selected column's
 * options under it, and the chart on the right.
 */
public class TSCreator extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The depth datapack of the last crossplot. */
	public static File depthFile = null;

	/**
	 * Every menu action reads this one datastore, and datapacks opened later are added to it.
	 */
	public Datastore ds = new Datastore();
	/**
	 * Changed in place by loading settings, so the next chart generation uses the loaded values.
	 */
	public Settings settings = new Settings();
	public JTree columnTree;
	public JPanel optionsHolder = new JPanel(new BorderLayout());
	public TSCSVGCanvas canvas = new TSCSVGCanvas();
	/**
	 * The zoom menu items act on this scroll pane, which wraps the canvas.
	 */
	public TSCSVGScrollPane scrollPane = new TSCSVGScrollPane(canvas);

	public static void main(String[] args) throws IOException {
		JavaVMOptions.start("2048m", args);
		// The window is built and shown on the Swing event thread, where Swing components must be
		// created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new TSCreator().setVisible(true);
			}
		});
	}

	/** Opens url in the desktop's browser, or through xdg-open where Java can't browse. */
	public static void launchBrowser(String url) {
		try {
			// Desktop browsing needs both desktop support and the BROWSE action; otherwise the URL
			// goes to xdg-open. Any exception, such as a malformed URI, ends in an error dialog
			// without a parent window.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
		} catch (Exception e) {
			ErrorHandler.showError(e, null, "Unable to open " + url, 3);
		}
	}

	public TSCreator() {
		super("TSCreator " + ProgramInfo.get("TSC_VERSION"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// The model comes from the datastore at this moment; refreshTree sets a new one after each
		// load.
		columnTree = new JTree(ds.getAutoPlotTreeModel());
		columnTree.setRootVisible(false);
		columnTree.setShowsRootHandles(true);
		columnTree.setCellRenderer(new CheckboxTreeCellRenderer());
		columnTree.setCellEditor(new CheckboxTreeCellEditor(columnTree));
		// JTree uses the checkbox cell editor only when the tree is editable.
		columnTree.setEditable(true);
		// Each selection change replaces the panel in optionsHolder.
		columnTree.addTreeSelectionListener(e -> showOptions());
		canvas.addLinkActivationListener(new TSCLinkActivationListener());

		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(columnTree),
				new JScrollPane(optionsHolder));
		// The tree gets 60% of any extra height and the options panel the rest.
		left.setResizeWeight(0.6);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, scrollPane);
		split.setDividerLocation(260);
		getContentPane().add(split, BorderLayout.CENTER);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(new TSCAction(e -> openDatapack(), "Open datapack...", null, "Open a datapack", 'O'));
		TSCAction save = new TSCAction(e -> saveDatapack(), "Save datapack...", null, "Save the open datapack", 'S');
		// Save starts disabled; the enabler's test allows it once at least one datapack is open.
		save.setEnabled(false);
		save.setTimedEnabler(() -> ds.rootColumn.getChildCount() > 0);
		file.add(save);
		file.addSeparator();
		file.add(new TSCAction(e -> saveSettings(), "Save settings...", null, "Save the chart settings"));
		file.add(new TSCAction(e -> loadSettings(), "Load settings...", null, "Load chart settings"));
		file.addSeparator();
		file.add(new TSCAction(e -> System.exit(0), "Exit", null, "Quit the program"));
		bar.add(file);

		JMenu view = new JMenu("View");
		view.add(new TSCAction(e -> generateChart(), "Generate chart", null, "Draw the shown columns", 'G'));
		view.add(new TSCAction(e -> scrollPane.zoomBy(1.25), "Zoom in", null, "Zoom in"));
		view.add(new TSCAction(e -> scrollPane.zoomBy(0.8), "Zoom out", null, "Zoom out"));
		view.add(new TSCAction(e -> scrollPane.zoomToFit(), "Zoom to fit", null, "Show the whole chart"));
		bar.add(view);

		JMenu tools = new JMenu("Tools");
		tools.add(new TSCAction(e -> new DataEditor(this, ds).setVisible(true), "Edit data...", null,
				"Edit the data of a column"));
		tools.add(new TSCAction(e -> openCrossplot(), "Crossplot...", null,
				"Plot the open datapack against a depth datapack"));
		bar.add(tools);

		JMenu help = new JMenu("Help");
		help.add(new TSCAction(e -> new WebsiteInfoDialog(this).setVisible(true), "Website...", null,
				"The website and its login"));
		bar.add(help);
		setJMenuBar(bar);

		setSize(new Dimension(1024, 720));
	}

	/** Rebuilds the column tree after datapacks were opened. */
	public void refreshTree() {
		columnTree.setModel(ds.getAutoPlotTreeModel());
		// A new model starts collapsed. getRowCount grows as rows expand, so the loop also reaches
		// child rows revealed along the way and expands the whole tree.
		for (int i = 0; i < columnTree.getRowCount(); i++)
			columnTree.expandRow(i);
	}

	protected void showOptions() {
		// The previous panel must be removed first, or the new one would be added beside it.
		optionsHolder.removeAll();
		Object o = columnTree.getLastSelectedPathComponent();
		if (o instanceof DataColumnTreeNode) {
			JPanel panel = ((DataColumnTreeNode) o).col.getOptionsPanel();
			// A column with no options panel leaves the holder empty.
			if (panel != null)
				optionsHolder.add(panel, BorderLayout.NORTH);
		}
		// The holder is already on screen, so it needs layout and repaint after its contents
		// change.
		optionsHolder.revalidate();
		optionsHolder.repaint();
	}

	/** Asks for a .txt file; null when the user cancels. */
	public static File chooseFile(Component parent, String title, String description, boolean save) {
		// The chooser opens in the program's working directory.
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setDialogTitle(title);
		ExtensionFileFilter txt = new ExtensionFileFilter();
		txt.setDescription(description);
		txt.addExtension("txt", true);
		chooser.setFileFilter(txt);
		int ret = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		// Cancelling or an error in the dialog returns null, which every caller checks before
		// using the file.
		return ret == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	protected File chooseFile(String title, boolean save) {
		return chooseFile(this, title, "TSCreator datapacks (.txt)", save);
	}

	protected void openDatapack() {
		File f = chooseFile("Open datapack", false);
		if (f == null)
			return;
		try {
			// Even when loading fails, the tree is rebuilt so it shows whatever the datastore now
			// holds.
			DatapackLoader.load(f, ds);
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to open " + f.getName(), 3);
		}
		refreshTree();
	}

	protected void saveDatapack() {
		if (!ProgramInfo.isSavingEnabled()) {
			JOptionPane.showMessageDialog(this, "Saving datapacks is not enabled in this version.");
			return;
		}
		File f = chooseFile("Save datapack", true);
		if (f == null)
			return;
		try {
			// Only the first open datapack, child 0 of the root, is written, as UTF-8.
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			((DataColumn) ds.rootColumn.getChildAt(0)).write(w);
			w.close();
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to save " + f.getName(), 3);
		}
	}

	protected void generateChart() {
		// Each generation builds a whole new document from the current datastore and settings.
		canvas.setDocument(new ImageGenerator().generate(ds, settings));
	}

	protected void saveSettings() {
		File f = chooseFile("Save settings", true);
		if (f == null)
			return;
		try {
			settings.save(f, ds);
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to save " + f.getName(), 3);
		}
	}

	protected void loadSettings() {
		File f = chooseFile("Load settings", false);
		if (f == null)
			return;
		try {
			settings.load(f, ds);
			// Loaded settings change column state in place, so the tree rows are redrawn.
			columnTree.repaint();
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to load " + f.getName(), 3);
		}
	}

	/** Loads a depth datapack beside the open age datapack and opens the crossplot of the two. */
	protected void openCrossplot() {
		// The crossplot needs an age datapack already open at child 0.
		if (ds.rootColumn.getChildCount() == 0) {
			JOptionPane.showMessageDialog(this, "Open an age datapack first.");
			return;
		}
		File f = chooseFile("Open depth datapack", false);
		if (f == null)
			return;
		try {
			RootColumn depthRoot = DatapackLoader.load(f, ds);
			// depthFile is set only after the depth datapack loads without an exception.
			depthFile = f;
			refreshTree();
			// The first open datapack serves as the age side and the root returned by the loader
			// as the depth side.
			new CrossplotFrame(ds, (RootColumn) ds.rootColumn.getChildAt(0), depthRoot).setVisible(true);
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to open the crossplot of " + f.getName(), 3);
		}
	}
}
