package gui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import util.Debug;

/**
 * Reports an exception: always logged with its stack trace through
 * Debug.critical, and shown in an error message box unless headless.
 */
public class ErrorHandler {

    /**
     * level is the caller's severity (e.g. 3); it is only logged.
     */
    public static void showError(Exception e, Component parent, String title, int level) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Debug.critical(title + " (level " + level + "): " + trace);

        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        String msg = e.getMessage();
        if (msg == null || msg.length() == 0) {
            msg = e.toString();
        }
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    private ErrorHandler() { }
}
