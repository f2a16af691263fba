package gui;

/** Translation of GUI text. English only: the text comes back unchanged. */
public class Language {

    public static String translate(String text, boolean b) {
        return text;
    }

    private Language() { }
}
