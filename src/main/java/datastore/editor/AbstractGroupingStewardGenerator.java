package datastore.editor;

/**
 * Makes the new, empty groupings that the data editor adds to a series.
 */
public abstract class AbstractGroupingStewardGenerator {
	public abstract GroupingSteward createGroupingSteward(String type);
}
