/*
 * Holds what the data editor uses for one column: a single DataSteward, GroupingStewards kept in
 * the order they were added, and the generator that creates empty groupings; the setters store the
 * given objects and the getters return them unchanged.
 */
package datastore.editor;

import java.util.Vector;

/**
 * The data editor's model of a column: a single table, or one table per grouping.
 */
public class DataSeries {
	/**
	 * Stays null until setSingle is called.
	 */
	protected DataSteward single = null;
	protected Vector<GroupingSteward> groupings = new Vector<GroupingSteward>();
	protected AbstractGroupingStewardGenerator generator = null;

	public void setSingle(DataSteward steward) {
		single = steward;
	}

	public DataSteward getSingle() {
		return single;
	}

	public void addGrouping(GroupingSteward g) {
		groupings.add(g);
	}

	public int getNumGroupings() {
		return groupings.size();
	}

	/**
	 * Indexes follow the order of addGrouping; an index outside 0 to getNumGroupings() - 1 makes
	 * Vector.get throw.
	 */
	public GroupingSteward getGrouping(int i) {
		return groupings.get(i);
	}

	public void setGroupingGenerator(AbstractGroupingStewardGenerator g) {
		generator = g;
	}

	public AbstractGroupingStewardGenerator getGroupingGenerator() {
		return generator;
	}
}
