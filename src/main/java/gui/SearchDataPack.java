package gui;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.ZoneColumn;
import datastore.searchresults.EventResults;
import datastore.searchresults.Searchpoint;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Searches the open datapacks for event points by label.
 */
public class SearchDataPack {
	public Vector<EventResults> eventResults = new Vector<EventResults>();

	public SearchDataPack() {
	}

	/**
	 * Finds the event (and zone) points labelled label; true when any is found. eventResults then
	 * holds one EventResults per label text found (labels differing in case are apart when
	 * matchCase is false).
	 */
	public boolean search(Datastore ds, String label, boolean matchCase) {
		eventResults.clear();
		LinkedHashMap<String, EventResults> found = new LinkedHashMap<String, EventResults>();
		for (Enumeration e = ds.rootColumn.children(); e.hasMoreElements();)
			search((DataColumn) e.nextElement(), new Vector<String>(), label, matchCase, found);
		eventResults.addAll(found.values());
		return !eventResults.isEmpty();
	}

	/** hier holds the names of the columns above col, from its datapack's root down. */
	private void search(DataColumn col, Vector<String> hier, String label, boolean matchCase,
			LinkedHashMap<String, EventResults> found) {
		hier = new Vector<String>(hier);
		hier.add(col.getName());
		if (col instanceof EventColumn || col instanceof ZoneColumn) {
			Iterator iter = col.getData();
			while (iter.hasNext()) {
				Datapoint p = (Datapoint) iter.next();
				if (p.label == null || !(matchCase ? p.label.equals(label) : p.label.equalsIgnoreCase(label)))
					continue;
				Searchpoint sp = new Searchpoint();
				sp.vectorHier = hier;
				sp.Qualifier = p.value;
				sp.columnType = col instanceof EventColumn ? "0" : "1";
				sp.baseAge = Double.toString(p.baseAge);
				if (!found.containsKey(p.label))
					found.put(p.label, new EventResults());
				found.get(p.label).event.add(sp);
			}
		}
		for (Enumeration e = col.children(); e.hasMoreElements();)
			search((DataColumn) e.nextElement(), hier, label, matchCase, found);
	}
}
