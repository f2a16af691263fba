/*
 * Loads one small pack (a curve, a chron and an event column under a group named Chart) and checks
 * the SVG that ImageGenerator.generate builds from it. The tests cover positions against
 * getYFromYear, edits made through the options panel and unticked columns taking effect at the
 * next generate, the age limits from Settings, the smoothed path shape and the point column's
 * scale. The helpers look up elements by SVG namespace and tag, filter them by a style substring
 * and read numeric attributes, so coordinates are compared within 1e-6. SettingsTest reuses load,
 * col and find.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import datastore.ChronColumn;
import datastore.DataColumn;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RootColumn;
import datastore.loader.DatapackLoader;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

class ImageGeneratorTest {
	/**
	 * All row ages lie between 0 and 3, which sets the default chart range. In the chron, the N
	 * row at 1.5 closes a normal block that starts at TOP (0), and the R row at 3 closes a
	 * reversed block from 1.5. The EVENTS row's label holds a relative link.
	 */
	static final String PACK = "age units:\tma\n\nChart\t:\tCurve\tMag\tEv\n\n"
			+ "Curve\tpoint\t100\t255/255/255\t\ton\t\n\t0\t1\n\t1\t3\n\t2\t2\n\t3\t4\n\n"
			+ "Mag\tchron\t60\t255/255/255\t\ton\t\nBASE\tS\n\tTOP\t\t0\n\tN\tC1n\t1.5\n\tR\tC1r\t3\n\n"
			+ "Ev\tevent\t100\t255/255/255\t\ton\t\nFAD\n\tfirst\t1.2\nEVENTS\n\t<a href=\"a.html\">ash</a>\t2.5\n";

	@TempDir
	File dir;

	/**
	 * Writes PACK to pack.txt in dir and loads it into a new store. It is static so SettingsTest
	 * can call it with its own temporary directory.
	 */
	static Datastore load(File dir) throws Exception {
		File f = new File(dir, "pack.txt");
		Files.writeString(f.toPath(), PACK);
		Datastore ds = new Datastore();
		DatapackLoader.load(f, ds);
		return ds;
	}

	/**
	 * Looks up name among the children of Chart, the group in the first loaded pack.
	 */
	static DataColumn col(Datastore ds, String name) {
		MetaColumn chart = (MetaColumn) ((RootColumn) ds.rootColumn.getChildAt(0)).getColumnByName("Chart");
		return chart.getColumnByName(name);
	}

	/**
	 * getElementsByTagNameNS returns elements in document order, so the tests can pick them by
	 * index.
	 */
	static List<Element> all(SVGDocument doc, String tag) {
		NodeList nl = doc.getElementsByTagNameNS(ImageGenerator.SVG_NS, tag);
		List<Element> ret = new ArrayList<Element>();
		for (int i = 0; i < nl.getLength(); i++)
			ret.add((Element) nl.item(i));
		return ret;
	}

	/**
	 * Reads an attribute as a double; NumberFormatException is thrown if the text is not a number.
	 */
	static double num(Element e, String attr) {
		return Double.parseDouble(e.getAttribute(attr));
	}

	/**
	 * Style text of normal and reversed chron blocks: the fill followed by the shared border
	 * style, matched as a substring by withStyle.
	 */
	static final String N = ChronColumn.NORMAL_FILL + " " + DataColumn.BORDER_STYLE;
	static final String R = ChronColumn.REVERSED_FILL + " " + DataColumn.BORDER_STYLE;

	static List<Element> withStyle(SVGDocument doc, String tag, String style) {
		List<Element> ret = new ArrayList<Element>();
		for (Element e : all(doc, tag))
			if (e.getAttribute("style").contains(style))
				ret.add(e);
		return ret;
	}

	/** The curve's data area: the chart's only clip rectangle. */
	static Element dataArea(SVGDocument doc) {
		// The first rect of the first clipPath. Its y is the y of the chart's top age, and the
		// tests derive every other y from it.
		return (Element) all(doc, "clipPath").get(0).getElementsByTagNameNS(ImageGenerator.SVG_NS, "rect").item(0);
	}

	@Test
	void j4ChartOfDatapackHoldsCurveChronBlocksAndEventLinesAtTheirAges() throws Exception {
		Datastore ds = load(dir);
		Settings s = new Settings();
		SVGDocument doc = new ImageGenerator().generate(ds, s);
		// With default settings the top age is 0, so top is the y of age 0.
		double top = num(dataArea(doc), "y");
		// default range: the columns' ages 0..3
		assertEquals(top + 3 * s.unitsPerMY + ImageGenerator.MARGIN, num(doc.getDocumentElement(), "height"), 1e-6);

		// The curve is the only path whose style has no fill and a stroke. Its d must hold the y
		// of each age from 0 to 3, formatted with fmt as the generator writes it.
		List<Element> curve = withStyle(doc, "path", "fill: none;stroke");
		assertEquals(1, curve.size());
		String d = curve.get(0).getAttribute("d");
		for (int age = 0; age <= 3; age++)
			assertTrue(d.contains("," + ImageGenerator.fmt(ImageGenerator.getYFromYear(age, top, s))), d);
		// smoothed: curves between the points, a straight line only into the last one (end)
		assertTrue(d.matches("M[^CL]*( C[^CL]*){2} L[^CL]*"), d);
		// The normal block starts at age 0 and is 1.5 times unitsPerMY tall, because it ends at
		// the N row's age 1.5.
		Element normal = withStyle(doc, "rect", N).get(0);
		assertEquals(ImageGenerator.getYFromYear(0, top, s), num(normal, "y"), 1e-6);
		assertEquals(1.5 * s.unitsPerMY, num(normal, "height"), 1e-6);
		// The reversed block starts where the normal one ends, at 1.5.
		Element reversed = withStyle(doc, "rect", R).get(0);
		assertEquals(ImageGenerator.getYFromYear(1.5, top, s), num(reversed, "y"), 1e-6);

		// FAD events are drawn as dashed 7,4 lines; exactly one such line is expected, at the age
		// 1.2 of "first".
		List<Element> fad = withStyle(doc, "line", "dasharray: 7,4");
		assertEquals(1, fad.size());
		assertEquals(ImageGenerator.getYFromYear(1.2, top, s), num(fad.get(0), "y1"), 1e-6);
		// The a tag in the EVENTS label becomes an SVG link. Its xlink:href is the file URI of
		// a.html in the pack's folder, and its text is the label without tags.
		List<Element> links = all(doc, "a");
		assertEquals(1, links.size());
		assertEquals(new File(dir, "a.html").toURI().toString(),
				links.get(0).getAttributeNS(ImageGenerator.XLINK_NS, "href"));
		assertEquals("ash", links.get(0).getTextContent());
	}

	/**
	 * Collects every component of the given type, depth first, in the order the components were
	 * added. Indexes such as get(1) in the tests depend on that order and therefore on the panel's
	 * layout.
	 */
	static List<Component> find(Container c, Class<?> type) {
		List<Component> ret = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				ret.add(k);
			if (k instanceof Container)
				ret.addAll(find((Container) k, type));
		}
		return ret;
	}

	@Test
	void j5OptionsPanelChangesAndUntickingShowAtNextGenerate() throws Exception {
		Datastore ds = load(dir);
		PointColumn pc = (PointColumn) col(ds, "Curve");
		// The panel is built before the first generate, and the edits below go through its
		// widgets.
		Container panel = pc.getOptionsPanel();
		SVGDocument doc = new ImageGenerator().generate(ds, new Settings());
		// With the pack's settings the curve draws no circles.
		assertEquals(0, all(doc, "circle").size());
		double chartWidth = num(doc.getDocumentElement(), "width");

		((JRadioButton) find(panel, JRadioButton.class).get(1)).doClick(); // round points
		((JTextField) find(panel, JTextField.class).get(0)).setText("0"); // range 0 .. 4
		((JTextField) find(panel, JTextField.class).get(1)).setText("4");
		// An unticked column should disappear from the next chart.
		col(ds, "Ev").setSelected(false);
		doc = new ImageGenerator().generate(ds, new Settings());

		List<Element> circles = all(doc, "circle");
		// One circle for each of the curve's four rows.
		assertEquals(4, circles.size());
		// The curve is 100 wide, so each unit of the 0 to 4 window is 25 pixels. The second row
		// has value 3 and sits 75 pixels right of the data area's left edge.
		double left = num(dataArea(doc), "x");
		// value 3 at 3/4 of the 0..4 window
		assertEquals(left + 75, num(circles.get(1), "cx"), 1e-6);
		// The Ev column, 100 wide in its header, is gone, so the chart is exactly 100 narrower.
		assertEquals(chartWidth - 100, num(doc.getDocumentElement(), "width"), 1e-6);
		// With Ev unticked, no dashed FAD line is left.
		assertEquals(0, withStyle(doc, "line", "dasharray: 7,4").size());
	}

	@Test
	void chartAgesFromSettingsCutBlocksAndSkipEventsOutside() throws Exception {
		Datastore ds = load(dir);
		Settings s = new Settings();
		// The chart covers only ages 1 to 2.
		s.topAge = 1;
		s.baseAge = 2;
		SVGDocument doc = new ImageGenerator().generate(ds, s);
		double top = num(dataArea(doc), "y");
		// top is now the y of age 1, the top age.
		assertEquals(top, ImageGenerator.getYFromYear(1, top, s));
		// The normal block, 0 to 1.5, is cut at the top to 1 to 1.5, leaving a height of 0.5 times
		// unitsPerMY.
		Element normal = withStyle(doc, "rect", N).get(0);
		assertEquals(top, num(normal, "y"), 1e-6);
		assertEquals(0.5 * s.unitsPerMY, num(normal, "height"), 1e-6);
		// The reversed block, 1.5 to 3, is cut at age 2, so its bottom edge lies at the y of 2.
		Element reversed = withStyle(doc, "rect", R).get(0);
		assertEquals(ImageGenerator.getYFromYear(2, top, s), num(reversed, "y") + num(reversed, "height"), 1e-6);
		// The FAD at 1.2 lies inside 1 to 2 and is still drawn.
		assertEquals(1, withStyle(doc, "line", "dasharray: 7,4").size());
		assertEquals(0, all(doc, "a").size()); // the event at 2.5 is below the chart
	}

	@Test
	void smoothVerticalPolylineCurvesThroughPointsLevelAtTurnsStraightWhereAsked() {
		ImageGenerator ig = new ImageGenerator();
		// Called first, because the path is drawn into ig.doc.
		ig.startDocument();
		// The first array holds x values and the second y values. Only the last flag is true, so
		// the segment into (5,90) is the straight L.
		ig.drawSmoothVerticalPolyline(new double[] { 0, 28, 30, 5 }, new double[] { 0, 30, 60, 90 },
				new boolean[] { false, false, false, true }, "s");
		// The curve control points sit at one third and two thirds of each segment's height: y 10
		// and 20 for 0 to 30, and y 40 and 50 for 30 to 60.
		String d = all(ig.doc, "path").get(0).getAttribute("d");
		// at (28,30) the slope dx/dy 30/60 is cut to 3 x the flatter side's 2/30; (30,60) turns: level
		assertEquals("M0,0 C0,10 26,20 28,30 C30,40 30,50 30,60 L5,90", d);
	}

	@Test
	void pointColumnScaleTicksAtStepsWithLabelsInTheHeader() throws Exception {
		Datastore ds = load(dir);
		PointColumn pc = (PointColumn) col(ds, "Curve");
		Settings s = new Settings();
		ImageGenerator ig = new ImageGenerator();
		ig.startDocument();
		// Header height without a scale; turning on drawScale must make the header taller to hold
		// the tick labels.
		double plain = pc.getHeaderHeight(s, ig);
		pc.drawScale = true;
		// Window 0 to 4, with ticks starting at 0 and placed every 1.
		pc.minWindow = 0;
		pc.maxWindow = 4;
		pc.scaleStart = 0;
		pc.scaleStep = 1;
		assertTrue(pc.getHeaderHeight(s, ig) > plain);

		// The changes are stored on the column, so a new generator picks them up.
		SVGDocument doc = new ImageGenerator().generate(ds, s);
		List<Element> ticks = withStyle(doc, "line", PointColumn.SCALE_TICK_STYLE);
		assertEquals(4, ticks.size()); // 0, 1, 2, 3 (4 is the window's edge)
		// The column is 100 wide and the window spans 4, so ticks sit 25 pixels apart.
		double left = num(ticks.get(0), "x1");
		for (int i = 0; i < 4; i++)
			assertEquals(left + 25 * i, num(ticks.get(i), "x1"), 1e-6);
		// The tick labels appear as text elements somewhere in the document.
		List<String> texts = new ArrayList<String>();
		for (Element t : all(doc, "text"))
			texts.add(t.getTextContent());
		assertTrue(texts.containsAll(List.of("0", "1", "2", "3")), texts.toString());
	}
}
