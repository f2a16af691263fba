package gui;

import datastore.Datastore;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The chart's settings: the age range drawn, popups, and the settings file of the chart and its
 * columns.
 */
public class Settings {
	public boolean doPopups = true;
	public double topAge = 0;
	public double baseAge = 0;

	public boolean isAbove(double age) {
		throw new UnsupportedOperationException("issue 4");
	}

	public boolean isBelow(double age) {
		throw new UnsupportedOperationException("issue 4");
	}

	public static Element createSimpleSetting(Document doc, String name, String value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public static String getNodeTextContent(Element e) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void save(File file, Datastore ds) throws Exception {
		throw new UnsupportedOperationException("issue 4");
	}

	public void load(File file, Datastore ds) throws Exception {
		throw new UnsupportedOperationException("issue 4");
	}
}
