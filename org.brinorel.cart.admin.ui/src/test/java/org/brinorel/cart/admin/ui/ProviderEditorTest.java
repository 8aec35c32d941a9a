/*
 * Drives the facility editor the way an administrator would, through an AdminWorkbench, against a
 * database started once for the class. The tests run in their @Order sequence and share the static
 * editor: the first opens it and adds facilities OAK1 and MAP1, which the later ones select,
 * change and save. Each change goes through the editor's field editors and doSave. The outcome is
 * read back through ProviderDAO, through the newest text in the workbench's dialogs list, or
 * through a progress monitor that comes back cancelled when the save is refused.
 */
package org.brinorel.cart.admin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.admin.ui.editors.ProviderEditor;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Facility administration as the system administrator does it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProviderEditorTest {

	private static final AdminWorkbench WORKBENCH = new AdminWorkbench();

	private static ProviderEditor editor;

	@BeforeAll
	static void start() throws Exception {
		// Without a display the whole class is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
	}

	@AfterAll
	static void stop() throws Exception {
		WORKBENCH.close();
		AdminWorkbench.stopDatabase();
	}

	/**
	 * Builds an editor input with no real resource behind it: a dynamic proxy that answers getName
	 * and getToolTipText with the given name and returns null from every other method.
	 * UserEditorTest reuses it.
	 */
	static IEditorInput input(String name) {
		return (IEditorInput) Proxy.newProxyInstance(ProviderEditorTest.class.getClassLoader(),
				new Class<?>[] { IEditorInput.class }, (p, m, a) -> "getName".equals(m.getName()) || "getToolTipText".equals(m.getName()) ? name : null);
	}

	/**
	 * Fills a new row's name, facility ID, state and type, then saves it. It returns the monitor
	 * so that the caller can detect a refused save through isCanceled(). The type is given as the
	 * label the editor shows, and the first test shows "Swing Bed" stored as "2".
	 */
	private static NullProgressMonitor add(ProviderEditor editor, String name, String id, String state, String type) {
		editor.createNew();
		editor.getEditor("FAC_NAME").setValue(name);
		editor.getEditor("FAC_ID").setValue(id);
		editor.getEditor("STATE_CD").setValue(state);
		editor.getEditor("A0200").setValue(type);
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		AdminWorkbench.settle();
		return monitor;
	}

	/**
	 * Reads all facilities and keeps the first whose facility ID matches; get() throws
	 * NoSuchElementException when none does.
	 */
	private static Provider facility(String id) throws Exception {
		return new ProviderDAO().find().stream().filter(p -> id.equals(p.getFacilityId())).findFirst().get();
	}

	/**
	 * Reselects every table row whose facility ID matches, so with unique IDs exactly one row
	 * becomes the current record; with no match, reselectRow is never called.
	 */
	private static void select(ProviderEditor editor, String id) {
		for (int i = 0; i < editor.getTableViewer().getTable().getItemCount(); i++) {
			Provider row = (Provider) editor.getTableViewer().getElementAt(i);
			if (id.equals(row.getFacilityId())) {
				editor.reselectRow(row);
			}
		}
		AdminWorkbench.settle();
	}

	/**
	 * Two valid saves give two rows, both in the table and in the database. A blank ID and then a
	 * second OAK1 are each refused: the monitor is cancelled, the newest dialog gives the reason,
	 * and the database still holds two facilities.
	 */
	@Test
	@Order(1)
	void facilitiesAreAddedAndABlankOrDuplicateOneRefused() throws Exception {
		editor = WORKBENCH.open(new ProviderEditor(), input("Facility"));
		add(editor, "Oak Lodge", "OAK1", "NC", "Nursing home (SNF/NF)");
		add(editor, "Maple House", "MAP1", "NC", "Swing Bed");
		assertEquals(2, editor.getTableViewer().getTable().getItemCount());
		assertEquals(2, new ProviderDAO().find().size());
		assertEquals("2", facility("MAP1").getProviderType());

		assertTrue(add(editor, "Elm Court", "", "NC", "Swing Bed").isCanceled());
		assertTrue(WORKBENCH.dialogs.get(WORKBENCH.dialogs.size() - 1).contains("The facility ID is required."), WORKBENCH.dialogs.toString());

		assertTrue(add(editor, "Elm Court", "OAK1", "NC", "Swing Bed").isCanceled());
		assertTrue(WORKBENCH.dialogs.get(WORKBENCH.dialogs.size() - 1).startsWith("Duplicate Facility"), WORKBENCH.dialogs.toString());
		assertEquals(2, new ProviderDAO().find().size());
	}

	/**
	 * Gives OAK1 a resident with one assessment, then tries to switch its type from "1" to Swing
	 * Bed. The save runs inside answeringSystemBox, and the stored type must still be "1".
	 */
	@Test
	@Order(2)
	void aFacilityWithAssessedResidentsKeepsItsType() throws Exception {
		Patient resident = new Patient();
		resident.setLastName("Smith");
		resident.setFirstName("Anna");
		resident.setBirthDate(new Date(-1234567890000L));
		resident.setGenderCode("2");
		resident.setProvider(facility("OAK1"));
		new PatientDAO().save(resident);
		Topic assessment = new Topic();
		assessment.setName("NC-Admission");
		assessment.setStatus("IN_USE");
		assessment.setVersion("3.0");
		assessment.setCorrectionNumber("00");
		assessment.setPatient(resident);
		new TopicDAO().save(assessment);

		select(editor, "OAK1");
		editor.getEditor("A0200").setValue("Swing Bed");
		AdminWorkbench.answeringSystemBox(() -> editor.doSave(new NullProgressMonitor()));
		assertEquals("1", facility("OAK1").getProviderType());
	}

	/**
	 * With the accessibility attribute set in the session, saving a blank name must show an error
	 * whose labels hold only text. Two handlers are queued with onNextDialog: one presses a Save
	 * button, and the other records each label that has an image or text and then closes the
	 * dialog. The finally block sets the attribute back to "false" even when the save fails.
	 */
	@Test
	@Order(3)
	void withTheAccessibilityFeaturesAnErrorShowsWithoutIconAndTheEditorsOwnHelp() throws Exception {
		assertEquals("[hideActionSet cart.admin.accessible.actionset]", WORKBENCH.actionSets.toString());
		AdminWorkbench.session().setAttribute("enable508features", "true");
		List<Object> error = new ArrayList<Object>();
		WORKBENCH.onNextDialog(d -> AdminWorkbench.find(d, Button.class, b -> "Save".equals(b.getText())).notifyListeners(SWT.Selection, new Event()));
		WORKBENCH.onNextDialog(d -> {
			for (Control c : AdminWorkbench.controls(d)) {
				if (c instanceof Label && (((Label) c).getImage() != null || !((Label) c).getText().isEmpty())) {
					error.add(((Label) c).getImage() != null ? ((Label) c).getImage() : ((Label) c).getText());
				}
			}
			d.close();
		});
		try {
			editor.getEditor("FAC_NAME").setValue("");
			NullProgressMonitor monitor = new NullProgressMonitor();
			editor.doSave(monitor);
			AdminWorkbench.settle();
			assertTrue(monitor.isCanceled());
		} finally {
			AdminWorkbench.session().setAttribute("enable508features", "false");
		}
		// the labels of the message: its text, and no image
		assertEquals("[The facility name is required.]", error.toString());
	}

	/**
	 * The contact person and the agent name are separate fields and must be stored in separate
	 * properties of MAP1.
	 */
	@Test
	@Order(4)
	void theFacilityContactIsSavedApartFromTheAgentName() throws Exception {
		select(editor, "MAP1");
		editor.getEditor("FAC_CONTACT").setValue("Jane Doe");
		editor.getEditor("AGNTNM").setValue("Bob Agent");
		editor.doSave(new NullProgressMonitor());
		AdminWorkbench.settle();
		assertEquals("Jane Doe", facility("MAP1").getFacilityContactPersonName());
		assertEquals("Bob Agent", facility("MAP1").getAgentContactPersonName());
	}
}
