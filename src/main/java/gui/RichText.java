package gui;

import datastore.DataColumn;

import java.awt.FontMetrics;
import java.util.Vector;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * A text to draw, split into lines that StringWrappingInfo wraps to a width.
 */
public class RichText {

	/** What a cut of a line at a given point leaves: its width and its visible text. */
	public static class CutInfo {
		public double width;
		public String visibleString;
	}

	/** One line of the text. */
	public class Line {
		public double width;
		public double descent;

		public void calculateBounds(FontMetrics fm, SVGGraphics2D g, boolean notFirst) {
			throw new UnsupportedOperationException("issue 4");
		}

		public double getHeight() {
			throw new UnsupportedOperationException("issue 4");
		}

		public void scaleNonText(double factor) {
			throw new UnsupportedOperationException("issue 4");
		}

		public String getVisibleString() {
			throw new UnsupportedOperationException("issue 4");
		}

		public void getCutInfo(int cutPoint, CutInfo info, Object unused, FontMetrics fm, SVGGraphics2D g) {
			throw new UnsupportedOperationException("issue 4");
		}

		public Line splitVisibleLine(int cutPoint, boolean trim, boolean first, FontMetrics fm, SVGGraphics2D g) {
			throw new UnsupportedOperationException("issue 4");
		}

		public int getLastBreak(int from) {
			throw new UnsupportedOperationException("issue 4");
		}

		public int getBreak(int from) {
			throw new UnsupportedOperationException("issue 4");
		}
	}

	public Vector<Line> lines = new Vector<Line>();

	public RichText(String text, DataColumn.FileInfo fileInfo) {
	}

	public RichText(RichText r) {
	}

	public Line getLine(int i) {
		throw new UnsupportedOperationException("issue 4");
	}

	public int getNumLines() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getVis(int i) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void restore() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void splitOnNewlines(double width, FontMetrics fm, SVGGraphics2D g) {
		throw new UnsupportedOperationException("issue 4");
	}

	public static int getLastBreak(String s, int from) {
		throw new UnsupportedOperationException("issue 4");
	}
}
