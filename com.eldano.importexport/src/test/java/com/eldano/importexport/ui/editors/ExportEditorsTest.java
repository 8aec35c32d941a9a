package com.eldano.importexport.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.PrevExpListDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.importexport.code.Export20;
import com.eldano.jraven.datatransfer.mds2.ImportTextFileRunnableWithProgress;
import com.eldano.jraven.datatransfer.mds3.ImportZipFileRunnableWithProgress;

/**
 * The export screens, opened as the program opens them, with assessments on the program's database.
 */
class ExportEditorsTest {

	@BeforeAll
	static void start() throws Exception {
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

	private static <T extends Control> T in(Composite screen, String group, Class<T> type) {
		for (Control c : AdminWorkbench.controls(screen)) {
			if (c instanceof Group && group.equals(((Group) c).getText())) {
				for (Control inner : AdminWorkbench.controls((Group) c)) {
					if (type.isInstance(inner)) {
						return type.cast(inner);
					}
				}
			}
		}
		throw new AssertionError("Nothing in " + group);
	}

	private static void notify(Control control, String buttonLabel) {
		for (Control c : AdminWorkbench.controls(control.getShell())) {
			if (c instanceof Button && buttonLabel.equals(((Button) c).getText().replace("&", ""))) {
				control = c;
			}
		}
		control.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
	}

	@Test
	void mds2AssessmentsAreExportedToAFileWithHeaderAndTrailer() throws Exception {
		String[] items = { "REC_ID", "B0", "SUB_REQ", "3", "FAC_ST", "MD", "FAC_ID", "PINE1", "AA1a", "EVA", "AA1c",
				"STONE", "AA2", "2", "AA3", "19370505", "AA8a", "01", "AB1", "20080901", "A3a", "20081002", "DATA_END", "%" };
		Properties record = new Properties();
		for (int i = 0; i < items.length; i += 2) {
			record.setProperty(items[i], items[i + 1]);
		}
		File folder = Files.createTempDirectory("export").toFile();
		File received = new File(folder, "received.txt");
		String admission = Export20.propToString(Export20.txtToArray("MDS2_NH_All.txt"), record, Export20.RECORD_LENGTH);
		// and a significant change of the same day, which only its id tells apart in the list
		record.setProperty("AA8a", "03");
		Files.writeString(received.toPath(), admission + "\n"
				+ Export20.propToString(Export20.txtToArray("MDS2_NH_All.txt"), record, Export20.RECORD_LENGTH));
		new ImportTextFileRunnableWithProgress(received.getPath(), "", "", false, false, true, true,
				new ArrayList<String>()).run(new NullProgressMonitor());
		// the folder as the import's file dialog leaves it, without a separator
		PropertiesUtil.setProperty("exportPathOption", folder.getPath());
		int listed = new PrevExpListDAO().find().size();

		AdminWorkbench workbench = new AdminWorkbench();
		IEditorInput input = (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorInput.class }, (p, m, a) -> "getName".equals(m.getName()) ? "Export" : null);
		Export2Editor editor = workbench.open(new Export2Editor(), input);
		Composite screen = editor.getSite().getShell();
		Combo facility = in(screen, "Facility", Combo.class);
		facility.select(0);
		notify(facility, "");
		Table assessments = in(screen, "Assessments to be Included in the Export", Table.class);
		assertEquals(2, assessments.getItemCount());
		assertEquals("STONE, EVA", assessments.getItem(1).getText(0));
		assessments.getItem(0).setChecked(true);
		assessments.getItem(1).setChecked(true);
		in(screen, "Export Name", Text.class).setText("pine");
		AdminWorkbench.answeringSystemBox(() -> notify(screen, "Export"));
		workbench.close();

		List<String> lines = Files.readAllLines(new File(folder, "pine.txt").toPath());
		assertEquals(4, lines.size());
		assertEquals("A0", lines.get(0).substring(0, 2));
		assertEquals("B0", lines.get(2).substring(0, 2));
		assertEquals("Z0000004", lines.get(3).substring(0, 8));
		for (Topic t : new TopicDAO().find()) {
			assertEquals("EXPORTED", t.getStatus());
		}
		// a row for each assessment exported
		assertEquals(listed + 2, new PrevExpListDAO().find().size());
	}

	@Test
	void mds3AssessmentsExportedAreListedInThePreviousExportsAndErrorChecked() throws Exception {
		LocalDate recent = LocalDate.now().minusMonths(1);
		String[] items = { "ASMT_SYS_CD", "MDS", "ITM_SBST_CD", "NC", "ITM_SET_VRSN_CD", "1.00", "SPEC_VRSN_CD", "1.00",
				"PRODN_TEST_CD", "P", "STATE_CD", "MD", "FAC_ID", "PINE1", "A0050", "1", "A0200", "1", "A0310A", "01",
				"A0310F", "99", "A0410", "3", "A0500A", "DORA", "A0500C", "MOSS", "A0600A", "123456789", "A0800", "2",
				"A0900", "19400312", "A1600", recent.format(DateTimeFormatter.BASIC_ISO_DATE), "A2300",
				recent.plusDays(5).format(DateTimeFormatter.BASIC_ISO_DATE), "C0100", "1" };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ASSESSMENT>\n");
		for (int i = 0; i < items.length; i += 2) {
			xml.append("<").append(items[i]).append(">").append(items[i + 1]).append("</").append(items[i]).append(">\n");
		}
		File folder = Files.createTempDirectory("export").toFile();
		File received = new File(folder, "received.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(received))) {
			zip.putNextEntry(new ZipEntry("Assessment1.xml"));
			zip.write(xml.append("</ASSESSMENT>\n").toString().getBytes("UTF-8"));
			zip.closeEntry();
		}
		try (ZipFile zip = new ZipFile(received)) {
			new ImportZipFileRunnableWithProgress(zip, "", "", false, false, true, true, new ArrayList<String>())
					.run(new NullProgressMonitor());
		}
		PropertiesUtil.setProperty("exportPathOption", folder.getPath() + File.separator);

		AdminWorkbench workbench = new AdminWorkbench();
		IEditorInput input = (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorInput.class }, (p, m, a) -> "getName".equals(m.getName()) ? "Export" : null);
		ExportEditor editor = workbench.open(new ExportEditor(), input);
		Composite screen = editor.getSite().getShell();
		Combo type = in(screen, "Export Type", Combo.class);
		type.select(0);
		notify(type, "");
		in(screen, "Assessment Selection", Table.class).getItem(0).setChecked(true);
		in(screen, "File Name", Text.class).setText("pine3");
		AdminWorkbench.answeringSystemBox(() -> notify(screen, "Export"));
		assertTrue(new File(folder, "pine3.zip").isFile());

		type.select(1);
		notify(type, "");
		Table previous = in(screen, "Previous Exports", Table.class);
		Event pick = new Event();
		pick.item = previous.getItem(previous.getItemCount() - 1);
		assertEquals(new File(folder, "pine3.zip").getPath(), ((TableItem) pick.item).getText(1));
		previous.notifyListeners(SWT.Selection, pick);
		AdminWorkbench.settle();
		assertEquals(folder.getPath() + File.separator + " pine3", in(screen, "Export Folder", Text.class).getText() + " "
				+ in(screen, "File Name", Text.class).getText());
		Table exported = in(screen, "Assessments", Table.class);
		assertEquals("MOSS, DORA EXPORTED", exported.getItem(0).getText(0) + " " + exported.getItem(0).getText(5));
		exported.getItem(0).setChecked(true);
		// the report, read before the dialog answerer would press its button
		workbench.onNextDialog(report -> { });
		notify(screen, "Error Check");
		Shell report = Arrays.stream(Display.getDefault().getShells()).filter(s -> "Status report".equals(s.getText()))
				.findFirst().get();
		assertEquals("Validation Results for: MOSS, DORA",
				((org.eclipse.swt.widgets.List) report.getChildren()[0]).getItem(0));
		workbench.close();
	}
}
