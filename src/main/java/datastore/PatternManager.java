package datastore;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import util.Debug;
import util.FileUtils;

/**
 * The facies patterns: each name with the plain fill it is drawn with, read from
 * resources/patterns.txt (name TAB r/g/b per line).
 */
public class PatternManager {
	private LinkedHashMap<String, Color> fills = new LinkedHashMap<String, Color>();

	public PatternManager() {
		try {
			InputStream is = FileUtils.getInputStream("resources/patterns.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				String[] parts = line.split("\t");
				if (parts.length == 2)
					fills.put(parts[0], Coloring.getColorFromStyle(parts[1]));
			}
			r.close();
		} catch (Exception e) {
			Debug.critical("Unable to read the facies patterns: " + e);
		}
	}

	public String[] getPatternNames() {
		return fills.keySet().toArray(new String[0]);
	}

	/** The fill of a pattern; null for a name that is not known. */
	public Color getFill(String pattern) {
		return pattern == null ? null : fills.get(pattern);
	}
}
