package datastore;

import java.awt.Color;

/**
 * The colour of a column, and the conversions between colours and the text forms used in the
 * SVG styles, HTML, datapacks ("r/g/b") and settings files.
 */
public class Coloring {
	public Color oneColor;

	public Coloring(Color c) {
		oneColor = c;
	}

	/** "rgb(r,g,b)" for CSS and SVG attributes. */
	public static String getCSScolor(Color c) {
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}

	/** "#rrggbb" for HTML. */
	public static String getHTMLColor(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	public static String getStyleRGB(Color c) {
		return getCSScolor(c);
	}

	public static String getFillStyle(Color c) {
		return " fill: " + getStyleRGB(c) + ";";
	}

	/** The form written to settings files and read back by getColorFromStyle. */
	public static String getColorStyle(Color c) {
		return getCSScolor(c);
	}

	/** Reads "rgb(r,g,b)", "r/g/b" or "#rrggbb"; null when the text is none of these. */
	public static Color getColorFromStyle(String s) {
		if (s == null)
			return null;
		s = s.trim();
		try {
			if (s.startsWith("#"))
				return new Color(Integer.parseInt(s.substring(1), 16));
			if (s.startsWith("rgb(") && s.endsWith(")"))
				s = s.substring(4, s.length() - 1);
			String[] parts = s.split("[,/]");
			if (parts.length != 3)
				return null;
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
