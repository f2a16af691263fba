package gui;

import datastore.DataColumn;

import java.awt.FontMetrics;
import java.util.Vector;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * A text to draw, split into lines that StringWrappingInfo wraps to a width. The text may hold
 * simple HTML: the visible text leaves out the tags, and a <br> is a newline. The original text
 * stays in getText() for its links.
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
		protected double height;
		protected String vis;
		/** Scale of the non-text parts; a plain text line has none to scale. */
		protected double nonTextScale = 1.0;

		protected Line(String vis) {
			this.vis = vis;
		}

		protected Line(Line l) {
			vis = l.vis;
			width = l.width;
			descent = l.descent;
			height = l.height;
			nonTextScale = l.nonTextScale;
		}

		/** Measures the visible text; every line of plain text measures alike, first or not. */
		public void calculateBounds(FontMetrics fm, SVGGraphics2D g, boolean notFirst) {
			width = measure(vis, fm, g);
			descent = fm.getDescent();
			height = fm.getHeight();
		}

		/** The height measured by the last calculateBounds. */
		public double getHeight() {
			return height;
		}

		public void scaleNonText(double factor) {
			nonTextScale *= factor;
		}

		public String getVisibleString() {
			return vis;
		}

		/** Width and text of the first cutPoint visible characters. */
		public void getCutInfo(int cutPoint, CutInfo info, Object unused, FontMetrics fm, SVGGraphics2D g) {
			info.visibleString = vis.substring(0, cutPoint);
			info.width = measure(info.visibleString, fm, g);
		}

		/**
		 * Keeps the first cutPoint characters here and inserts the rest as a new line right after
		 * this one; trim drops the spaces at the cut. Both lines are measured again. Returns the new
		 * line, or null when the cut leaves either side empty.
		 */
		public Line splitVisibleLine(int cutPoint, boolean trim, boolean first, FontMetrics fm, SVGGraphics2D g) {
			if (cutPoint <= 0 || cutPoint >= vis.length())
				return null;
			String head = vis.substring(0, cutPoint);
			String tail = vis.substring(cutPoint);
			if (trim) {
				head = head.replaceAll(" +$", "");
				tail = tail.replaceAll("^ +", "");
			}
			if (head.length() == 0 || tail.length() == 0)
				return null;
			vis = head;
			Line next = new Line(tail);
			next.nonTextScale = nonTextScale;
			lines.add(lines.indexOf(this) + 1, next);
			calculateBounds(fm, g, !first);
			next.calculateBounds(fm, g, true);
			return next;
		}

		public int getLastBreak(int from) {
			return RichText.getLastBreak(vis, from);
		}

		/** Index of the first break (space or hyphen) at or after from, -1 if none. */
		public int getBreak(int from) {
			for (int i = Math.max(from, 1); i < vis.length(); i++)
				if (isBreak(vis.charAt(i)))
					return i;
			return -1;
		}
	}

	public Vector<Line> lines = new Vector<Line>();
	protected String text;
	protected String visible;
	public DataColumn.FileInfo fileInfo;

	public RichText(String text, DataColumn.FileInfo fileInfo) {
		this.text = text == null ? "" : text;
		this.fileInfo = fileInfo;
		visible = this.text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
				.replace("\r\n", "\n").replace('\r', '\n');
		restore();
	}

	public RichText(RichText r) {
		text = r.text;
		visible = r.visible;
		fileInfo = r.fileInfo;
		for (Line l : r.lines)
			lines.add(new Line(l));
	}

	/** The original text, tags and links included. */
	public String getText() {
		return text;
	}

	public Line getLine(int i) {
		if (i < 0 || i >= lines.size())
			return null;
		return lines.get(i);
	}

	public int getNumLines() {
		return lines.size();
	}

	public String getVis(int i) {
		return lines.get(i).vis;
	}

	/** Back to one unmeasured line holding the whole visible text. */
	public void restore() {
		lines.clear();
		lines.add(new Line(visible));
	}

	/**
	 * Splits every line at its newlines and measures the lines. Only the newlines split here, so
	 * width (-1: no wrapping) is left to the caller, which cuts the lines to it.
	 */
	public void splitOnNewlines(double width, FontMetrics fm, SVGGraphics2D g) {
		Vector<Line> split = new Vector<Line>();
		for (Line l : lines) {
			for (String part : l.vis.split("\n", -1)) {
				Line n = new Line(part);
				n.nonTextScale = l.nonTextScale;
				n.calculateBounds(fm, g, split.size() != 0);
				split.add(n);
			}
		}
		lines.clear();
		lines.addAll(split);
	}

	/**
	 * Index of the last break (space or hyphen) at or before from, -1 if none. A break at index 0
	 * has nothing before it to cut off, so it does not count.
	 */
	public static int getLastBreak(String s, int from) {
		for (int i = Math.min(from, s.length() - 1); i >= 1; i--)
			if (isBreak(s.charAt(i)))
				return i;
		return -1;
	}

	protected static boolean isBreak(char c) {
		return c == ' ' || c == '-';
	}

	protected static double measure(String s, FontMetrics fm, SVGGraphics2D g) {
		return fm.getStringBounds(s, g).getWidth();
	}
}
