package datastore;

/**
 * One row of a column: an age (baseAge) with its value, label and popup. Block series rows also
 * carry their series, section and member; a breaker is a TOP row that ends a block.
 */
public class Datapoint {
	private static long created = 0;

	/** Creation order; keeps distinct points at one age apart in sorted sets, in file order. */
	private final long order = created++;

	public Object value = null;
	public String label = null;
	public double baseAge = 0;
	public String popup = null;
	public String series = null;
	public String section = null;
	public String member = "";
	public boolean breaker = false;
	public int lineType = 0;

	public Datapoint() {
	}

	public Datapoint(Datapoint p) {
		value = p.value;
		label = p.label;
		baseAge = p.baseAge;
		popup = p.popup;
		series = p.series;
		section = p.section;
		member = p.member;
		breaker = p.breaker;
		lineType = p.lineType;
	}

	/**
	 * Orders points by base age; points at the same age keep their creation order, so two
	 * distinct points at one age both stay in a sorted set.
	 */
	public static class Comparator implements java.util.Comparator<Datapoint> {
		public int compare(Datapoint a, Datapoint b) {
			if (a.baseAge != b.baseAge)
				return a.baseAge < b.baseAge ? -1 : 1;
			return Long.compare(a.order, b.order);
		}
	}
}
