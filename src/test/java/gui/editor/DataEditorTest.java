/*
 * Tests DataEditor's table models and window on columns built in memory: a three-point
 * PointColumn, and chron block series made by chron the way the loader makes them. An edit made
 * through DataSteward or GroupingSteward setValueAt must reach the column's data and its derived
 * child columns (Chron, Chron Label, Series Label). It must also reach the column's min and max
 * fields and its written text. The window test drives showColumn and the editor's buttons and text
 * fields, which it finds by walking the component tree.
 */
package gui.editor;

import static org.junit.jupiter.api.Assertions.*;

import datastore.BlockSeriesMetaColumn;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.PointColumn;
import datastore.editor.DataSeries;
import datastore.editor.DataSteward;
import datastore.editor.GroupingSteward;

import java.awt.Component;
import java.awt.Container;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DataEditorTest {

	/** A chron block series built as the loader builds it: series lines and rows (value, label, age). */
	static BlockSeriesMetaColumn chron(String text) throws Exception {
		// A line without a leading tab starts a grouping, with f[0] the series and f[1] the
		// section, as the Add row test confirms. A row line has an empty f[0], then value, label
		// and age; the value TOP marks a breaker.
		BlockSeriesMetaColumn c = new BlockSeriesMetaColumn("Mag", BlockSeriesMetaColumn.CHRON_TYPE);
		for (String line : text.split("\n")) {
			String[] f = line.split("\t");
			if (!line.startsWith("\t")) {
				c.setCurrent(f[1], f[0], null, 3, null);
				continue;
			}
			Datapoint p = new Datapoint();
			p.value = f[1];
			p.label = f[2];
			p.baseAge = Double.parseDouble(f[3]);
			p.breaker = f[1].equals("TOP");
			c.addData(p);
		}
		// Called once, after all rows have been added.
		c.finalizeBSLoading();
		return c;
	}

	/**
	 * Series A and series B, each with section S and two rows, which gives two groupings; C3 is
	 * the label of both of B's rows.
	 */
	static final String TWO_SERIES = "A\tS\n\tN\tC1\t1\n\tR\tC2\t2\nB\tS\n\tN\tC3\t3\n\tR\tC3\t4";

	static List<Datapoint> points(DataColumn col) {
		List<Datapoint> l = new ArrayList<Datapoint>();
		col.data.forEach(p -> l.add((Datapoint) p));
		return l;
	}

	static String write(DataColumn col) throws Exception {
		StringWriter w = new StringWriter();
		col.write(w);
		return w.toString();
	}

	@Test
	void j9EditsThroughTheTablesChangeTheColumnAndWhatItDerives() throws Exception {
		PointColumn pc = new PointColumn("Curve");
		for (int i = 1; i <= 3; i++) {
			Datapoint p = new Datapoint();
			p.baseAge = i;
			p.value = Double.valueOf(4 + i);
			pc.addData(p);
		}
		DataSteward d = DataEditor.seriesModel(pc).getSingle();
		// Row 0's age goes from 1 to 2.5, and the table re-sorts, so the ages become 2, 2.5, 3 and
		// that point is now row 1. The next edit therefore sets its value to 8, raising maxMag
		// from 7.
		d.setValueAt("2.5", 0, 0);
		d.setValueAt("8", 1, 1);
		assertEquals(2.5, d.getValueAt(1, 0));
		assertEquals(8.0, d.getValueAt(1, 1));
		assertEquals(List.of(2.0, 2.5, 3.0), points(pc).stream().map(p -> p.baseAge).toList());
		assertEquals(2.0, pc.minAge);
		assertEquals(8.0, pc.maxMag);
		assertTrue(write(pc).contains("\t2.5\t8.0\t"), write(pc));

		BlockSeriesMetaColumn c = chron(TWO_SERIES);
		DataSeries s = DataEditor.seriesModel(c);
		assertEquals(2, s.getNumGroupings());
		// Grouping 1 is series B. Setting its first row (C3 at age 3) to TOP makes it a breaker,
		// which must then appear in Chron and Chron Label.
		s.getGrouping(1).setValueAt("TOP", 0, 0);
		Datapoint top = points(c).get(2);
		assertTrue(top.breaker);
		assertTrue(c.getColumnByName("Chron").data.contains(top));
		assertTrue(points(c.getColumnByName("Chron Label")).stream().anyMatch(p -> p.breaker && p.baseAge == 3));
		assertTrue(write(c).contains("\tTOP\tC3\t3.0"), write(c));
	}

	@Test
	void setValueRulesKeepTheGroupSorted() throws Exception {
		BlockSeriesMetaColumn c = chron(TWO_SERIES);
		GroupingSteward g = DataEditor.seriesModel(c).getGrouping(1);
		g.setValueAt("", 1, 0);
		assertEquals("No Data", g.getValueAt(1, 0));
		// The unparsable age becomes 0.0, so the row that was just set to No Data sorts to row 0.
		// Row and point counts stay the same, and Chron's minAge drops to 0.
		g.setValueAt("not an age", 1, 2);
		assertEquals(0.0, g.getValueAt(0, 2));
		assertEquals("No Data", g.getValueAt(0, 0));
		assertEquals(2, g.getRowCount());
		assertEquals(4, points(c).size());
		assertEquals(0.0, points(c).get(0).baseAge);
		assertEquals(0.0, c.getColumnByName("Chron").minAge);
	}

	/**
	 * Walks the tree depth first and collects components in order, including those nested in any
	 * Container.
	 */
	static <T> List<T> find(Container c, Class<T> k, List<T> found) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				found.add(k.cast(x));
			if (x instanceof Container)
				find((Container) x, k, found);
		}
		return found;
	}

	/**
	 * Returns the i-th button whose text matches exactly, in tree order.
	 */
	static AbstractButton button(DataEditor ed, String text, int i) {
		return find(ed.content, AbstractButton.class, new ArrayList<>()).stream()
				.filter(b -> b.getText().equals(text)).toList().get(i);
	}

	@Test
	void windowShowsReasonsTablesAndEditsGroupings() throws Exception {
		DataEditor ed = new DataEditor(null, new Datastore());
		BlockSeriesMetaColumn c = chron(TWO_SERIES);
		// A derived child column is not edited itself; the label points to its parent Mag.
		ed.showColumn(c.getColumnByName("Chron"));
		assertEquals("Select 'Mag' to edit data for this column.", find(ed.content, JLabel.class, new ArrayList<>()).get(0).getText());
		// One series split over two sections makes the window ask for a section.
		ed.showColumn(chron("A\tS1\n\tN\tx\t1\nA\tS2\n\tN\ty\t2"));
		assertTrue(find(ed.content, JLabel.class, new ArrayList<>()).get(0).getText().startsWith("Select a section"));

		ed.showColumn(c);
		List<SpreadSheet> sheets = find(ed.content, SpreadSheet.class, new ArrayList<>());
		assertEquals(2, sheets.size());
		DefaultCellEditor combo = (DefaultCellEditor) sheets.get(0).getDefaultEditor(sheets.get(0).getColumnClass(0));
		assertEquals(4, ((ComboBoxRenderer) combo.getComponent()).getItemCount());

		// The second text field titles the second grouping. Renaming it moves both of its points
		// and its Series Label to Z; it is the grouping removed further down.
		JTextField title = find(ed.content, JTextField.class, new ArrayList<>()).get(1);
		title.setText("Z");
		title.postActionEvent();
		assertEquals(2, points(c).stream().filter(p -> p.series.equals("Z")).count());
		assertTrue(points(c.getColumnByName("Series Label")).stream().anyMatch(p -> "Z".equals(p.label)));

		// The new row goes to the front of the column's data, takes the first grouping's series
		// and section, and is added to Chron too.
		button(ed, "Add row", 0).doClick();
		Datapoint added = points(c).get(0);
		assertEquals("A", added.series);
		assertEquals("S", added.section);
		assertTrue(c.getColumnByName("Chron").data.contains(added));

		// Deleting the renamed grouping removes its two points (5 → 3) and its label, and leaves
		// one table.
		button(ed, "Delete grouping", 1).doClick();
		assertEquals(3, points(c).size());
		assertFalse(points(c.getColumnByName("Series Label")).stream().anyMatch(p -> "Z".equals(p.label)));
		assertEquals(1, find(ed.content, SpreadSheet.class, new ArrayList<>()).size());
		ed.dispose();
	}
}
