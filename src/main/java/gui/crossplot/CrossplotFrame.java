package gui.crossplot;

import datastore.Datastore;
import datastore.RootColumn;

import javax.swing.JFrame;

/**
 * The crossplot window: the age datapack against the depth datapack, with the age/depth points.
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

	public CrossplotFrame(Datastore ds, RootColumn ageRoot, RootColumn depthRoot) {
		throw new UnsupportedOperationException("issue 7");
	}
}
