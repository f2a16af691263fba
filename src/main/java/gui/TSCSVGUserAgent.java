package gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.script.rhino.RhinoClassShutter;
import org.apache.batik.swing.svg.SVGUserAgentAdapter;

import util.Debug;
import util.HTMLPreprocessor;

/**
 * The user agent of the chart canvas: opens the popups of the chart and keeps them, so they can
 * be closed when the chart is clicked or replaced.
 */
public class TSCSVGUserAgent extends SVGUserAgentAdapter {
	protected TSCSVGCanvas canvas = null;
	protected Vector<TSCPopup> popups = new Vector<TSCPopup>();

	static {
		// Scripts of the chart and the crossplot reach the DOM, Batik and System; Batik lets scripts
		// see only the classes listed here.
		for (String p : new String[] { "org\\.w3c\\.dom\\..*", "org\\.apache\\.batik\\..*", "java\\.lang\\.System" })
			if (!RhinoClassShutter.WHITELIST.contains(p))
				RhinoClassShutter.WHITELIST.add(p);
	}

	public void setCanvas(TSCSVGCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * A popup of the chart (the alert of its onclick, see ImageGenerator.doPopupThings) opens as a
	 * TSCPopup at the mouse. Batik hands alerts over on the Swing thread.
	 */
	public void showAlert(String message) {
		TSCPopup popup = new TSCPopup((JFrame) SwingUtilities.getWindowAncestor(canvas), message,
				HTMLPreprocessor.getGlobalBaseDirectory().toString());
		popup.setLocation(canvas.mouseX, canvas.mouseY);
		// The focus is in its text, so the popup's own focusLost never comes: the window's does.
		popup.addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				popup.killme();
			}
		});
		popup.setVisible(true);
		popups.add(popup);
	}

	public void displayError(String message) {
		ErrorHandler.showError(new Exception(message), canvas, "Chart error", 2);
	}

	public void displayError(Exception e) {
		ErrorHandler.showError(e, canvas, "Chart error", 2);
	}

	public void displayMessage(String message) {
		Debug.critical(message);
	}

	public void killpopups() {
		for (TSCPopup p : popups)
			p.killme();
		popups.clear();
	}
}
