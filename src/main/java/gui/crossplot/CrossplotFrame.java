package gui.crossplot;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.RootColumn;

import gui.ErrorHandler;
import gui.ImageGenerator;
import gui.TSCSVGCanvas;
import gui.TSCSVGScrollPane;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.svg.SVGDocument;

import util.FileUtils;

/**
 * The crossplot window: the age datapack against the depth datapack, with the age/depth points.
 * Every change of the shown document runs in the canvas' update queue (invokeInCanvas).
 */
public class CrossplotFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The depth axis: its datapack's name, its unit and its tick depths. */
	public static class SmartScaleColumn {
		public String fcID;
		public String fcUnit;
		public double[] scaleArray = new double[0];
	}

	public SmartScaleColumn smartScaleColumn = new SmartScaleColumn();
	public Crossplot crossplot;
	public TSCSVGCanvas canvas = new TSCSVGCanvas();

	private JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public CrossplotFrame(Datastore ds, RootColumn ageRoot, RootColumn depthRoot) {
		super("Crossplot: " + ageRoot.name + " / " + depthRoot.name);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		SVGDocument doc = new ImageGenerator().generateCrossplot(ds, ageRoot, depthRoot);
		smartScaleColumn.fcID = depthRoot.name;
		smartScaleColumn.fcUnit = depthRoot.unit;
		String ticks = doc.getElementById("timelineY").getAttribute("ticks").trim();
		String[] t = ticks.isEmpty() ? new String[0] : ticks.split(" ");
		smartScaleColumn.scaleArray = new double[t.length];
		for (int i = 0; i < t.length; i++)
			smartScaleColumn.scaleArray[i] = Double.parseDouble(t[i]);

		// Made on the complete document before the canvas takes it; the auto plot window calls
		// autoPlot from Swing, so it is moved to the update queue here.
		crossplot = new Crossplot(ds, doc) {
			public void autoPlot(DataColumn ageColumn, DataColumn depthColumn) {
				invokeInCanvas(() -> {
					super.autoPlot(ageColumn, depthColumn);
					pointsChanged();
				});
			}
		};

		addButton("Points...", e -> showPoints());
		addButton("Save points...", e -> savePoints());
		addButton("Load points...", e -> loadPoints());
		addButton("Auto plot...", e -> {
			Crossplot.autoPlotSettings = new CrossplotAutoPlotSettings(crossplot);
			Crossplot.autoPlotSettings.setVisible(true);
		});
		addButton("Convert datapack...", e -> {
			CrossplotConverter conv = new CrossplotConverter();
			conv.setCrossplot(crossplot);
			conv.setCrossplotFrame(this);
			conv.setVisible(true);
		});
		addButton("Convert", e -> convert(false));
		addButton("Convert and save...", e -> convert(true));
		setButtonsEnabled(false);

		canvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
		canvas.addUpdateManagerListener(new UpdateManagerAdapter() {
			public void managerStarted(UpdateManagerEvent e) {
				SwingUtilities.invokeLater(() -> setButtonsEnabled(true));
			}
		});
		canvas.setDocument(doc);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				canvas.dispose();
			}
		});

		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new TSCSVGScrollPane(canvas), BorderLayout.CENTER);
		setSize(new Dimension(1000, 820));
	}

	private void addButton(String text, ActionListener l) {
		JButton b = new JButton(text);
		b.addActionListener(l);
		buttons.add(b);
	}

	/** The buttons wait for the document to be live in the canvas. */
	private void setButtonsEnabled(boolean enabled) {
		for (int i = 0; i < buttons.getComponentCount(); i++)
			buttons.getComponent(i).setEnabled(enabled);
	}

	/** Runs r in the canvas' update thread (at once when already there or nothing is shown yet). */
	public void invokeInCanvas(Runnable r) {
		UpdateManager um = canvas.getUpdateManager();
		if (um == null || um.getUpdateRunnableQueue().getThread() == Thread.currentThread())
			r.run();
		else
			um.getUpdateRunnableQueue().invokeLater(r);
	}

	/** Shows the current points in the points window, if open. */
	void pointsChanged() {
		if (Crossplot.crossplotSettings != null)
			Crossplot.crossplotSettings.refreshLists();
	}

	private void showLater(Exception e, String title) {
		SwingUtilities.invokeLater(() -> ErrorHandler.showError(e, this, title, 3));
	}

	private void showPoints() {
		if (Crossplot.crossplotSettings == null || !Crossplot.crossplotSettings.isDisplayable())
			new CrossplotSettings(this);
		Crossplot.crossplotSettings.setVisible(true);
		Crossplot.crossplotSettings.toFront();
	}

	private File choosePointsFile(boolean save) {
		return TSCreator.chooseFile(this, save ? "Save age/depth points" : "Load age/depth points",
				"Age/depth points (.txt)", save);
	}

	private void savePoints() {
		File f = choosePointsFile(true);
		if (f == null)
			return;
		savePoints(FileUtils.appendExtension(f.getAbsolutePath(), "txt"));
	}

	void savePoints(String path) {
		invokeInCanvas(() -> {
			try {
				crossplot.saveToFile(path);
			} catch (Exception e) {
				showLater(e, "Unable to save the points to " + path);
			}
		});
	}

	private void loadPoints() {
		File f = choosePointsFile(false);
		if (f != null)
			loadPoints(f.getAbsolutePath());
	}

	/** The file's points replace the shown ones. */
	void loadPoints(String path) {
		invokeInCanvas(() -> {
			try {
				crossplot.loadFromFile(path);
			} catch (Exception e) {
				showLater(e, "Unable to load the points of " + path);
			}
			pointsChanged();
		});
	}

	/** Converts the depth datapack to ages through the models: next to it, or where the user picks. */
	private void convert(boolean choose) {
		crossplot.updateAgeDepthPoints();
		if (crossplot.age_depth_models.size() < 2) {
			JOptionPane.showMessageDialog(this, "Converting needs at least two age/depth models (Points...).",
					"Convert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		CrossplotConverter conv = new CrossplotConverter();
		conv.setCrossplot(crossplot);
		conv.setCrossplotFrame(this);
		try {
			if (choose)
				conv.autoConvertAndSave();
			else
				conv.autoConvert();
			if (conv.convFile != null)
				JOptionPane.showMessageDialog(this, "Converted datapack written to\n" + conv.convFile.getAbsolutePath(),
						"Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			ErrorHandler.showError(e, this, "Unable to convert the depth datapack", 3);
		}
		conv.dispose();
	}
}
