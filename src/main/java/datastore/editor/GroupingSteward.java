package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import java.util.Collection;
import java.util.Iterator;

/**
 * The table model of one grouping of a column's points (a block series' series) with its title.
 * Its rows are the group's points; each point is also in the column's data.
 */
public class GroupingSteward extends DataSteward {

	private static final long serialVersionUID = 1L;

	protected Collection groupData;
	protected String title;

	public GroupingSteward(Collection data, Collection group, DataColumn.TableInterpreter interpreter, String title) {
		super(data, interpreter);
		this.groupData = group;
		this.title = title;
	}

	public Iterator iterator() {
		return groupData.iterator();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Removes the group's points from the data and empties the group. */
	public void delete() {
		data.removeAll(groupData);
		groupData.clear();
	}

	protected Collection rowData() {
		return groupData;
	}

	protected void take(Datapoint p) {
		super.take(p);
		groupData.remove(p);
	}

	protected void put(Datapoint p) {
		super.put(p);
		groupData.add(p);
	}
}
