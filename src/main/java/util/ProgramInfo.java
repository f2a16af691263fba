package util;

import gui.editor.DataEditor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import path.ResPath;

/**
 * Holds program information as key/value Strings, which are filled in when
 * this class is loaded.
 */
public class ProgramInfo {

    /**
     * If this is set to "true" then we can run the program as the public
     * version in NetBeans.  This is for testing only.
     */
    private static boolean SIMULATE_PUBLIC_IN_NETBEANS = false;

    /**
     * The HashMap info stores all known program information, which can be
     * accessed quickly with the get() method.
     */
    private static HashMap<String, String> info = new HashMap<String, String>();
    
    /**
     * Set to true if the is the public version being used.
     */
    private static boolean is_public = false;
    
    /**
     * Set to false to not allow saving of DataPacks
     */
    private static boolean is_saving_enabled = true;
    
    /**
     * The version of the product we are releasing.  For public releases, this
     * is just a number.  Otherwise, PRO is prepended to the number.
     */
    private static String version_num = "6.8";
    
    static {
        // Pre-give the program info keys where we can populate them.
        info.put("TSC_VERSION", "");
        // Keys must be registered here first: put() rejects any key not already in the map, so
        // only these keys can be set from the version info file.
        info.put("TSC_VERSION_NUMBER", "");
        info.put("TSC_MEM_AVAILABLE_BYTES", "");
        info.put("TSC_JVM_VERSION", "");
        info.put("TSC_ICON_FILENAME", "");
        info.put("TSC_LICENSEE", "");
        info.put("TSC_ICON_FILENAME", "");
        info.put("TSC_WEBSITE_URL", "");
        info.put("TSC_WEBSITE_USERNAME", "");
        info.put("TSC_WEBSITE_PASSWORD", "");
        info.put("TSC_NOTICE_TEXT", "");
        info.put("TSC_DEFAULT_DATAPACK", "");

        info.put("SERVER_NEW_SETTINGS", "");
        info.put("SERVER_TEMP_SETTINGS", "");
        info.put("SERVER_USED_SETTINGS", "");
        info.put("SERVER_OUTPUT_SETTINGS", "");
        info.put("SERVER_PDF_OUTPUT", "");
        info.put("SERVER_PDF_TEMP", "");
        info.put("SERVER_DATAPACKS", "");
        info.put("SERVER_COL_PACKS", "");
        info.put("SERVER_COL_OUTPUT", "");

        //
        // The program version / type determines if we display license info
        try {
            // The public-version simulation applies only when not running from a jar. Otherwise
            // the program is public unless DataEditor reports that it exists, and failing to load
            // that class also counts as public.
            if ((JavaVMOptions.isJar() == false) && (SIMULATE_PUBLIC_IN_NETBEANS == true)) {
                is_public = true;
            }
            else {
                is_public = !DataEditor.doIExist();
            }
        } catch (ClassNotFoundException cnfe) {
                is_public = true;
        } catch (NoClassDefFoundError e) {
            is_public = true;
        }
        
        //
        // See if DataPacks can be saved
        //
        is_saving_enabled = true;
        
        put("TSC_MEM_AVAILABLE_BYTES", "" + Runtime.getRuntime().maxMemory());
        put("TSC_JVM_VERSION", System.getProperty("java.vendor") + " "
                + System.getProperty("java.version"));
        // TSC_VERSION_NUMBER must be set before TSC_VERSION reads it: "6.8" gives "6.8" when
        // public and "PRO6.8" otherwise.
        put("TSC_VERSION_NUMBER", version_num);
        if (is_public) {
            put("TSC_VERSION", get("TSC_VERSION_NUMBER"));
        }
        else {
            put("TSC_VERSION", "PRO" + get("TSC_VERSION_NUMBER"));
        }
        
        // Read the version info settings file
        try {
            XMLReader reader =
                    XMLReaderFactory.createXMLReader();
            ProgramInfoHandler handler = new ProgramInfoHandler();
            reader.setContentHandler(handler);
            // Any external entity, such as a DTD reference, resolves to empty input, so parsing
            // never fetches one.
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(
                        String publicId, String systemId) throws SAXException,
                        IOException {
                    return new InputSource(new StringReader(""));
                }
            });
            // The file is parsed after the defaults above, so keyval entries in it overwrite those
            // values.
            reader.parse(new InputSource(
                    FileUtils.getInputStream(
                        ResPath.getPath("settings_xml.versioninfo"))));
        }
        catch (Exception e) {
            Debug.critical("Unable to read "
                    + ResPath.getPath("settings_xml.versioninfo")
                    + ".  Exception was: " + e.toString());
            // An exception thrown from a static initializer fails class initialization, so
            // ProgramInfo cannot be used after this.
            throw new RuntimeException(e.toString());
        }
        
        // Check the icon file.  If it does not exist,
        // clear it.
        if (FileUtils.doesFileExist(get("TSC_ICON_FILENAME")) == false) {
            put("TSC_ICON_FILENAME", "");
        }
    }
    
    /**
     * Returns true if the current version of the program is the public version.
     */
    public static boolean isPublic() {
        return is_public;
    }
    
    /**
     * Returns true if DataPacks can be saved
     */
    public static boolean isSavingEnabled() {
        return is_saving_enabled;
    }
    
    /**
     * Enables or disables saving of DataPacks.
     */
    public static void setSavingEnabled(boolean new_status) {
        is_saving_enabled = new_status;
    }
    
    /**
     * Stores the value for a known key; to get the value, use get(key).
     * If the key is not recognized, a warning is printed to the
     * Debug.print() output and false is returned.
     */
    public static boolean put(String key, String value) {
        // Unknown keys are logged and dropped rather than stored, so a misspelled key in the
        // settings file has no effect.
        if (info.containsKey(key) == true) {
            info.put(key, value);
            return true;
        }
        else {
            Debug.print("WARNING: attempted to add an unknown ProgramInfo "
                    + "key: " + key + " with value: " + value);
            return false;
        }
    }
    
    public static String get(String key) {
        // Returns null for a key that was never registered.
        return info.get(key);
    }
    
    public static File getDir(String key) {
        // new File(null) throws NullPointerException, so key must be registered and its value
        // non-null.
        return new File(info.get(key));
    }

    //
    // Private constructor ensures this class is never instantiated
    //
    private ProgramInfo() { }
    
    //
    // Handler class for SAX
    //
    protected static class ProgramInfoHandler
            implements ContentHandler {

        String tempText;
        
        boolean accumulateText = false;
        
        public ProgramInfoHandler() {
        }
        
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws
                SAXException {

            // The element name is matched without regard to case. A missing key or value attribute
            // comes back from getValue as null, and a null key is rejected by put() with a
            // warning.
            if (qName.equalsIgnoreCase("keyval") == true) {
                String key = attributes.getValue("key");
                String value = attributes.getValue("value");
                put(key, value);
            }
        }
        
        public void characters(char[] ch, int start, int length) throws SAXException { }
        public void endDocument() throws SAXException { }
        public void endElement(String uri, String localName, String qName) throws SAXException { }
        public void endPrefixMapping(String prefix) throws SAXException { }
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }
        public void processingInstruction(String target, String data) throws SAXException { }
        public void setDocumentLocator(Locator locator) { }
        public void skippedEntity(String name) throws SAXException { }
        public void startDocument() throws SAXException { }
        public void startPrefixMapping(String prefix, String uri) throws SAXException { }
    }
}
