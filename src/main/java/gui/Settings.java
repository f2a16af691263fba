package gui;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.MetaColumn;
import datastore.PointColumn;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The chart's settings: the age range drawn, popups, and the settings file of the chart and its
 * columns.
 */
public class Settings {
	public boolean doPopups = true;
	/** The ages at the top and base of the chart; both 0 draws the age range of the shown columns. */
	public double topAge = 0;
	public double baseAge = 0;
	/** The vertical scale: pixels per unit of age. */
	public double unitsPerMY = 30;

	public boolean isAbove(double age) {
		return age < topAge;
	}

	public boolean isBelow(double age) {
		return age > baseAge;
	}

	/** {@code <setting name="name">value</setting>} */
	public static Element createSimpleSetting(Document doc, String name, String value) {
		Element e = doc.createElement("setting");
		e.setAttribute("name", name);
		e.appendChild(doc.createTextNode(value));
		return e;
	}

	/** The text inside e, trimmed. */
	public static String getNodeTextContent(Element e) {
		return e.getTextContent().trim();
	}

	/**
	 * Writes the settings file: the chart's settings, then each datapack's columns as nested
	 * column elements (by name) holding their writeSettings.
	 */
	public void save(File file, Datastore ds) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("TSCreatorSettings");
		doc.appendChild(root);
		Element chart = doc.createElement("chart");
		chart.appendChild(createSimpleSetting(doc, "topAge", "" + topAge));
		chart.appendChild(createSimpleSetting(doc, "baseAge", "" + baseAge));
		chart.appendChild(createSimpleSetting(doc, "unitsPerMY", "" + unitsPerMY));
		chart.appendChild(createSimpleSetting(doc, "doPopups", "" + doPopups));
		root.appendChild(chart);
		for (DataColumn col : ds.rootColumn.subColumns)
			root.appendChild(writeColumn(col, doc));

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	protected Element writeColumn(DataColumn col, Document doc) {
		Element e = doc.createElement("column");
		e.setAttribute("name", col.getName());
		col.writeSettings(e, doc);
		if (col instanceof MetaColumn) {
			for (DataColumn sub : ((MetaColumn) col).subColumns)
				e.appendChild(writeColumn(sub, doc));
		}
		return e;
	}

	/**
	 * Reads a settings file back: the chart's settings, and each setting of a column that is open
	 * (found by the names on its path) through its readOneSetting.
	 */
	public void load(File file, Datastore ds) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (e.getTagName().equals("chart")) {
				for (Node s = e.getFirstChild(); s != null; s = s.getNextSibling()) {
					if (s instanceof Element && ((Element) s).getTagName().equals("setting"))
						readChartSetting((Element) s);
				}
			} else if (e.getTagName().equals("column"))
				readColumn(e, ds.rootColumn);
		}
	}

	protected void readChartSetting(Element s) {
		String name = s.getAttribute("name");
		String value = getNodeTextContent(s);
		if (name.equals("topAge"))
			topAge = Double.parseDouble(value);
		else if (name.equals("baseAge"))
			baseAge = Double.parseDouble(value);
		else if (name.equals("unitsPerMY"))
			unitsPerMY = Double.parseDouble(value);
		else if (name.equals("doPopups"))
			doPopups = Boolean.valueOf(value).booleanValue();
	}

	protected void readColumn(Element e, MetaColumn parent) {
		DataColumn col = parent.getColumnByName(e.getAttribute("name"));
		if (col == null)
			return;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			if (c.getTagName().equals("setting"))
				col.readOneSetting(c, this);
			else if (c.getTagName().equals("column") && col instanceof MetaColumn)
				readColumn(c, (MetaColumn) col);
		}
		// An options panel already built shows the loaded values (and passes them on at the next draw).
		if (col instanceof PointColumn && col.optionsPanel != null)
			((PointColumn.PCOptionsPanel) col.optionsPanel).readDataFromPC();
	}
}
