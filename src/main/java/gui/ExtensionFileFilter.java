package gui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files ending in one of
 * its extensions.
 */
public class ExtensionFileFilter extends FileFilter {

    private String description = "";
    private final Vector<String> extensions = new Vector<String>();
    private final Vector<Boolean> ignoreCases = new Vector<Boolean>();

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Accepts files ending in "." + ext; with ignoreCase true, "TXT" matches
     * "txt". (Callers put the extension in the description themselves.)
     */
    public void addExtension(String ext, boolean ignoreCase) {
        extensions.add(ext);
        ignoreCases.add(Boolean.valueOf(ignoreCase));
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        for (int i = 0; i < extensions.size(); i++) {
            String dotExt = "." + extensions.get(i);
            if (ignoreCases.get(i).booleanValue()) {
                if (name.toLowerCase().endsWith(dotExt.toLowerCase())) {
                    return true;
                }
            } else if (name.endsWith(dotExt)) {
                return true;
            }
        }
        return false;
    }
}
