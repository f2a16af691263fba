package gui.crossplot;

import javax.swing.JFrame;

/**
 * The window for adding age/depth markers and models to the crossplot.
 */
public class CrossplotSettings extends JFrame {

	private static final long serialVersionUID = 1L;

	public void clearAll() {
		throw new UnsupportedOperationException("issue 7");
	}
}
