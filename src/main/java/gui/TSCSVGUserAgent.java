package gui;

import java.util.Vector;

import org.apache.batik.swing.svg.SVGUserAgentAdapter;

/**
 * The user agent of the chart canvas: opens the popups of the chart and keeps them, so they can
 * be closed when the chart is clicked or replaced.
 */
public class TSCSVGUserAgent extends SVGUserAgentAdapter {
	protected TSCSVGCanvas canvas = null;
	protected Vector<TSCPopup> popups = new Vector<TSCPopup>();

	public void setCanvas(TSCSVGCanvas canvas) {
		this.canvas = canvas;
	}

	public void killpopups() {
		for (TSCPopup p : popups)
			p.killme();
		popups.clear();
	}
}
