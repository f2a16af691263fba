package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import java.util.Collection;
import java.util.Iterator;

/**
 * The table model of one grouping of a column's points (a block series' series) with its title.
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

	public void delete() {
		throw new UnsupportedOperationException("issue 6");
	}

	/** Called on each new row before it joins the data. */
	protected void callForNewDatapoints(Datapoint p) {
	}
}
