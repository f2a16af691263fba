/*
 * Plots one magnitude per datapoint against age as a graph column. addData keeps a running
 * magnitude range and, unless turned off, a padded display window. finalizeLoading then sets the
 * tick scale, widening an overlay parent's window when there is one. getXFromMag and
 * getUnclippedXFromMag map magnitudes onto the column's width, and drawHeader and drawData use
 * them to draw the scale and the curve. drawHeader, drawData and writeSettings each first call
 * readTextFieldsFromPanel, so text typed into the PCOptionsPanel overrides the window and scale
 * fields. Settings go to and from XML elements, and write produces a tab-separated text form.
 */
package datastore;

import datastore.editor.DataSeries;
import datastore.editor.DataSteward;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.Language;
import gui.LinkProcessor;
import gui.Settings;
import gui.StringWrappingInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import path.ResPath;

import util.FileUtils;
import util.NumberUtils;
import util.Util;

/**
 * Each datapoint's value must be a Double; getMag casts it that way. The fields below are public
 * and are read and written directly by the nested options panel.
 */
public class PointColumn extends DataColumn{

	private static final long serialVersionUID = 1;
	
	/**
	 * Swing editor for the column's drawing options. Checkbox, radio and colour handlers write
	 * straight into the pc fields. The four text fields act only when the column later calls
	 * readTextFieldsFromPanel.
	 */
	public class PCOptionsPanel extends JPanel
	implements ActionListener, ItemListener{

		private static final long serialVersionUID = 1;
		
		/**
		 * The column being edited. Every widget handler reads from it and writes to it.
		 */
		PointColumn pc;
		
		
		/**
		 * initGUI must run first because the grouping and listener calls below use the components
		 * it creates.
		 */
		public PCOptionsPanel(PointColumn pc){
			this.pc = pc;
			
			initGUI();
			
			// The ButtonGroup keeps only one of the three point shapes selected at a time.
			ButtonGroup tickGroup = new ButtonGroup();
			tickGroup.add(tickRect);
			tickGroup.add(tickRound);
			tickGroup.add(tickTick);
			
			bTicks.addItemListener(this);
			tickRect.addItemListener(this);
			tickRound.addItemListener(this);
			tickTick.addItemListener(this);
			bLine.addItemListener(this);
			
			lineColorChoose.addActionListener(this);
			bFill.addItemListener(this);
			colorPick.addActionListener(this);
			bSmooth.addItemListener(this);	
			
			bBgrndGrad.addItemListener(this);
			backGradStartChoose.addActionListener(this);
			backGradEndChoose.addActionListener(this);
			
			bCurveGrad.addItemListener(this);
			curveGradStartChoose.addActionListener(this);
			curveGradEndChoose.addActionListener(this);
			
			autoWin.addActionListener(this);
			flip.addActionListener(this);
			bDrawScale.addItemListener(this);
			bFlip.addItemListener(this);
			
			// This runs after the listeners are registered, so each setSelected that changes a
			// widget fires itemStateChanged, which writes the same value back into pc. A pointType
			// other than 1 or 2 ends up stored as 3 through the tickTick handler. Range text
			// swapped by the bFlip handler is overwritten again by readTextFieldsFromColumn.
			readDataFromPC();
			
		}
		
		/**
		 * Lays the panel out on a GridBag grid. The weight and height arrays list eight rows, but
		 * components are also placed in rows 8 to 11; those extra rows take their size from their
		 * components.
		 */
		private void initGUI() {
			try {
				GridBagLayout thisLayout = new GridBagLayout();
				// Equal row weights of 0.1 share spare vertical space evenly. Of the five columns,
				// only the last takes spare horizontal space.
				thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
				thisLayout.rowHeights = new int[] {7, 7, 7, 20, 20, 20, 20, 20};
				thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				thisLayout.columnWidths = new int[] {54, 74, 36, 25, 20};
				this.setPreferredSize(new java.awt.Dimension(238, 350));
				this.setLayout(thisLayout);
				{
					pointsPanel = new JPanel();
					pointsPanel.setAlignmentX(0.0f);
					BoxLayout pointsPanelLayout = new BoxLayout(pointsPanel, javax.swing.BoxLayout.X_AXIS);
					pointsPanel.setLayout(pointsPanelLayout);
					this.add(pointsPanel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						bTicks = new JCheckBox();
						pointsPanel.add(bTicks);
						bTicks.setText(Language.translate("Points:", true));
						bTicks.setLayout(null);
					}
					{
						tickRect = new JRadioButton();
						pointsPanel.add(tickRect);
						// The label is an HTML image whose source is the resource URL, so the
						// radio button shows the shape icon and no text.
						tickRect.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.rect")).toString() + "\"</html>");
						tickRect.setLayout(null);
					}
					{
						tickRound = new JRadioButton();
						pointsPanel.add(tickRound);
						tickRound.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.round")).toString() + "\"</html>");
						tickRound.setLayout(null);
					}
					{
						tickTick = new JRadioButton();
						pointsPanel.add(tickTick);
						tickTick.setText("<html><img src=\"" + FileUtils.getURL(ResPath.getPath("gui.tick")).toString() + "\"</html>");
						tickTick.setLayout(null);
					}
				}
				{
					bLine = new JCheckBox();
					this.add(bLine, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					bLine.setText(Language.translate("Line:", true));
					bLine.setLayout(null);
				}
				{
					lineColorChoose = new JButton();
					this.add(lineColorChoose, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					lineColorChoose.setText(Language.translate("Choose", true));
					lineColorChoose.setLayout(null);
				}
				{
					lineColorPreview = new JPanel();
					BoxLayout lineColorPreviewLayout = new BoxLayout(lineColorPreview, javax.swing.BoxLayout.X_AXIS);
					this.add(lineColorPreview, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					lineColorPreview.setLayout(lineColorPreviewLayout);
				}
				{
					bFill = new JCheckBox();
					this.add(bFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					bFill.setText(Language.translate("Fill:", true));
					bFill.setLayout(null);
				}
				{
					colorPick = new JButton();
					this.add(colorPick, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					colorPick.setText(Language.translate("Choose", true));
					colorPick.setLayout(null);
				}
				{
					colorPreview = new JPanel();
					this.add(colorPreview, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					bSmooth = new JCheckBox();
					this.add(bSmooth, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					bSmooth.setText(Language.translate("Smoothed", true));
					bSmooth.setLayout(null);
					
				}
				{
					bBgrndGrad = new JCheckBox();
					this.add(bBgrndGrad, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					bBgrndGrad.setText(Language.translate("BgrndGrad:", true));
					bBgrndGrad.setLayout(null);
				}
				{
					backGradStartChoose = new JButton();
					this.add(backGradStartChoose, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					backGradStartChoose.setText(Language.translate("Choose", true));
					backGradStartChoose.setLayout(null);
				}
				{
					backGradStartPrev = new JPanel();
					this.add(backGradStartPrev, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					backGradEndChoose = new JButton();
					this.add(backGradEndChoose, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					backGradEndChoose.setText(Language.translate("Choose", true));
					backGradEndChoose.setLayout(null);
				}
				{
					backGradEndPrev = new JPanel();
					this.add(backGradEndPrev, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					bCurveGrad = new JCheckBox();
					this.add(bCurveGrad, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					bCurveGrad.setText(Language.translate("CurveGrad:", true));
					bCurveGrad.setLayout(null);
				}
				{
					curveGradStartChoose = new JButton();
					this.add(curveGradStartChoose, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					curveGradStartChoose.setText(Language.translate("Choose", true));
					curveGradStartChoose.setLayout(null);
				}
				{
					curveGradStartPrev = new JPanel();
					this.add(curveGradStartPrev, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					curveGradEndChoose = new JButton();
					this.add(curveGradEndChoose, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					curveGradEndChoose.setText(Language.translate("Choose", true));
					curveGradEndChoose.setLayout(null);
				}
				{
					curveGradEndPrev = new JPanel();
					this.add(curveGradEndPrev, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					rangePanel = new JPanel();
					BoxLayout rangePanelLayout = new BoxLayout(rangePanel, javax.swing.BoxLayout.X_AXIS);
					rangePanel.setLayout(rangePanelLayout);
					this.add(rangePanel, new GridBagConstraints(0, 8, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						labelRange = new JLabel();
						rangePanel.add(labelRange);
						labelRange.setText(Language.translate("Range:", true));
						labelRange.setLayout(null);
					}
					{
						// The initial "0" and "1" last only until readDataFromPC calls
						// readTextFieldsFromColumn.
						tfMinWin = new JTextField("0");
						rangePanel.add(tfMinWin);
						tfMinWin.setText("0");
					}
					{
						toLabel = new JLabel();
						rangePanel.add(toLabel);
						toLabel.setText(Language.translate("to", true));
						toLabel.setLayout(null);
					}
					{
						tfMaxWin = new JTextField("1");
						rangePanel.add(tfMaxWin);
						tfMaxWin.setText("1");
					}
				}
				{
					autoFlipPanel = new JPanel();
					BoxLayout autoFlipPanelLayout = new BoxLayout(rangePanel, javax.swing.BoxLayout.X_AXIS);
					rangePanel.setLayout(autoFlipPanelLayout);
					this.add(autoFlipPanel, new GridBagConstraints(0, 9, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						autoWin = new JButton();
						autoFlipPanel.add(autoWin);
						autoWin.setText(Language.translate("Auto", true));
						autoWin.setLayout(null);
					}
					{
						flip = new JButton();
						autoFlipPanel.add(flip);
						flip.setText(Language.translate("flip", true));
						flip.setLayout(null);
					}
				}
				{
					scalePanel = new JPanel();
					GridBagLayout scalePanelLayout = new GridBagLayout();
					scalePanelLayout.rowWeights = new double[] {0.1, 0.1};
					scalePanelLayout.rowHeights = new int[] {7, 7};
					scalePanelLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 1.0};
					scalePanelLayout.columnWidths = new int[] {7, 7, 74, 7};
					// The scale controls share one nested GridBag panel that spans all five
					// columns and rows 10 and 11 of the outer grid.
					this.add(scalePanel, new GridBagConstraints(0, 10, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					scalePanel.setLayout(scalePanelLayout);
					{
						bDrawScale = new JCheckBox();
						scalePanel.add(bDrawScale, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						bDrawScale.setText(Language.translate("Show Scale:", true));
						bDrawScale.setLayout(null);
					}
					{
						scaleStartLabel = new JLabel();
						scalePanel.add(scaleStartLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						scaleStartLabel.setText(Language.translate("Start:", true));
						scaleStartLabel.setLayout(null);
					}
					{
						tfScaleStart = new JTextField();
						scalePanel.add(tfScaleStart, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						tfScaleStart.setText("0");
					}
					{
						scaleStepLabel = new JLabel();
						scalePanel.add(scaleStepLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						scaleStepLabel.setText(Language.translate("Step:", true));
						scaleStepLabel.setLayout(null);
					}
					{
						tfScaleStep = new JTextField();
						scalePanel.add(tfScaleStep, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						tfScaleStep.setText("1");
					}
					{
						bFlip = new JCheckBox();
						scalePanel.add(bFlip, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						bFlip.setText(Language.translate("Flipped", true));
						bFlip.setLayout(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private JPanel pointsPanel;
		private JPanel autoFlipPanel;
		
		private JCheckBox bTicks;
		private JRadioButton tickTick;
		private JCheckBox bSmooth;
		private JTextField tfMaxWin;
		private JButton colorPick;
		private JPanel lineColorPreview;
		private JButton lineColorChoose;
		private JPanel colorPreview;
		private JTextField tfScaleStep;
		private JTextField tfScaleStart;
		private JLabel scaleStepLabel;
		private JLabel scaleStartLabel;
		private JCheckBox bDrawScale;
		private JCheckBox bFlip;
		private JButton autoWin;
		private JButton flip;
		private JLabel toLabel;
		private JTextField tfMinWin;
		private JLabel labelRange;
		private JPanel rangePanel;
		private JCheckBox bFill;
		private JCheckBox bBgrndGrad;
		private JCheckBox bCurveGrad;
		private JCheckBox bLine;
		private JRadioButton tickRound;
		private JRadioButton tickRect;
		private JPanel scalePanel;
		private JButton backGradStartChoose;
		private JButton backGradEndChoose;
		private JButton curveGradStartChoose;
		private JButton curveGradEndChoose;
		private JPanel backGradStartPrev;
		private JPanel backGradEndPrev;
		private JPanel curveGradStartPrev;
		private JPanel curveGradEndPrev;
		private JPanel gradientPanel;
		
		/**
		 * Formats pc's window and scale numbers into the four text fields. This is also how values
		 * parsed by readTextFieldsFromPanel are shown back in normal form.
		 */
		public void readTextFieldsFromColumn(){
			
			// Refreshes columnName from the column name, because the digit rule below depends on
			// it.
			getPointColName();
			
			// The locale's number format may use a comma as the decimal separator.
			// readTextFieldsFromPanel turns such commas back into points.
			NumberFormat nf = NumberFormat.getNumberInstance();
			
			//Make it not add commas in the thousands
			nf.setGroupingUsed(false);
			// Grouping is off because readTextFieldsFromPanel would read a thousands comma as a
			// decimal point: "1,234" would come back as 1.234.
			nf.setMinimumFractionDigits(0);
			
			// Names containing "Strontium" get four fraction digits instead of the format's
			// default of three. For example, 2.71828 shows as 2.7183 rather than 2.718.
			if(columnName != null && columnName.contains("Strontium")){
				nf.setMaximumFractionDigits(4);
				tfMinWin.setText(nf.format(pc.minWindow));
				tfMaxWin.setText(nf.format(pc.maxWindow));
				tfScaleStart.setText(nf.format(pc.scaleStart));
				tfScaleStep.setText(nf.format(pc.scaleStep));
			}
			else{
				tfMinWin.setText(nf.format(pc.minWindow));
				tfMaxWin.setText(nf.format(pc.maxWindow));
				tfScaleStart.setText(nf.format(pc.scaleStart));
				tfScaleStep.setText(nf.format(pc.scaleStep));
			}
			
		}
		
		/**
		 * Enables each group of dependent widgets only while its checkbox is selected. It runs
		 * after every change to such a checkbox, and at the end of readDataFromPC.
		 */
		public void doGraying(){
			boolean enTicks = bTicks.isSelected();
			tickRect.setEnabled(enTicks);
			tickRound.setEnabled(enTicks);
			tickTick.setEnabled(enTicks);			
			
			boolean enFill = bFill.isSelected();
			colorPick.setEnabled(enFill);
			colorPreview.setEnabled(enFill);

			boolean enLine = bLine.isSelected();
			lineColorChoose.setEnabled(enLine);
			lineColorPreview.setEnabled(enLine);
			
			boolean enScale = bDrawScale.isSelected();
			tfScaleStart.setEnabled(enScale);
			tfScaleStep.setEnabled(enScale);
			scaleStartLabel.setEnabled(enScale);
			scaleStepLabel.setEnabled(enScale);
			
			//If overlaid on top of another PointColumn
			if(overlayParent != null && overlayParent instanceof PointColumn){
				//Turn off the ability to define scale and range
				tfScaleStart.setEnabled(false);
				tfScaleStep.setEnabled(false);
				scaleStartLabel.setEnabled(false);
				scaleStepLabel.setEnabled(false);
				tfMinWin.setEnabled(false);
				tfMaxWin.setEnabled(false);
			}
		}
		
		/**
		 * Copies pc's state into the widgets. pointType 1 selects the rectangle, 2 the round
		 * shape, and any other value the tick.
		 */
		public void readDataFromPC(){
			bTicks.setSelected(pc.drawPoints);
			bLine.setSelected(pc.drawLine);
			bSmooth.setSelected(pc.drawSmooth);
			bFill.setSelected(pc.drawFill);
			bBgrndGrad.setSelected(pc.drawBgrndGradient);
			bCurveGrad.setSelected(pc.drawCurveGradient);
			switch(pc.pointType){
			case 1:
				tickRect.setSelected(true);
				break;
			case 2:
				tickRound.setSelected(true);
				break;
			default:
				tickTick.setSelected(true);
				break;
			}
			
			colorPreview.setBackground(pc.fillColor);
			lineColorPreview.setBackground(pc.lineColor);
			
			backGradStartPrev.setBackground(pc.backGradStart);
			backGradEndPrev.setBackground(pc.backGradEnd);
			curveGradStartPrev.setBackground(pc.curveGradStart);
			curveGradEndPrev.setBackground(pc.curveGradEnd);
			
			bDrawScale.setSelected(pc.drawScale);
			bFlip.setSelected(pc.flipScale);
			
			// Text fields and graying come last so they reflect the checkbox states just set.
			readTextFieldsFromColumn();
			
			doGraying();
		}
		
		/**
		 * Buttons either recompute the window or open a colour chooser. Colour changes go straight
		 * into pc and into the matching preview panel.
		 */
		public void actionPerformed(ActionEvent e){
			Object source = e.getSource();
			if(source == autoWin){
				// The Auto button builds the window from the combined magnitude range of this
				// column and its PointColumn overlays and underlays, padded by MARGIN split over
				// both ends. For example, a range of 10..30 gives a margin of 2 and a window of
				// 9..31. autoScale then sets start 0 and step (31-9)*0.2 = 4.4.
				Interval magInt = pc.getMinMaxMag();
				double margin = (magInt.max - magInt.min)*MARGIN;
				pc.minWindow = magInt.min - margin/2;
				pc.maxWindow = magInt.max + margin/2;
				
				pc.autoScale();
				readTextFieldsFromColumn();
 			}
			else if(source == flip){
				// The button only toggles bFlip. The actual swap happens in that checkbox's item
				// handler.
				bFlip.setSelected(!bFlip.isSelected());
			}
			else if(source == colorPick){
				// showDialog returns null when cancelled, so the old colour is kept.
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Graph's Fill Color", true), pc.fillColor);
				if(chosenColor != null){
					pc.fillColor = chosenColor;
					colorPreview.setBackground(chosenColor);
				}
			}
			else if(source == lineColorChoose){
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Graph's Line Color", true), pc.lineColor);
				if(chosenColor != null){
					pc.lineColor = chosenColor;
					lineColorPreview.setBackground(lineColor);
				}
			}
			else if(source == backGradStartChoose){
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.backGradStart);
				if(chosenColor != null){
					pc.backGradStart = chosenColor;
					backGradStartPrev.setBackground(backGradStart);
				}
			}
			else if(source == backGradEndChoose){
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.backGradEnd);
				if(chosenColor != null){
					pc.backGradEnd = chosenColor;
					backGradEndPrev.setBackground(backGradEnd);
				}
			}
			else if(source == curveGradStartChoose){
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.curveGradStart);
				if(chosenColor != null){
					pc.curveGradStart = chosenColor;
					curveGradStartPrev.setBackground(curveGradStart);
				}
			}
			else if(source == curveGradEndChoose){
				Color chosenColor = JColorChooser.showDialog(this, Language.translate("Choose Starting Color of Background Gradient", true), pc.curveGradEnd);
				if(chosenColor != null){
					pc.curveGradEnd = chosenColor;
					curveGradEndPrev.setBackground(curveGradEnd);
				}
			}
		}
		
		/**
		 * Checkboxes copy their selection into the matching pc flag, and those that gate other
		 * widgets also call doGraying. The handler ignores whether the event is a select or a
		 * deselect.
		 */
		public void itemStateChanged(ItemEvent ie){
			Object source = ie.getSource();
			if(source == bTicks){
				pc.drawPoints = bTicks.isSelected();
				doGraying();
			}
			else if(source == bLine){
				pc.drawLine = bLine.isSelected();
				doGraying();
			}
			else if(source == bBgrndGrad){
				pc.drawBgrndGradient = bBgrndGrad.isSelected();
			}
			else if(source == bCurveGrad){
				pc.drawCurveGradient = bCurveGrad.isSelected();
			}
			else if(source == bSmooth){
				pc.drawSmooth = bSmooth.isSelected();
			}
			else if(source == bFill){
				pc.drawFill = bFill.isSelected();
				doGraying();
			}
			else if(source == tickRect){
				// Numeric point shapes: 1 rectangle, 2 round, 3 tick. writeSettings and
				// writePointHeader use the same codes.
				pc.pointType = 1;
			}
			else if(source == tickRound){
				pc.pointType = 2;
			}
			else if(source == tickTick){
				pc.pointType = 3;
			}
			else if(source == bDrawScale){
				pc.drawScale = bDrawScale.isSelected();
				doGraying();
				System.out.println(pc.drawScale);
			}
			else if(source == bFlip){
				// Swaps the two range texts, normalising commas to points. For example, min "1,5"
				// and max "3" become min "3" and max "1.5". The window fields change only when
				// readTextFieldsFromPanel next parses them.
				String minRange = tfMinWin.getText();
				if(minRange.contains(",")){
					minRange = minRange.replace(",", ".");
				}
				String maxRange = tfMaxWin.getText();
				if(maxRange.contains(",")){
					maxRange = maxRange.replace(",", ".");
				}
				tfMinWin.setText(maxRange);
				tfMaxWin.setText(minRange);
				pc.flipScale = bFlip.isSelected();
			}
		}
	}
	
	/**
	 * Drawing flags and colours below are edited by PCOptionsPanel and saved by writeSettings.
	 */
	public boolean drawPoints = true;
	/**
	 * 1 draws rectangles, 2 circles, and any other value a cross or tick.
	 */
	public int pointType = 1;
	public boolean drawLine = true;
	public Color lineColor = new Color(0, 0, 0);
	public boolean drawSmooth = true;
	public boolean drawFill = true;
	public boolean drawBgrndGradient = false;
	public boolean drawCurveGradient = false;
	public Color fillColor = new Color(64, 233, 191);
	/**
	 * drawing code compares side only with RISE_LEFT and RISE_RIGHT.
	 */
	public int side = RISE_RIGHT;
	/**
	 * When true, addData leaves minWindow and maxWindow alone, so a window read from settings
	 * survives loading.
	 */
	public boolean doNotSetWindowAuto = false;
	/**
	 * Magnitude range that is mapped across the column's width. It is set by addData, by the Auto
	 * button, by settings, or by the panel's text fields.
	 */
	public double minWindow = 0;
	public double maxWindow = 0;
	/**
	 * The starting infinities make the first addData set both bounds. They stay infinite while a
	 * column has no data.
	 */
	public double maxMag = Double.NEGATIVE_INFINITY;
	public double minMag = Double.POSITIVE_INFINITY;
	public boolean drawScale = false;
	public boolean flipScale = false;
	/**
	 * Ticks fall at scaleStart plus whole multiples of scaleStep.
	 */
	public double scaleStart = 0;
	public double scaleStep = 1;
	/**
	 * Tick length in drawing units. getHeaderHeight reserves it below the labels.
	 */
	public static final double scaleTickLength = 5;
	public static final int RISE_LEFT = 1;
	public static final int RISE_RIGHT = 2;
	/**
	 * A step of one fifth of the window gives about five tick intervals.
	 */
	public static final double SCALE_DEFAULT_STEP_RATIO = 0.2;
	public static final String SCALE_TICK_STYLE = "stroke-width: 1; stroke: black; fill: none;";
	public static final double SCALE_TICK_LABEL_MARGIN = 1;
	public static final double SCALE_LABEL_TITLE_MARGIN = 2;
	public static final double SCALE_LABEL_TEXT_MARGIN = 2;
	/**
	 * Fraction of the magnitude span added as padding, half on each side.
	 */
	public static final double MARGIN = 0.1;
	
	/**
	 * SVG style strings passed to the ImageGenerator.
	 */
	public static final String POINT_LINE_STYLE = "stroke-width: 1; fill: none;";
	public static final String DASHED_LINE_STYLE = "stroke-dasharray:7,4; opacity: 2; fill: none;";
	public static final String DOTTED_LINE_STYLE = "stroke-dasharray:2,2; opacity: 2; fill: none;";
	
	/**
	 * Copy of the column name refreshed by getPointColName. Only the "Strontium" digit checks read
	 * it.
	 */
	public String columnName;
	
	//Background gradient
	public Color backGradStart = new Color(0,0,0);
	public Color backGradEnd = new Color(255,255,255);
	
	//Curve gradient
	public Color curveGradStart = new Color(0,0,0);
	public Color curveGradEnd = new Color(255,255,255); 
	
	/**
	 * Sets the column's icon and gives it a white background colouring.
	 */
	public PointColumn(String colName){
		super(colName);
		
		iconPath = ResPath.getPath("icons.col_icon_point");
		setColor(new Coloring(Color.white));
		
	}
	
	/**
	 * Throws ClassCastException when the value is not a Double, and NullPointerException when it
	 * is null.
	 */
	public static double getMag(Datapoint p){
		return ((Double)p.value).doubleValue();
	}
	
	/**
	 * Must be called before reading columnName, since nothing else keeps the copy current.
	 */
	public void getPointColName(){
		columnName = super.getColName();
	}
	
	/**
	 * Besides storing the point, this keeps the running magnitude range and recomputes the padded
	 * window after each point. For example, values 2 then 6 give margin 0.4 and a window of
	 * 1.8..6.2. After a single point the window has zero width.
	 */
	public void addData(Datapoint dp){
		super.addData(dp);
		
		// A null point is still passed to the superclass but leaves the range unchanged.
		if(dp != null){
			double mag = getMag(dp);
			
			if(mag > maxMag)
				maxMag = mag;
			
			if(mag < minMag)
				minMag = mag;
			
			double margin = (maxMag - minMag)*MARGIN;
			if(!doNotSetWindowAuto){
				minWindow = minMag - margin/2;
				maxWindow = maxMag + margin/2;
			}
		}
	}
	
	/**
	 * Ends loading. An overlay on a PointColumn widens its parent's window to cover both and
	 * rescales the parent, leaving its own scale as it is. For example, own 0..5 and parent 2..8
	 * make the parent 0..8 with step 1.6.
	 */
	public void finalizeLoading() throws ParseException{
		if(overlayParent != null
				&& overlayParent instanceof PointColumn){
			PointColumn op = (PointColumn)overlayParent;
			op.maxWindow = Math.max(maxWindow, op.maxWindow);
			op.minWindow = Math.min(minWindow, op.minWindow);
			op.autoScale();
		}
		else{
			autoScale();
		}
	}
	
	/**
	 * Plain mutable min and max pair returned by getMinMaxMag.
	 */
	public static class Interval{
		public double min;
		public double max;
	}
	
	/**
	 * Takes the union of this column's magnitude range with those of every PointColumn among its
	 * overlays and underlays; other column types are skipped. With no data anywhere the result
	 * stays at +infinity..-infinity.
	 */
	public Interval getMinMaxMag(){
		double min = minMag;
		double max = maxMag;
		
		if(overlays != null){
			Iterator iter = overlays.iterator();
			while(iter.hasNext()){
				Object o = iter.next();
				if(o instanceof PointColumn){
					PointColumn col = (PointColumn)o;
					max = Math.max(max, col.maxMag);
					min = Math.min(min, col.minMag);
				}
			}
		}
		
		if(underlays != null){
			Iterator iter = underlays.iterator();
			while(iter.hasNext()){
				Object o = iter.next();
				if(o instanceof PointColumn){
					PointColumn col = (PointColumn)o;
					max = Math.max(max, col.maxMag);
					min = Math.min(min, col.minMag);
				}
			}
		}
		
		Interval ret = new Interval();
		ret.min = min;
		ret.max = max;
		return ret;
	}
	
	/**
	 * Resets the tick anchor to 0 and derives the step from the current window. For example, a
	 * window of 0..50 gives step 10.
	 */
	public void autoScale(){		
		scaleStart = 0;
		autoScaleStep();
	}
	
	public void autoScaleStep(){
		// This depends on the window being final, so it must run after minWindow and maxWindow are
		// set.
		scaleStep = (maxWindow - minWindow)*SCALE_DEFAULT_STEP_RATIO;
	}

	/**
	 * Maps a magnitude to an x inside [startx, startx + width]. With side RISE_RIGHT, minWindow is at the
	 * left; otherwise it is at the right. Example: window 0..10, startx 100, width 50, mag 2 gives
	 * 110 for RISE_RIGHT and 140 otherwise.
	 */
	public double getXFromMag(double mag, double startx, double width){
		// When minWindow equals maxWindow this yields NaN or an infinity. The clipping below pulls
		// infinities to an edge but lets NaN through.
		double percent = (mag - minWindow)/(maxWindow - minWindow);
		if(side == RISE_RIGHT){
			percent = 1 - percent;
		}
		
		double ret = startx + width - width*percent;
		
		//Clipping
		if(ret < startx)
			return startx;
		if(ret > startx + width)
			return startx + width;
		
		return ret;
	}
	
	/**
	 * Same mapping without clamping, so polygon edges can run past the column and are cut by the
	 * clip path in drawData. For example, with window 0..10, startx 100, width 50 and RISE_RIGHT,
	 * mag 12 gives 160.
	 */
	public double getUnclippedXFromMag(double mag, double startx, double width){
		double percent = (mag - minWindow)/(maxWindow - minWindow);
		if(side == RISE_RIGHT){
			percent = 1 - percent;
		}
		return startx + width - width*percent;
	}
	
	/**
	 * Interpolates the magnitude at cutAge on the straight line between two points, after ordering
	 * them so top has the smaller age. It returns -1 when either point is null or cutAge lies
	 * outside their ages. For example, ages 10 and 20 with magnitudes 4 and 8 give 6 at age 15.
	 */
	public double getIntersectionMag(Datapoint top, Datapoint base, double cutAge){
		if(top == null
			|| base == null)
			return -1;
		
		if(base.baseAge < top.baseAge){
            Datapoint temp = top;
            top = base;
            base = temp;
        }
        if(top.baseAge > cutAge
        	|| base.baseAge < cutAge)
            return -1;
        double magTop = getMag(top);
        double magBase = getMag(base);
        // Equal magnitudes give that magnitude directly for any cutAge in range.
        if(NumberUtils.isEqual(magTop,magBase))
            return magTop;

        double slope = (magTop - magBase)/(top.baseAge - base.baseAge);
        return magBase + (cutAge - base.baseAge)*slope;
	}
	
	/**
	 * Built on first request and cached in the inherited optionsPanel. Later calls return the same
	 * panel.
	 */
	public JPanel getOptionsPanel(){
		if(optionsPanel == null)
			optionsPanel = new PCOptionsPanel(this);
		
		return optionsPanel;
	}
	
	/**
	 * Parses the four text fields into the window and scale fields, and shows them back
	 * normalised. An overlay on a PointColumn reads its parent's panel when that exists, so both
	 * share one window. It does nothing when neither panel has been created yet.
	 */
	public void readTextFieldsFromPanel(){
		PCOptionsPanel op = (PCOptionsPanel)optionsPanel;
		
		// Stays null unless the overlay parent is a PointColumn that has already built its panel.
		// Otherwise this column's own panel is used.
		PCOptionsPanel parentOP = null;
		
		//look at overlay parent to do defaults
		if(overlayParent != null && overlayParent instanceof PointColumn)
			parentOP = (PCOptionsPanel)(((PointColumn)overlayParent).optionsPanel);
		
		//Pick the best one to use
		PCOptionsPanel useOP = (parentOP == null)?(op):(parentOP);
			
		if(useOP == null) return;
		
		//MINIMUM WINDOW
		String s = useOP.tfMinWin.getText();
		//Accept a comma as decimal separator
		if(s.contains(","))
			s = s.replace(",", ".");
		try{
			minWindow = Double.parseDouble(s);
		}
		catch(NumberFormatException nfe){
			// Unparseable text falls back to the data's own minimum magnitude.
			minWindow = minMag;
		}
		//MAXIMUM WINDOW
		s = useOP.tfMaxWin.getText();
		//Accept a comma as decimal separator
		if(s.contains(","))
			s = s.replace(",", ".");
		try{
			maxWindow = Double.parseDouble(s);
		}
		catch(NumberFormatException nfe){
			maxWindow = maxMag;
		}
		//SCALE START
		s = useOP.tfScaleStart.getText();
		//Accept a comma as decimal separator
		if(s.contains(","))
			s = s.replace(",", ".");
		try{
			scaleStart = Double.parseDouble(s);
		}
		catch(NumberFormatException nfe){
			scaleStart = 0;
		}
		//SCALE STEP
		s = useOP.tfScaleStep.getText();
		//Accept a comma as decimal separator
		if(s.contains(","))
			s = s.replace(",", ".");
		try{
			scaleStep = Double.parseDouble(s);
		}
		catch(NumberFormatException nfe){
			// A bad step is derived from the window just parsed above, which is why the step is
			// read last.
			autoScaleStep();
		}
		
		// Writes the parsed values back into the panel. For example, typing "abc" as the scale
		// start shows "0" afterwards. With the parent's panel, the parent column's values are
		// shown.
		useOP.readTextFieldsFromColumn();		
	}
	
	/**
	 * Adds room for the scale when drawScale is on: the height of one line of digits in font 8,
	 * plus the tick length and two margins. For example, a text height of 10 adds 10+1+2+5 = 18.
	 */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		super.getHeaderHeight(settings, ig);
				
		if(drawScale){
			StringWrappingInfo testLabelSWI = ig.getSWIOneLine("0123456789.", fonts.getFont(8), StringWrappingInfo.DEG0, fileInfo);
			double scaleTextHeight = testLabelSWI.getHeight();
			
			// This adds to myOwnHeaderHeight after the superclass call, and drawHeader uses the
			// same sum to size the scale strip.
			myOwnHeaderHeight += scaleTextHeight + SCALE_TICK_LABEL_MARGIN + SCALE_LABEL_TITLE_MARGIN + scaleTickLength;
		}
		
		myHeaderHeight = myOwnHeaderHeight;
		
		return myHeaderHeight;
	}

	/**
	 * Draws the title, the optional popup area and the tick scale at the bottom of the header.
	 * Reading the panel first makes the scale match the typed values.
	 */
	public void drawHeader(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		readTextFieldsFromPanel();
		
		// A negative width or header height means not yet computed, so each is worked out here on
		// demand.
		if(myWidth < 0) myWidth = getWidth(settings, ig, height);
        if(myHeaderHeight < 0) myHeaderHeight = getHeaderHeight(settings, ig);
		
		if(fileInfo != null){
			ig.linkProc = new LinkProcessor(fileInfo);
		}
		else{
			ig.linkProc = null;
		}
		
		// Height of the scale strip. The title and popup areas stop above it.
		double scaleHeight = 0;
		
		if(drawScale){
			StringWrappingInfo testLabelSWI = ig.getSWIOneLine("0123456789.", fonts.getFont(8), StringWrappingInfo.DEG0, fileInfo);
			double scaleTextHeight = testLabelSWI.getHeight();
			scaleHeight = scaleTextHeight + SCALE_TICK_LABEL_MARGIN + SCALE_LABEL_TITLE_MARGIN + scaleTickLength;
		}
				
		if(name.length() > 0 && drawTitle)
			ig.drawString(nameWrap, startx, starty, width, height - scaleHeight, ImageGenerator.ALIGN_MIDDLE);
		
		//Popup
		if(popup!=null && settings.doPopups){
			ig.pushGrouping();
			ig.doPopupThings(popup, fileInfo);
	        // Half-transparent red rectangle covering the title area, which the popup is attached
	        // to.
	        ig.drawRect(startx, starty, width, height - scaleHeight, "stroke-width: 0; opacity: 0.5; fill: red;");
			ig.popGrouping();
		}
		
	    if(drawScale){
	    	// Labels use four fraction digits for "Strontium" columns; otherwise the format's
	    	// default applies. Unlike the panel format, grouping stays on here.
	    	getPointColName();
	    	
	    	NumberFormat nf = NumberFormat.getNumberInstance();
			
			nf.setMinimumFractionDigits(0);
			
			//If SR, show 4 digits
			if(columnName != null && columnName.contains("Strontium")){
				nf.setMaximumFractionDigits(4);
			}
	    	
	    	// These track the edges of the last label drawn. A label that would overlap one is
	    	// skipped, so crowded ticks lose their labels but keep their tick marks.
	    	double lastLabelLeft = startx + width;
	    	double lastLabelRight = startx;
	    	
	    	double scaleX = 0;
	    	
	    	// Picks the first tick as the smallest value of the form scaleStart + k*scaleStep that
	    	// is at least minWindow. For example, start 0, step 4.4 and minWindow 9 give
	    	// ceil(9/4.4) = 3 steps, so 13.2. Start 20, step 4 and minWindow 9 give 20 - 2*4 = 12.
	    	if(flipScale==false){
	    		//STARTING SCALE POSITION
		    	if(scaleStart > minWindow){
		    		scaleX = scaleStart 
		    		- Math.floor((scaleStart - minWindow)/scaleStep)*scaleStep;
		    	}
		    	else{
		    		scaleX = scaleStart 
		    			+ Math.ceil((minWindow - scaleStart)/scaleStep)*scaleStep;
		    	}
		    	
		    	// Ticks stop before maxWindow. scaleStep must be positive for this loop to end.
		    	for(; scaleX < maxWindow; scaleX += scaleStep){
		    		//Draw tick
		    		ig.drawLine(getXFromMag(scaleX, startx, width), starty + height - scaleTickLength, getXFromMag(scaleX, startx, width), starty + height, SCALE_TICK_STYLE);
		    		//Create the label
		    		
		    		String label = nf.format(scaleX);
		    		StringWrappingInfo labelSWI = ig.getSWIOneLine(label, fonts.getFont(8), StringWrappingInfo.DEG0, fileInfo);
		    		
		    		//Figure out the label's width and height
		    		double labelHeight = labelSWI.getHeight();
		    		double labelWidth = labelSWI.getWidth();
		    		
		    		//Which way does the text rise, to the right or to the left?
		    		if(side==RISE_LEFT){
		    			//Enough space? Then draw it
		    			if(lastLabelLeft < getXFromMag(scaleX, startx, width))
		    				continue;
		    			
		    			// With side RISE_LEFT, magnitudes grow towards the left, so each label must end
		    			// left of the previous one. The label is centred on its tick unless pushed
		    			// left. Example: lastLabelLeft 100, tick at 99, width 10 gives a right
		    			// edge of min(98, 104) = 98.
		    			double labelRight = Math.min(lastLabelLeft - SCALE_LABEL_TEXT_MARGIN,
		    					getXFromMag(scaleX, startx, width) + labelWidth/2);
		    			
		    			// A label that would cross the column's left edge is not drawn.
		    			if(labelRight - labelWidth < startx)
		    				continue;
		    			ig.drawString(labelSWI, labelRight - labelWidth, starty + height - scaleTickLength 
		    					- SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, ImageGenerator.ALIGN_CENTER);
		    			lastLabelLeft = labelRight - labelWidth;	    			
		    		}
		    		else{
		    			//Enough space? Then draw it
		    			if(lastLabelRight > getXFromMag(scaleX, startx, width))
		    				continue;
		    			
		    			// The label is centred on its tick unless pushed right past the previous
		    			// label plus the margin. For example, lastLabelRight 100, tick at 104 and
		    			// label width 10 give max(102, 99) = 102.
		    			double labelLeft = Math.max(lastLabelRight + SCALE_LABEL_TEXT_MARGIN,
		    					getXFromMag(scaleX, startx, width) - labelWidth/2);
		    			
		    			// A label that would cross the column's right edge is not drawn.
		    			if(labelLeft + labelWidth > startx + width)
		    				continue;
		    			
		    			ig.drawString(labelSWI, labelLeft, starty + height - scaleTickLength 
		    					- SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, ImageGenerator.ALIGN_CENTER);
		    			lastLabelRight = labelLeft + labelWidth;
		    		}
		    		
		    		
		    	}
	    	}
	    	else{
	    		//STARTING SCALE POSITION
		    	if(scaleStart < minWindow){
		    		scaleX = scaleStart 
		    		- Math.floor((scaleStart - minWindow)/scaleStep)*scaleStep;
		    	}
		    	else{
		    		scaleX = scaleStart 
		    			+ Math.ceil((minWindow - scaleStart)/scaleStep)*scaleStep;
		    	}
		    	
		    	for(; scaleX > maxWindow; scaleX -= scaleStep){
		    		//Draw tick
		    		ig.drawLine(getXFromMag(scaleX, startx, width), starty + height - scaleTickLength, getXFromMag(scaleX, startx, width), starty + height, SCALE_TICK_STYLE);
		    		//Create the label
		    		
		    		String label = nf.format(scaleX);
		    		StringWrappingInfo labelSWI = ig.getSWIOneLine(label, fonts.getFont(8), StringWrappingInfo.DEG0, fileInfo);
		    		
		    		//Figure out the label's width and height
		    		double labelHeight = labelSWI.getHeight();
		    		double labelWidth = labelSWI.getWidth();
		    		
		    		//Which way does the text rise, to the right or to the left?
		    		if(side==RISE_LEFT){
		    			//Enough space? Then draw it
		    			if(lastLabelLeft < getXFromMag(scaleX, startx, width))
		    				continue;
		    			
		    			double labelRight = Math.min(lastLabelLeft - SCALE_LABEL_TEXT_MARGIN,
		    					getXFromMag(scaleX, startx, width) + labelWidth/2);
		    			
		    			if(labelRight - labelWidth < startx)
		    				continue;
		    			ig.drawString(labelSWI, labelRight - labelWidth, starty + height - scaleTickLength 
		    					- SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, ImageGenerator.ALIGN_CENTER);
		    			lastLabelLeft = labelRight - labelWidth;	    			
		    		}
		    		else{
		    			//Enough space? Then draw it
		    			if(lastLabelRight > getXFromMag(scaleX, startx, width))
		    				continue;
		    			
		    			double labelLeft = Math.max(lastLabelRight + SCALE_LABEL_TEXT_MARGIN,
		    					getXFromMag(scaleX, startx, width) - labelWidth/2);
		    			
		    			if(labelLeft + labelWidth > startx + width)
		    				continue;
		    			
		    			ig.drawString(labelSWI, labelLeft, starty + height - scaleTickLength 
		    					- SCALE_TICK_LABEL_MARGIN - labelHeight, labelWidth, labelHeight, ImageGenerator.ALIGN_CENTER);
		    			lastLabelRight = labelLeft + labelWidth;
		    		}
		    		
		    		
		    	}
	    	}
	    }
  
	}

	/**
	 * Builds one polygon in two passes over the age-sorted drawing data. The first pass finds the
	 * run of points to draw and its lowest magnitude; the second collects vertex coordinates with
	 * per-vertex flags. The result is then drawn as fill, line and point markers inside a clip
	 * group, and overlays are drawn after that group.
	 */
	public void drawData(ImageGenerator ig, double startx, double starty,
			double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
		readTextFieldsFromPanel();
		
		SortedSet drawingData = getDrawingDataSet();
		
		Iterator iter = drawingData.iterator();
		
		// Scans for the range. start ends up two points above the window's top when there are at
		// least two there, so the curve enters from above. end is normally the second point below
		// the window.
		Datapoint p = null;      //always the current point
		Datapoint lastP = null;  //1 point before the current one
		boolean setupTop = true; //is it the first run of the loop?
		double prevY = 0;        //what was the previous Y value at

		Vector x = new Vector(); //x coordinate vector (magnitude)
		Vector y = new Vector(); //y coordinate vector (age)
		Vector lineTo = new Vector();  //point where the window cuts off below
									   //(line should be resumed)
		
		//Points around the top of the visible window
		Datapoint start = null;
		Datapoint oneAfterStart = null;
		//Point after the bottom of the visible window
		Datapoint end = null;
		
		// Local minimum magnitude of the points in the drawn range. It sets the baseline the fill
		// polygon closes against, and it hides the field of the same name.
		double minMag = Double.POSITIVE_INFINITY;
		
		while(iter.hasNext()) {
			p = (Datapoint)iter.next();
			
			//get the top of the window
			if(settings.isAbove(p.baseAge)){
				lastP = p; //Point above window
				
				// start trails one point behind oneAfterStart, so after the points above the
				// window it holds the second-to-last of them.
				start = oneAfterStart;
				oneAfterStart = p;
				
				//Edge conditions for start
				if(start == null)
					start = p;
				
				// While still above the window, only the two newest points count toward the
				// minimum, so earlier points don't pull the baseline down.
				minMag = Math.min(getMag(start),getMag(oneAfterStart));
				continue;
			}
			
			//get past the top of the window
			if(start == null)
				start = p;
			minMag = Math.min(minMag,getMag(p));
			
			//If the first point after the window, get everything to close off the polygon
			if(settings.isBelow(p.baseAge))
				break;
			
			lastP = p; //Last point inside the window
		}
		
		// Stays infinite only when there was no data at all, and then it falls back to the
		// window's minimum.
		if(Double.isInfinite(minMag))
			minMag = minWindow;
		
		//Edge case: no points at all
		end = p;
		if(end == null)
			end = lastP;
		
		//Take one more point past the window if there is one
		if(iter.hasNext())
			end = (Datapoint)iter.next();
		
		//No points inside the window, so just quit
		if(start == end)
			return;
		
		//Restore iterator and iterate until exiting the top then iterate until the bottom
		iter = drawingData.iterator();
		//Skip until at start of range
		boolean reachedStart = false;
		// Second pass: skips to start, then adds vertices up to and including end. x, y and lineTo
		// each grow by one per vertex, so the three stay the same length.
		while(iter.hasNext()) {
			p = (Datapoint)iter.next();
			
			//Skip to point #1 if we haven't reached it yet
			if(!reachedStart && p != start)
				continue;
			
			//Set the flag that says we've reached point #1
			reachedStart = true;
			
			//Initial condition. Include top of the graph window
			if(setupTop ){
				
				// The first vertex is a top anchor at the baseline. It is pushed out to the column
				// edge on the side the fill grows from, so the polygon covers the whole column on
				// that side. For example, with RISE_LEFT and no flip, max(startx+width, baseline
				// x) puts it at or past the right edge.
				if(side==RISE_LEFT){
					if(flipScale==false){
						//Fill leftwards
						x.add( new Double( Math.max(startx + width, getUnclippedXFromMag(minMag, startx, width) ) ) );
					}
					else{
						//Fill rightwards
						x.add( new Double( Math.min(startx, getUnclippedXFromMag(minMag, startx, width) ) ) );
					}
				}
				else{
					if(flipScale==false){
						//Fill rightwards
						x.add( new Double( Math.min(startx, getUnclippedXFromMag(minMag, startx, width) ) ) );
					}
					else{
						//Fill leftwards
						x.add( new Double( Math.max(startx + width, getUnclippedXFromMag(minMag, startx, width) ) ) );
					}
				}
				
                // The anchor's y is start's age, so the fill begins level with the first drawn
                // point.
                y.add(new Double(ImageGenerator.getYFromYear(p.baseAge,
                        starty, settings)));
                lineTo.add(new Boolean(true));
                setupTop = false;
            }
			
			double mag = getMag(p);
			
			// For lineType 5 two vertices at magnitude 0 are inserted, one at the previous point's
			// y and one at this point's y, so the curve drops to zero between the points. prevY is
			// still 0 if start itself has this type.
			if(p.lineType == 5){
                x.add(new Double(getUnclippedXFromMag(0, startx, width)));
                y.add(new Double(prevY));
                lineTo.add(new Boolean(p == start));
            }
			
			double curX = getUnclippedXFromMag(mag, startx, width);
			double curY = ImageGenerator.getYFromYear(p.baseAge, starty, settings);
			
			//If specified, extract line here
			if(p.lineType == 5){
				x.add(new Double(getUnclippedXFromMag(0, startx, width)));
				y.add(new Double(curY));
				lineTo.add(new Boolean(p == start));
			}
			
			x.add(new Double(curX));
			y.add(new Double(curY));

			//Save cur Y
			prevY = curY;
			
			// end closes the run: its flag is true and the loop stops, so p is left at end for the
			// closing vertex.
			if(p == end){
				//Triggers on end
				lineTo.add(new Boolean(true));
				break;
			}
			
			//Watch for start
			if(p == start){
				//Triggers on start
				lineTo.add(new Boolean(true));
				continue;
			}
			
			lineTo.add(new Boolean(p == start));

		}
		
		//Close the polygon by going around the bottom of the graph (or top)
		
		if(side==RISE_LEFT){
			if(flipScale==false){
				//Fill leftwards
				x.add( new Double( Math.max(startx + width, getUnclippedXFromMag(minMag, startx, width) ) ) );
			}
			else{
				//Fill rightwards
				x.add( new Double( Math.min(startx, getUnclippedXFromMag(minMag, startx, width) ) ) );
			}
		}
		else{
			if(flipScale==false){
				//Fill rightwards
				x.add( new Double( Math.min(startx, getUnclippedXFromMag(minMag, startx, width) ) ) );
			}
			else{
				//Fill leftwards
				x.add( new Double( Math.max(startx + width, getUnclippedXFromMag(minMag, startx, width) ) ) );
			}
		}
		
        y.add(new Double(ImageGenerator.getYFromYear(p.baseAge,
                        starty, settings)));
		lineTo.add( new Boolean(true) );
		
		//background gradient
		if(drawBgrndGradient){
			// The gradient's stops are set before popGradient. The rectangle then refers to it as
			// grad plus the current gradNum, so no other gradient may be pushed in between. With
			// flipScale the stops are reversed.
			ig.pushGradient();
			if(flipScale){
				ig.setStop(0, "stop-color:" + Coloring.getStyleRGB(backGradEnd) + ";stop-opacity:1");
				ig.setStop(1, "stop-color:" + Coloring.getStyleRGB(backGradStart) + ";stop-opacity:1");
			}
			else{
				ig.setStop(0, "stop-color:" + Coloring.getStyleRGB(backGradStart) + ";stop-opacity:1");
				ig.setStop(1, "stop-color:" + Coloring.getStyleRGB(backGradEnd) + ";stop-opacity:1");
			}
			
			ig.popGradient();
			ig.drawRect(startx, starty, width, height, "stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");
		}
		
		//curve fill gradient
		if(drawCurveGradient){
			// Only defined here. The fill calls below refer to it by the same gradNum id, so no
			// gradient may be pushed before them.
			ig.pushGradient();
			
			if(flipScale){
				ig.setStop(0, "stop-color:" + Coloring.getStyleRGB(curveGradEnd) + ";stop-opacity:1");
				ig.setStop(1, "stop-color:" + Coloring.getStyleRGB(curveGradStart) + ";stop-opacity:1");
			}
			else{
				ig.setStop(0, "stop-color:" + Coloring.getStyleRGB(curveGradStart) + ";stop-opacity:1");
				ig.setStop(1, "stop-color:" + Coloring.getStyleRGB(curveGradEnd) + ";stop-opacity:1");
			}

			ig.popGradient();
		}
		
		//Set up optional clipping path
		String cp = ig.pushClipPath();
		ig.drawRect(startx, starty, width, height, null);
		ig.popClipPath();
		
		//draw time, clip the polygon
        ig.pushGrouping();
		// Everything until popGrouping is clipped to the column, so unclipped x values can run
		// past its edges.
		ig.setClipPath(cp);
		if(drawFill) {
			double[] coordX = Util.getDoubleArray(x);
			double[] coordY = Util.getDoubleArray(y);
			boolean[] lineToB = Util.getBooleanArray(lineTo);
			// The smooth fill follows the curve through the lineTo flags; the plain fill is a
			// straight-edged polygon through the same vertices.
			if(drawSmooth) {
				if(drawCurveGradient){
					ig.drawSmoothVerticalPolyline(coordX, coordY, lineToB, "stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");
				}
				else{
					ig.drawSmoothVerticalPolyline(coordX, coordY, lineToB, "stroke-width: 0;" + Coloring.getFillStyle(fillColor));
				}

			}
			else {
				if(drawCurveGradient){
					ig.drawPolygon(coordX, coordY, "stroke-width: 0; fill: url(#grad" + ImageGenerator.gradNum + ");");
				}
				else{
					ig.drawPolygon(coordX, coordY, "stroke-width: 0;" + Coloring.getFillStyle(fillColor));
				}
				
			}
		}
		if(drawPoints || drawLine){
			// The line and markers start at index 1, which skips the top anchor, so they don't
			// draw the fill's edge vertex.
			double[] coordX = Util.getDoubleArray(x,1,x.size() - 1);
			double[] coordY = Util.getDoubleArray(y,1,y.size() - 1);
			boolean[] lineToB = Util.getBooleanArray(lineTo,1,lineTo.size() - 1);
			if(drawLine){
				if(drawSmooth){
					ig.drawSmoothVerticalPolyline(coordX, coordY, lineToB, "stroke-width: 1; fill: none;stroke: " + Coloring.getStyleRGB(lineColor) + ";");
				}
				else{
					ig.drawPolyline(coordX, coordY, "stroke-width: 1; fill: none;stroke: " + Coloring.getStyleRGB(lineColor) + ";");
				}
			}
			if(drawPoints){
				ig.drawPoints(coordX, coordY, pointType, null, lineColor);
			}
		}
		ig.popGrouping();
		
		// Overlays are drawn after the clip group is closed, so this column's clip does not apply
		// to them.
		drawOverlays(ig,startx,starty,width,height,settings);
	}

	/**
	 * Reads one named setting; names match without regard to case. Boolean values become false
	 * unless the text is "true" in any case. Numeric values go through Double.parseDouble, which
	 * throws NumberFormatException on bad text.
	 */
	public void readOneSetting(Element setting, Settings settings) {
		super.readOneSetting(setting, settings);
		String name = setting.getAttribute("name");
		if(name == null) return;

		if(name.compareToIgnoreCase("drawPoints") == 0){
			drawPoints = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("drawLine") == 0){
			drawLine = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("lineColor") == 0){
			lineColor = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("drawSmooth") == 0){
			drawSmooth = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("drawFill") == 0){
			drawFill = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("fillColor") == 0){
			fillColor = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("drawBgrndGradient") == 0){
			drawBgrndGradient = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("drawCurveGradient") == 0){
			drawCurveGradient = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("backGradStart") == 0){
			backGradStart = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("backGradEnd") == 0){
			backGradEnd = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("curveGradStart") == 0){
			curveGradStart = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("curveGradEnd") == 0){
			curveGradEnd = Coloring.getColorFromStyle(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("doNotSetWindowAuto") == 0){
			doNotSetWindowAuto = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("minWindow") == 0){
			minWindow = Double.parseDouble(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("maxWindow") == 0){
			maxWindow = Double.parseDouble(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("scaleStart") == 0){
			scaleStart = Double.parseDouble(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("scaleStep") == 0){
			scaleStep = Double.parseDouble(Settings.getNodeTextContent(setting));
		}
		else if(name.compareToIgnoreCase("pointType") == 0){
			// The shape is read from a pointType attribute, not from the element text, matching
			// writeSettings. "round" gives 2, "rect" gives 1, and anything else, including an
			// absent attribute, gives 3.
			String pt = setting.getAttribute("pointType");
			if(pt.compareToIgnoreCase("round") == 0)
				pointType = 2;
			else if(pt.compareToIgnoreCase("rect") == 0)
				pointType = 1;
			else
				pointType = 3;
		}
		else if(name.compareToIgnoreCase("flipScale") == 0){
			flipScale = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
		else if(name.compareToIgnoreCase("drawScale") == 0){
			drawScale = Boolean.valueOf(Settings.getNodeTextContent(setting)).booleanValue();
		}
	}

	/**
	 * Parses the panel first so the saved window and scale match what was typed. Booleans are
	 * written as "true" or "false" and doubles with Double.toString, so readOneSetting can read
	 * them back.
	 */
	public void writeSettings(Element element, Document doc) {
		super.writeSettings(element, doc);
		readTextFieldsFromPanel();
		
		element.appendChild(Settings.createSimpleSetting(doc, "drawPoints", "" + drawPoints));
		element.appendChild(Settings.createSimpleSetting(doc, "drawLine", "" + drawLine));
		element.appendChild(Settings.createSimpleSetting(doc, "lineColor", Coloring.getColorStyle(lineColor)));
		element.appendChild(Settings.createSimpleSetting(doc, "drawSmooth", "" + drawSmooth));
		element.appendChild(Settings.createSimpleSetting(doc, "drawFill", "" + drawFill));
		element.appendChild(Settings.createSimpleSetting(doc, "fillColor", Coloring.getColorStyle(fillColor)));
		element.appendChild(Settings.createSimpleSetting(doc, "doNotSetWindowAuto", "" + doNotSetWindowAuto));
		element.appendChild(Settings.createSimpleSetting(doc, "minWindow", "" + minWindow));
		element.appendChild(Settings.createSimpleSetting(doc, "maxWindow", "" + maxWindow));
		element.appendChild(Settings.createSimpleSetting(doc, "drawScale", "" + drawScale));
		element.appendChild(Settings.createSimpleSetting(doc, "drawBgrndGradient", "" + drawBgrndGradient));
		element.appendChild(Settings.createSimpleSetting(doc, "backGradStart", "" + Coloring.getColorStyle(backGradStart)));
		element.appendChild(Settings.createSimpleSetting(doc, "backGradEnd", "" + Coloring.getColorStyle(backGradEnd)));
		element.appendChild(Settings.createSimpleSetting(doc, "drawCurveGradient", "" + drawCurveGradient));
		element.appendChild(Settings.createSimpleSetting(doc, "curveGradStart", "" + Coloring.getColorStyle(curveGradStart)));
		element.appendChild(Settings.createSimpleSetting(doc, "curveGradEnd", "" + Coloring.getColorStyle(curveGradEnd)));
		element.appendChild(Settings.createSimpleSetting(doc, "flipScale", "" + flipScale));
		element.appendChild(Settings.createSimpleSetting(doc, "scaleStart", "" + scaleStart));
		element.appendChild(Settings.createSimpleSetting(doc, "scaleStep", "" + scaleStep));
		
		// pointType goes into an attribute with empty text: 1 as "rect", 2 as "round", anything
		// else as "tick".
		Element ptE = Settings.createSimpleSetting(doc, "pointType", "");
		switch(pointType){
		case 1:
			ptE.setAttribute("pointType","rect");
			break;
		case 2:
			ptE.setAttribute("pointType", "round");
			break;
		default:
			ptE.setAttribute("pointType", "tick");
			break;
		
		}
		element.appendChild(ptE);
	}
	
	/**
	 * Writes one tab-separated style line ending in CRLF: point shape, line colour, fill colour,
	 * window bounds and smoothing. With default fields it is "rect", "0/0/0", "64/233/191", "0.0",
	 * "0.0", "smoothed", each followed by a tab.
	 */
	public void writePointHeader(Writer w) throws IOException{
		if(drawPoints){
			switch(pointType){
			case 1:
				w.write("rect\t");
				break;
			case 2:
				w.write("circle\t");
				break;
			default:
				w.write("cross\t");
				break;
			}
		}
		else{
			w.write("nopoints\t");
		}

		// "line" without a colour is written only for a null colour or one whose packed ARGB is 0.
		// Opaque black packs to a nonzero value, so the default line colour is written as 0/0/0.
		if(drawLine == false)
			w.write("noline\t");
		else if(lineColor == null || lineColor.getRGB() == 0)
			w.write("line\t");
		else{
			w.write(""  + lineColor.getRed()
					+ "/" + lineColor.getGreen()
					+ "/" + lineColor.getBlue()
							+ "\t");
		}

		if(drawFill == false || fillColor == null)
			w.write("nofill\t");
		else{
			w.write( "" + fillColor.getRed()
					+ "/" + fillColor.getGreen()
					+ "/" + fillColor.getBlue()
							+ "\t");
		}

		w.write(
				Double.toString(minWindow)
				+ "\t" + Double.toString(maxWindow) + "\t");

		if(drawSmooth)
			w.write( "smoothed\t");
		else
			w.write( "notsmoothed\t");
		w.write("\r\n");
	}
	
	/**
	 * After the headers, each point is written as a line starting with a tab, followed by age,
	 * value, label and popup. For example, age 12.5, value 3.0, no label and no popup give tab,
	 * 12.5, tab, 3.0, tab, tab, CRLF.
	 */
	public void write(Writer w) throws IOException {
		writeHeader(w, "point");
		writePointHeader(w);

		Iterator iter = getData();
		while(iter.hasNext()){
			Datapoint dp = (Datapoint)iter.next();
			w.write("\t" + Double.toString(dp.baseAge)
					+ "\t" + ((Double)(dp.value)).toString() + "\t");
			if(dp.label != null)
				w.write(dp.label + "\t");
			else
				w.write('\t');
			if(dp.popup != null)
				writeRichText(w, dp.popup);
			w.write("\r\n");
		}
		
		writeOverlaysAndUnderlays(w);
	}
	
	/**
	 * Only series 0 exists. It wraps this column's data in a DataSteward that uses the table
	 * interpreter below, and any other index returns null.
	 */
	public DataSeries getSeriesModel(int which){
		if(which!=0) return null;

		DataSeries series = new DataSeries();
		series.setSingle(new DataSteward(data, new TableInterpreter()));
		return series;
	}
	
	/**
	 * Table view of the points: column 0 is age and column 1 is the magnitude.
	 */
	public class TableInterpreter
		extends DataColumn.TableInterpreter{

		/**
		 * Java runs the field initialisers below after super() and before this body, so the arrays
		 * are already filled when they are assigned here.
		 */
		public TableInterpreter(){
			super();
			names = myNames;
			classes = myClasses;
			toolTips = myToolTips;
		}
		
		public String [] myNames = {
			"Age",
			"X",
		};
		
		public String [] myToolTips = {
			null,
			"The x coordinate of the point",
		};
		
		public Class [] myClasses = {
			Double.class,
			Double.class,
		};
		
		/**
		 * Also answers columns 2 and 3 with label and popup. Any other index returns null.
		 */
		public Object getValue(Datapoint p, int col){
			//{ "Age", "X", "Label", "Popup" }
			switch(col){
			case 0:
				return new Double(p.baseAge);
			case 1:
				return p.value;
			case 2:
				return p.label;
			case 3:
				return p.popup;
			}
			
			return null;
		}
		
		/**
		 * Writes an edited cell back into the point. A null value is treated as empty text.
		 * Magnitudes changed here do not update minMag or maxMag, since only addData maintains
		 * those.
		 */
		public void setValue(Datapoint p, Object value, int col){
			if(value == null)
				value = "";
			
			switch(col){
			case 0:
				{
					// The age is parsed from a Double or from text. A value that can't be parsed,
					// or is NaN, gives age 0; for example, "abc" becomes 0.
					double age = Double.NaN;
					if(value instanceof Double)
						age = ((Double)value).doubleValue();
					else{
						try{
							age = Double.parseDouble(value.toString());
						}
						catch(Exception e){
							age = Double.NaN;
						}
					}
					
					if(!Double.isNaN(age)){
						p.baseAge = age;
					}
					else{
						p.baseAge = 0;
					}
					// Called after every age edit, whether or not it parsed.
					updateMinMaxAges();
				}
				break;
			// The empty string from a null (a cleared cell) becomes 0.
			case 1:
				if("".equals(value))
					p.value = new Double(0);
				else
					p.value = Double.valueOf(value.toString());
				break;
			case 2:
				p.label = value.toString();
				break;
			case 3:
				p.popup = value.toString();
				break;
			}			
		}
		
		/**
		 * The value starts as Double 0 so that getMag can read a new point before any edit.
		 */
		public Datapoint createEmptyDatapoint(){
			Datapoint p = new Datapoint();
			p.value = new Double(0);
			return p;
		}
	}
	
}
