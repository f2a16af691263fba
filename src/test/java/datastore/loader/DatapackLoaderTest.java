/*
 * Loads small tab-separated datapacks with DatapackLoader.load into a fresh Datastore and checks
 * the column tree, the points of each column, saving and reopening, parse errors and the output of
 * a converter. Each test first writes its text to a file in the JUnit temporary directory, because
 * load takes a File; the tests expect the file's folder to become the pack's working directory and
 * its base name to become the root's name. The helpers points, tree and names turn columns into
 * strings, so one assertEquals compares a whole tree. save writes the store's first pack the way a
 * datapack save does.
 */
package datastore.loader;

import static org.junit.jupiter.api.Assertions.*;

import datastore.BlockSeriesMetaColumn;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.MetaColumn;
import datastore.PointColumn;
import datastore.RootColumn;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatapackLoaderTest {

	/**
	 * One pack holding a group column, a point column with a second header line and an overlay, a
	 * chron with two sections, a facies column with one section and an event column. The curve's
	 * rows are listed at ages 1, 3, 2, and the tests expect them to come out sorted by age.
	 */
	static final String PACK = String.join("\n",
			"age units:\tma",
			"",
			"Group\t:\tCurve\tEvents",
			"",
			"Curve\tpoint\t120\t255/200/200\tnotitle\toff\tA curve",
			"circle\tnoline\tnofill\t0\t50\tnotsmoothed",
			"\t1\t10\tfirst",
			"\t3\t30",
			"\t2\t20\t\ta popup",
			"overlay\tEvents",
			"",
			"Magnetic\tchron\t80\t255/255/255",
			"S1\tSecA",
			"\tTOP\t\t0",
			"\tN\tC1\t1",
			"\tR\tC1\t2",
			"S2\tSecB",
			"\tN\tC2\t5",
			"\tR\tC3\t6",
			"",
			"Rocks\tfacies\t150\t255/255/255",
			"BASE\tOnly",
			"\tsandstone\tSand\t4",
			"S9\tOnly",
			"\tshale\tShale\t8",
			"",
			"Events\tevent\t90\t0/0/0",
			"FAD",
			"\tAlpha\t1.5",
			"LAD",
			"\tBeta\t2.5\t<b>popup</b>",
			"");

	/**
	 * JUnit gives every test method its own empty directory and deletes it afterwards, so a pack
	 * written in one test never reaches another.
	 */
	@TempDir
	File dir;

	/**
	 * Writes text as UTF-8 to name inside the temporary directory and returns the file. Writing
	 * the same name again truncates the file, and badRowsThrowParseExceptionNamingTheLine relies
	 * on that by reusing Bad.txt for every case.
	 */
	File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Ages, values and labels of a column's points: "age value label;". */
	static String points(DataColumn col) {
		// Each point becomes baseAge, value and label joined by spaces, then " B" for a breaker
		// and a ';'. The curve's first row gives "1.0 10.0 first;", and a row without a label
		// prints "null".
		StringBuilder b = new StringBuilder();
		for (Iterator it = col.getData(); it.hasNext();) {
			Datapoint p = (Datapoint) it.next();
			b.append(p.baseAge + " " + p.value + " " + p.label + (p.breaker ? " B" : "") + ";");
		}
		return b.toString();
	}

	/** The tree of names with the points of every leaf column. */
	static String tree(DataColumn col) {
		// A leaf gives name=points, and a column with children gives name[child,child,]
		// recursively, with a comma after every child. The converter pack therefore reads
		// Conv[Top[Depth=...;,],].
		StringBuilder b = new StringBuilder(col.name);
		if (col.getChildCount() == 0)
			return b.append("=").append(points(col)).toString();
		b.append("[");
		for (int i = 0; i < col.getChildCount(); i++)
			b.append(tree((DataColumn) col.getChildAt(i))).append(",");
		return b.append("]").toString();
	}

	/**
	 * Only the store's first top-level column is written, which is the pack just loaded. The text
	 * is collected in memory so it can be compared and fed back to load.
	 */
	static String save(Datastore ds) throws Exception {
		StringWriter w = new StringWriter();
		((DataColumn) ds.rootColumn.getChildAt(0)).write(w); // as File -> Save datapack
		return w.toString();
	}

	@Test
	void opensEveryColumnKindIntoTheTree() throws Exception {
		Datastore ds = new Datastore();
		RootColumn root = DatapackLoader.load(file("Pack.txt", PACK), ds);
		// load returns the pack's root column and also hangs it under the store's root as its
		// first child.
		assertSame(root, ds.rootColumn.getChildAt(0));
		assertEquals("Pack", root.name);
		// The unit comes from the "age units:" line.
		assertEquals("ma", root.unit);
		assertEquals(dir.getAbsolutePath(), root.fileInfo.workingDir);
		// Curve and Events are listed inside Group, so only Group, Magnetic and Rocks sit directly
		// under the root, in file order.
		assertEquals("Group,Magnetic,Rocks,", names(root));

		MetaColumn group = (MetaColumn) root.getColumnByName("Group");
		assertEquals("Curve,Events,", names(group));
		PointColumn curve = (PointColumn) group.getColumnByName("Curve");
		// The first header line "Curve point 120 255/200/200 notitle off A curve" gives width 120,
		// that colour, no title, an unticked column and the popup text.
		assertEquals(120, curve.myWidth);
		assertEquals(200, curve.color.oneColor.getGreen());
		assertFalse(curve.drawTitle);
		assertFalse(curve.isSelected());
		assertEquals("A curve", curve.popup);
		assertSame(ds, curve.ds);
		assertSame(root.fileInfo, curve.fileInfo);
		// The second header line "circle noline nofill 0 50 notsmoothed" gives point type 2, turns
		// off line, fill and smoothing, and sets a fixed window of 0 to 50.
		assertEquals(2, curve.pointType);
		assertFalse(curve.drawLine || curve.drawFill || curve.drawSmooth);
		assertTrue(curve.doNotSetWindowAuto);
		assertEquals(0, curve.minWindow);
		assertEquals(50, curve.maxWindow); // the header's window, not the data's 10..30
		// The rows come out sorted by age (1, 2, 3). The row at 3 has no label field and prints
		// null. The row at 2 has an empty label field and also prints null.
		assertEquals("1.0 10.0 first;2.0 20.0 null;3.0 30.0 null;", points(curve));
		// In the row at age 2 the popup follows an empty label field, and after sorting that row
		// is the second point.
		assertEquals("a popup", ((Datapoint) curve.data.toArray()[1]).popup);
		EventColumn events = (EventColumn) group.getColumnByName("Events");
		// The overlay line after the curve's rows links the two columns both ways: the curve lists
		// Events, and Events points back to the curve.
		assertTrue(curve.overlays.contains(events));
		assertSame(curve, events.overlayParent);
		// Event points carry their block header (FAD, LAD) as value and the event name as label.
		assertEquals("1.5 FAD Alpha;2.5 LAD Beta;", points(events));
		assertEquals("<b>popup</b>", ((Datapoint) events.data.last()).popup);

		// two sections stay sections (level 1); reloadDataColumns derives labels and series
		BlockSeriesMetaColumn mag = (BlockSeriesMetaColumn) root.getColumnByName("Magnetic");
		assertEquals(1, mag.level);
		assertEquals("SecA,SecB,", names(mag));
		BlockSeriesMetaColumn secA = (BlockSeriesMetaColumn) mag.getColumnByName("SecA");
		// Every section gets three derived children. Chron keeps every row. In this pack Chron
		// Label keeps TOP and only the last of the two C1 rows, at 2. Series Label puts the series
		// name S1 on that same row.
		assertEquals("Chron,Chron Label,Series Label,", names(secA));
		assertEquals("0.0 TOP  B;1.0 N C1;2.0 R C1;", points(secA.getColumnByName("Chron")));
		// The TOP row is a breaker with an empty label. The first point takes its series and
		// section names from the block header "S1 SecA".
		Datapoint top = (Datapoint) secA.data.first();
		assertEquals("S1", top.series);
		assertEquals("SecA", top.section);
		assertEquals("0.0 TOP  B;2.0 R C1;", points(secA.getColumnByName("Chron Label")));
		assertEquals("0.0 TOP  B;2.0 R S1;", points(secA.getColumnByName("Series Label")));
		BlockSeriesMetaColumn secB = (BlockSeriesMetaColumn) mag.getColumnByName("SecB");
		assertEquals("5.0 R C2;6.0 R C3;", points(secB.getColumnByName("Chron Label")));

		// one section is flattened: the facies columns sit right under it (level 2)
		BlockSeriesMetaColumn rocks = (BlockSeriesMetaColumn) root.getColumnByName("Rocks");
		assertEquals(2, rocks.level);
		// Members is built, but it starts unticked.
		assertEquals("Facies,Members,Facies Label,Series Label,", names(rocks));
		assertFalse(rocks.getColumnByName("Members").isSelected());
		assertEquals("4.0 sandstone Sand;8.0 shale Shale;", points(rocks));
		assertEquals("", ((Datapoint) rocks.data.first()).series); // BASE is no series
		assertEquals("S9", ((Datapoint) rocks.data.last()).series);
		// Age 3 falls inside the BASE block, whose series is empty; setCurrent must cope with
		// that.
		assertDoesNotThrow(() -> rocks.setCurrent("Rocks", null, "", 3, null)); // no series name
	}

	/**
	 * Joins the names of m's direct subcolumns, each followed by a comma; a column without
	 * subcolumns gives "".
	 */
	static String names(MetaColumn m) {
		StringBuilder b = new StringBuilder();
		for (DataColumn c : m.subColumns)
			b.append(c.name).append(",");
		return b.toString();
	}

	@Test
	void savedDatapackOpensAgainWithTheSameColumnsAndPoints() throws Exception {
		Datastore ds = new Datastore();
		DatapackLoader.load(file("Pack.txt", PACK), ds);
		String saved = save(ds);
		// The saved text ends its lines with CRLF and starts with the unit line.
		assertTrue(saved.startsWith("age units:\tma\r\n"));

		Datastore again = new Datastore();
		RootColumn root = DatapackLoader.load(file("Saved.txt", saved), again);
		// The root names differ, because they come from the file names Pack and Saved. That prefix
		// is cut off, and everything below the root must match exactly.
		assertEquals(tree((DataColumn) ds.rootColumn.getChildAt(0)).replace("Pack[", ""),
				tree(root).replace("Saved[", ""));
		// Saving the reloaded store gives the same text again, so a second save and load changes
		// nothing.
		assertEquals(saved, save(again));
		PointColumn curve = (PointColumn) ((MetaColumn) root.getColumnByName("Group")).getColumnByName("Curve");
		// notitle, off and the 0 to 50 window all survive the save.
		assertFalse(curve.isSelected() || curve.drawTitle);
		assertEquals(50, curve.maxWindow);
		// the two-section chron comes back as a meta column of one-section chron columns
		DataColumn secA = ((MetaColumn) root.getColumnByName("Magnetic")).getColumnByName("SecA");
		// Level 2, the same as the one-section Rocks column in the first test.
		assertEquals(2, ((BlockSeriesMetaColumn) secA).level);
	}

	@Test
	void badRowsThrowParseExceptionNamingTheLine() throws Exception {
		Datastore ds = new Datastore();
		// The cases are a value that is not a number, a row after a blank line has closed the
		// column, an event row before any block header, and a chron row with no age. Each case
		// pairs the pack text with the expected start of the message; the third checks only the
		// line number.
		String[][] cases = {
				{ "C\tpoint\n\t1\tten\n", "line 2: bad number 'ten'" },
				{ "C\tevent\nFAD\n\tA\t1\n\n\tB\t2\n", "line 5: row outside any column" },
				{ "C\tevent\n\tA\t1\n", "line 2:" },
				{ "C\tchron\nS\tX\n\tN\tC1\n", "line 3: missing number" } };
		for (String[] c : cases) {
			// The same store is used for every case, so the check below also shows that no failed
			// load leaves a column behind.
			ParseException e = assertThrows(ParseException.class, () -> DatapackLoader.load(file("Bad.txt", c[0]), ds));
			assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
		}
		assertEquals(0, ds.rootColumn.getChildCount()); // nothing half-loaded stays open
	}

	@Test
	void unknownColumnTypesAreSkippedAndConvertedFilesRead() throws Exception {
		// as the crossplot converter writes: LF, trailing tabs, "\t" as blank lines
		// the converter's pairs, one repeated; ages after it are interpolated and extended beyond them
		String pack = "age units:\tma\t\n\t\nAgeConverterA\tageconvert-interpolate\n\t0\t0\n\t40\t2\t\n\t40\t2\t\n\t\n"
				+ "Notes\tsequence\n\tx\t1\n\t\n"
				+ "Top\t:\tDepth\tAgeConverterA\t\n\t\n"
				+ "Depth\tpoint\t\t\t\t\t\n\t10\t10\t\n\t60\t20\t\n";
		Datastore ds = new Datastore();
		RootColumn root = DatapackLoader.load(file("Conv.txt", pack), ds);
		assertEquals("ma", root.unit);
		// The converter maps through the pairs (0,0) and (40,2), a slope of 2/40. Depth 10 becomes
		// 0.5, and 60 lies past the last pair and is extended on the same slope to 3.0. Neither
		// the converter nor the sequence column appears in the tree.
		assertEquals("Conv[Top[Depth=0.5 10.0 null;3.0 20.0 null;,],]", tree(root));
		PointColumn depth = (PointColumn) ((MetaColumn) root.getColumnByName("Top")).getColumnByName("Depth");
		// The point column takes the pack's unit.
		assertEquals("ma", depth.unit);
		// A header made only of empty fields leaves the column ticked and titled.
		assertTrue(depth.isSelected() && depth.drawTitle);
		// no header line: the window follows the data, 10% wider
		assertFalse(depth.doNotSetWindowAuto);
		// The data values 10 to 20 span 10. Half a unit, 5% of that span, is added on each side,
		// giving 9.5 to 20.5.
		assertEquals(9.5, depth.minWindow, 1e-9);
		assertEquals(20.5, depth.maxWindow, 1e-9);
	}
}
