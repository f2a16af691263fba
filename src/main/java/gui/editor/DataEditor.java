package gui.editor;

import datastore.Datastore;

import javax.swing.JFrame;

/**
 * The data editor window: the points of a chosen column as tables.
 */
public class DataEditor extends JFrame {

	private static final long serialVersionUID = 1L;

	/** Tells that this build holds the data editor. */
	public static boolean doIExist() throws ClassNotFoundException {
		return true;
	}

	public DataEditor(JFrame owner, Datastore ds) {
		throw new UnsupportedOperationException("issue 6");
	}
}
