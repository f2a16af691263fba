/*
 * Tests startup and shared utilities: the heap check in JavaVMOptions.start, ProgramInfo's
 * key/value table, the website info dialog, HTMLPreprocessor's variable filling and link fixing,
 * and FileUtils' lookup on disk and the classpath. The relaunch test packs the compiled classes
 * into a jar whose main class is Probe and runs it in child JVMs, reading each child's single
 * output line. The other tests run in this JVM and rely on its heap being above 1 GB.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import datastore.DataColumn;
import gui.WebsiteInfoDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import path.ResPath;

class FoundationTest {

    /** Main of a jar of the compiled classes: starts as TSCreator.main does, then reports. Its last argument, if any, is the heap asked for. */
    public static class Probe {
        public static void main(String[] args) throws Exception {
            // With no arguments the heap asked for is 2048m.
            JavaVMOptions.start(args.length > 0 ? args[args.length - 1] : "2048m", args);
            // Prints one line: the max heap in bytes, then the arguments, separated by spaces.
            System.out.println(Runtime.getRuntime().maxMemory() + " " + String.join(" ", args));
        }
    }

    private static Path codeDir(Class<?> c) throws Exception {
        // The directory or jar that the class was loaded from.
        return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    void j1StartRelaunchesSmallHeapFromJarAndKeepsLargeOne(@TempDir Path tmp) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Probe.class.getName());
        File jar = tmp.resolve("probe.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            // Both the main and the test class roots go in, so that the jar holds JavaVMOptions,
            // its dependencies and Probe.
            for (Path root : List.of(codeDir(JavaVMOptions.class), codeDir(Probe.class)))
                try (Stream<Path> s = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                        // Entry names are relative to the root and use forward slashes, since jar
                        // entry names need them even on Windows.
                        out.putNextEntry(new JarEntry(root.relativize(p).toString().replace('\\', '/')));
                        Files.copy(p, out);
                    }
                }
        }
        // Only the relaunched child returns from start: one line, big heap, the marker argument.
        String[] words = probe(jar, tmp);
        // The 256 MB parent relaunches itself; only the child prints. It gets the default 2048m,
        // above 1E09, and the marker argument alone.
        assertEquals(2, words.length);
        assertTrue(Long.parseLong(words[0]) > 1E09);
        assertEquals("-JavaVMOptions.realstart", words[1]);
        // A small heap asked for: the child keeps it and starts no other; arguments follow the marker.
        words = probe(jar, tmp, "512m");
        assertEquals(3, words.length);
        assertTrue(Long.parseLong(words[0]) < 1E09);
        assertEquals(List.of("-JavaVMOptions.realstart", "512m"), List.of(words[1], words[2]));

        // This JVM has a large heap: start returns at once, and ProgramInfo holds its values.
        assertTrue(Runtime.getRuntime().maxMemory() > 1E09);
        // The heap is already large, so start returns without relaunching, and ProgramInfo is read
        // in this JVM.
        JavaVMOptions.start("2048m", new String[0]);
        assertEquals("PRO6.8", ProgramInfo.get("TSC_VERSION"));
        assertEquals("" + Runtime.getRuntime().maxMemory(), ProgramInfo.get("TSC_MEM_AVAILABLE_BYTES"));
        String xml = FileUtils.readWholeTextFile(FileUtils.getInputStream(ResPath.getPath("settings_xml.versioninfo")));
        // Every key/value pair in the resource must be returned by ProgramInfo.get, and there must
        // be at least 16 of them.
        Matcher m = Pattern.compile("key=\"(\\w+)\" value=\"([^\"]*)\"").matcher(xml);
        int n = 0;
        for (; m.find(); n++)
            assertEquals(m.group(2), ProgramInfo.get(m.group(1)), m.group(1));
        assertTrue(n >= 16);
        // put refuses a key it does not already hold and adds nothing.
        assertFalse(ProgramInfo.put("NO_SUCH_KEY", "x"));
        assertNull(ProgramInfo.get("NO_SUCH_KEY"));
    }

    /** The output of the probe jar started with a 256 MB heap; the chain of processes is ended after 30 s. */
    private static String[] probe(File jar, Path tmp, String... args) throws Exception {
        // The small -Xmx makes the started JVM's heap small enough to trigger the relaunch.
        List<String> command = new ArrayList<String>(
                List.of(System.getProperty("java.home") + "/bin/java", "-Xmx256m", "-jar", jar.getPath()));
        command.addAll(List.of(args));
        File out = Files.createTempFile(tmp, "probe", ".out").toFile();
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectOutput(out).start();
        // After the wait, descendants are killed before the parent, so that a relaunched child
        // left running does not outlive the test.
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        p.descendants().forEach(ProcessHandle::destroyForcibly);
        p.destroyForcibly();
        assertTrue(ended, "the relaunch did not end");
        assertEquals(0, p.exitValue());
        // trim drops the trailing newline before the line is split into its words.
        return Files.readString(out.toPath()).trim().split(" ");
    }

    private static void collect(Container c, List<Component> all) {
        for (Component k : c.getComponents()) {
            all.add(k);
            if (k instanceof Container)
                collect((Container) k, all);
        }
    }

    @Test
    void j8WebsiteDialogShowsLoginAndCopiesPassword() throws Exception {
        List<Component> all = new ArrayList<Component>();
        // The dialog is built and its tree collected on the event thread.
        SwingUtilities.invokeAndWait(() -> collect(new WebsiteInfoDialog(new JFrame()).getContentPane(), all));
        List<String> labels = new ArrayList<String>();
        String html = null;
        AbstractButton copy = null;
        for (Component c : all) {
            if (c instanceof JLabel)
                labels.add(((JLabel) c).getText());
            if (c instanceof JEditorPane)
                html = ((JEditorPane) c).getText();
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith("Copy password"))
                copy = (AbstractButton) c;
        }
        String password = ProgramInfo.get("TSC_WEBSITE_PASSWORD");
        assertFalse(password.isEmpty());
        assertTrue(labels.contains(ProgramInfo.get("TSC_WEBSITE_USERNAME")), labels.toString());
        assertTrue(labels.contains(password), labels.toString());
        assertTrue(labels.contains("Licensed to " + ProgramInfo.get("TSC_LICENSEE")), labels.toString());
        assertTrue(html.contains("href=\"" + ProgramInfo.get("TSC_WEBSITE_URL") + "\""), html);
        SwingUtilities.invokeAndWait(copy::doClick);
        // Clicking the copy button must put the ProgramInfo value itself on the system clipboard.
        assertEquals(password, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    void j16HtmlVariablesAreFilled(@TempDir Path tmp) throws Exception {
        String out = HTMLPreprocessor.process("$TSC_VERSION|$TSC_PROGNAME|$TSC_LOGO|$TSC_ICON_IMG_TAG|"
                + "$TSC_EXPIRATION_INFO|$TSC_NOTICE_TEXT|$CUR_YEAR|$RESOURCES_HTML_BASEDIR|"
                + "$FEATURES_SUMMARY_IMAGES_BASEDIR|$FILE_FORMAT_GUIDE_IMAGES_BASEDIR|$TSC_LICENSEE_INFO|"
                + "$TSC_LICENSE_FINE_PRINT", false);
        // Limit −1 keeps empty fields, so indexes stay lined up with the twelve variables, for
        // example an empty expiration info at index 4.
        String[] v = out.split("\\|", -1);
        assertArrayEquals(new String[] { "PRO6.8", "TSCreator Pro", ResPath.getPath("logos.default_tscreator"),
                "<img src=\"" + ProgramInfo.get("TSC_ICON_FILENAME") + "\">", "", ProgramInfo.get("TSC_NOTICE_TEXT"),
                "" + Calendar.getInstance().get(Calendar.YEAR), ResPath.getPath("basedir.resources_html"),
                ResPath.getPath("basedir.features_summary_images"), ResPath.getPath("basedir.file_format_images") },
                java.util.Arrays.copyOf(v, 10));
        // The licensee and fine-print texts are only checked by prefix and contents.
        assertTrue(v[10].startsWith("Licensed to " + ProgramInfo.get("TSC_LICENSEE")), v[10]);
        assertTrue(v[10].contains(ProgramInfo.get("TSC_WEBSITE_URL")), v[10]);
        assertTrue(v[11].startsWith("Under this license agreement TSCreator Pro"), v[11]);

        Path f = Files.writeString(tmp.resolve("a.html"), "<b>$TSC_VERSION</b>");
        // The one-argument form reads the file at the path, and a missing file yields "".
        assertEquals("<b>PRO6.8</b>", HTMLPreprocessor.process(f.toString()));
        assertEquals("", HTMLPreprocessor.process(tmp.resolve("missing.html").toString()));

        // Relative links get the datapack folder; URLs and missing images stay.
        Files.write(tmp.resolve("a.png"), new byte[] { 1 });
        String fixed = HTMLPreprocessor.findAndFixDatapackLinks("<a href=\"doc.html\">d</a> <a href=\"http://example.org/x\">"
                + "u</a> <img src=\"a.png\"> <img src=\"gone.png\">", new DataColumn.FileInfo(tmp.toString()));
        // The relative href is prefixed with the folder and the platform separator, while the
        // absolute URL is left alone.
        assertEquals("<a href=\"" + tmp + File.separator + "doc.html\">d</a> <a href=\"http://example.org/x\">u</a> <img src=\""
                + tmp.resolve("a.png").toUri().toURL() + "\"> <img src=\"gone.png\">", fixed);
    }

    @Test
    void fileUtilsFindsDiskThenClasspathAndNamesFiles(@TempDir Path tmp) throws Exception {
        Path f = Files.writeString(tmp.resolve("x.txt"), "disk");
        assertEquals("disk", FileUtils.readWholeTextFile(FileUtils.getInputStream(f.toString())));
        String res = ResPath.getPath("settings_xml.versioninfo");
        // A resource path is found on the classpath with or without a leading slash; a missing
        // file and a missing resource both give null.
        assertTrue(FileUtils.readWholeTextFile(FileUtils.getInputStream(res)).contains("<keyval"));
        assertNotNull(FileUtils.getInputStream("/" + res));
        assertNull(FileUtils.getInputStream(tmp.resolve("none.txt").toString()));
        assertNull(FileUtils.getInputStream("resources/none.xml"));

        // http and file: schemes count as URLs, while a drive-letter path and a relative path do
        // not.
        assertTrue(FileUtils.isURL("http://example.org/a") && FileUtils.isURL("file:/tmp/a.png"));
        assertFalse(FileUtils.isURL("C:\\data\\a.png") || FileUtils.isURL("images/a.png"));

        assertEquals("pack.txt", FileUtils.appendExtension("pack", "txt"));
        // An existing extension in another case is kept, and no second extension is added.
        assertEquals("pack.TXT", FileUtils.appendExtension("pack.TXT", "txt"));
    }
}
