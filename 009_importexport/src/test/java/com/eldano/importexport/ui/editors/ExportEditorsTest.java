package com.eldano.importexport.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.PrevExpListDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.importexport.code.Export20;
import com.eldano.jraven.datatransfer.mds2.ImportTextFileRunnableWithProgress;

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
		Provider pine = new Provider();
		pine.setFacilityName("Pine Hall");
		pine.setFacilityId("PINE1");
		pine.setFacilityStateCode("MD");
		pine.setProviderType("1");
		pine.setSubmissionRequirement("3");
		new ProviderDAO().save(pine);
	}

	@AfterAll
	static void stop() throws Exception {
		AdminWorkbench.stopDatabase();
	}

	private static List<Control> controls(Composite parent, List<Control> all) {
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite) {
				controls((Composite) c, all);
			}
		}
		return all;
	}

	private static <T extends Control> T in(Composite screen, String group, Class<T> type) {
		for (Control c : controls(screen, new ArrayList<Control>())) {
			if (c instanceof Group && group.equals(((Group) c).getText())) {
				for (Control inner : controls((Group) c, new ArrayList<Control>())) {
					if (type.isInstance(inner)) {
						return type.cast(inner);
					}
				}
			}
		}
		throw new AssertionError("Nothing in " + group);
	}

	private static void notify(Control control, String buttonLabel) {
		for (Control c : controls(control.getShell(), new ArrayList<Control>())) {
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
		Files.writeString(received.toPath(), Export20.propToString(Export20.txtToArray("MDS2_NH_All.txt"), record,
				Export20.RECORD_LENGTH));
		new ImportTextFileRunnableWithProgress(received.getPath(), "", "", false, false, true, true,
				new ArrayList<String>()).run(new NullProgressMonitor());
		PropertiesUtil.setProperty("exportPathOption", folder.getPath() + File.separator);

		AdminWorkbench workbench = new AdminWorkbench();
		IEditorInput input = (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorInput.class }, (p, m, a) -> "getName".equals(m.getName()) ? "Export" : null);
		Export2Editor editor = workbench.open(new Export2Editor(), input);
		Composite screen = editor.getSite().getShell();
		Combo facility = in(screen, "Facility", Combo.class);
		facility.select(0);
		notify(facility, "");
		Table assessments = in(screen, "Assessments to be Included in the Export", Table.class);
		assertEquals(1, assessments.getItemCount());
		assertEquals("STONE, EVA", assessments.getItem(0).getText(0));
		assessments.getItem(0).setChecked(true);
		in(screen, "Export Name", Text.class).setText("pine");
		AdminWorkbench.answeringSystemBox(() -> notify(screen, "Export"));
		workbench.close();

		List<String> lines = Files.readAllLines(new File(folder, "pine.txt").toPath());
		assertEquals(3, lines.size());
		assertEquals("A0", lines.get(0).substring(0, 2));
		assertEquals("B0", lines.get(1).substring(0, 2));
		assertEquals("Z0000003", lines.get(2).substring(0, 8));
		for (Topic t : new TopicDAO().find()) {
			assertEquals("EXPORTED", t.getStatus());
		}
		assertEquals(1, new PrevExpListDAO().find().size());
	}
}
