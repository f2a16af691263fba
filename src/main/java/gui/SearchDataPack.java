package gui;

import datastore.Datastore;
import datastore.searchresults.EventResults;

import java.util.Vector;

/**
 * Searches the open datapacks for event points by label.
 */
public class SearchDataPack {
	public Vector<EventResults> eventResults = new Vector<EventResults>();

	public SearchDataPack() {
	}

	/** Finds the event points labelled label; true when any is found. */
	public boolean search(Datastore ds, String label, boolean matchCase) {
		throw new UnsupportedOperationException("issue 7");
	}
}
