package gui;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datastore;
import datastore.RootColumn;

import gui.crossplot.Crossplot;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * Builds the SVG chart of the shown columns, and the crossplot document.
 */
public class ImageGenerator {
	public static int gradNum = 0;
	public static String marker_color = "rgb(255,0,0)";
	public static String model_color = "rgb(0,0,255)";

	public static final String SVG_NS = SVGDOMImplementation.SVG_NAMESPACE_URI;
	public static final String XLINK_NS = "http://www.w3.org/1999/xlink";

	/** drawString alignments: left, centred and right on the top of the box; 3 centres both ways. */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_MIDDLE = 3;
	public static final int ALIGN_RIGHT = 4;

	/** Space around the chart. */
	public static final double MARGIN = 10;
	/** Size of a drawn point (drawPoints). */
	public static final double POINT_SIZE = 4;

	public LinkProcessor linkProc = null;

	/** The document being drawn, its graphics (for font metrics) and its definitions. */
	public SVGDocument doc = null;
	public SVGGraphics2D g = null;
	public Element defs = null;
	/** The element drawing goes into: the svg root, a grouping, or a clip path being defined. */
	public Element curGroup = null;
	protected Stack<Element> groups = new Stack<Element>();
	protected Element curGradient = null;
	protected static int clipNum = 0;

	/** The y of an age: the data area starts at starty with settings.topAge, unitsPerMY pixels per unit. */
	public static double getYFromYear(double age, double starty, Settings settings) {
		return starty + (age - settings.topAge) * settings.unitsPerMY;
	}

	/** Starts an empty document: svg root with its defs; drawing goes into the root. */
	public void startDocument() {
		DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
		doc = (SVGDocument) impl.createDocument(SVG_NS, "svg", null);
		// Batik resolves an activated link against the document's URI before handing it on.
		doc.setDocumentURI(new java.io.File(".").getAbsoluteFile().toURI().toString());
		g = new SVGGraphics2D(doc);
		curGroup = doc.getDocumentElement();
		groups.clear();
		defs = create("defs");
		curGroup.appendChild(defs);
	}

	/** Sets the size of the document; it shows 1:1 until zoomed. */
	public void setDocumentSize(double w, double h) {
		Element root = doc.getDocumentElement();
		root.setAttributeNS(null, "width", fmt(w));
		root.setAttributeNS(null, "height", fmt(h));
	}

	/**
	 * The chart: every shown column of every open datapack side by side, headers above the data,
	 * from the settings' top to base age; when both are 0, the age range of the shown columns.
	 */
	public SVGDocument generate(Datastore ds, Settings settings) {
		startDocument();
		Settings s = settings;
		if (settings.topAge == 0 && settings.baseAge == 0) {
			double[] range = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
			findAgeRange(ds.rootColumn, range);
			s = new Settings();
			s.doPopups = settings.doPopups;
			s.unitsPerMY = settings.unitsPerMY;
			s.topAge = Double.isInfinite(range[0]) ? 0 : range[0];
			s.baseAge = Double.isInfinite(range[1]) ? 0 : range[1];
		}
		if (!(s.baseAge > s.topAge))
			s.baseAge = s.topAge + 1;
		double dataHeight = getYFromYear(s.baseAge, 0, s);

		Vector<DataColumn> roots = new Vector<DataColumn>();
		double headerHeight = 0;
		for (DataColumn root : ds.rootColumn.subColumns) {
			if (!root.isSelected() || root.getWidth(s, this, dataHeight) <= 0)
				continue;
			roots.add(root);
			headerHeight = Math.max(headerHeight, root.getHeaderHeight(s, this));
		}

		Element bg = create("rect");
		curGroup.appendChild(bg);
		double x = MARGIN;
		for (DataColumn root : roots) {
			double w = root.getWidth(s, this, dataHeight);
			root.drawHeader(this, x, MARGIN, w, headerHeight, s);
			root.drawData(this, x, MARGIN + headerHeight, w, dataHeight, s);
			x += w;
		}
		double width = x + MARGIN, height = 2 * MARGIN + headerHeight + dataHeight;
		setRect(bg, 0, 0, width, height, "fill: white; stroke: none;");
		setDocumentSize(width, height);
		return doc;
	}

	/** Widens range (min, max) by the ages of the shown columns under col. */
	protected void findAgeRange(DataColumn col, double[] range) {
		if (!col.isSelected())
			return;
		if (col.minAge <= col.maxAge) {
			range[0] = Math.min(range[0], col.minAge);
			range[1] = Math.max(range[1], col.maxAge);
		}
		for (int i = 0; i < col.getChildCount(); i++)
			findAgeRange((DataColumn) col.getChildAt(i), range);
	}

	public Element create(String tag) {
		return doc.createElementNS(SVG_NS, tag);
	}

	/** A number as SVG writes it. */
	public static String fmt(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return Double.toString(d);
	}

	protected static String points(double[] xs, double[] ys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < xs.length && i < ys.length; i++)
			sb.append(i == 0 ? "" : " ").append(fmt(xs[i])).append(",").append(fmt(ys[i]));
		return sb.toString();
	}

	protected Element add(Element e, String style) {
		if (style != null)
			e.setAttributeNS(null, "style", style);
		curGroup.appendChild(e);
		return e;
	}

	protected void setRect(Element r, double x, double y, double w, double h, String style) {
		r.setAttributeNS(null, "x", fmt(x));
		r.setAttributeNS(null, "y", fmt(y));
		r.setAttributeNS(null, "width", fmt(Math.max(w, 0)));
		r.setAttributeNS(null, "height", fmt(Math.max(h, 0)));
		if (style != null)
			r.setAttributeNS(null, "style", style);
	}

	/**
	 * Draws the wrapped lines of swi in the box: ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT from the top
	 * of the box, ALIGN_MIDDLE centred both ways. Vertical text is drawn turned in the box. Links
	 * of the text (a href) become SVG links fixed by linkProc.
	 */
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		if (swi == null || swi.s == null || swi.getNumLines() == 0 || swi.widths == null)
			return;
		Element holder = curGroup;
		double bx = x, by = y, bw = w, bh = h;
		int deg = swi.getRotateDegrees();
		if (deg != 0) {
			Element rot = create("g");
			if (deg == 180) {
				rot.setAttributeNS(null, "transform", "translate(" + fmt(x + w) + "," + fmt(y + h) + ") rotate(180)");
			} else {
				if (deg == 270)
					rot.setAttributeNS(null, "transform", "translate(" + fmt(x) + "," + fmt(y + h) + ") rotate(-90)");
				else
					rot.setAttributeNS(null, "transform", "translate(" + fmt(x + w) + "," + fmt(y) + ") rotate(90)");
				bw = h;
				bh = w;
			}
			bx = 0;
			by = 0;
			curGroup.appendChild(rot);
			holder = rot;
		}
		int n = Math.min(swi.getNumLines(), swi.widths.length);
		double total = 0;
		for (int i = 0; i < n; i++)
			total += swi.lineHeights[i];
		double lineTop = align == ALIGN_MIDDLE ? by + (bh - total) / 2 : by;
		java.awt.Font f = swi.font.getFont();
		String link = findLink(swi.s);
		for (int i = 0; i < n; i++) {
			String vis = swi.s.getVis(i).replace("\n", "").replace("\r", "");
			double tx = bx;
			if (align == ALIGN_RIGHT)
				tx = bx + bw - swi.widths[i];
			else if (align == ALIGN_CENTER || align == ALIGN_MIDDLE)
				tx = bx + (bw - swi.widths[i]) / 2;
			double baseline = lineTop + swi.lineHeights[i] - swi.descents[i];
			lineTop += swi.lineHeights[i];
			if (vis.trim().length() == 0)
				continue;
			Element t = create("text");
			t.setAttributeNS(null, "x", fmt(tx));
			t.setAttributeNS(null, "y", fmt(baseline));
			t.setAttributeNS(null, "font-family", f.getFamily());
			t.setAttributeNS(null, "font-size", fmt(f.getSize2D()));
			if (f.isBold())
				t.setAttributeNS(null, "font-weight", "bold");
			if (f.isItalic())
				t.setAttributeNS(null, "font-style", "italic");
			t.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
			t.appendChild(doc.createTextNode(vis));
			if (link != null) {
				Element a = create("a");
				a.setAttributeNS(XLINK_NS, "xlink:href", link);
				t.setAttributeNS(null, "style", "fill: blue; text-decoration: underline;");
				a.appendChild(t);
				holder.appendChild(a);
			} else
				holder.appendChild(t);
		}
	}

	/** The first link (a href) of a text, fixed by linkProc; null when it has none. */
	protected String findLink(RichText text) {
		Matcher m = LINK.matcher(text.getText());
		if (!m.find())
			return null;
		return linkProc != null ? linkProc.fixLink(m.group(1)) : m.group(1);
	}

	protected static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"']",
			Pattern.CASE_INSENSITIVE);

	public void drawRect(double x, double y, double w, double h, String style) {
		Element r = create("rect");
		setRect(r, x, y, w, h, null);
		add(r, style);
	}

	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		Element l = create("line");
		l.setAttributeNS(null, "x1", fmt(x1));
		l.setAttributeNS(null, "y1", fmt(y1));
		l.setAttributeNS(null, "x2", fmt(x2));
		l.setAttributeNS(null, "y2", fmt(y2));
		add(l, style);
	}

	public void drawPolygon(double[] xs, double[] ys, String style) {
		Element p = create("polygon");
		p.setAttributeNS(null, "points", points(xs, ys));
		add(p, style);
	}

	public void drawPolyline(double[] xs, double[] ys, String style) {
		Element p = create("polyline");
		p.setAttributeNS(null, "points", points(xs, ys));
		add(p, style);
	}

	/**
	 * A smooth path through the points, which run down the chart (x as a function of y): each
	 * segment is a cubic curve whose slopes dx/dy at the points come from their neighbours, level
	 * at a turning point and never steeper than the segments beside it (so it does not overshoot).
	 * Where lineTo[i] is true, point i is reached by a straight line instead.
	 */
	public void drawSmoothVerticalPolyline(double[] xs, double[] ys, boolean[] lineTo, String style) {
		int n = Math.min(xs.length, ys.length);
		if (n == 0)
			return;
		double[] m = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double dyPrev = ys[i] - ys[i - 1], dyNext = ys[i + 1] - ys[i];
			if (dyPrev == 0 || dyNext == 0)
				continue;
			double sPrev = (xs[i] - xs[i - 1]) / dyPrev, sNext = (xs[i + 1] - xs[i]) / dyNext;
			if (sPrev * sNext <= 0)
				continue;
			double s = (xs[i + 1] - xs[i - 1]) / (ys[i + 1] - ys[i - 1]);
			double limit = 3 * Math.min(Math.abs(sPrev), Math.abs(sNext));
			m[i] = Math.max(-limit, Math.min(limit, s));
		}
		StringBuilder d = new StringBuilder("M" + fmt(xs[0]) + "," + fmt(ys[0]));
		for (int i = 1; i < n; i++) {
			if (lineTo != null && i < lineTo.length && lineTo[i]) {
				d.append(" L").append(fmt(xs[i])).append(",").append(fmt(ys[i]));
				continue;
			}
			double third = (ys[i] - ys[i - 1]) / 3;
			d.append(" C").append(fmt(xs[i - 1] + m[i - 1] * third)).append(",").append(fmt(ys[i - 1] + third));
			d.append(" ").append(fmt(xs[i] - m[i] * third)).append(",").append(fmt(ys[i] - third));
			d.append(" ").append(fmt(xs[i])).append(",").append(fmt(ys[i]));
		}
		Element p = create("path");
		p.setAttributeNS(null, "d", d.toString());
		add(p, style);
	}

	/** Marks each point: 1 a square, 2 a circle, 3 (or other) a level tick; in color unless style is given. */
	public void drawPoints(double[] xs, double[] ys, int pointType, String style, Color color) {
		String c = Coloring.getCSScolor(color == null ? Color.black : color);
		double r = POINT_SIZE / 2;
		for (int i = 0; i < xs.length && i < ys.length; i++) {
			if (pointType == 1)
				drawRect(xs[i] - r, ys[i] - r, POINT_SIZE, POINT_SIZE, style != null ? style : "stroke: none; fill: " + c + ";");
			else if (pointType == 2) {
				Element e = create("circle");
				e.setAttributeNS(null, "cx", fmt(xs[i]));
				e.setAttributeNS(null, "cy", fmt(ys[i]));
				e.setAttributeNS(null, "r", fmt(r));
				add(e, style != null ? style : "stroke: none; fill: " + c + ";");
			} else
				drawLine(xs[i] - POINT_SIZE * 0.75, ys[i], xs[i] + POINT_SIZE * 0.75, ys[i],
						style != null ? style : "stroke-width: 1; stroke: " + c + ";");
		}
	}

	/** Drawing goes into a new group (g) inside the current one until popGrouping. */
	public void pushGrouping() {
		Element e = create("g");
		curGroup.appendChild(e);
		groups.push(curGroup);
		curGroup = e;
	}

	public void popGrouping() {
		curGroup = groups.pop();
	}

	/** Starts a new linear gradient, left to right, with id "grad" + the next gradNum. */
	public void pushGradient() {
		gradNum++;
		curGradient = create("linearGradient");
		curGradient.setAttributeNS(null, "id", "grad" + gradNum);
		curGradient.setAttributeNS(null, "x1", "0%");
		curGradient.setAttributeNS(null, "y1", "0%");
		curGradient.setAttributeNS(null, "x2", "100%");
		curGradient.setAttributeNS(null, "y2", "0%");
	}

	/** Stop which (0 the start, 1 the end) of the current gradient. */
	public void setStop(int which, String style) {
		Element stop = create("stop");
		stop.setAttributeNS(null, "offset", which == 0 ? "0%" : "100%");
		stop.setAttributeNS(null, "style", style);
		curGradient.appendChild(stop);
	}

	/** Ends the gradient; shapes refer to it as url(#grad + gradNum). */
	public void popGradient() {
		defs.appendChild(curGradient);
		curGradient = null;
	}

	/** Starts a clip path: what is drawn until popClipPath is its shape. Returns its id. */
	public String pushClipPath() {
		clipNum++;
		String id = "clip" + clipNum;
		Element cp = create("clipPath");
		cp.setAttributeNS(null, "id", id);
		defs.appendChild(cp);
		groups.push(curGroup);
		curGroup = cp;
		return id;
	}

	public void popClipPath() {
		curGroup = groups.pop();
	}

	/** Clips the current grouping by the clip path of that id. */
	public void setClipPath(String id) {
		curGroup.setAttributeNS(null, "clip-path", "url(#" + id + ")");
	}

	/**
	 * A click on the current grouping shows popup, its links and images fixed against the
	 * datapack's folder: the alert of its onclick reaches TSCSVGUserAgent.showAlert (a TSCPopup).
	 */
	public void doPopupThings(String popup, DataColumn.FileInfo fileInfo) {
		String html = util.HTMLPreprocessor.findAndFixDatapackLinks(popup, fileInfo);
		// as a JavaScript string literal
		html = html.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
		curGroup.setAttributeNS(null, "onclick", "alert('" + html + "')");
	}

	/** text on one line, measured with font (line breaks of the text are not kept). */
	public StringWrappingInfo getSWIOneLine(String text, TSCFont font, int orientation, DataColumn.FileInfo fileInfo) {
		StringWrappingInfo swi = new StringWrappingInfo(g, new RichText(text, fileInfo), font, orientation);
		swi.useOriginalLineBreaks();
		swi.makeOneLine();
		return swi;
	}

	/** text wrapped to width (for vertical text: the length along the text) with font. */
	public StringWrappingInfo getSWI(String text, TSCFont font, int orientation, double width, DataColumn.FileInfo fileInfo) {
		StringWrappingInfo swi = new StringWrappingInfo(g, new RichText(text, fileInfo), font, orientation);
		swi.wrap(width);
		return swi;
	}

	// ---- The crossplot document ----

	/**
	 * The crossplot of the age datapack (x, along the top) against the depth datapack (y, down the
	 * left), each axis over its datapack's range. Holds the elements and attributes Crossplot
	 * reads (timelineX/Y, the point groups, CrossplotPopup) and the scripts its points call:
	 * showPopup/hidePopup on hover, pointClicked for a point's details (kept until a click
	 * elsewhere). timelineY's "ticks" lists the tick depths.
	 */
	public SVGDocument generateCrossplot(Datastore ds, RootColumn ageRoot, RootColumn depthRoot) {
		final int W = 900, H = 700, minX = 110, maxX = 860, minY = 110, maxY = 660;
		SVGDocument doc = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
				.createDocument(SVG_NS, "svg", null);
		Element svg = doc.getDocumentElement();
		svg.setAttributeNS(null, "width", "" + W);
		svg.setAttributeNS(null, "height", "" + H);
		svg.setAttributeNS(null, "viewBox", "0 0 " + W + " " + H);
		svg.setAttributeNS(null, "font-family", "SansSerif");
		double[] ages = cpRange(ageRoot, new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY });
		double[] depths = cpRange(depthRoot, new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY });
		for (double[] r : new double[][] { ages, depths }) { // 0 to 1 with no points; never an empty range
			if (Double.isInfinite(r[0]))
				r[0] = r[1] = 0;
			if (r[1] <= r[0])
				r[1] = r[0] + 1;
		}
		double scaleX = (maxX - minX) / (ages[1] - ages[0]), scaleY = (maxY - minY) / (depths[1] - depths[0]);
		String ageUnit = "ma".equalsIgnoreCase(ageRoot.unit) ? "Ma" : ageRoot.unit;

		Element script = cpAdd(doc, svg, "script", "type", "text/ecmascript");
		script.appendChild(doc.createCDATASection(cpScript(W, H, ageUnit, depthRoot.unit)));
		// A click on the background closes the details of a clicked point.
		cpAdd(doc, svg, "rect", "x", "0", "y", "0", "width", "" + W, "height", "" + H, "fill", "white",
				"onclick", "hidePopup(evt)");
		Element plot = cpAdd(doc, svg, "g", "id", "CrossPlot");
		cpAdd(doc, plot, "text", "x", "" + W / 2, "y", "28", "text-anchor", "middle", "font-size", "16",
				"font-weight", "bold").setTextContent("Crossplot: " + ageRoot.name + " / " + depthRoot.name);
		Element lines = cpAdd(doc, plot, "g", "id", "CrossPlotTimeLines", "stroke", "black");
		Element labels = cpAdd(doc, plot, "g", "id", "CrossPlotTimeLabels", "font-size", "11");
		for (double a : cpTicks(ages[0], ages[1])) {
			double x = minX + (a - ages[0]) * scaleX;
			cpAdd(doc, lines, "line", "x1", "" + x, "y1", "" + minY, "x2", "" + x, "y2", "" + maxY, "stroke",
					"rgb(220,220,220)");
			cpAdd(doc, lines, "line", "x1", "" + x, "y1", "" + (minY - 5), "x2", "" + x, "y2", "" + minY);
			cpAdd(doc, labels, "text", "x", "" + x, "y", "" + (minY - 9), "text-anchor", "middle")
					.setTextContent(cpFormat(a));
		}
		String yTicks = "";
		for (double d : cpTicks(depths[0], depths[1])) {
			double y = minY + (d - depths[0]) * scaleY;
			cpAdd(doc, lines, "line", "x1", "" + minX, "y1", "" + y, "x2", "" + maxX, "y2", "" + y, "stroke",
					"rgb(220,220,220)");
			cpAdd(doc, lines, "line", "x1", "" + (minX - 5), "y1", "" + y, "x2", "" + minX, "y2", "" + y);
			cpAdd(doc, labels, "text", "x", "" + (minX - 8), "y", "" + (y + 4), "text-anchor", "end")
					.setTextContent(cpFormat(d));
			yTicks += (yTicks.isEmpty() ? "" : " ") + cpFormat(d);
		}
		cpAdd(doc, lines, "line", "id", "timelineX", "x1", "" + minX, "y1", "" + minY, "x2", "" + maxX, "y2",
				"" + minY, "stroke-width", "2", "minX", "" + minX, "maxX", "" + maxX, "vertScale", "" + scaleX,
				"topAge", "" + ages[0], "baseAge", "" + ages[1]);
		cpAdd(doc, lines, "line", "id", "timelineY", "x1", "" + minX, "y1", "" + minY, "x2", "" + minX, "y2",
				"" + maxY, "stroke-width", "2", "minY", "" + minY, "maxY", "" + maxY, "vertScale", "" + scaleY,
				"topAge", "" + depths[0], "baseAge", "" + depths[1], "ticks", yTicks);
		cpAdd(doc, labels, "text", "id", "TimeLineLabelX", "x", "" + (minX + maxX) / 2, "y", "" + (minY - 40),
				"text-anchor", "middle", "font-size", "14").setTextContent("Age (" + ageUnit + "): " + ageRoot.name);
		int cy = (minY + maxY) / 2;
		cpAdd(doc, labels, "text", "id", "TimeLineLabelY", "x", "40", "y", "" + cy, "text-anchor", "middle",
				"font-size", "14", "transform", "rotate(-90 40 " + cy + ")")
				.setTextContent("Depth (" + depthRoot.unit + "): " + depthRoot.name);
		cpAdd(doc, plot, "rect", "id", "CrossplotLimitingBox", "x", "" + minX, "y", "" + minY, "width",
				"" + (maxX - minX), "height", "" + (maxY - minY), "fill", "none", "stroke", "black");
		for (String id : new String[] { "CrossPlotLines", "CrossPlotFADLines", "CrossPlotLADLines",
				"CrossPlotModels", "CrossPlotMarkers" })
			cpAdd(doc, plot, "g", "id", id);
		Element popup = cpAdd(doc, svg, "g", "id", "CrossplotPopup", "visibility", "hidden",
				"pointer-events", "none", "font-size", "12");
		cpAdd(doc, popup, "rect", "x", "0", "y", "0", "width", "10", "height", "10", "rx", "4", "fill",
				"rgb(255,255,225)", "stroke", "black");
		cpAdd(doc, popup, "text", "x", "6", "y", "2");
		return doc;
	}

	/** Adds a child element with the given attribute name/value pairs. */
	private static Element cpAdd(Document doc, Element parent, String tag,
			String... attrs) {
		Element e = doc.createElementNS(SVG_NS, tag);
		for (int i = 0; i < attrs.length; i += 2)
			e.setAttributeNS(null, attrs[i], attrs[i + 1]);
		parent.appendChild(e);
		return e;
	}

	/** Widens range to the smallest and largest age of col and the columns below it. */
	private static double[] cpRange(DataColumn col, double[] range) {
		if (!Double.isInfinite(col.minAge))
			range[0] = Math.min(range[0], col.minAge);
		if (!Double.isInfinite(col.maxAge))
			range[1] = Math.max(range[1], col.maxAge);
		for (Enumeration e = col.children(); e.hasMoreElements();)
			cpRange((DataColumn) e.nextElement(), range);
		return range;
	}

	/** Ticks at round steps (1, 2 or 5 times a power of ten, about 8 of them) from top to base. */
	private static double[] cpTicks(double top, double base) {
		double raw = (base - top) / 8;
		int exp = (int) Math.floor(Math.log10(raw));
		double m = raw / Math.pow(10, exp);
		BigDecimal step = BigDecimal.valueOf(m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10)
				.scaleByPowerOfTen(exp);
		long k = (long) Math.ceil(top / step.doubleValue());
		ArrayList<Double> ticks = new ArrayList<Double>();
		for (double v; (v = step.multiply(BigDecimal.valueOf(k)).doubleValue()) <= base; k++)
			ticks.add(v);
		double[] ret = new double[ticks.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = ticks.get(i);
		return ret;
	}

	private static String cpFormat(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	/** The crossplot's script: the popup of a hovered point and the details of a clicked one. */
	private static String cpScript(int w, int h, String ageUnit, String depthUnit) {
		return "var svgNS = 'http://www.w3.org/2000/svg';\n"
				+ "var markerTypes = " + cpArray(Crossplot.MARKER_POINT_TYPES) + ";\n"
				+ "var modelTypes = " + cpArray(Crossplot.MODEL_POINT_TYPES) + ";\n"
				+ "var columnTypes = " + cpArray(Crossplot.MARKER_POINT_COLUMN_TYPES) + ";\n"
				+ "var ageUnit = " + cpArray(new String[] { ageUnit }) + "[0];\n"
				+ "var depthUnit = " + cpArray(new String[] { depthUnit }) + "[0];\n"
				+ "var pinned = false;\n"
				+ "function showPopup(evt) {\n"
				+ "  if (pinned) return;\n"
				+ "  var p = evt.target;\n"
				+ "  showLines(p, [p.getAttribute('comment'), 'Age: ' + p.getAttribute('age') + ' ' + ageUnit,\n"
				+ "    'Depth: ' + p.getAttribute('depth') + ' ' + depthUnit]);\n"
				+ "}\n"
				+ "function hidePopup(evt) {\n"
				+ "  if (pinned && evt.type == 'mouseout') return;\n"
				+ "  pinned = false;\n"
				+ "  document.getElementById('CrossplotPopup').setAttribute('visibility', 'hidden');\n"
				+ "}\n"
				+ "function pointClicked(evt) {\n"
				+ "  var p = evt.target;\n"
				+ "  var model = p.parentNode.getAttribute('id') == 'CrossPlotModels';\n"
				+ "  var types = model ? modelTypes : markerTypes;\n"
				+ "  showLines(p, [(model ? 'Age/depth model' : 'Age/depth marker'),\n"
				+ "    'Comment: ' + p.getAttribute('comment'), 'Age: ' + p.getAttribute('age') + ' ' + ageUnit,\n"
				+ "    'Depth: ' + p.getAttribute('depth') + ' ' + depthUnit,\n"
				+ "    'Point type: ' + types[parseInt(p.getAttribute('type'))],\n"
				+ "    'Column type: ' + columnTypes[parseInt(p.getAttribute('columnType'))],\n"
				+ "    'Colour: ' + p.getAttribute('fill'), '(click outside to close)']);\n"
				+ "  pinned = true;\n"
				+ "}\n"
				+ "function showLines(p, lines) {\n"
				+ "  var g = document.getElementById('CrossplotPopup');\n"
				+ "  var box = g.getElementsByTagNameNS(svgNS, 'rect').item(0);\n"
				+ "  var text = g.getElementsByTagNameNS(svgNS, 'text').item(0);\n"
				+ "  while (text.firstChild != null) text.removeChild(text.firstChild);\n"
				+ "  var len = 0;\n"
				+ "  for (var i = 0; i < lines.length; i++) {\n"
				+ "    var t = document.createElementNS(svgNS, 'tspan');\n"
				+ "    t.setAttribute('x', '6');\n"
				+ "    t.setAttribute('dy', '15');\n"
				+ "    t.appendChild(document.createTextNode(lines[i]));\n"
				+ "    text.appendChild(t);\n"
				+ "    len = Math.max(len, lines[i].length);\n"
				+ "  }\n"
				+ "  var bw = len * 7 + 12, bh = lines.length * 15 + 8;\n"
				+ "  box.setAttribute('width', '' + bw);\n"
				+ "  box.setAttribute('height', '' + bh);\n"
				+ "  var x = parseFloat(p.getAttribute('cx')) + 10, y = parseFloat(p.getAttribute('cy')) + 10;\n"
				+ "  if (x + bw > " + w + ") x = x - 20 - bw;\n"
				+ "  if (y + bh > " + h + ") y = y - 20 - bh;\n"
				+ "  g.setAttribute('transform', 'translate(' + x + ',' + y + ')');\n"
				+ "  g.setAttribute('visibility', 'visible');\n"
				+ "}\n";
	}

	/** A script array literal of the texts. */
	private static String cpArray(String[] texts) {
		String s = "[";
		for (int i = 0; i < texts.length; i++)
			s += (i > 0 ? ", " : "") + "'" + texts[i].replace("\\", "\\\\").replace("'", "\\'") + "'";
		return s + "]";
	}
}
