/*
 * Writes a converted copy of a tab-separated datapack file using the crossplot's age/depth points.
 * The source comes from the embedded chooser (convert), from TSCreator.depthFile (autoConvert), or
 * is paired with a destination from a save dialog (autoConvertAndSave). Each path calls
 * crossplot.updateAgeDepthPoints before convertFile. Rows are copied through, except the "age
 * units:" row with a unit other than ma: it is rewritten as ma and followed by an interpolating
 * converter block, an accumulation-rate column and a depth-scale event column. crossplot and
 * crossplotFrame must both be set first, since convertFile reads age_depth_models and
 * smartScaleColumn.
 */
package gui.crossplot;

import datastore.AccumulationRateColumn;

import gui.ErrorHandler;
import gui.ExtensionFileFilter;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import au.com.bytecode.opencsv.CSVReader;
import util.FileUtils;

public class CrossplotConverter extends JFrame implements ActionListener, PropertyChangeListener{
	
	/**
	 * The chooser is embedded with its own buttons hidden, so the convert button is what commits a
	 * selection.
	 */
	private JFileChooser srcChooser;
	private JButton convertButton;
	private JTextField destinationFile;
	public Crossplot crossplot;
	/**
	 * Holds the destination of the most recent conversion.
	 */
	public File convFile;
	public CrossplotFrame crossplotFrame;
	
	public CrossplotConverter() {
		initGUI();
	}
	
	public CrossplotConverter(Crossplot crossplot) {
		this();
		setCrossplot(crossplot);
	}
	
	public void setCrossplot(Crossplot crossplot) {
		this.crossplot = crossplot;
	}
	
	public void setCrossplotFrame(CrossplotFrame crossplotFrame) {
		this.crossplotFrame = crossplotFrame;
	}
		
	private void initGUI() {
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setTitle("Edit Age/Depth Points.");
			setResizable(false);
			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JLabel label = new JLabel("Choose the datapack to attach Age-Depth converter.",SwingConstants.CENTER);
			label.setFont(new Font("Arial", Font.BOLD,12));
			panel.add(label, BorderLayout.PAGE_START);
			srcChooser = new JFileChooser();
			srcChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			ExtensionFileFilter txt = new ExtensionFileFilter();
			txt.setDescription("TSCreator datapacks (.txt)");
			txt.addExtension("txt", true);
			srcChooser.setFileFilter(txt);
			srcChooser.setControlButtonsAreShown(false);
			srcChooser.setDragEnabled(true);
			// Selection changes in the chooser fill in a suggested destination name through
			// propertyChange.
			srcChooser.addPropertyChangeListener(this);
			panel.add(srcChooser, BorderLayout.CENTER);
			pane.add(panel, BorderLayout.LINE_START);

			JPanel destinationPanel = new JPanel();
			destinationPanel.setLayout(new BorderLayout());
			JLabel dest = new JLabel("Convert to :");
			destinationPanel.add(dest, BorderLayout.PAGE_START);
			destinationFile = new JTextField();
			destinationPanel.add(destinationFile, BorderLayout.CENTER);
			convertButton = new JButton("convert");
			convertButton.addActionListener(this);
			destinationPanel.add(convertButton, BorderLayout.LINE_END);
			pane.add(destinationPanel, BorderLayout.PAGE_END);

			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName()) && srcChooser.getSelectedFile() != null) {
			// Only the bare file name is used. convert later joins the edited name to the source's
			// parent folder.
			String srcFile = FileUtils.appendExtension(srcChooser.getSelectedFile().getName(),"txt");
			String dstFile = getDstFileName(srcFile);
			destinationFile.setText(dstFile);
		}
	}
	
	/**
	 * Builds a name such as pack_converted_M_D_Y(h:m:s).txt from pack.txt using the current local
	 * time. The numbers are not zero-padded, so 9 seconds appears as 9.
	 */
	private String getDstFileName(String srcFile) {
		// get current time and append it to dstfile
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0, so 1 is added for January to give 1.
		String date = "_"+(month+1)+"_"+day+"_"+year+"("+hour+":"+min+":"+sec+")";
	
		// The regex escapes the dot and keeps the text before the first ".txt". A name without
		// ".txt" is kept whole, and a full path stays a full path in the same folder.
		return srcFile.split("\\.txt")[0]+"_converted"+date+".txt";
	}
	
	private void convertFile(String srcFile, String dstFile) throws Exception {
		// This check runs before any file is opened, so too few points leave no output file.
		if (crossplot.age_depth_models.size() < 2)
			throw new Exception("Converting needs at least two age/depth models.");
		boolean deleteFile = false;
		convFile = new File(dstFile);
		// Creates or overwrites the destination, encoded as UTF-8.
		BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstFile), "UTF-8") );   
		// Each readNext returns one source line split on tabs.
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(srcFile), "UTF-8"), '\t');
		AccumulationRateColumn accuRateCol = new AccumulationRateColumn();
		accuRateCol = accuRateCol.setAccuRateCol(crossplot);
		String [] value;   
		while ((value = reader.readNext()) != null) {
			// The label is matched case-insensitively. If the unit is already ma, the row is
			// copied unchanged and none of the extra columns are written.
			if (value[0].equalsIgnoreCase("age units:") 
					&&  (!value[1].equalsIgnoreCase("ma"))){
				deleteFile = false;
				fw.write(value[0] + "\tma" +"\n");
				
				// Starts the interpolating converter column; the depth/age rows written below
				// belong to it.
				fw.write("\n\n"+"AgeConverterA"+"\t"+"ageconvert-interpolate"+"\n");
				
                // At least two points are needed (checked above), since indexes 0, 1 and size-2 are read.
                int size = crossplot.age_depth_models.size();
                double firstDepth = crossplot.age_depth_models.get(0).depth;
    			double secondDepth = crossplot.age_depth_models.get(1).depth;
    			double lastDepth = crossplot.age_depth_models.get(size-1).depth;
    			double secondLastDepth = crossplot.age_depth_models.get(size-2).depth;
    			
                for (int i = 0; crossplot.age_depth_models != null &&
    		               i < crossplot.age_depth_models.size();i++) {
    		     Coordinate2D currCdt = crossplot.age_depth_models.get(i);
    		   
    		     // When the first two points share a depth, an extra row with depth 0 and age 0 is
    		     // written before the first point.
    		     if (i == 0 && firstDepth == secondDepth) {
    		    	 fw.write("\t0\t0\n");
    		     }
    		     fw.write("\t"+currCdt.depth+"\t"+currCdt.age+"\t"+currCdt.comment+"\n");
    		     // When the last two points share a depth, one more row is added 0.1 deeper and
    		     // 0.1 older. For example, depth 50 and age 10 gives 50.1 and 10.1.
    		     if (i == size-1 && lastDepth == secondLastDepth) {
    		    	 fw.write("\t"+(currCdt.depth+0.1)+"\t"+(currCdt.age+0.1)+"\t"+currCdt.comment+"\n");
    		     }
    		 }
    		  
				// Both added columns come right after the converter block, before the rest of the
				// source is copied.
				writeAccuRateCol(fw, accuRateCol);

				writeSmartScaleCol(fw);
			} else {
				
				// Other rows are rejoined with tabs, which leaves a trailing tab on each line.
				String tempLine = "";
				for (int i = 0; i < value.length; i++) {
					tempLine += value[i] + "\t";
				}
				if (tempLine.contains("\t:")) {
					int j = tempLine.indexOf("\t");
					// The new column names go three characters after the first tab. For
					// "col\t:\tA\t", j is 3 and the insert lands after "col\t:\t", giving
					// "col\t:\t<id> accumulation rate\t<id> original depth scale in <unit>\tA\t".
					tempLine = (new StringBuilder(tempLine)).insert(j+3, crossplotFrame.smartScaleColumn.fcID + " accumulation rate"+"\t"+
							crossplotFrame.smartScaleColumn.fcID + " original depth scale in "+crossplotFrame.smartScaleColumn.fcUnit+"\t").toString();
				}
				fw.write(tempLine + "\n");
			}
		}
		fw.close();
		reader.close();
		if (deleteFile) {
			convFile.delete();
		}
	}
	
	/**
	 * Writes a header line, then a LAD line, then one row per scaleArray value holding that value
	 * twice. A write error is printed rather than thrown, so the conversion carries on.
	 */
	private void writeSmartScaleCol(BufferedWriter fw) {
		try {
			fw.write("\n");
			fw.write(crossplotFrame.smartScaleColumn.fcID + 
					" original depth scale in "+crossplotFrame.smartScaleColumn.fcUnit+"\t" + 
					"event" + "\t" +
					"55" + "\t" +
					"220/220/220" + "\t" + "\t" + 
					"on" + "\n" +
					"LAD" + "\n");
		
			for (int i = 0; i < crossplotFrame.smartScaleColumn.scaleArray.length; i++) {
				fw.write("\t"+crossplotFrame.smartScaleColumn.scaleArray[i]+"\t"+
						crossplotFrame.smartScaleColumn.scaleArray[i]+"\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void writeAccuRateCol(BufferedWriter fw, AccumulationRateColumn accuRateCol) 
	{
		try {
			fw.write("\n");
			// The last header cell is HTML that lists every age/depth point as "depth age
			// comment", joined by <br>.
			fw.write(crossplotFrame.smartScaleColumn.fcID + " accumulation rate"+"\t" + 
					"point" + "\t" + 
					"150" + "\t" + 
					"255/245/230" + "\t" + "\t" + "\t" + 
					"Points for Age-Depth Models<br><br>Depth&nbsp;&nbsp;&nbsp;Age&nbsp;&nbsp;&nbsp;&nbsp;Fossil<br>");
			for (int i = 0; i < crossplot.age_depth_models.size();i++) {
			     Coordinate2D currCdt = crossplot.age_depth_models.get(i);
			     fw.write(currCdt.depth+" "+currCdt.age+" "+currCdt.comment+"<br>");
		    }
			
			fw.write("\n");
			// This settings line carries the column's min and max, followed by one depth/rate row
			// for each accuPair.
			fw.write("nopoints" + "\t" + 
					"255/0/0" + "\t" + "\t" +
					accuRateCol.min + "\t"  +
					accuRateCol.max + "\t" + 
					"smoothed" + "\n");
					
			for (int i = 0; i < accuRateCol.accuPair.length; i++) {
				fw.write("\t"+accuRateCol.accuPair[i].depth+"\t"+
						accuRateCol.accuPair[i].rate+"\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void convert() {
		try {
			// Refreshes the points before the source and destination paths are built from the
			// chooser and the text field.
			crossplot.updateAgeDepthPoints();
		
			File src = srcChooser.getSelectedFile();
			String srcfile = FileUtils.appendExtension(src.getAbsolutePath(), "txt");
			// The destination goes in the source's folder under the name in the text field, with
			// .txt added if it is missing.
			String dstfile = FileUtils.appendExtension(src.getParent()+"/"+destinationFile.getText(),"txt");
			
			convertFile(srcfile, dstfile);
			
		} catch (Exception e) {
			// Any failure, including too few points or a missing crossplotFrame, is reported in an
			// error dialog instead of being thrown.
			ErrorHandler.showError(e, this, "Unable to convert the datapack", 3);
		}
	}
	
	/**
	 * The destination name is built from the full source path, so the output lands beside that
	 * file. Errors go to the caller.
	 */
	public void autoConvert() throws Exception {
		crossplot.updateAgeDepthPoints();
		String src = TSCreator.depthFile.getAbsolutePath();
		String dst = getDstFileName(src);
		convertFile(src, dst);
	}
	
	public void autoConvertAndSave() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter txt = new ExtensionFileFilter();
		txt.setDescription("TSCreator datapacks (.txt)");
		txt.addExtension("txt", true);
		chooser.setFileFilter(txt);
		int returnVal = chooser.showSaveDialog(null);
		// Cancelling the dialog writes nothing and leaves the points unrefreshed.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			crossplot.updateAgeDepthPoints();
			File dstFile = chooser.getSelectedFile();
			String src = TSCreator.depthFile.getAbsolutePath();
			// .txt is appended unless the chosen name already ends in it.
			String dst = FileUtils.appendExtension(dstFile.getAbsolutePath(), "txt");
			convertFile(src, dst);
		}
	}
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == convertButton) {
			// Commits a name typed into the chooser so getSelectedFile reflects it. Without a
			// file, nothing happens.
			srcChooser.approveSelection();
			if (srcChooser.getSelectedFile() == null) {
				return;
			}
			convert();
		}
	}
}
