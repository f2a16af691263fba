package datastore.searchresults;

import java.util.Vector;

/**
 * One point found by a search: the names of its columns from the root down (vectorHier), its
 * type (Qualifier: FAD, LAD...), its column type ("0" event, "1" zone) and its age as text.
 */
public class Searchpoint {
	public Vector<String> vectorHier = new Vector<String>();
	public Object Qualifier;
	public String columnType;
	public String baseAge;
}
