/*
 * Saves chart and column settings to XML with Settings.save, sets every value to something else,
 * then loads the file into the same store and checks that each saved value returns. A second test
 * loads hand-written XML that names a column that is not open. Both tests open the pack through
 * ImageGeneratorTest.load and col, so the column names match its Chart group.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.PointColumn;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
	@TempDir
	File dir;

	@Test
	void j6SavedSettingsLoadBackIntoChartAndColumns() throws Exception {
		Datastore ds = ImageGeneratorTest.load(dir);
		PointColumn pc = (PointColumn) ImageGeneratorTest.col(ds, "Curve");
		DataColumn ev = ImageGeneratorTest.col(ds, "Ev");
		Settings s = new Settings();
		// The values below are the ones saved; each is later overwritten before loading.
		s.topAge = 1;
		s.baseAge = 2.5;
		pc.drawFill = false;
		pc.pointType = 2;
		pc.fillColor = Color.red;
		pc.drawPoints = false;
		pc.lineColor = Color.green;
		pc.setWidth(150);
		ev.setSelected(false);
		File f = new File(dir, "chart.xml");
		s.save(f, ds);
		// Columns are saved as nested column elements keyed by name.
		assertTrue(Files.readString(f.toPath()).contains("<column name=\"Curve\">"));

		// Every saved value is changed again, so only the load can bring it back.
		pc.drawFill = true;
		pc.pointType = 1;
		pc.fillColor = Color.blue;
		pc.drawPoints = true;
		pc.lineColor = Color.black;
		pc.setWidth(100);
		ev.setSelected(true);
		pc.getOptionsPanel(); // a panel already built shows (and passes on) the loaded window
		// minWindow 7 is copied into the panel's fields. After loading, the field and the column
		// must agree on the saved window, not on 7.
		pc.minWindow = 7;
		((PointColumn.PCOptionsPanel) pc.optionsPanel).readDataFromPC();
		Settings loaded = new Settings();
		loaded.load(f, ds);

		assertEquals(1, loaded.topAge);
		assertEquals(2.5, loaded.baseAge);
		assertFalse(pc.drawFill);
		assertEquals(2, pc.pointType);
		assertEquals(Color.red, pc.fillColor);
		assertFalse(pc.drawPoints);
		assertEquals(Color.green, pc.lineColor);
		// getWidth, called with the loaded settings, reports the saved 150.
		assertEquals(150, pc.getWidth(loaded, null, 0));
		assertFalse(ev.isSelected());
		JTextField min = (JTextField) ImageGeneratorTest.find(pc.optionsPanel, JTextField.class).get(0);
		assertEquals(Double.parseDouble(min.getText().replace(',', '.')), pc.minWindow, 1e-3);
		assertNotEquals(7, pc.minWindow);
	}

	@Test
	void settingsOfColumnsNotOpenAreSkipped() throws Exception {
		File f = new File(dir, "other.xml");
		// The outer column is named pack, like the pack file. Gone is not open, so its width 5 is
		// skipped without error, while Chart/Curve receives width 7.
		Files.writeString(f.toPath(), "<TSCreatorSettings><column name=\"pack\"><column name=\"Gone\">"
				+ "<setting name=\"width\">5</setting></column>"
				+ "<column name=\"Chart\"><column name=\"Curve\"><setting name=\"width\">7</setting></column>"
				+ "</column></column></TSCreatorSettings>");
		Datastore ds = ImageGeneratorTest.load(dir);
		new Settings().load(f, ds);
		assertEquals(7, ImageGeneratorTest.col(ds, "Curve").myWidth);
	}
}
