package SOLDATIA.GENEXCEL;

import java.io.File;
import java.io.FileOutputStream;

import jxl.Workbook;
import jxl.demo.CSV;

public class Utilities {
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// *************************************************************************************
	// A convenience method to convert an xls file to a csv file.
	//
	// The conversion is accomplished by using the JXL API to access the xls and do the
	// translation to a csv
	//
	// Must be called with 2 parameters:
	//
	// 1 the xls file to process
	// 2 a path to the directory where the csv file (tmp.csv) is written
	// *************************************************************************************
	//
	public static File JXLConvertToCSV (File file, String filePath) throws Exception {
		// open xls file
		Workbook csvBook = Workbook.getWorkbook(file);
		// The name is fixed, so each call replaces any tmp.csv already written to the same
		// directory by an earlier call.
		File csvFile = new File(filePath, "tmp.csv");
		// Opening the stream creates the file, or empties it if it already exists.
		FileOutputStream csvout = new FileOutputStream(csvFile);
		
		// convert via JXL
		new CSV(csvBook, csvout, null, false);
		return csvFile;
	}	
}
