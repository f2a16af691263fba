/*
 * Wraps titles and labels through StringWrappingInfo, measuring on a fresh Batik SVGGraphics2D,
 * and checks wrapping to a width, cutting words too long for a line, breaks at hyphens, newlines
 * and <BR>, scaling and vertical titles. The tests rewrap the same object several times, and
 * expect each wrap to start again from the original text.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Titles and labels wrapped by StringWrappingInfo over RichText, as the chart does. */
class RichTextWrapTest {
	/**
	 * Shared 12-point font; the scale test checks that it is still 12 after the wrapped copy is
	 * scaled.
	 */
	static final TSCFont FONT = new TSCFont("SansSerif", java.awt.Font.PLAIN, 12);

	/**
	 * Every call creates a new SVG document and graphics, so each test measures without state left
	 * by another.
	 */
	static StringWrappingInfo swi(String text, int orientation) {
		Document doc = SVGDOMImplementation.getDOMImplementation()
				.createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
		return new StringWrappingInfo(new SVGGraphics2D(doc), new RichText(text, null), FONT, orientation);
	}

	@Test
	void longTitleWrapsAtSpacesWithinWidthAndRewrapsFromTheOriginal() {
		String title = "Planktonic foraminifera zones of the southern ocean";
		StringWrappingInfo w = swi(title, StringWrappingInfo.NORMAL);
		w.wrap(90);
		assertTrue(w.getNumLines() > 2);
		for (int i = 0; i < w.getNumLines(); i++)
			assertTrue(w.widths[i] > 0 && w.widths[i] < 90, "line " + i + " " + w.widths[i]);
		// Joining the lines with spaces gives back the title, so lines break only at spaces and
		// the spaces are dropped.
		assertEquals(title, w.toString().replace('\n', ' '));
		assertEquals(w.getNumLines() * w.getFontHeight(), w.getHeight(), 1e-9);

		w.wrap(2000); // back to the unsplit text, then one short line
		assertEquals(title, w.toString());
		double oneLine = w.getWidth();

		w.scale(0.5); // the copy shrinks, the font it came from does not
		// 12 times 0.5 gives 6.
		assertEquals(6, w.getFontSize());
		assertEquals(12, FONT.getSize());
		assertTrue(w.getWidth() < oneLine * 0.75);
	}

	@Test
	void longWordIsCutIntoPiecesThatFit() {
		String word = "Globorotaliamenardiitumida";
		StringWrappingInfo w = swi(word, StringWrappingInfo.NORMAL);
		w.wrap(40);
		// cleanBreaks turns false once a word has to be cut.
		assertFalse(w.cleanBreaks);
		assertTrue(w.getNumLines() > 2);
		for (int i = 0; i < w.getNumLines(); i++)
			assertTrue(w.widths[i] <= 40);
		// The pieces join back into the word with nothing between them.
		assertEquals(word, w.toString().replace("\n", ""));
	}

	@Test
	void hyphenIsABreak() {
		StringWrappingInfo w = swi("Early-Middle", StringWrappingInfo.NORMAL);
		w.wrap(50);
		// The hyphen starts the second line instead of ending the first.
		assertEquals("Early\n-Middle", w.toString());
	}

	@Test
	void newlinesAndBrSplitAndTagsAreNotShown() {
		String text = "Top<BR>Middle\r\nBase <a href=\"x.html\">link</a>";
		StringWrappingInfo w = swi(text, StringWrappingInfo.NORMAL);
		w.wrap(1000);
		// <BR> and CRLF both break lines, and the a tag is not shown, while s keeps the original
		// text.
		assertEquals("Top\nMiddle\nBase link", w.toString());
		assertEquals(text, w.s.getText());
		w.makeOneLine();
		// makeOneLine keeps only the first line, and useOriginalLineBreaks brings back all three.
		assertEquals("Top", w.toString());
		w.useOriginalLineBreaks();
		assertEquals(3, w.getNumLines());
	}

	@Test
	void verticalTitleSplitsInHalvesWhenALineIsThickerThanTheWidth() {
		StringWrappingInfo w = swi("Magnetic polarity chron", StringWrappingInfo.VERTICAL);
		w.wrap(100); // one line is thinner than the column: kept whole
		assertEquals(1, w.getNumLines());
		double length = w.getHeight();
		// In a vertical title the height runs along the text, and the width is one font height for
		// each line.
		assertEquals(w.getFontHeight(), w.getWidth(), 1e-9);

		w.wrap(5);
		// Too thick for a width of 5, the title splits at its spaces into three lines.
		assertEquals("Magnetic\npolarity\nchron", w.toString());
		assertTrue(w.getHeight() < length / 2);
		assertEquals(3 * w.getFontHeight(), w.getWidth(), 1e-9);
	}
}
