package util;

import datastore.DataColumn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import path.ResPath;

/**
 * The HTMLPreprocessor class provides static methods that can be used to
 * preprocess HTML files before being loaded into TSCreator components.  In
 * particular, TSCreator naming scheme variables are inserted, like the current
 * version number.
 * <p>
 * This should not be confused with HTML resources that are specific to the
 * TSCreator UG or GUI, which are stored in separate directory than the
 * TSCreator pack naming data.
 */
public class HTMLPreprocessor {
    /**
     * Rules are applied in the order they are added here. This block runs once, when the class
     * loads, so every value (including the year) stays fixed for the life of the program. A
     * pattern that is a prefix of a later, longer pattern would break the longer one, because the
     * shorter one is replaced first.
     */
    private static Vector<ReplaceRule> replace_rules = new Vector<ReplaceRule>();
    static {
        // Here we put rules to the set of replacement rules for HTML that
        // includes TSC naming syntax variables
        replace_rules.add(new ReplaceRule(
                                "$TSC_VERSION",
                                ProgramInfo.get("TSC_VERSION")));
        // For those evaluating the product, put a message for people to use
        // the licensee username and password!
        //
        // But only show this if it is NOT the public version.
        if (ProgramInfo.isPublic() == false) {
            // These values come from ProgramInfo, whose static block has read the version info
            // file by the time get() returns.
            replace_rules.add(new ReplaceRule(
                "$TSC_LICENSEE_INFO",
                "Licensed to " + ProgramInfo.get("TSC_LICENSEE") + "<br>"
                + "website: "
                + "<a href=\"" + ProgramInfo.get("TSC_WEBSITE_URL") + "\">"
                + "</a><br>"
                + "username and password can be found in Help-&gt;Website."));
            replace_rules.add(new ReplaceRule(
                    "$TSC_PROGNAME",
                    "TSCreator Pro"));
            replace_rules.add(new ReplaceRule(
                    "$TSC_LICENSE_FINE_PRINT",
                    "Under this license agreement TSCreator Pro can be " +
                    "licensed for commercial use at a fee.<br><br>" + 
                    "You may not give copies of the Software to others. " +
                    "You must not charge any money for the Software itself " +
                    "or the act of copying the Software. " +
                    "You may not distribute the Software, " +
                    "single or as part of a larger package."));
        }
        else {
            replace_rules.add(new ReplaceRule(
                "$TSC_LICENSEE_INFO",
                ""));
            replace_rules.add(new ReplaceRule(
                    "$TSC_PROGNAME",
                    "TSCreator"));
            replace_rules.add(new ReplaceRule(
                    "$TSC_LICENSE_FINE_PRINT",
                    "Under this license agreement, TSCreator can be used " +
                    "by private persons for purposes that do not generate " +
                    "any income and by registered not-for-profit organizations " +
                    "which are not primarily funded with proceeds from any " +
                    "kind of taxes imposed by a government on its people.<br>" +
                    "<br>You may give copies of the Software to others. " +
                    "You must not charge any money for the Software itself " +
                    "or the act of copying the Software."));
        }
        
        // $TSC_LOGO
        replace_rules.add(new ReplaceRule(
                "$TSC_LOGO",
                ResPath.getPath("logos.default_tscreator")));
        // $TSC_ICON_IMG_TAG
        if (ProgramInfo.get("TSC_ICON_FILENAME").length() == 0) {
            // ProgramInfo clears TSC_ICON_FILENAME when the file does not exist, so a missing icon
            // produces no img tag rather than a broken one.
            replace_rules.add(new ReplaceRule(
                    "$TSC_ICON_IMG_TAG",
                    ""));
        }
        else {
            replace_rules.add(new ReplaceRule(
                    "$TSC_ICON_IMG_TAG",
                    "<img src=\"" + ProgramInfo.get("TSC_ICON_FILENAME") + "\">"));
        }
        
        // Expiration info line
        //
        if (Dater.doesExpire() == true) {
            // Calendar.MONTH is zero-based, hence the +1 below: a MONTH of 2 prints as 3. Months
            // and days are not zero-padded.
            Calendar date = Dater.getExpireDate();
            replace_rules.add(new ReplaceRule(
                    "$TSC_EXPIRATION_INFO",
                    "<strong>"
                    + "<font color=\"red\">"
                    + "Trial expires "
                    + date.get(java.util.Calendar.YEAR)
                    + "-"
                    + (date.get(java.util.Calendar.MONTH) + 1)
                    + "-"
                    + date.get(java.util.Calendar.DAY_OF_MONTH)
                    + "</font>"
                    + "</strong> "));
        }
        else {
            replace_rules.add(new ReplaceRule(
                    "$TSC_EXPIRATION_INFO",
                    ""));
        }
        
        // Notice text
        replace_rules.add(new ReplaceRule(
                "$TSC_NOTICE_TEXT",
                ProgramInfo.get("TSC_NOTICE_TEXT")));
        
        // $CUR_YEAR
        SimpleDateFormat local_sdf = new SimpleDateFormat("yyyy"); 
        // The year is taken once, at class load, not each time a file is processed.
        replace_rules.add(new ReplaceRule(
                "$CUR_YEAR",
                local_sdf.format(new Date())));
        
        // Paths for HTML documentation for the UG
        replace_rules.add(new ReplaceRule(
                "$RESOURCES_HTML_BASEDIR",
                ResPath.getPath("basedir.resources_html")));
        replace_rules.add(new ReplaceRule(
                "$FEATURES_SUMMARY_IMAGES_BASEDIR",
                ResPath.getPath("basedir.features_summary_images")));
        replace_rules.add(new ReplaceRule(
                "$FILE_FORMAT_GUIDE_IMAGES_BASEDIR",
                ResPath.getPath("basedir.file_format_images")));
    }
    
    /**
     * Opens the file with filename <code>html_filename</code> and passes it
     * to {@link #process(String, boolean)}, and returns the String created
     * by it.
     */
    public static String process(String html_filename) {
        // true makes the string be read as a filename, not as HTML source.
        return process(html_filename, true);
    }
    
    /**
     * Create a preprocessed string that comes from the HTML in 
     * <code>html_source_or_filename</code> and returns the preprocessed String.
     * If <code>isFile</code> is <b>true</b> then <code>html_source_or_filename</code>
     * is treated as a filename and will be read from disk; otherwise it will be
     * treated as the actual input HTML source.
     */
    public static String process(String html_source_or_filename, boolean isFile) {
        String html_source = html_source_or_filename;
        if (isFile) {
            // Both failure paths return an empty string, never null, so callers can use the result
            // directly.
            if (FileUtils.doesFileExist(html_source_or_filename) == false) {
                Debug.critical(
                        "Unable to open HTML file "
                        + html_source_or_filename + "!");
                return "";
            }

            InputStream is = FileUtils.getInputStream(html_source_or_filename);
            if (is == null) {
                Debug.critical(
                        "Unable to open html file " + html_source_or_filename);
                return "";
            }
            html_source = FileUtils.readWholeTextFile(is);
        }
        
        // Every rule runs over the whole text in turn. A replacement value that contains a pattern
        // is expanded only if that pattern's rule comes later in the list.
        Iterator<ReplaceRule> i = replace_rules.iterator();
        while (i.hasNext()) {
            html_source = i.next().performReplace(html_source);
        }
        
        return html_source;
    }
    
    /**
     * Returns an absolute URL for the global base directory of the HTML
     * resources (root.global).  When running from a jar, the URL points
     * into the jar file; otherwise it is a plain file URL.
     */
    public static URL getGlobalBaseDirectory() {
        try {
            if (JavaVMOptions.isJar()) {
                // Gives a URL of the form jar:file:<jar path>!/<root.global path>, so relative
                // resources resolve inside the jar.
                return new URL("jar:file:" + JavaVMOptions.getJarfile()
                        + "!/" + ResPath.getPath("root.global"));
            }
            else {
                return new URL("file:"
                        + ResPath.getPath("root.global"));
            }
        }
        catch (Exception e)
        {
            Debug.critical(
                    "Unable to get URL for global base directory "
                    + "for HTML resources! Exception was: "
                    + e.toString());
            // Failure here ends the program, so callers never receive null. The return below
            // exists only to satisfy the compiler.
            System.exit(1);
            return null;
        }
    }

    /**
     * Looks for <a href="..."> and <img src=""> link tags in html_source and
     * prepends the working directory to filenames that point to local files
     * while leaving alone filenames that are URLs.  The new html_source is
     * returned from the method.
     */
    public static String findAndFixDatapackLinks(
            String html_source, DataColumn.FileInfo fileInfo) {
        
        String base_directory = fileInfo.workingDir;
        // Ensures a trailing separator, so base_directory + filename forms a path: "data" and
        // "a.png" give "data/a.png" on Unix.
        if (base_directory.endsWith(File.separator) == false) {
            base_directory = base_directory + File.separator;
        }
        // We take the easy way instead of the correct way here, and split
        // the string by '='.  The part left of the equals sign should end with
        // either "href" or "src".  Then the URL is between quotes.
        String[] parts = html_source.split("=");
        // Example: <a href="x.html"> splits into [<a href] and ["x.html">]. Each part after the
        // first is checked against the end of the part before it. Any other '=' in the text also
        // splits, but those parts are rejoined unchanged.
        for (int i = 1; i < parts.length; i += 1) {
            if ((parts[i - 1].endsWith("href") == true)
                    || (parts[i-1].endsWith("src") == true)) {
                // We have a probable URL tag.  Get the URL and see if it is
                // local.  If so, then replace the string with absolute filename
                // and recreate the parts string.
                String[] quote_parts = parts[i].split("\"");
                // The value must be double-quoted with text after the closing quote: "x.html">
                // splits into ["", x.html, >], and element 1 is the filename. Unquoted or
                // single-quoted values are left as they are.
                if (quote_parts.length >= 3) {
                    if (FileUtils.isURL(quote_parts[1]) == true) {
                        // This is a URL, do nothing.
                    }
                    else {
                        // This is a local file: prepend the working directory
                        // directly if 'href'; use the absolute image URL if 'src'
                        //
                        String filename = quote_parts[1];
                        String new_part = "";
                        // href targets get the working directory prepended as a plain path. src
                        // targets are resolved to an image URL, and the name stays unchanged when
                        // no URL is found.
                        if (parts[i - 1].endsWith("href")) {
                            quote_parts[1] = base_directory + filename;
                        }
                        else if (parts[i-1].endsWith("src")) {
                            URL url = FileUtils.getAbsoluteImageURL(filename, fileInfo);
                            if (url != null) {
                            
                                quote_parts[1] = url.toString();
                            }
                        }
                        // Rejoins the pieces with the double quotes that the split removed.
                        for (int j = 0; j < quote_parts.length; j += 1) {
                            new_part = new_part + quote_parts[j];
                            if (j < (quote_parts.length -1)) {
                                // Since we split by " and have to put the
                                // quotes back, we do this if not at end
                                new_part = new_part + "\"";
                            }
                        }
                        parts[i] = new_part;
                    }
                }
            }
        }
        
        // Rejoins the parts with the '=' signs that the split removed.
        String ret = "";
        for (int i = 0; i < parts.length; i += 1) {
            ret = ret + parts[i];
            if (i < (parts.length - 1)) {
                // (Since we split by =, put it back if not at end).
                ret = ret + "=";
            }
        }

        return ret;
    }
    
    //
    // Private nested class
    //
    private static class ReplaceRule {
        private String pattern = "";
        private String replace_with = "";
        
        public ReplaceRule(String pattern_param, String replace_with_param) {
            pattern = pattern_param;
            replace_with = replace_with_param;
        }
        
        /**
         * Perform a replace on <code>input</code> and returns the result.
         */
        public String performReplace(String input) {
            // String.replace matches literally, not as a regular expression, so the leading '$'
            // needs no escaping. Every occurrence is replaced.
            return input.replace(pattern, replace_with);
        }
    }
    
    //
    // Private constructor ensures that this class will not be instantiated
    //
    private HTMLPreprocessor() {}
}
