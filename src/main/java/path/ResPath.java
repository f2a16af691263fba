package path;

import java.util.HashMap;

import util.Debug;

/**
 * Classpath paths of the program's resources, by key. Folder paths end in '/'.
 */
public class ResPath {

    private static final HashMap<String, String> paths = new HashMap<String, String>();
    static {
        paths.put("settings_xml.versioninfo", "resources/settings/versioninfo.xml");
        paths.put("logos.default_tscreator", "resources/images/logo.png");
        paths.put("basedir.resources_html", "resources/html/");
        paths.put("basedir.features_summary_images", "resources/html/features_summary_images/");
        paths.put("basedir.file_format_images", "resources/html/file_format_images/");
        // The classpath root: HTML resolved against it reaches every path above.
        paths.put("root.global", "");
        paths.put("icons.col_icon_chron", "resources/images/col_icon_chron.png");
        paths.put("icons.col_icon_point", "resources/images/col_icon_point.png");
        paths.put("gui.rect", "resources/images/gui/rect.png");
        paths.put("gui.round", "resources/images/gui/round.png");
        paths.put("gui.tick", "resources/images/gui/tick.png");
    }

    /** The path for key; null (and a critical message) for an unknown key. */
    public static String getPath(String key) {
        String path = paths.get(key);
        if (path == null) {
            Debug.critical("ResPath: unknown resource key " + key);
        }
        return path;
    }

    private ResPath() { }
}
