/*
 * Keeps two sorted lists of age-depth points, markers and models, and mirrors them as circle or
 * rect elements in an SVG crossplot whose age axis runs along x and depth along y. update reads
 * axis pixel ranges, scales and age bounds from the document's timeline elements, derives limit
 * attributes from the model positions, and draws the listed points. The conversions and range
 * checks all depend on those axis values, so update must run after every document change. Adding a
 * point draws its element first and then rebuilds the list from the drawn group, so in-range
 * points in the lists mirror what the document holds. Points are saved to and loaded from a
 * tab-separated file, and autoPlot walks the datastore's column trees to add a marker wherever an
 * age column and a depth column share a label.
 */
package gui.crossplot;

import datastore.Coloring;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.RootColumn;
import datastore.ZoneColumn;
import datastore.searchresults.EventResults;
import datastore.searchresults.Searchpoint;

import gui.ImageGenerator;
import gui.SearchDataPack;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

import au.com.bytecode.opencsv.CSVReader;

public class Crossplot {

	/**
	 * A name's position is the columnType code that loadFromFile assigns when a TYPE value matches
	 * it. addMarker and addModel draw code 0 as a circle and code 1 as a rect.
	 */
	public static final String MARKER_POINT_COLUMN_TYPES[] = {"EVENT", "ZONE"};
	public static final String MODEL_POINT_COLUMN_TYPES[] = {"EVENT", "ZONE"};
	/**
	 * saveToFile writes a point's type as the name at its index, and loadFromFile maps the name
	 * back to that index ignoring case, so reordering changes the meaning of saved files. autoPlot
	 * relies on index 2 for "fad" and 3 for "lad".
	 */
	public static final String MARKER_POINT_TYPES []= {"CIRCLE","RECT","BASE(FAD)","TOP(LAD)"};
	/**
	 * Model types must stay within these two indexes, since saveToFile looks up the name by index
	 * and a larger type makes it throw.
	 */
	public static final String MODEL_POINT_TYPES []= {"CIRCLE","RECT"};

	public SVGDocument svgDoc = null;
	public Datastore data = null;
	/**
	 * Both lists are rebuilt from the drawn elements by updateMarkersList and updateModelsList and
	 * then sorted. loadFromFile replaces them with new list objects, so outside references to the
	 * old lists keep stale contents.
	 */
	public ArrayList<Coordinate2D> age_depth_markers = new ArrayList<Coordinate2D>();      // the age vs depth list of markers.
	public ArrayList<Coordinate2D> age_depth_models  = new ArrayList<Coordinate2D>();      // the age vs depth list of models.
	/**
	 * Scratch lists that hold the in-range points removed before each reload. They are cleared at
	 * the start of the matching update*List call and by clearAllPoints.
	 */
	public ArrayList<Coordinate2D> tempMarker = new ArrayList<Coordinate2D>();      		// the list to hold temporarily the age vs depth markers that lie within the limits
	public ArrayList<Coordinate2D> tempModel  = new ArrayList<Coordinate2D>();      		// the list to hold temporarily the age vs depth models that lie within the limits

	/**
	 * Looked up by id in updateElements and null until then. A document without "timelineX" or
	 * "timelineY" makes updateElements throw when it reads their attributes.
	 */
	public Element timeLineX = null, timeLineY = null, timeLabelX = null, timeLabelY = null;
	public Element crossplotGroup = null, markerGroup = null, lineGroup = null;
	public Element modelGroup = null, fadGroup = null, ladGroup = null;
	public Element timelineGroup = null, timelabelsGroup = null, popupGroup = null;
	public Element limitingBox = null;
	/**
	 * Pixel range, pixels-per-unit scale and top and base ages of the x axis, read from
	 * "timelineX". The limit pair is computed by updateLimits.
	 */
	public int minX = 0, maxX = 0;
	public double scaleX = 0.0;
	public double topAgeX = 0.0, baseAgeX = 0.0, topLimitX = 0.0, baseLimitX = 0.0;
	/**
	 * The same values for the y axis, read from "timelineY". The depth axis reuses the age field
	 * names.
	 */
	public int minY = 0, maxY = 0;
	public double scaleY = 0.0;
	public double topAgeY = 0.0, baseAgeY = 0.0, topLimitY = 0.0, baseLimitY = 0.0;

	  // these values are used to update the limits.
	public double topX = topAgeX, baseX = baseAgeX, topY = topAgeY, baseY = baseAgeY;

	/**
	 * Created by the data constructor, and created lazily in checkAllColumns when null.
	 */
	public SearchDataPack 		searchData = null;
	/**
	 * Static, so every Crossplot shares one settings object and one auto-plot settings object.
	 * clearAllPoints on any instance disposes the shared settings object.
	 */
	public static CrossplotSettings 		crossplotSettings;
	public static CrossplotAutoPlotSettings 		autoPlotSettings;

	/**
	 * Leaves the document and datastore null. setDatastore and setDocument must be called before
	 * any drawing or update method, since those dereference svgDoc.
	 */
	public Crossplot() {
	}

	/**
	 * The datastore is set before setDocument because setDocument runs update at once, and the
	 * auto-plot paths later read data.
	 */
	public Crossplot(Datastore data, SVGDocument svgDoc) {
		this.data = data;
                searchData = new SearchDataPack();
		setDocument(svgDoc);
	}

	/**
	 * Replacing the document re-reads every element reference and axis value, then redraws the
	 * points held in the lists into the new document.
	 */
	public void setDocument(SVGDocument svgDoc)		{
		this.svgDoc = svgDoc;
	  // update the document
		update();
	}

	public void setDatastore(Datastore data) {
			this.data = data;
	}

	/**
	 * Order matters: updateElements reads the axis bounds that updateLimits compares models
	 * against, and the age and depth conversions need them when updateSVG draws each point.
	 */
	public void update() {
                updateElements();
                updateLimits();                
                updateSVG();
	}


	public void updateElements() {
		// getElementById returns null for an absent id, and the drawing and removal code then
		// fails on the null group.
		timeLineX = svgDoc.getElementById("timelineX");
		timeLabelX = svgDoc.getElementById("TimeLineLabelX");

		timeLineY = svgDoc.getElementById("timelineY");
		timeLabelY = svgDoc.getElementById("TimeLineLabelY");

		crossplotGroup = svgDoc.getElementById("CrossPlot");
		markerGroup = svgDoc.getElementById("CrossPlotMarkers");
		lineGroup = svgDoc.getElementById("CrossPlotLines");
		modelGroup = svgDoc.getElementById("CrossPlotModels");
		fadGroup = svgDoc.getElementById("CrossPlotFADLines");
		ladGroup = svgDoc.getElementById("CrossPlotLADLines");

		// get the properties of the timeline
		minX = (int)Math.round(Double.parseDouble(timeLineX.getAttribute("minX")));
		// Pixel bounds are parsed as doubles and rounded, so "120.6" gives 121. A missing
		// attribute reads as an empty string and makes parseDouble throw NumberFormatException.
		maxX = (int)Math.round(Double.parseDouble(timeLineX.getAttribute("maxX")));
		scaleX = Double.parseDouble(timeLineX.getAttribute("vertScale"));
		topAgeX = Double.parseDouble(timeLineX.getAttribute("topAge"));
		baseAgeX = Double.parseDouble(timeLineX.getAttribute("baseAge"));
		minY = (int)Math.round(Double.parseDouble(timeLineY.getAttribute("minY")));
		maxY = (int)Math.round(Double.parseDouble(timeLineY.getAttribute("maxY")));
		scaleY = Double.parseDouble(timeLineY.getAttribute("vertScale"));
		topAgeY = Double.parseDouble(timeLineY.getAttribute("topAge"));
		baseAgeY = Double.parseDouble(timeLineY.getAttribute("baseAge"));

		timelineGroup =  svgDoc.getElementById("CrossPlotTimeLines");
		timelabelsGroup = svgDoc.getElementById("CrossPlotTimeLabels");
		popupGroup = svgDoc.getElementById("CrossplotPopup");
		limitingBox = svgDoc.getElementById("CrossplotLimitingBox");
	}

	public void updateSVG() {
          // add age-depth markers
		for (int i = 0; i < age_depth_markers.size(); i++) {
			addMarker(age_depth_markers.get(i));
		}
		  // add age-depth models
		for (int i = 0; i < age_depth_models.size(); i++) {
			addModel(age_depth_models.get(i));
		}
	}


	public void updateAgeDepthPoints() {
		updateMarkersList();
		updateModelsList();
	}

	public void clearAllPoints() {
		// clear all the elements holding the age-depth points for the crossplot interface.
		age_depth_markers.clear();
		// Only the lists are cleared. Drawn elements stay in the document until
		// removePointElements runs.
		age_depth_models.clear();
		tempMarker.clear();
		tempModel.clear();

		if (crossplotSettings != null) {
			crossplotSettings.clearAll();
			crossplotSettings.dispose();
		}
	}


	/** Removes the drawn markers and models (clearAllPoints clears only the lists); in the update queue. */
	public void removePointElements() {
		// Both groups must have been found by updateElements. Taking the first child until none
		// remain empties each group in place.
		for (Element g : new Element[] { markerGroup, modelGroup })
			while (g.getFirstChild() != null)
				g.removeChild(g.getFirstChild());
	}

	/**
	 * A model past the top age but above the top depth moves topX to its age, and a model at or
	 * before the top age but at or below the top depth moves topY to its depth. Base limits come
	 * from the opposite edge the same way. Matches overwrite each other, so the last matching
	 * model in list order wins. Example: topAgeX 0 and topAgeY 100 with a model at age 5, depth 50
	 * gives topLimitX 5.
	 */
	public void updateLimits() {
          // below the limits are changed based on the positions of the models outside the x and y limits (based on topAge and baseAge).
          // test if top/base var is set.
		boolean isTopX = false, isTopY = false, isBaseX = false, isBaseY = false;
		// Reset to the axis bounds on every call so limits found for an earlier set of models do
		// not persist.
		topX = topAgeX; baseX = baseAgeX; topY = topAgeY; baseY = baseAgeY;
		for (int i = 0; i < age_depth_models.size(); i++) {
			Coordinate2D currModel = age_depth_models.get(i);
			if (currModel.age > topAgeX && currModel.depth < topAgeY) {
				topX = currModel.age;
				isTopX = true;
			}
			if (currModel.age <= topAgeX && currModel.depth >= topAgeY) {
				topY = currModel.depth;
				isTopY = true;
			}

			if (currModel.age < baseAgeX && currModel.depth > baseAgeY) {
				baseX = currModel.age;
				isBaseX = true;
			}
			if (currModel.age >= baseAgeX && currModel.depth <= baseAgeY) {
				baseY = currModel.depth;
				isBaseY = true;
			}
                }
		topLimitX = !isTopX ? topAgeX : topX;
		baseLimitX = !isBaseX ? baseAgeX : baseX;
		topLimitY = !isTopY ? topAgeY : topY;
		baseLimitY = !isBaseY ? baseAgeY : baseY;

		// set these values in the svg document
		timeLineX.setAttribute("topLimit", Double.toString(topLimitX));
		timeLineX.setAttribute("baseLimit", Double.toString(baseLimitX));
		timeLineY.setAttribute("topLimit", Double.toString(topLimitY));
		timeLineY.setAttribute("baseLimit", Double.toString(baseLimitY));
	}

	public void updateMarkersList() {
		// drop the markers whose age and depth fall within the displayed limits from the list,
		// then read the displayed markers back from the marker group of the document.
		tempMarker.clear();
		// In-range points are removed because they are drawn and are read back from the group
		// below. addMarker does not draw out-of-range points, so those survive only in the list.
		for (int i=0; i < age_depth_markers.size(); i++) {
			Coordinate2D currMarker = age_depth_markers.get(i);

			if  (currMarker.age >= topAgeX && currMarker.age <= baseAgeX &&
					currMarker.depth >= topAgeY && currMarker.depth <= baseAgeY) {
				tempMarker.add(currMarker);
			}
		}
		age_depth_markers.removeAll(tempMarker);

		// Without a marker group the list keeps only the out-of-range markers.
		if (markerGroup == null)
			return;
		NodeList points = markerGroup.getChildNodes();
		// Every child of the group must be an Element carrying numeric position, age, depth and
		// type attributes. A text node or a missing attribute makes the cast or the parse throw.
		for (int i=0; i < points.getLength(); i++) {
      Element curPoint = (Element)points.item(i);
			// Circles ("0") are read from cx and cy, rects ("1") from x and y. Any other
			// columnType is read from cx and cy and stored as 0.
			if (curPoint.getAttribute("columnType").equals("0")) {
			  Coordinate2D newMarker =
				new Coordinate2D(
					curPoint.getAttribute("id"),
					Integer.parseInt(curPoint.getAttribute("cx")),
					Integer.parseInt(curPoint.getAttribute("cy")),
					Double.parseDouble(curPoint.getAttribute("age")),
					Double.parseDouble(curPoint.getAttribute("depth")),
					curPoint.getAttribute("comment"),
					curPoint.getAttribute("fill"),
					Integer.parseInt(curPoint.getAttribute("type")),
					Integer.parseInt(curPoint.getAttribute("columnType"))
				);
			age_depth_markers.add(newMarker);
			} else if (curPoint.getAttribute("columnType").equals("1")) {
				Coordinate2D newMarker =
					new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("x")),
						Integer.parseInt(curPoint.getAttribute("y")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType"))
					);
				age_depth_markers.add(newMarker);
			} else {
        		Coordinate2D newMarker =
				new Coordinate2D(
					curPoint.getAttribute("id"),
					Integer.parseInt(curPoint.getAttribute("cx")),
					Integer.parseInt(curPoint.getAttribute("cy")),
					Double.parseDouble(curPoint.getAttribute("age")),
					Double.parseDouble(curPoint.getAttribute("depth")),
					curPoint.getAttribute("comment"),
					curPoint.getAttribute("fill"),
					Integer.parseInt(curPoint.getAttribute("type")),
					0
				);
			age_depth_markers.add(newMarker);
			}
		}

		// Sorted by Coordinate2D's own ordering. getPrevPointAgeIndex and getNextPointAgeIndex
		// scan the model list assuming ascending x.
		Collections.sort(age_depth_markers);
	}

	public void addMarker(Coordinate2D cdt) {
		// The x and y stored in cdt are ignored. The position is recomputed from age and depth
		// with the current axis values, so redrawing after an axis change moves the point.
		int x = convertAgeToX(cdt.age), y = convertDepthToY(cdt.depth);
		String id = "dot("+x+","+y+")";
		addMarker(id, x, y, cdt.age, cdt.depth, cdt.comment, cdt.fill, cdt.type,cdt.columnType);
	}

	public void addMarker(double age, double depth, String comment, String fill, int type, int columnType) throws Exception {
		int x = convertAgeToX(age), y = convertDepthToY(depth);
		// comment must be non-null, since isEmpty is called on it. An empty comment becomes the
		// default text.
		comment = !comment.isEmpty() ? comment : "This is an age-depth marker";
		String id = "dot("+x+","+y+")";
		// Both bounds are inclusive: an age equal to topAgeX or baseAgeX is accepted. Unlike the
		// drawing overload, this one reports out-of-range points by throwing.
		if (age < topAgeX || age > baseAgeX) {
			String msg = "The marker with age : " + age + " is out of range.";
			throw (new Exception(msg));
		} else if (depth < topAgeY || depth > baseAgeY) {
			String msg = "The marker with depth : " + depth + " is out of range.";
			throw (new Exception(msg));
		} else {
			addMarker(id, x, y, age, depth, comment, fill, type, columnType);
			// The resync pulls the new element into age_depth_markers and re-sorts it, so the list
			// reflects the point just drawn.
			updateMarkersList();
		}
	}

	public void addMarker(String id, int x, int y, double age, double depth, String comment, String fill, int type, int columnType) {
		Element dot = svgDoc.getElementById(id);
		// An element already holding this id, meaning another point rounded to the same pixel,
		// makes the new point silently dropped. A point outside the bounds is dropped the same
		// way, with no exception.
		if (dot != null || age < topAgeX || depth < topAgeY || age > baseAgeX || depth > baseAgeY)
			;
		else {
			// Code 0 draws a circle of radius 3 centred on x,y. Code 1 draws a 10 by 10 rect with
			// its corner at x,y and also stores cx and cy.
			if (columnType == 0) {
				dot  = svgDoc.createElementNS("http://www.w3.org/2000/svg", "circle");
				// The id is rebuilt from x and y rather than taken from the id parameter. The two
				// match when called from the other overloads.
				dot.setAttributeNS(null, "id", "dot("+x+","+y+")");
				// The handlers name script functions that the SVG document itself must define.
				dot.setAttributeNS(null, "onclick",     "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "r" , Integer.toString(3));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-width",  Integer.toString(2));
				// age, depth, comment, type and columnType are the attributes updateMarkersList
				// parses back, so dropping any of them breaks the resync.
				dot.setAttributeNS(null, "age", ""+age);
				dot.setAttributeNS(null, "depth", ""+depth);
				dot.setAttributeNS(null, "comment", !comment.isEmpty() ? comment : "This is an \"Age/Depth Marker\"");
				// An empty fill falls back to ImageGenerator.marker_color for both fill
				// attributes.
				dot.setAttributeNS(null, "fill", !fill.isEmpty() ? fill : ImageGenerator.marker_color);
				dot.setAttributeNS(null, "fill-color", !fill.isEmpty() ? fill : ImageGenerator.marker_color);
				dot.setAttributeNS(null, "type", ""+Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" +Integer.toString(columnType));
			} else if (columnType == 1) {
				dot  = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
				dot.setAttributeNS(null, "id", "dot("+x+","+y+")");
				dot.setAttributeNS(null, "onclick",     "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "x", Integer.toString(x));
				dot.setAttributeNS(null, "y", Integer.toString(y));
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-widht", Integer.toString(1));
				dot.setAttributeNS(null, "age", ""+age);
				dot.setAttributeNS(null, "depth", ""+depth);
				dot.setAttributeNS(null, "comment", !comment.isEmpty() ? comment : "This is an \"Age/Depth Marker\"");
				dot.setAttributeNS(null, "fill", !fill.isEmpty() ? fill : ImageGenerator.marker_color);
				dot.setAttributeNS(null, "fill-color", !fill.isEmpty() ? fill : ImageGenerator.marker_color);
				dot.setAttributeNS(null, "type", ""+Integer.toString(type));
				dot.setAttributeNS(null, "columnType", "" +Integer.toString(columnType));
				dot.setAttributeNS(null, "height", Integer.toString(10));
				dot.setAttributeNS(null, "width", Integer.toString(10));
			}

			 markerGroup.appendChild(dot);
		}
	}

	public void updateModelsList() {
		// drop the models whose age and depth fall within the displayed limits from the list,
		// then read the displayed models back from the model group of the document.
    	tempModel.clear();
		for (int i = 0; i < age_depth_models.size(); i++) {
			Coordinate2D currModel = age_depth_models.get(i);
			if  (currModel.age >= topAgeX && currModel.age <= baseAgeX &&
					currModel.depth >= topAgeY && currModel.depth <= baseAgeY) {
				tempModel.add(currModel);
			}
		}
		// As with markers, in-range models are dropped here and read back from the model group,
		// while out-of-range models remain only in the list.
		age_depth_models.removeAll(tempModel);
		if (modelGroup == null) {
                   return;
                }
		NodeList points = modelGroup.getChildNodes();
		for (int i = 0; i < points.getLength(); i++) {
      // Each child must be an Element with the attributes addModel writes. Otherwise the cast or
      // the parse throws.
      Element curPoint = (Element)points.item(i);
			if (curPoint.getAttribute("columnType").equals("0")) {
				Coordinate2D newModel =
					new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("cx")),
						Integer.parseInt(curPoint.getAttribute("cy")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType"))
					);
				age_depth_models.add(newModel);
			} else if (curPoint.getAttribute("columnType").equals("1")) {
				Coordinate2D newModel =
					new Coordinate2D(
						curPoint.getAttribute("id"),
						Integer.parseInt(curPoint.getAttribute("x")),
						Integer.parseInt(curPoint.getAttribute("y")),
						Double.parseDouble(curPoint.getAttribute("age")),
						Double.parseDouble(curPoint.getAttribute("depth")),
						curPoint.getAttribute("comment"),
						curPoint.getAttribute("fill"),
						Integer.parseInt(curPoint.getAttribute("type")),
						Integer.parseInt(curPoint.getAttribute("columnType"))
					);
				age_depth_models.add(newModel);
			} else {
				Coordinate2D newModel =
						new Coordinate2D(
							curPoint.getAttribute("id"),
							Integer.parseInt(curPoint.getAttribute("cx")),
							Integer.parseInt(curPoint.getAttribute("cy")),
							Double.parseDouble(curPoint.getAttribute("age")),
							Double.parseDouble(curPoint.getAttribute("depth")),
							curPoint.getAttribute("comment"),
							curPoint.getAttribute("fill"),
							Integer.parseInt(curPoint.getAttribute("type")),
							0
						);
					age_depth_models.add(newModel);
			}
		}

		// Sorting keeps the order that getPrevPointAgeIndex and getNextPointAgeIndex expect when
		// addModel checks a new model's neighbours.
		Collections.sort(age_depth_models);
	}

	public void addModel(Coordinate2D cdt) {
		int x = convertAgeToX(cdt.age), y = convertDepthToY(cdt.depth);
		// Model ids hold only the x pixel, so at most one model is drawn per pixel column. A
		// second model at the same age position is dropped whatever its depth.
		String id = "dot("+x+")";
		addModel(id, x, y, cdt.age, cdt.depth, cdt.comment, cdt.fill, cdt.type,cdt.columnType);
	}


	public void addModel(double age, double depth, String comment, String fill, int type, int columnType) throws Exception {
		int x = convertAgeToX(age), y = convertDepthToY(depth);
		comment = !comment.isEmpty() ? comment : "This is an \"Age/Depth Model\"";
		String id = "dot("+x+")";
		Coordinate2D p1 = null, p2 = null;
		// p1 is the nearest model left of x. p2 is the first model right of x, or the one after a
		// model at the same x. Each is null when no such model exists.
		p1 = getPrevPointAgeIndex(x) != -1 ? age_depth_models.get(getPrevPointAgeIndex(x)) : null;
		p2 = getNextPointAgeIndex(x) != -1 ? age_depth_models.get(getNextPointAgeIndex(x)) : null;
		// Rejects a y below the next model's or above the previous one's, which keeps the model
		// line's y non-decreasing as x grows. Example: neighbours at y 40 and 80 with a new y of
		// 90 throw, naming the range (p1.depth, p2.depth). This check runs before the bound
		// checks.
		if ( (p2 != null && y > p2.y) || (p1!=null && y < p1.y)) {
			String msg = "The model with age : " + age + " can have only depth in the range (" + (p1 == null ? topAgeY : p1.depth) + "," + (p2 == null ? baseAgeY : p2.depth) +").";
			throw (new Exception(msg));
		} else if (age < topAgeX || age > baseAgeX) {
			String msg = "The model with age : " + age + " is out of range.";
			throw (new Exception(msg));
		} else if (depth < topAgeY || depth > baseAgeY) {
			String msg = "The model with depth : " + depth + " is out of range.";
			throw (new Exception(msg));
		} else {
			// The new element is drawn first and the list then rebuilt from the model group, as
			// for markers.
			addModel(id, x, y, age, depth, comment, fill, type,columnType);
			updateModelsList();
		}
	}

	public void addModel(String id, int x, int y, double age, double depth, String comment, String fill, int type, int columnType) {
		Element dot = svgDoc.getElementById(id);
		// A model whose x pixel already has one, or that lies outside the bounds, is silently
		// skipped.
		if (dot != null || age < topAgeX || depth < topAgeY || age > baseAgeX || depth > baseAgeY) {
			;
		} else {
			// Drawn exactly like markers, as a circle for code 0 or a 10 by 10 rect for code 1,
			// but with the model colour and comment defaults.
			if (columnType == 0) {
				dot  = svgDoc.createElementNS("http://www.w3.org/2000/svg", "circle");
				dot.setAttributeNS(null, "id", id);
				dot.setAttributeNS(null, "onclick",     "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "r" , Integer.toString(3));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-width",  Integer.toString(2));
				dot.setAttributeNS(null, "age", ""+age);
				dot.setAttributeNS(null, "depth", ""+depth);
				dot.setAttributeNS(null, "comment", !comment.isEmpty() ? comment : "This is an \"Age/Depth Model\"");
				// An empty fill falls back to ImageGenerator.model_color.
				dot.setAttributeNS(null, "fill", !fill.isEmpty() ? fill : ImageGenerator.model_color);
				dot.setAttributeNS(null, "fill-color", !fill.isEmpty() ? fill : ImageGenerator.model_color);
				dot.setAttributeNS(null, "type", ""+Integer.toString(type));
				dot.setAttributeNS(null, "columnType", ""+columnType);

			} else if (columnType == 1) {
				dot  = svgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
				dot.setAttributeNS(null, "id", id);
				dot.setAttributeNS(null, "onclick",     "pointClicked(evt)");
				dot.setAttributeNS(null, "onmouseover", "showPopup(evt)");
				dot.setAttributeNS(null, "onmouseout", "hidePopup(evt)");
				dot.setAttributeNS(null, "x", Integer.toString(x));
				dot.setAttributeNS(null, "y", Integer.toString(y));
				dot.setAttributeNS(null, "cx", Integer.toString(x));
				dot.setAttributeNS(null, "cy", Integer.toString(y));
				dot.setAttributeNS(null, "stroke", "black");
				dot.setAttributeNS(null, "stroke-widht", Integer.toString(1));
				dot.setAttributeNS(null, "age", ""+age);
				dot.setAttributeNS(null, "depth", ""+depth);
				dot.setAttributeNS(null, "comment", !comment.isEmpty() ? comment : "This is an \"Age/Depth Model\"");
				dot.setAttributeNS(null, "fill", !fill.isEmpty() ? fill : ImageGenerator.model_color);
				dot.setAttributeNS(null, "fill-color", !fill.isEmpty() ? fill : ImageGenerator.model_color);
				dot.setAttributeNS(null, "type", ""+Integer.toString(type));
				dot.setAttributeNS(null, "columnType", ""+Integer.toString(columnType));
				dot.setAttributeNS(null, "height", Integer.toString(10));
				dot.setAttributeNS(null, "width", Integer.toString(10));
			}

			modelGroup.appendChild(dot);
		}
	}

	/**
	 * Returns the index of the last model whose x is strictly below x, given an ascending-x list.
	 * With xs 10, 20, 30: x 25 gives 1, x 20 gives 0, x 5 gives -1, x 40 gives 2. An empty list
	 * gives -1.
	 */
	public int getPrevPointAgeIndex(int x) {
		// position of current point's time value in the array
		int i = 0;
		for (i = 0; i < age_depth_models.size(); i++) {
			if (age_depth_models.get(i).x >= x && age_depth_models.size() > 0) {
				return (i- 1);
			}
                }
		return (i == 0 ? -1 : age_depth_models.size() - 1);
	}

	/**
	 * Returns the index just after a model at the same x, or else the first model with a greater
	 * x, and -1 when there is none. With xs 10, 20, 30: x 20 gives 2, x 25 gives 2, x 5 gives 0,
	 * and x 30 gives -1 because the equal model is last.
	 */
	public int getNextPointAgeIndex(int x) {
		// position of current point's time value in the array
		int i = 0;
		for (i = 0; i < age_depth_models.size(); i++) {
			if (age_depth_models.get(i).x == x  && i < (age_depth_models.size()-1)) {
				return (i+1);
			} else if (age_depth_models.get(i).x > x) {
				return i;
			}
                }
		return -1;
	}

	// convert from age to x coordinates
	public int convertAgeToX(double age) {
		// Ages at or before topAgeX map to minX, and larger results are capped at maxX. Example:
		// minX 50, topAgeX 10, scaleX 2 maps age 15 to 50 + round(5 * 2) = 60, and age 8 to 50.
		int x = minX + (age > topAgeX ? (int)Math.round((age - topAgeX)*scaleX) : 0);
		x = (x > maxX) ? maxX : x;
		return x;
	}

	// convert from depth to y coordinates
  public int convertDepthToY(double depth)	{
		// Same mapping for depth. Example: minY 40, topAgeY 0, scaleY 0.5 maps depth 25 to 40 +
		// round(12.5) = 53, capped at maxY.
		int y = minY + (depth > topAgeY ? (int)Math.round((depth - topAgeY)*scaleY) : 0);
		y = (y > maxY) ? maxY : y;
		return y;
	}

	public void saveToFile(String filename) throws Exception {
		// The resync runs first, so the file holds the drawn points plus any out-of-range list
		// entries.
		updateAgeDepthPoints();
                Date d = new Date();

		// save the data to a tab separated file.
		BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"UTF-8"));

		// save the age-depth points in the first table
		fw.write("COMMENT\tformat version: 1.5\nCOMMENT\tdate: " + d + "\n\n");
		fw.write("\n\nCOMMENT\tAGE-DEPTH MARKER POINTS.\n");
		fw.write("\nCDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\n");
		for (int i=0; i < age_depth_markers.size(); i++) {
			// The comment is wrapped in quotes, which loadFromFile strips again. The type is
			// written as its name from MARKER_POINT_TYPES, and columnType is not written.
			fw.write(
				"MARKER\t" +
				age_depth_markers.get(i).age + "\t" +
				age_depth_markers.get(i).depth + "\t" +
			        "\"" + age_depth_markers.get(i).comment + "\"" + "\t" +
				age_depth_markers.get(i).fill + "\t" +
				MARKER_POINT_TYPES[age_depth_markers.get(i).type] +
				"\n"
			);
		}

		// save the age-depth models
		fw.write("COMMENT\tAGE-DEPTH MODEL POINTS.\n");
		fw.write("\nCDTINFO\tAGE\tDEPTH\tNOTE\tCOLOR\tTYPE\n");

		// Model rows repeat the marker layout with MODEL as the first field and names from
		// MODEL_POINT_TYPES.
		for (int i=0; i < age_depth_models.size(); i++) {
			fw.write(
				"MODEL\t" +	age_depth_models.get(i).age + "\t" + age_depth_models.get(i).depth + "\t" +
			        "\"" + age_depth_models.get(i).comment + "\"" + "\t" +	age_depth_models.get(i).fill + "\t" +
				MODEL_POINT_TYPES[age_depth_models.get(i).type] + "\n"
			);
		}

		fw.write("\n\n");
		fw.close();
	}

	/**
	 * Starts from empty lists and an emptied drawing, so only points from the file are shown. A
	 * CDTINFO row must come before any MARKER or MODEL row. Otherwise the column lookups find no
	 * index. A later CDTINFO row overrides earlier column positions.
	 */
	public void loadFromFile(String filename) throws Exception {
		// New list objects replace the old ones rather than clearing them in place.
		age_depth_markers 	= new ArrayList<Coordinate2D>();
		age_depth_models 	= new ArrayList<Coordinate2D>();
		HashMap<String , Integer> info = new HashMap<String , Integer>();
		CSVReader reader = new CSVReader(new InputStreamReader (new FileInputStream(filename), "UTF-8"), '\t');
		List<String []> rows = reader.readAll();
		reader.close();
		// update re-reads the axes from the document and draws from the now-empty lists.
		// removePointElements then empties the groups so that only points from the file remain
		// drawn.
		update();
		removePointElements();

		for (String [] value : rows) {
			String rowType = value[0];
			// The first field selects the row kind, ignoring case. Rows whose first field is none
			// of the four known words are ignored.
			if (rowType.equalsIgnoreCase("COMMENT")) {
				// do nothing
			} else if (rowType.equalsIgnoreCase("CDTINFO")) {
        			// save the column information as stated by the first part of the string for each column in the header portion
				// that is --> AGE	DEPTH	NOTE	COLOR	TYPE
				for(int i=1; i < value.length ;i++) {
					info.put(value[i], i) ;
				}
			} else if (info!=null && rowType.equalsIgnoreCase("MARKER")) {
				// add the new marker
				double	age 	= Double.parseDouble(value[info.get("AGE").intValue()]);
				double 	depth 	= Double.parseDouble(value[info.get("DEPTH").intValue()]);
				// Strips one leading and one trailing quote, undoing the quoting saveToFile adds.
				String note =  value[info.get("NOTE").intValue()].replaceAll("^\"|\"$", "");
				String color = value[info.get("COLOR").intValue()];
				// TYPE names that match none of the entries leave type 0 (CIRCLE).
				int 	type = 0;
				for(int i=0; i < MARKER_POINT_TYPES.length ; i++) {
					if(value[info.get("TYPE").intValue()].equalsIgnoreCase(MARKER_POINT_TYPES[i])) {
						type = i; break;
        				}
                		}
				
				int columnType = 0;
				for(int i=0; i < MARKER_POINT_COLUMN_TYPES.length ; i++) {
					if(value[info.get("TYPE").intValue()].equalsIgnoreCase(MARKER_POINT_COLUMN_TYPES[i])) {
						columnType = i; break;
        				}
                		}
				// addMarker throws for an out-of-range point, which ends the load at that row
				// while the rows before it stay loaded.
				addMarker(age, depth, note, color, type,columnType);
			} else if (info!=null && rowType.equalsIgnoreCase("MODEL")) {
				// add the new model
				double	age 	= Double.parseDouble(value[info.get("AGE").intValue()]);
				double 	depth 	= Double.parseDouble(value[info.get("DEPTH").intValue()]);
				String note = value[info.get("NOTE").intValue()].replaceAll("^\"|\"$", "");
				String color = value[info.get("COLOR").intValue()];
				int 	type = 0;
				for(int i=0; i < MODEL_POINT_TYPES.length ; i++) {
					if(value[info.get("TYPE").intValue()].equalsIgnoreCase(MODEL_POINT_TYPES[i])) {
						type = i; break;
        				}
                		}
				int columnType = 0;
				for(int i=0; i < MODEL_POINT_COLUMN_TYPES.length ; i++) {
					if(value[info.get("TYPE").intValue()].equalsIgnoreCase(MODEL_POINT_COLUMN_TYPES[i])) {
						columnType = i; break;
        				}
                		}
				// Each model is checked against the models already loaded, so a depth out of order
				// with its neighbours' depths throws and stops the load.
				addModel(age, depth, note, color, type,columnType);
        		}
    		}
	}

	/**
	 * A root column with unit "ma" becomes the age root and a root with any other unit the depth
	 * root, a later one of the same kind replacing the earlier, until both are set. Example: roots
	 * with units m, ft, ma give the ft root as depth and the ma root as age. If either is missing,
	 * nothing is plotted.
	 */
	public void autoPlot() {

		RootColumn ageRoot = null;
		RootColumn depthRoot = null;
		Iterator rootIter = data.rootColumn.getSubColumns();
		while(rootIter.hasNext()) {
			RootColumn currRoot = (RootColumn)rootIter.next();
			if(!currRoot.unit.equals("ma")) {
				depthRoot = currRoot;
			} else if(currRoot.unit.equals("ma")) {
				ageRoot = currRoot;
			}

			if (ageRoot != null && depthRoot != null)
				break;
		}

		if(ageRoot != null && depthRoot != null) {
			compareAgeAndDepthColumns(ageRoot, depthRoot);
		}
  	}

  /**
   * Null columns fall through to the whole-datastore search below. Columns with the same name,
   * ignoring case, are never paired.
   */
  public void autoPlot(DataColumn ageColumn, DataColumn depthColumn) {

		int matchedDataPoints = 0;
		int columnType = 0;

		if (ageColumn != null && depthColumn != null) {

    		if (ageColumn.getName().equalsIgnoreCase(depthColumn.getName()))
    			return;

    		// A pair of event columns gets code 0 and a pair of zone columns gets code 1. Any
    		// other pairing keeps 0.
    		if (ageColumn instanceof EventColumn && depthColumn instanceof EventColumn) {
    			columnType = 0;
    		} else if (ageColumn instanceof ZoneColumn && depthColumn instanceof ZoneColumn) {
    			columnType = 1;
    		}


    		// Age data is queried between topX and baseX and depth data between topY and baseY,
    		// the range updateLimits last set. Each age point is compared with every depth point.
    		Iterator ageIter = ageColumn.getData(topX, baseX).iterator();

    		while (ageIter.hasNext()) {
    			Datapoint ageData = (Datapoint)ageIter.next();
    			Iterator depthIter = depthColumn.getData(topY, baseY).iterator();

    			while (depthIter.hasNext()) {
    				Datapoint depthData = (Datapoint)depthIter.next();
            			int type = 0;
    				String ageType = (String)ageData.value;
    	    			String depthType = (String)depthData.value;

    		    		// Events match on label and on trimmed value, ignoring case. "fad" and
    		    		// "lad" map to indexes 2 and 3 of MARKER_POINT_TYPES. Any other value
    		    		// stays 0.
    		    		if (columnType == 0 && ageData.label.equalsIgnoreCase(depthData.label) && 
								ageType.trim().equalsIgnoreCase(depthType.trim()) ) {
                                try {
                    				if (ageType.trim().equalsIgnoreCase("fad"))
    		    					type = 2;
    		    				else if (ageType.trim().equalsIgnoreCase("lad"))
    		    					type = 3;
                                                                       
                			String comment = ageData.label ;
                			// The age comes from the age point's baseAge and the depth from the
                			// depth point's baseAge. The colour comes from the age column.
                			addMarker(ageData.baseAge, depthData.baseAge, comment,
                				Coloring.getCSScolor(ageColumn.guiColor.oneColor), type,columnType);
                			matchedDataPoints++;
                                } catch (Exception e) {
					String message = "Caught an exception at event \"" +
							ageData.label + "\"\n" + e.getLocalizedMessage();
					JOptionPane.showMessageDialog(null, message, "Data Error", JOptionPane.ERROR_MESSAGE);
					// Any failure shows a dialog, clears the lists and ends the work for this
					// column pair only. Already-drawn elements stay in the document.
					clearAllPoints();
					return;
				}

    		    	} else if (columnType == 1 && ageData.label.equalsIgnoreCase(depthData.label) ) { 
                                try {
                                        String comment = ageData.label ;
                			addMarker(ageData.baseAge, depthData.baseAge,comment,
                				Coloring.getCSScolor(ageColumn.guiColor.oneColor), 1,columnType);
                			matchedDataPoints++;
                                } catch (Exception e) {
					String message = "Caught an exception at event \"" +
							ageData.label + "\"\n" + e.getLocalizedMessage();
					JOptionPane.showMessageDialog(null, message, "Data Error", JOptionPane.ERROR_MESSAGE);
					clearAllPoints();
					return;
				}
    		    	}
    			}
    		}
		} else {
			autoPlot();
		}
  	}

	/**
	 * The recursion pairs every descendant-or-self of ageRoot with every one of depthRoot. A pair
	 * can be reached along more than one path, so autoPlot can run on it more than once, and
	 * addMarker's id check keeps the drawing from gaining repeated elements.
	 */
	public void compareAgeAndDepthColumns(DataColumn ageRoot, DataColumn depthRoot) {

		if (depthRoot.getChildCount() >= 0) {
			for (Enumeration e=depthRoot.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode)e.nextElement();
			    compareAgeAndDepthColumns(ageRoot, (DataColumn)n);
			}
		}

		if (ageRoot.getChildCount() >= 0) {
			for (Enumeration e=ageRoot.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode)e.nextElement();
				compareAgeAndDepthColumns((DataColumn)n, depthRoot);
			}
		}

    		if (ageRoot instanceof EventColumn && depthRoot instanceof EventColumn) {
    			autoPlot(ageRoot, depthRoot);
    		}

		// Zone pairs are skipped when either column carries one of these facies or series label
		// names.
		if (ageRoot instanceof ZoneColumn && depthRoot instanceof ZoneColumn 
							&& !"Facies Label".equals(ageRoot.name) 
							&& !"Facies".equals(ageRoot.name) 
							&& !"Series Facies".equals(ageRoot.name) 
							&& !"Facies Label".equals(depthRoot.name) 
							&& !"Facies".equals(depthRoot.name) 
							&& !"Series Facies".equals(depthRoot.name) 
							&& !"Series Label".equals(ageRoot.name) 
							&& !"Series Label".equals(depthRoot.name)) {
    			autoPlot(ageRoot, depthRoot);
    		}
	}
        

  	/**
  	 * Visits children before their parent. For each point of an event column within topY and
  	 * baseY, it searches the datastore for the point's label and adds a marker for each hit from a
  	 * column whose name differs from this one. The hit's baseAge is parsed as the age and the
  	 * point's baseAge used as the depth.
  	 */
  	private void checkAllColumns(TreeNode node) {
  		DataColumn dcol=(DataColumn)node;
  		if (node.getChildCount() >= 0) {
  			for (Enumeration e=node.children(); e.hasMoreElements();) {
  				TreeNode n = (TreeNode)e.nextElement();
  				checkAllColumns(n);
  			}
  		}

  		if (dcol instanceof EventColumn) {
  			Iterator dataIter = dcol.getData(topY, baseY).iterator();
  			while (dataIter.hasNext()) {
  				Datapoint dataPoint = (Datapoint)dataIter.next();
				System.out.println("Data Label-------------------------" + dataPoint.label);

                                if(searchData == null) {
                                    searchData  = new SearchDataPack();
                                }
                                if (searchData != null && searchData.search(data, dataPoint.label, false)) {
					System.out.println("Found results for -------------------------" + dataPoint.label);

					for(int i=0; i < searchData.eventResults.size(); i++) {
						EventResults result = searchData.eventResults.get(i);
						for(int j=0; j < result.event.size(); j++) {
                            				Searchpoint point = result.event.get(j);
                            				String dataType =(String) dataPoint.value;
                            				if (!dcol.name.equalsIgnoreCase(point.vectorHier.lastElement())) {
                        			    		int type = 0;
                                            			// The type is 1 when the hit's qualifier is "lad"
                                            			// and the point's value is "fad", 2 when both are
                                            			// "lad", and 0 otherwise.
                                            			if(point.Qualifier.toString().equalsIgnoreCase("lad") && dataType.trim().equalsIgnoreCase("fad"))
                        				    		type = 1;
                                            			else if(point.Qualifier.toString().equalsIgnoreCase("lad") && dataType.trim().equalsIgnoreCase("lad"))
                        				    		type = 2;

								int columnType = 0;
								// The column type is 1 only when both the hit and the point carry
								// "1". Otherwise it stays 0.
								if(point.columnType.equalsIgnoreCase("0") && dataType.trim().equalsIgnoreCase("0"))
									columnType = 0;
								else if(point.columnType.equalsIgnoreCase("1") && dataType.trim().equalsIgnoreCase("1"))
									columnType = 1;
                                                        	// A failure on one hit, such as an unparsable age or
                                                        	// an out-of-range point, skips only that hit.
                                                        	try{
                            				    		String comment = dataPoint.label;
                            				    		addMarker(Double.parseDouble(point.baseAge), dataPoint.baseAge, comment,
                            				    				Coloring.getCSScolor(dcol.guiColor.oneColor),
                            				    				type, columnType);
                                                        	} catch (Exception e) {
                                                                	continue;
							}
                        				}
                    				}
                                        }
                                }
                        }
                }
      }
}
