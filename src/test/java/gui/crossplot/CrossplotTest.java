/*
 * Tests the crossplot window built from two datapacks written to a temp folder: an age pack in ma
 * and a depth pack in m whose event columns share labels. Before each test a fresh CrossplotFrame
 * is opened and the test waits until its canvas has an update manager. Changes to the plot's
 * document go through inCanvas, which runs them on the canvas' update queue. An empty inCanvas
 * step lets work queued before it finish before the asserts. close disposes the frame and clears
 * the static Crossplot.crossplotSettings so that no test sees another's settings.
 */
package gui.crossplot;

import static org.junit.jupiter.api.Assertions.*;

import datastore.AccumulationRateColumn;
import datastore.DataColumn;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RootColumn;
import datastore.loader.DatapackLoader;

import gui.TSCreator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

/** The crossplot window over an age and a depth datapack sharing event labels. */
class CrossplotTest {
	/**
	 * Age pack: FAD Alpha 10, Delta 30, Gamma 35 and LAD Beta 20, Alpha 25, so ages span 10 to 35.
	 */
	static final String AGE = "age units:\tma\n\nFossils\tevent\t80\t0/128/0\nFAD\n\tAlpha\t10\n\tDelta\t30\n\tGamma\t35\n"
			+ "LAD\n\tBeta\t20\n\tAlpha\t25\n";
	/**
	 * Depth pack: a Well column holding Well fossils, with FAD Alpha 120, Epsilon 200, Gamma 510
	 * and LAD Beta 300, so depths span 120 to 510.
	 */
	static final String DEPTH = "age units:\tm\n\nWell\t:\tWell fossils\n\nWell fossils\tevent\t80\t0/0/200\n"
			+ "FAD\n\tAlpha\t120\n\tEpsilon\t200\n\tGamma\t510\nLAD\n\tBeta\t300\n";

	@TempDir
	Path dir;
	Datastore ds = new Datastore();
	RootColumn age, depth;
	File depthFile;
	CrossplotFrame frame;
	Crossplot cp;

	@BeforeEach
	void open() throws Exception {
		age = DatapackLoader.load(write("age.txt", AGE), ds);
		depthFile = write("depth.txt", DEPTH);
		depth = DatapackLoader.load(depthFile, ds);
		frame = new CrossplotFrame(ds, age, depth);
		frame.setVisible(true);
		// Waits up to 400 × 50 ms = 20 s for the canvas to go live.
		for (int i = 0; i < 400 && frame.canvas.getUpdateManager() == null; i++)
			Thread.sleep(50);
		assertNotNull(frame.canvas.getUpdateManager(), "the crossplot never went live");
		cp = frame.crossplot;
	}

	@AfterEach
	void close() {
		frame.dispose();
		// The settings are static, so a stale value would carry over into the next test.
		Crossplot.crossplotSettings = null;
	}

	File write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs r in the canvas' update queue and waits for it; its failure fails the test. */
	void inCanvas(Step r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// An array carries the failure out of the lambda, since captured locals must be
		// effectively final; the assert then fails the test on the caller's thread.
		Throwable[] failed = new Throwable[1];
		frame.invokeInCanvas(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failed[0] = t;
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertNull(failed[0]);
	}

	static List<String> points(List<Coordinate2D> list) {
		List<String> ret = new ArrayList<String>();
		for (Coordinate2D p : list)
			ret.add(p.age + "/" + p.depth);
		return ret;
	}

	@Test
	void crossplotOfTwoDatapacksWithLivePopup() throws Exception {
		// Each axis spans its pack's data: ages 10 to 35, depths 120 to 510.
		assertEquals(List.of(10.0, 35.0, 120.0, 510.0), List.of(cp.topAgeX, cp.baseAgeX, cp.topAgeY, cp.baseAgeY));
		assertEquals(cp.minX, cp.convertAgeToX(10));
		assertEquals(cp.maxX, cp.convertAgeToX(35));
		assertEquals(cp.maxY, cp.convertDepthToY(510));
		assertEquals("depth", frame.smartScaleColumn.fcID);
		assertEquals("m", frame.smartScaleColumn.fcUnit);
		// The scale marks are the multiples of 50 that fall inside 120 to 510, which are 150 to
		// 500.
		assertArrayEquals(new double[] { 150, 200, 250, 300, 350, 400, 450, 500 }, frame.smartScaleColumn.scaleArray);

		// hovering a point runs the document's script: the popup shows its comment, age and depth
		String[] popup = new String[2];
		inCanvas(() -> {
			// The second and third arguments form the element id, "dot(200,300)"; 20 and 300 are
			// the age and depth that the popup reports.
			cp.addMarker("dot", 200, 300, 20, 300, "Beta marker", "", 0, 0);
			Element dot = cp.svgDoc.getElementById("dot(200,300)");
			// A synthetic mouseover is dispatched through the DOM event API, so the document's own
			// handler fills the popup.
			MouseEvent evt = (MouseEvent) ((DocumentEvent) cp.svgDoc).createEvent("MouseEvents");
			evt.initMouseEvent("mouseover", true, true, null, 0, 0, 0, 0, 0, false, false, false, false, (short) 0, null);
			((EventTarget) dot).dispatchEvent(evt);
			popup[0] = cp.popupGroup.getAttribute("visibility");
			popup[1] = cp.popupGroup.getTextContent();
		});
		assertEquals("visible", popup[0]);
		// The text nodes run together: the comment, then the age with the age pack's unit, then
		// the depth with the depth pack's unit.
		assertEquals("Beta markerAge: 20.0 MaDepth: 300.0 m", popup[1]);
	}

	@Test
	void pointsAreRefusedWithTheirMessages() throws Exception {
		CrossplotSettings settings = new CrossplotSettings(frame);
		List<String> msgs = new ArrayList<String>();
		inCanvas(() -> {
			// A false first argument adds a marker and a true one adds a model. A non-null return
			// is the refusal message, and a refused point is not added.
			msgs.add(settings.add(false, 40, 200, "", "", 0, 0));
			// Age 40 is past the base age 35, and depth 600 is past the base depth 510.
			msgs.add(settings.add(false, 20, 600, "", "", 0, 0));
			msgs.add(settings.add(true, 12, 150, "m1", "", 0, 0));
			msgs.add(settings.add(true, 30, 450, "m2", "", 0, 0));
			// Models must keep depth rising with age. At age 20, between the models at 12 and 30,
			// the depth must lie in (150, 450), so 500 is refused.
			msgs.add(settings.add(true, 20, 500, "", "", 0, 0));
			// Before the first model at age 12 the depth must lie between the top depth 120 and
			// that model's 150.
			msgs.add(settings.add(true, 11, 400, "", "", 0, 0));
			msgs.add(settings.add(false, 20, 300, "b", "", 3, 0));
		});
		assertEquals("The marker with age : 40.0 is out of range.", msgs.get(0));
		assertEquals("The marker with depth : 600.0 is out of range.", msgs.get(1));
		assertNull(msgs.get(2));
		assertNull(msgs.get(3));
		assertEquals("The model with age : 20.0 can have only depth in the range (150.0,450.0).", msgs.get(4));
		assertEquals("The model with age : 11.0 can have only depth in the range (120.0,150.0).", msgs.get(5));
		assertNull(msgs.get(6));
		assertEquals(List.of("20.0/300.0"), points(cp.age_depth_markers));
		assertEquals(List.of("12.0/150.0", "30.0/450.0"), points(cp.age_depth_models));

		// Clear empties the drawing too, so the next point comes alone
		inCanvas(() -> {
			// clearAllPoints empties the lists and removePointElements empties the drawing, so the
			// marker added next is the only point.
			cp.clearAllPoints();
			cp.removePointElements();
			settings.add(false, 25, 400, "", "", 0, 0);
		});
		assertEquals(List.of("25.0/400.0"), points(cp.age_depth_markers));
		assertEquals(List.of(), points(cp.age_depth_models));
	}

	@Test
	void savedPointsLoadBackInPlaceOfTheShownOnes() throws Exception {
		String file = dir.resolve("points.txt").toString();
		inCanvas(() -> {
			// The fifth argument is the point type; the asserts below read back 3 for this marker
			// and 1 for the first model.
			cp.addMarker(20, 300, "b", "", 3, 0);
			cp.addModel(12, 150, "m1", "", 1, 1);
			cp.addModel(30, 450, "m2", "", 0, 0);
			cp.update(); // redrawing adds no second rect
			assertEquals(2, cp.modelGroup.getChildNodes().getLength());
		});
		frame.savePoints(file);
		// This marker is added after saving; loading replaces it, so only the saved marker remains
		// both in the list and in markerGroup.
		inCanvas(() -> cp.addMarker(25, 400, "later", "", 0, 0));
		frame.loadPoints(file);
		inCanvas(() -> {});
		assertEquals(List.of("20.0/300.0"), points(cp.age_depth_markers));
		assertEquals(3, cp.age_depth_markers.get(0).type);
		assertEquals(List.of("12.0/150.0", "30.0/450.0"), points(cp.age_depth_models));
		assertEquals(1, cp.age_depth_models.get(0).type);
		assertEquals(1, cp.markerGroup.getChildNodes().getLength());
	}

	@Test
	void autoPlotMarksEventsSharedByLabelAndType() throws Exception {
		cp.autoPlot(null, null); // Auto Plot with no columns chosen
		inCanvas(() -> {});
		// Labels are matched within the same event type. Alpha FAD (10,120), Beta LAD (20,300) and
		// Gamma FAD (35,510) pair up. Alpha's LAD at 25 has no LAD in the depth pack, and Delta
		// and Epsilon appear in only one pack.
		assertEquals(List.of("10.0/120.0", "20.0/300.0", "35.0/510.0"), points(cp.age_depth_markers));
		assertEquals("BASE(FAD)", Crossplot.MARKER_POINT_TYPES[cp.age_depth_markers.get(0).type]); // Alpha
		assertEquals("TOP(LAD)", Crossplot.MARKER_POINT_TYPES[cp.age_depth_markers.get(1).type]); // Beta
	}

	@Test
	void convertedDatapackHoldsTheConversionAndOpensAgain() throws Exception {
		// The converter reads the depth datapack through this static field.
		TSCreator.depthFile = depthFile;
		CrossplotConverter conv = new CrossplotConverter();
		conv.setCrossplot(cp);
		conv.setCrossplotFrame(frame);
		assertThrows(Exception.class, conv::autoConvert); // no models: no file
		assertNull(conv.convFile);
		inCanvas(() -> {
			cp.addModel(12, 150, "m1", "", 0, 0);
			cp.addModel(32, 450, "m2", "", 0, 0);
		});
		conv.autoConvert();
		String text = Files.readString(conv.convFile.toPath());
		// On Linux, /proc/self/fd lists this process's open descriptors; none may resolve to the
		// depth pack.
		for (File fd : new File("/proc/self/fd").listFiles()) // the datapack is closed again
			assertNotEquals(depthFile.getCanonicalPath(), fd.getCanonicalPath());
		// Model rows are written as depth, age, comment, in age order.
		assertTrue(text.startsWith("age units:\tma\n\n\nAgeConverterA\tageconvert-interpolate\n"
				+ "\t150.0\t12.0\tm1\n\t450.0\t32.0\tm2\n\ndepth accumulation rate\tpoint\t"), text);
		// The one accumulation-rate row is (450 − 150) / (32 − 12) = 15, placed at the midpoint
		// depth 300.
		assertTrue(text.contains("\nnopoints\t255/0/0\t\t15.0\t15.0\tsmoothed\n\t300.0\t15.0\n\n"
				+ "depth original depth scale in m\tevent\t55\t220/220/220\t\ton\nLAD\n\t150.0\t150.0\n"), text);
		// The Well meta column lists the two new columns ahead of Well fossils, which is why it
		// reloads with three children.
		assertTrue(text.contains("\nWell\t:\tdepth accumulation rate\tdepth original depth scale in m\tWell fossils\t\n"), text);

		RootColumn back = DatapackLoader.load(conv.convFile, new Datastore());
		assertEquals("ma", back.unit);
		MetaColumn well = (MetaColumn) back.getColumnByName("Well");
		assertEquals(3, well.getChildCount());
		assertTrue(well.getColumnByName("depth accumulation rate") instanceof PointColumn);
		DataColumn scale = well.getColumnByName("depth original depth scale in m");
		assertTrue(scale instanceof EventColumn);
		assertEquals(8, scale.data.size());

		// the last two models at one depth: one row beyond the last
		inCanvas(() -> cp.addModel(35, 450, "m3", "", 0, 0));
		conv.autoConvert();
		// m3 shares m2's depth of 450, and the file ends with an extra row 0.1 past m3 in both
		// depth and age.
		assertTrue(Files.readString(conv.convFile.toPath()).contains("\t150.0\t12.0\tm1\n\t450.0\t32.0\tm2\n"
				+ "\t450.0\t35.0\tm3\n\t450.1\t35.1\tm3\n\n"));
	}

	@Test
	void accumulationRateIsDepthOverAgeBetweenConsecutiveModels() {
		Crossplot plot = new Crossplot();
		// The models are added out of age order; the rate column sorts them: (10,100), (20,300),
		// (30,350).
		for (double[] m : new double[][] { { 20, 300 }, { 10, 100 }, { 30, 350 } })
			plot.age_depth_models.add(new Coordinate2D("m", 0, 0, m[0], m[1], "", "", 0, 0));
		AccumulationRateColumn col = new AccumulationRateColumn().setAccuRateCol(plot);
		assertEquals(2, col.accuPair.length);
		// Each pair gives depth difference over age difference at the midpoint depth: 200/10 = 20
		// at 200, and 50/10 = 5 at 325.
		assertEquals(List.of(200.0, 20.0, 325.0, 5.0),
				List.of(col.accuPair[0].depth, col.accuPair[0].rate, col.accuPair[1].depth, col.accuPair[1].rate));
		assertEquals(5.0, col.min);
		assertEquals(20.0, col.max);
	}
}
