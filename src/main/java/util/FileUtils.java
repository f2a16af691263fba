package util;

import datastore.DataColumn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * File helpers. A path names a file on disk or, failing that, a resource on
 * the classpath (with or without a leading '/').
 */
public class FileUtils {

    /** A URI scheme of two or more characters, so "C:" (a drive letter) is not one. */
    private static final Pattern URL_SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.\\-]+:.*", Pattern.DOTALL);

    private static URL getResource(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return FileUtils.class.getClassLoader().getResource(path);
    }

    /** A stream of the file on disk, else of the classpath resource, else null. */
    public static InputStream getInputStream(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (f.isFile()) {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                Debug.critical("Unable to open " + path + ": " + e);
                return null;
            }
        }
        URL url = getResource(path);
        if (url == null) {
            return null;
        }
        try {
            return url.openStream();
        } catch (IOException e) {
            Debug.critical("Unable to open resource " + path + ": " + e);
            return null;
        }
    }

    /** True if path is a file on disk or a classpath resource. */
    public static boolean doesFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).isFile() || getResource(path) != null;
    }

    /** The URL of the file on disk, else of the classpath resource, else null. */
    public static URL getURL(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File f = new File(path);
        if (f.isFile()) {
            try {
                return f.toURI().toURL();
            } catch (MalformedURLException e) {
                Debug.critical("Bad file name " + path + ": " + e);
                return null;
            }
        }
        return getResource(path);
    }

    /** Reads the whole stream as UTF-8 text and closes it; "" if reading fails. */
    public static String readWholeTextFile(InputStream is) {
        try {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Debug.critical("Unable to read text: " + e);
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) { }
        }
    }

    /** True if s starts with a URI scheme (http:, file:, jar:, mailto: ...). */
    public static boolean isURL(String s) {
        return s != null && URL_SCHEME.matcher(s).matches();
    }

    /** name with "." + ext added, unless it already ends with it (ignoring case). */
    public static String appendExtension(String name, String ext) {
        String dotExt = "." + ext;
        if (name.toLowerCase().endsWith(dotExt.toLowerCase())) {
            return name;
        }
        return name + dotExt;
    }

    /** The icon at path (file or resource); null for a null or missing path. */
    public static ImageIcon getImageIcon(String path) {
        URL url = getURL(path);
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * The file URL of image name in the datapack's folder fi.workingDir; null
     * when that file does not exist.
     */
    public static URL getAbsoluteImageURL(String name, DataColumn.FileInfo fi) {
        File f = new File(fi.workingDir, name);
        if (!f.isFile()) {
            return null;
        }
        try {
            return f.toURI().toURL();
        } catch (MalformedURLException e) {
            Debug.critical("Bad image file name " + f + ": " + e);
            return null;
        }
    }

    private FileUtils() { }
}
