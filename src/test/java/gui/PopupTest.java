/*
 * Checks the popup path from a generated chart to a popup window. A point column's header popup
 * becomes an onclick on its SVG group. A click dispatched through Batik's update queue makes
 * TSCSVGUserAgent open a TSCPopup whose datapack links are rewritten, and killpopups closes that
 * popup. A second test calls HTMLPreprocessor.findAndFixDatapackLinks directly to show which links
 * it rewrites and which it leaves as they are.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import datastore.DataColumn;
import datastore.Datastore;
import datastore.loader.DatapackLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.svg.SVGDocument;

import util.HTMLPreprocessor;

class PopupTest {
	@TempDir
	Path dir;

	@Test
	void j7ClickOnAColumnWithAPopupOpensItWithFixedLinksAndKillpopupsClosesIt() throws Exception {
		// A real 2x2 PNG on disk, so that the img src in the popup names an existing file.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("pic.png").toFile());
		File pack = dir.resolve("pack.txt").toFile();
		Files.writeString(pack.toPath(), "age units:\tma\n\nPts\tpoint\t120\t0/0/0\t\ton\t"
				+ "it's <img src=\"pic.png\"> <a href=\"notes.html\">notes</a>\n\t1\t5\n\t2\t7\n");
		Datastore ds = new Datastore();
		DatapackLoader.load(pack, ds);
		SVGDocument doc = new ImageGenerator().generate(ds, new Settings());
		// Keeps the last g element that has an onclick; this pack has one column with a popup.
		Element clicked = null;
		NodeList gs = doc.getElementsByTagName("g");
		for (int i = 0; i < gs.getLength(); i++)
			if (((Element) gs.item(i)).hasAttribute("onclick"))
				clicked = (Element) gs.item(i);

		TSCSVGUserAgent ua = new TSCSVGUserAgent();
		TSCSVGCanvas canvas = new TSCSVGCanvas(ua);
		// Released when Batik finishes rendering, so the click is only sent once the canvas holds
		// the document.
		CountDownLatch shown = new CountDownLatch(1);
		canvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
			public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
				shown.countDown();
			}
		});
		JFrame frame = new JFrame();
		// Swing work runs on the event thread. setDocument starts Batik's loading and rendering,
		// which the latch waits for.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(canvas);
			frame.setSize(400, 300);
			frame.setVisible(true);
			canvas.setDocument(doc);
		});
		assertTrue(shown.await(20, TimeUnit.SECONDS));
		// the click as Batik dispatches it: the onclick script alerts, the agent opens the popup
		MouseEvent click = (MouseEvent) ((DocumentEvent) doc).createEvent("MouseEvents");
		click.initMouseEvent("click", true, true, null, 1, 0, 0, 0, 0, false, false, false, false, (short) 0, null);
		EventTarget target = (EventTarget) clicked;
		// The event is sent on Batik's update thread, where scripts and DOM changes run.
		// invokeAndWait returns only after the event is handled, so the popup already exists at
		// the checks below.
		canvas.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(() -> target.dispatchEvent(click));

		assertEquals(1, ua.popups.size());
		TSCPopup popup = ua.popups.get(0);
		String pic = dir.resolve("pic.png").toFile().toURI().toURL().toString();
		// The img src becomes the file URL of pic.png, the href becomes the plain path of dir plus
		// a separator plus notes.html, and a <br> follows the original text.
		assertTrue(popup.html.startsWith("it's <img src=\"" + pic + "\"> <a href=\"" + dir + File.separator
				+ "notes.html\">notes</a><br>"), popup.html);
		assertEquals(HTMLPreprocessor.getGlobalBaseDirectory().toString(), popup.docbase);
		assertTrue(popup.isVisible());

		// killpopups must dispose the popup and empty the agent's list.
		SwingUtilities.invokeAndWait(canvas::killpopups);
		assertFalse(popup.isDisplayable());
		assertTrue(ua.popups.isEmpty());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void findAndFixDatapackLinksFixesOnlyDoubleQuotedLocalFiles() {
		String base = dir.toString() + File.separator; // a trailing separator is not doubled
		// The plain text, the absolute link, the img pointing at a file that does not exist and
		// the single-quoted href must all come back unchanged. Only the double-quoted relative
		// href is prefixed with base, even though rel.html is not on disk.
		String kept = "a=b <a href=\"https://www.example.org/x.html\">u</a> <img src=\"missing.png\">"
				+ " <a href='rel.html'>s</a> ";
		assertEquals(kept + "<a href=\"" + base + "rel.html\">r</a>",
				HTMLPreprocessor.findAndFixDatapackLinks(kept + "<a href=\"rel.html\">r</a>",
						new DataColumn.FileInfo(base)));
	}
}
