package datastore.loader;

/**
 * A datapack that can't be read; the message names the line.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
