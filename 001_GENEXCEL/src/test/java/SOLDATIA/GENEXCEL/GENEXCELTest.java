/*
 * Drives GENEXCEL through its build steps on a two-sheet report in a temporary folder, then reads
 * the written xls back with jxl to check sheet names, titles, cell types and column widths. One
 * case feeds an unclosed sheet element and expects prepareBuild to throw; another hands the built
 * file to Utilities.JXLConvertToCSV and checks its lines. The steps share GENEXCEL's static
 * fields, so build runs them in the documented order.
 */
package SOLDATIA.GENEXCEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GENEXCELTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sales has one long and one short column title so widths can be compared; "12.5" parses to a
	 * number while "n/a" fails Double.parseDouble and becomes a label.
	 */
	private static final String REPORT = "<workbook>"
			+ "<sheet name=\"Sales\"><column>First quarter of the year</column><column>Q2</column>"
			+ "<row name=\"North\"><cell>10</cell><cell>12.5</cell></row>"
			+ "<row name=\"South\"><cell>7</cell><cell>n/a</cell></row></sheet>"
			+ "<sheet name=\"Staff\"><column>Count</column><row name=\"Office\"><cell>3</cell></row></sheet>"
			+ "</workbook>";

	// the steps Tester runs, up to writing the file
	private File build(File appPath) throws Exception {
		// A null fileName makes prepareBuild write tmp.xls, the name build returns.
		GENEXCEL.prepareBuild(appPath.getPath(), null, REPORT);
		GENEXCEL.createWorksheets();
		GENEXCEL.createColumns();
		GENEXCEL.createRows();
		GENEXCEL.populateData();
		GENEXCEL.autoFit();
		GENEXCEL.finalizeBuild();
		return new File(appPath, "tmp.xls");
	}

	@Test
	public void testerStepsWriteTheWorkbook() throws Exception {
		// The "new folder" directory does not exist yet, so this also covers prepareBuild creating
		// it.
		Workbook book = Workbook.getWorkbook(build(new File(tmp.getRoot(), "new folder")));
		Sheet sales = book.getSheet(0);
		assertEquals("Sales", sales.getName());
		// autosized (read before another sheet is, which clears this one): the long title widens its column past the short one's
		assertTrue(sales.getColumnView(1).getSize() > sales.getColumnView(2).getSize());
		assertEquals("First quarter of the year", sales.getCell(1, 0).getContents());
		assertEquals("South", sales.getCell(0, 2).getContents());
		// Column 2, row 1 is Q2 of North.
		assertEquals(CellType.NUMBER, sales.getCell(2, 1).getType());
		assertEquals("12.5", sales.getCell(2, 1).getContents());
		assertEquals(CellType.LABEL, sales.getCell(2, 2).getType());
		assertEquals("n/a", sales.getCell(2, 2).getContents());
		assertEquals("Staff", book.getSheet(1).getName());
		assertEquals("3", book.getSheet(1).getCell(1, 1).getContents());
		book.close();
	}

	@Test(expected = Exception.class)
	public void malformedReportIsRefused() throws Exception {
		// The sheet element is never closed, so parsing throws before the workbook is created.
		GENEXCEL.prepareBuild(tmp.getRoot().getPath(), null, "<workbook><sheet name=\"Sales\"></workbook>");
	}

	@Test
	public void convertsTheWorkbookToCsv() throws Exception {
		File csv = Utilities.JXLConvertToCSV(build(tmp.getRoot()), tmp.getRoot().getPath());
		String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		assertEquals(new File(tmp.getRoot(), "tmp.csv"), csv);
		// Each row is expected as its title followed by its cells, joined by commas.
		assertTrue(text, text.contains("North,10,12.5"));
		assertTrue(text, text.contains("South,7,n/a"));
	}
}
