package gui;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.RootColumn;

import java.awt.Color;

import org.w3c.dom.svg.SVGDocument;

/**
 * Builds the SVG chart of the shown columns, and the crossplot document.
 */
public class ImageGenerator {
	public static int gradNum = 0;
	public static String marker_color = "rgb(255,0,0)";
	public static String model_color = "rgb(0,0,255)";

	public LinkProcessor linkProc = null;

	public static double getYFromYear(double age, double starty, Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SVGDocument generate(Datastore ds, Settings settings) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawRect(double x, double y, double w, double h, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawPolygon(double[] xs, double[] ys, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawPolyline(double[] xs, double[] ys, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawSmoothVerticalPolyline(double[] xs, double[] ys, boolean[] lineTo, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void drawPoints(double[] xs, double[] ys, int pointType, String style, Color color) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void pushGrouping() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void popGrouping() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void pushGradient() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setStop(int which, String style) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void popGradient() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String pushClipPath() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void popClipPath() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setClipPath(String id) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void doPopupThings(String popup, DataColumn.FileInfo fileInfo) {
		throw new UnsupportedOperationException("issue 5");
	}

	public StringWrappingInfo getSWIOneLine(String text, TSCFont font, int orientation, DataColumn.FileInfo fileInfo) {
		throw new UnsupportedOperationException("issue 4");
	}

	// ---- The crossplot document (issue 7): keep below this line ----

	/** The crossplot of the age datapack (x) against the depth datapack (y). */
	public SVGDocument generateCrossplot(Datastore ds, RootColumn ageRoot, RootColumn depthRoot) {
		throw new UnsupportedOperationException("issue 7");
	}
}
