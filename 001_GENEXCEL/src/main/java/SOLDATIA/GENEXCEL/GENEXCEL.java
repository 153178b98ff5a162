package SOLDATIA.GENEXCEL;

import java.awt.Desktop;
import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GENEXCEL {
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// *************************************************************************************
	// Builds an xls file from a report string, one step a call, in this order:
	// prepareBuild, createWorksheets, createColumns, createRows, populateData,
	// autoFit, finalizeBuild and viewExcel.
	//
	// The report string is XML (line breaks are lost when it is read):
	//
	// <workbook>
	//   <sheet name="Sales">
	//     <column>Q1</column><column>Q2</column>
	//     <row name="North"><cell>10</cell><cell>12.5</cell></row>
	//   </sheet>
	// </workbook>
	//
	// Column titles go across the first row and row titles down the first column,
	// each cell beside them
	// *************************************************************************************
	//
	private static NodeList sheets;
	/**
	 * State shared by every step, so one build runs at a time and prepareBuild must come first.
	 * Each later step relies on the ones before it.
	 */
	private static WritableWorkbook workbook;
	private static File excelFile;

	// *************************************************************************************
	// Parses the report string and creates the workbook file (tmp.xls when fileName is
	// null) in appPath, creating the directory if it does not exist
	// *************************************************************************************
	//
	public static void prepareBuild (String appPath, String fileName, String processString) throws Exception {
		// no external entity or DTD is read: the report string is all there is to parse
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document report = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(processString)));
		// Sheets are found at any depth, in document order. Index s is also the worksheet index
		// that the later steps pass to getSheet(s).
		sheets = report.getElementsByTagName("sheet");

		File dir = new File(appPath);
		if (!dir.exists()) {dir.mkdirs();}
		// A relative fileName is resolved against appPath, and an existing file of that name is
		// overwritten.
		excelFile = new File(appPath, fileName == null ? "tmp.xls" : fileName);
		workbook = Workbook.createWorkbook(excelFile);
	}

	// one worksheet per sheet, named by its name attribute
	public static void createWorksheets () throws Exception {
		for (int s = 0; s < sheets.getLength(); s++) {
			// Creating sheet s at index s keeps worksheet order equal to XML order, which
			// getSheet(s) depends on.
			workbook.createSheet(((Element) sheets.item(s)).getAttribute("name"), s);
		}
	}

	// column titles across the first row, from the second column on
	public static void createColumns () throws Exception {
		for (int s = 0; s < sheets.getLength(); s++) {
			NodeList columns = ((Element) sheets.item(s)).getElementsByTagName("column");
			for (int c = 0; c < columns.getLength(); c++) {
				// Column 0 holds the row titles, so title c goes in column c + 1. For example, the
				// first title lands in B1.
				workbook.getSheet(s).addCell(new Label(c + 1, 0, columns.item(c).getTextContent()));
			}
		}
	}

	// row titles down the first column, from the second row on
	public static void createRows () throws Exception {
		for (int s = 0; s < sheets.getLength(); s++) {
			NodeList rows = ((Element) sheets.item(s)).getElementsByTagName("row");
			for (int r = 0; r < rows.getLength(); r++) {
				// Row 0 holds the column titles, so row r goes in row r + 1.
				workbook.getSheet(s).addCell(new Label(0, r + 1, ((Element) rows.item(r)).getAttribute("name")));
			}
		}
	}

	// each cell beside its row and column titles: a number where the text is one, else text
	public static void populateData () throws Exception {
		for (int s = 0; s < sheets.getLength(); s++) {
			WritableSheet sheet = workbook.getSheet(s);
			NodeList rows = ((Element) sheets.item(s)).getElementsByTagName("row");
			for (int r = 0; r < rows.getLength(); r++) {
				// A cell lines up with a column title only by its position in the row, never by
				// name. A row with more cells than titles simply runs past them.
				NodeList cells = ((Element) rows.item(r)).getElementsByTagName("cell");
				for (int c = 0; c < cells.getLength(); c++) {
					String text = cells.item(c).getTextContent();
					try {
						// parseDouble trims spaces and accepts forms such as "1e3" and "NaN".
						// Anything else throws and is written as text, so "n/a" becomes a label.
						sheet.addCell(new Number(c + 1, r + 1, Double.parseDouble(text)));
					} catch (NumberFormatException exc) {
						sheet.addCell(new Label(c + 1, r + 1, text));
					}
				}
			}
		}
	}

	// size every used column of every sheet to its contents
	public static void autoFit () throws Exception {
		for (WritableSheet sheet : workbook.getSheets()) {
			// getColumns counts up to the last used column, so the row-title column is sized too.
			for (int c = 0; c < sheet.getColumns(); c++) {
				CellView view = sheet.getColumnView(c);
				view.setAutosize(true);
				sheet.setColumnView(c, view);
			}
		}
	}

	// write the workbook to its file and close it
	public static void finalizeBuild () throws Exception {
		// write must come before close. After close the workbook cannot be used until prepareBuild
		// runs again.
		workbook.write();
		workbook.close();
	}

	// open the written file in the desktop's spreadsheet program
	public static void viewExcel () throws Exception {
		// This throws where the platform has no desktop support, and needs finalizeBuild to have
		// written the file.
		Desktop.getDesktop().open(excelFile);
	}
}
