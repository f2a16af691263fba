package gui;

import java.awt.Font;

/**
 * A font of the chart, which StringWrappingInfo resizes on a copy.
 */
public class TSCFont {
	protected Font font;

	public TSCFont(String family, int style, int size) {
		font = new Font(family, style, size);
	}

	public TSCFont(TSCFont f) {
		font = f.font;
	}

	public Font getFont() {
		return font;
	}

	public int getSize() {
		return font.getSize();
	}

	public void setSize(int size) {
		font = font.deriveFont((float) size);
	}
}
