package datastore.searchresults;

import java.util.Vector;

/**
 * The event points found for one searched label.
 */
public class EventResults {
	public Vector<Searchpoint> event = new Vector<Searchpoint>();
}
