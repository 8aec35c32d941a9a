/*
 * Opens the MDS 3.0 import editor in a workbench, gives it a zip of one XML assessment, and reads
 * the error check's report window. errorCheckReport() builds the file, enters its path with
 * chooseFile(), presses Error Check with press(), and gathers the report with reports() before
 * closing the workbench. One test looks for an error on a single item, and the other for a name
 * holding an XML entity read as one name.
 */
package com.eldano.jraven.datatransfer.ui.editors;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.TestDatabase;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.EditorPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The import screens, opened as the program opens them, with a facility on the program's database.
 */
class ImportEditorsTest {

	@BeforeAll
	static void start() throws Exception {
		// Without a display the class is skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
		AdminWorkbench.session().setAttribute("enable508features", "true");
		TestDatabase.nursingHome("Pine Hall", "PINE1", "MD", "3");
	}

	@AfterAll
	static void stop() throws Exception {
		AdminWorkbench.stopDatabase();
	}

	private static void press(EditorPart editor, String label) {
		for (Control c : AdminWorkbench.controls(editor.getSite().getShell())) {
			if (c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))) {
				Button button = (Button) c;
				// Check boxes are ticked first, since the event alone leaves their selection
				// unchanged.
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(true);
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// No button on the shell has this label once & is removed.
		throw new AssertionError("No button " + label);
	}

	/** Enters the file to import, in the first text field of the screen. */
	private static void chooseFile(EditorPart editor, File file) {
		for (Control c : AdminWorkbench.controls(editor.getSite().getShell())) {
			// Only the first text field gets the path; if there is none, nothing is entered.
			if (c instanceof Text) {
				((Text) c).setText(file.getPath());
				return;
			}
		}
	}

	/** The lines of the report windows open, which are closed. */
	private static List<String> reports() {
		List<String> lines = new ArrayList<String>();
		for (Shell shell : Display.getDefault().getShells()) {
			for (Control c : AdminWorkbench.controls(shell)) {
				// Takes the items of the first list in each shell and disposes that shell, so each
				// report is read once.
				if (c instanceof org.eclipse.swt.widgets.List) {
					lines.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) c).getItems()));
					shell.dispose();
					break;
				}
			}
		}
		return lines;
	}

	/** The lines of the error check's report on a file of one assessment of these items and values. */
	private static List<String> errorCheckReport(String... items) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ASSESSMENT>\n");
		for (int i = 0; i < items.length; i += 2) {
			xml.append("<").append(items[i]).append(">").append(items[i + 1]).append("</").append(items[i]).append(">\n");
		}
		// Each call makes a new temporary file.
		File zip = File.createTempFile("assessment", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("Assessment1.xml"));
			out.write(xml.append("</ASSESSMENT>\n").toString().getBytes("UTF-8"));
			out.closeEntry();
		}
		AdminWorkbench workbench = new AdminWorkbench();
		EditorPart editor = workbench.open(new com.eldano.jraven.datatransfer.ui.editors.mds3.ImportEditor(),
				new com.eldano.jraven.datatransfer.ui.editors.mds3.ImportEditorInput());
		chooseFile(editor, zip);
		press(editor, "Error Check");
		// the report, read and closed before the dialog answerer would press its button
		List<String> report = reports();
		workbench.close();
		return report;
	}

	@Test
	void aFileWithABadRecordIsReportedByTheErrorCheck() throws Exception {
		List<String> report = errorCheckReport("ASMT_SYS_CD", "MDS", "ITM_SBST_CD", "NC", "ITM_SET_VRSN_CD", "1.00",
				"SPEC_VRSN_CD", "1.00", "PRODN_TEST_CD", "P", "STATE_CD", "MD", "FAC_ID", "PINE1", "A0050", "1", "A0310A",
				"01", "A0500A", "CARL", "A0500C", "BAD", "A0600A", "111223333", "A0800", "7", "A0900", "19400312", "A2300",
				"20231010");
		// A0800 of 7 must give a report line that names A0800 and says ERROR.
		assertTrue(report.stream().anyMatch(line -> line.contains("A0800") && line.contains("ERROR")), report.toString());
	}

	@Test
	void aNameWithAnEntityIsReadWhole() throws Exception {
		// &apos; must come through as an apostrophe, and the name must be shown as "LAST, FIRST".
		List<String> report = errorCheckReport("STATE_CD", "MD", "FAC_ID", "PINE1", "A0500A", "CARL", "A0500C", "O&apos;BRIEN");
		assertTrue(report.contains("Validation Results for: O'BRIEN, CARL"), report.toString());
	}
}
