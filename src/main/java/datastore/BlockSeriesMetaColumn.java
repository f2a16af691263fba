package datastore;

import datastore.editor.AbstractGroupingStewardGenerator;
import datastore.editor.DataSeries;
import datastore.editor.GroupingSteward;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.editor.ComboBoxRenderer;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;

import path.ResPath;

/**A BlockSeriesMetaColumn provides an organizational structure for other data columns.
 * A block series consists of one or more sections.  Each section may have one or more group of
 * contiguous chron or facies points, each point with its own base age.
 */
public class BlockSeriesMetaColumn extends MetaColumn {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * These titles double as the names used to look subcolumns up, so finalize, reload, write and
	 * stretch all depend on them matching the names given at creation.
	 */
	public String PATTERN_TITLE = "Chron";
	public String MEMBER_TITLE = "Member Label";
	public String LABEL_TITLE = "Chron Label";
	public String SERIES_TITLE = "Series Label";
	public static final int CHRON_TYPE = 1;
	public static final int FACIES_TYPE = 2;
	String curSeries = "";
	BlockSeriesMetaColumn curSection = null;
	public int type;
	
	/** Level of this block series column:
	 * 1: contains sections, subheads are actual data columns containing flat column properties and data
	 * 2: contains subcolumns that are the same as the overall structure of this column.  The subcolumns are
	 * actual data columns containing flat column properties.  
	 */
	public int level = 1;
	
	/**
	 * Creates BS column with level 1.
	 * @param colName
	 * @param type CHRON_TYPE or FACIES_TYPE
	 */
	public BlockSeriesMetaColumn(String colName,int type) {
		this(colName, type, 1);
	}
	
	
	
	/** Creates a BlockSeriesColumn
	 * @param colName
	 * @param type CHRON_TYPE or FACIES_TYPE
     * @param level either 1 or 2
	 */
	public BlockSeriesMetaColumn(String colName, int type, int level) {
		super(colName);
		iconPath = ResPath.getPath("icons.col_icon_chron");
		switch (type) {
			case CHRON_TYPE:
				PATTERN_TITLE = "Chron";
				LABEL_TITLE = "Chron Label";
				SERIES_TITLE = "Series Label";
				this.type = CHRON_TYPE;
				break;
			case FACIES_TYPE:
			default :
				LABEL_TITLE = "Facies Label";
				PATTERN_TITLE = "Facies";
				SERIES_TITLE = "Series Label";
				MEMBER_TITLE = "Members";
				this.type = FACIES_TYPE;
				break;
		}
		// Any level other than 1 or 2 is treated as 2.
		if (level != 1 && level != 2)
			level = 2;
		this.level = level;
	}
	
	/** Sets the current series.  Used internally.
	 * @param section Name of section
	 * @param series Name of series
	 * @param sWidth Width in points as string
	 * @param showColumn 1 for show, 0 for don't show. 3 to ignore
     * @param popup Popup of section
	 */
	public void setCurrent(String section, String series, String sWidth, int showColumn, String popup) {
		if (series == null)
			series = "";
		// "BASE" is the file marker for an empty series; write() emits it for empty series, so it
		// must map back to "" here.
		if (series.equals("BASE"))
			series = "";
		double width = 0.0;
		try {
			// An unparsable or non-positive width leaves the series column width unchanged.
			width = Double.parseDouble(sWidth);
		} catch(Exception e) {
			width = 0.0;
		}
		setCurrentSection(section, showColumn, popup);
		if (width > 0.0)
			stretchSection(width);
		curSeries = series;
	}
	
	/** Sets the current section.  If the given column name already exists, it is used, 
		otherwise it creates a new section with the given name.
	  @param section Name of the section
      @param showColumn 1 for show, 0 for don't show. 3 to ignore
      @param popup Popup for this section
	   */
	protected void setCurrentSection(String section, int showColumn, String popup) {
		// A null or empty section name keeps the current section. Only when none exists yet does
		// it fall back to "Default".
		if (section == null || section.length() == 0) {
			if (curSection != null)
				return;
			else
				section = "Default";
		}
		// Level 2 columns hold data directly and never get sections.
		if (level == 2)
			return;
		if (curSection != null) {
			if (curSection.name.compareToIgnoreCase(section) == 0)
				return;
		}
		//search to see if section already exists, if so, make it the current section
		BlockSeriesMetaColumn findSec = null;
		Iterator iter = subColumns.iterator();
		while (iter.hasNext()) {
			findSec = (BlockSeriesMetaColumn) iter.next();
			if (findSec.name.compareToIgnoreCase(section) == 0)
				break;
			else
				findSec = null;
		}
		if (findSec != null) {
			curSection = findSec;
			// Re-entering an existing section appends its popup on a new line instead of replacing
			// it.
			if (curSection.popup != null && popup != null)
				curSection.popup = curSection.popup + "\n" + popup;
			else
				curSection.popup = popup;
		} else {
			// Sections are always level 2, so their data goes straight into their own subcolumns.
			curSection = new BlockSeriesMetaColumn(section, type,2);
			curSection.unit = unit;
			// 3 leaves the new section's visibility at its default.
			if (showColumn != 3)
				curSection.setSelected(showColumn==1);
			curSection.popup = popup;
			addColumn(curSection, true);
			curSection.createChronAndZoneColumns();
		}
	}
	
	/** Sets unit **/
	public void setUnit(Unit u) {
		setUnitRecurse(u);
	}
	
	
	//constructs the sub data and series columns of this column
	public void createChronAndZoneColumns() {
		//make the subcolumns
		//here: chrons, then member labels, then zone labels, then zone labels @ 90deg
		DataColumn patternCol, memberCol, labelCol, seriesCol;
		if (type == CHRON_TYPE) {
			patternCol = new ChronColumn(PATTERN_TITLE);
		} else {
			patternCol = new FaciesColumn(PATTERN_TITLE);
		}
		memberCol = new ZoneColumn(MEMBER_TITLE);
		labelCol = new ZoneColumn(LABEL_TITLE);
		seriesCol = new ZoneColumn(SERIES_TITLE);
		patternCol.drawTitle = false;
		memberCol.drawTitle = false;
		labelCol.drawTitle = false;
		seriesCol.drawTitle = false;
		patternCol.unit = unit;
		memberCol.unit = unit;
		labelCol.unit = unit;
		seriesCol.unit = unit;
		patternCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		if (type == CHRON_TYPE)
			;
		else if (type == FACIES_TYPE) {
			memberCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		}
		labelCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		seriesCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		seriesCol.setOrientation(StringWrappingInfo.VERTICAL);
		if (type == FACIES_TYPE) 
			patternCol.setWidth(150);
		labelCol.color = new Coloring(Color.white);
		memberCol.color = new Coloring(Color.white);
		seriesCol.color = new Coloring(Color.white);
		if (type == CHRON_TYPE)
			labelCol.setWidth(40);
		else labelCol.setWidth(90);
		seriesCol.setWidth(40);
		// The add order here sets the display order: pattern, members (facies only, hidden by
		// default), label, series.
		addColumn(patternCol);
		if (type == FACIES_TYPE) {
			memberCol.setSelected(false);
			addColumn(memberCol);
		}
		addColumn(labelCol);
		addColumn(seriesCol);
	}
	
	
	//checks to see if the width of the series column needs to be expanded
	protected void stretchSection(double newWidth) {
		if (curSection == null)
			return;
		// The series column only widens here and never shrinks.
		DataColumn seriesCol = curSection.getColumnByName(SERIES_TITLE);
		if (seriesCol == null)
			return;
		if (seriesCol.myWidth < newWidth)
			seriesCol.setWidth(newWidth);
	}
	
	
	public void addData(Datapoint dp) {
        if (level == 2) {
            super.addData(dp);
            return;
        }
        // Level 1 columns never hold points directly; each point is tagged with the current series
        // and section and passed to that section.
        if (curSection == null)
            setCurrentSection(null, 3, null);
        dp.series = curSeries;
        dp.section = curSection.name;
        curSection.addData(dp);
	}
	
	/** Checks data consistency and moves pointers around.  This must be called once after loading in data.
	   @return A chron or facies column, depending on the type of this column, that can be used to attach time scales to.
	   */
	public DataColumn finalizeBSLoading() throws ParseException {
		//fixup the main chron, label, segment edge, and segment zone columns
		//if there is only one section, then remove it and move all data up into the 
		//main columns
		BlockSeriesMetaColumn sec = null;
		DataColumn chronCol = null, memberCol = null, labelCol = null, seriesCol = null;
		Iterator secIter = subColumns.iterator();
		while (secIter.hasNext()) {
			sec = (BlockSeriesMetaColumn) secIter.next();
			chronCol = sec.getColumnByName(PATTERN_TITLE);
			memberCol = sec.getColumnByName(MEMBER_TITLE);
			labelCol = sec.getColumnByName(LABEL_TITLE);
			seriesCol = sec.getColumnByName(SERIES_TITLE);
			// Each section's derived columns must be rebuilt from its raw points before the
			// flattening below moves those columns.
			if ( !sec.reloadDataColumns() ) {
				throw new ParseException("Internal Error: BlockSeriesMetaColumn reload failed!");
			}
		}
		// With exactly one section, the section level is dropped. Its subcolumns and data move up
		// into this column, and the column becomes level 2, so it is written and drawn without a
		// section wrapper.
		if (subColumns.size() == 1) {
			//make sec the single level 2 column
			removeColumn(sec);
			Iterator secCols = sec.getSubColumns();
			while (secCols.hasNext()) {
				addColumn((DataColumn)secCols.next());
			}
			data.addAll(sec.data);
			level = 2;
			chronCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
			if (memberCol != null)
				memberCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
			labelCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
			seriesCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		}
		if (subColumns.size() == 0)
			createChronAndZoneColumns();
		// This is the pattern column of the last section visited. With no sections, the default
		// subcolumns are built but null is returned.
		return chronCol;
	}
	
	//completely redraws main series columns, keeping only chrons and series
	public boolean reloadDataColumns() {
		DataColumn chronCol,memberCol, labelCol, seriesCol;
		chronCol = getColumnByName(PATTERN_TITLE);
		memberCol = getColumnByName(MEMBER_TITLE);
		labelCol = getColumnByName(LABEL_TITLE);
		seriesCol = getColumnByName(SERIES_TITLE);
		chronCol.data.clear();
		if (memberCol != null)
			memberCol.data.clear();
		labelCol.data.clear();
		seriesCol.data.clear();
		chronCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		if (memberCol != null)
			memberCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		labelCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		seriesCol.setNoEdit("Select '" + getName() + "' to edit data for this column.");
		if (chronCol == null || labelCol == null || seriesCol == null)
			return false;
		Iterator pIter = getData();
		boolean newSeries = false;
		String lastSeries = null, lastLabel = null;
		// Label and series blocks are rebuilt from scratch here. Consecutive points with the same
		// label (case-insensitive) collapse into one label entry placed at the base of the last
		// point in the run. A TOP breaker closes the open label and adds an empty breaker entry.
		double lastBase = java.lang.Double.NEGATIVE_INFINITY, lastSeriesBase = java.lang.Double.NEGATIVE_INFINITY;
        Datapoint p;
		while (pIter.hasNext()) {
			p = (Datapoint) pIter.next();
			if (memberCol != null) {
				Datapoint tempP = new Datapoint(p);
				tempP.label = p.member;
				memberCol.addData(tempP);
			}
			newSeries = false;
			if (lastSeries == null) { //starting out a series
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = "";
				tempP.baseAge = p.baseAge;
				tempP.breaker = true;
				seriesCol.addData(tempP);
				lastSeries = p.series;
				lastSeriesBase = p.baseAge;
			} else if (lastSeries != null && p.series.compareToIgnoreCase(lastSeries) != 0) {//different series
				//a different series, end old series
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = lastSeries;
				tempP.baseAge = lastSeriesBase;
				tempP.breaker = false;
				seriesCol.addData(tempP);
				
				lastSeries = null;
				lastSeriesBase = p.baseAge;

				newSeries = true;
				//if starting new series, then don't break until later
				if (p.breaker) {
					tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = "";
					tempP.baseAge = p.baseAge;
					tempP.breaker = true;
					seriesCol.addData(tempP);
					
					lastSeries = p.series;
					lastSeriesBase = p.baseAge;
				}
			} 
			if (!pIter.hasNext()) { //this is the last point
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = p.series;
				tempP.baseAge = p.baseAge;
				tempP.breaker = false;
				seriesCol.addData(tempP);
				
				lastSeries = null;
				lastSeriesBase = p.baseAge;
			}
			//if the data point is not a breaker or breaks characteristics, too...			
			if ((lastLabel != null && p.label.compareToIgnoreCase(lastLabel) != 0 && !p.breaker) || newSeries) {
				//end label
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = lastLabel;
				tempP.baseAge = lastBase;
				tempP.breaker = false;				
				labelCol.addData(tempP);
				lastLabel = null;
				lastBase = p.baseAge;
			}
			
			if (p.breaker) {
				if (lastLabel != null) {
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = lastLabel;
					tempP.baseAge = lastBase;
					tempP.breaker = false;
					labelCol.addData(tempP);
					lastLabel = null;
					lastBase = p.baseAge;
				}
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = "";
				tempP.baseAge = p.baseAge;
				tempP.breaker = true;
				labelCol.addData(tempP);
				lastLabel = null;
				lastBase = p.baseAge;
			}				
			
			if (!pIter.hasNext()) { //this is the last point
				Datapoint tempP = new Datapoint(p);
				tempP.popup = null;
				tempP.label = p.label;
				tempP.baseAge = p.baseAge;
				tempP.breaker = false;
				labelCol.addData(tempP);
				
				lastLabel = null;
				lastBase = p.baseAge;
			}
			
			if (!p.breaker)
				lastLabel = p.label;
			lastBase = p.baseAge;
			lastSeriesBase = p.baseAge;
			lastSeries = p.series;
			chronCol.addData(p);
		}
		chronCol.updateMinMaxAges();
		if (memberCol != null)
			memberCol.updateMinMaxAges();
		labelCol.updateMinMaxAges();
		seriesCol.updateMinMaxAges();
		return true;
	}
	
	
	
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
	}
	
	
	public void write(Writer w) throws IOException {
		// Level 1 columns are written section by section through the normal meta column path. Only
		// level 2 writes its rows in the format below.
		if (treatAsRegularMetaColumn()) {
			super.write(w);
			return;
		}
			
		
		if (type == CHRON_TYPE)
			writeHeader(w, "chron");
		else
			writeHeader(w, "facies");
		DataColumn chronCol = getColumnByName(PATTERN_TITLE);
		// This local starts as "", so leading points with an empty series get no series line. Each
		// later change, compared case-insensitively, writes "series<TAB>section", with "" written
		// as BASE.
		String curSeries = "", pSeries;
		Iterator chronIter = chronCol.getData();
		Datapoint p;
		while (chronIter.hasNext()) {
			p = (Datapoint) chronIter.next();
			pSeries = p.series;
			if (pSeries == null)
				pSeries = "";
			if (curSeries.compareToIgnoreCase(pSeries) != 0) {
				curSeries = pSeries;
				if (pSeries.length() == 0)
					pSeries = "BASE";
				w.write(pSeries + "\t" + p.section + "\r\n");
			}
			// Row layout: leading tab, value, label (may be empty), base age, and an optional
			// rich-text popup, ending with CRLF.
			w.write("\t" + p.value.toString() + "\t");
			if (p.label != null)
				w.write(p.label);
			w.write("\t" + java.lang.Double.toString(p.baseAge));
			if (p.popup != null) {
				w.write("\t");
				writeRichText(w, p.popup);
			}
			w.write("\r\n");
		}
		writeOverlaysAndUnderlays(w);
		
	}

	public boolean treatAsRegularMetaColumn() {
		return level != 2;
	}
	
	/**
	 * Only index 0 has a model. Points are grouped into runs of equal series (case-insensitive),
	 * so a series that reappears after another becomes a second grouping.
	 */
	public DataSeries getSeriesModel(int which) {
		if (which != 0)
			return null;
		DataSeries series = new DataSeries();
		series.setGroupingGenerator( new BlockSeriesGroupingStewardGenerator());
		BlockSeriesGroupingSteward g = null;
		SortedSet groupData = Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator()));
		//merge series, regardless of levels
		String pSeries;
		String curSeries = null;
		Iterator chronIter = getData();
		while (chronIter.hasNext()) {
			Datapoint p = (Datapoint) chronIter.next();
			pSeries = p.series;
			if (pSeries == null)
				pSeries = "";
			if (curSeries == null)
				curSeries = pSeries;
			if (curSeries.compareToIgnoreCase(pSeries) != 0) {
				if (groupData.size() > 0) {
					g = new BlockSeriesGroupingSteward(groupData, curSeries);
					series.addGrouping(g);
					groupData = Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator()));
				} 
				curSeries = pSeries;
			}
			groupData.add(p);
		}
		// At least one grouping is always returned, even if it is empty.
		if ((groupData != null && groupData.size() > 0) || series.getNumGroupings() == 0) {
			g = new BlockSeriesGroupingSteward(groupData, curSeries);
			series.addGrouping(g);
		} 
		return series;
	}
	
	public class BlockSeriesGroupingStewardGenerator extends AbstractGroupingStewardGenerator {
		/**
		 * @see datastore.editor.AbstractGroupingStewardGenerator
		 */
		public GroupingSteward createGroupingSteward(String type) {
			return new BlockSeriesGroupingSteward(Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator())), "title");
		}
	}
	
	
	public class BlockSeriesGroupingSteward extends GroupingSteward {


		public BlockSeriesGroupingSteward(Collection group, String title) {
			// Every grouping edits the same backing data list of the enclosing column.
			super(BlockSeriesMetaColumn.this.data, group, new TableInterpreter(), title);
		}

		/**
		 * Renaming a grouping renames the series of every point in it.
		 */
		public void setTitle(String title) {
			super.setTitle(title);
			Iterator iter = iterator();
			Datapoint p;
			while (iter.hasNext()) {
				p = (Datapoint) iter.next();
				p.series = title;
			}
		}
		
		/**
		 * Deleting removes the group's points from the column data as well, then empties the
		 * group.
		 */
		public void delete() {
			BlockSeriesMetaColumn.this.data.removeAll(groupData);
			groupData = new Vector();
		}
		
		/**
		 * New rows take the grouping's title as their series.
		 */
		protected void callForNewDatapoints(Datapoint p) {
			p.series = getTitle();
		}
		
	}
	
	public class TableInterpreter extends DataColumn.TableInterpreter {
		/**
		 * The order of these names must match the indices used by getValue and setValue.
		 */
		public String[] myNames = { "Polarity", "Label", "Age", "Popup" };
		public String[] myToolTips = { "Appears in \"chron\" column, or TOP to specify top of data", "Appears in \"chron label\" column", "base age", null};
		public Class[] myClasses = { PatternType.class, String.class, Double.class, String.class  };
		
		public TableInterpreter() {
			super();
			if (type == CHRON_TYPE) {
				myNames[0] = "Polarity";
			} else {
				myNames[0] = "Pattern";
			}
			this.names = this.myNames;
			this.classes = this.myClasses;
			this.toolTips = myToolTips;
		}
		
		public class PatternType extends ComboBoxRenderer {
			private static final long serialVersionUID = 1L;

			public PatternType() {
				// Chron columns offer fixed polarity codes. Facies columns use the pattern names
				// from ds.patMan instead.
				String[] patterns = {"N", "R", "U", "No Data"};
				if (type == FACIES_TYPE)
					patterns = ds.patMan.getPatternNames();
				set(patterns,null);
				// The box is editable so values not in the list, such as TOP, can be typed.
				setEditable(true);
			}
		}
		
		public void registerEditorsAndRenderers(SpreadSheet spread) {
			spread.setDefaultEditor(PatternType.class, new DefaultCellEditor(new PatternType().getComboBox()));
		}
		
		public Object getValue(Datapoint p, int col) {
			switch (col) {
				case 0: return p.value;
				case 1: return p.label;
				case 2: return new Double(p.baseAge);
				case 3: return p.popup;
			}
			return null;
		}
		
		public void setValue(Datapoint p, Object value, int col) {
			if (value == null) value = "";
			double age = java.lang.Double.NaN;
			switch (col) {
				// An empty value becomes "No Data". Only the exact, case-sensitive value "TOP"
				// marks a breaker, and any other value clears it.
				case 0: if (value.toString().length() == 0) value = "No Data"; 
						p.value = value;
						if (p.value.toString().compareTo("TOP") == 0)
							p.breaker = true;
						else p.breaker = false;
						break;
				case 1: p.label = value.toString(); break;
				case 2: 
					if (value instanceof Double) {
						age = ((Double)value).doubleValue();
					} else {
						try {
							age = Double.parseDouble(value.toString());
						} catch(Exception e) {
							age = java.lang.Double.NaN;
						}
					}
					// An age that cannot be parsed is stored as 0, not left unchanged.
					if (!java.lang.Double.isNaN(age))
						p.baseAge = age;
					else p.baseAge = 0; break;
				case 3: p.popup = value.toString(); break;		
			}
			
		}

		public Datapoint createEmptyDatapoint() {
			Datapoint p = new Datapoint();
			p.value="No Data";
			p.series = "";
			return p;
		}
	}
}
