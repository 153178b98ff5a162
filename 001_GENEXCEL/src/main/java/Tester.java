import SOLDATIA.GENEXCEL.GENEXCEL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class Tester {
	/**
	 * Expects the input file path as args[0]; with no arguments this throws before any dialog
	 * appears.
	 */
	public static void main(String[] args){
		// Read input file
		if (!new File(args[0]).exists()) {
			JOptionPane.showMessageDialog(null, "Unable to Read File - " + args[0], "Read File Error", JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				String processString = readData(args[0]);
				
				// initialize Excel file
				String appPath = "c:" + "\\" + "Program Files\\Unibase Solutions\\";
				GENEXCEL.prepareBuild(appPath, null, processString);

				// create worksheets
				GENEXCEL.createWorksheets();

				// create columns
				GENEXCEL.createColumns();

				// create rows
				GENEXCEL.createRows();

				// populate data to file
				GENEXCEL.populateData();

				// auto fit column widths
				GENEXCEL.autoFit();

				// clean up and save file
				GENEXCEL.finalizeBuild();
				
				// Run Excel
				GENEXCEL.viewExcel();
			} catch(Exception exc) {
				JOptionPane.showMessageDialog(null, "Error - " + exc.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}			
	}
	
	//	read data from input file into string which will then be passed to GENEXCEL
	private static String readData (String fileName) throws Exception {
		String processString = "";
		FileInputStream fs = null;
		BufferedReader in = null;
		try {
			fs = new FileInputStream(new File(fileName));
			in = new BufferedReader(new  InputStreamReader(fs, "iso-8859-1"));
			String line = in.readLine();
			while (line != null) {
				// readLine drops line endings, so lines are joined with nothing between them; an
				// empty file gives an empty string.
				processString += line;
				line = in.readLine();
			}
			in.close();
			fs.close();
			return processString;
		} catch (Exception exc) {
			if (in != null) {in.close();}
			if (fs != null) {fs.close();}
			// Only the message carries over; the original exception type and cause are dropped.
			throw new Exception(exc.getMessage());
		}			
	}
}
