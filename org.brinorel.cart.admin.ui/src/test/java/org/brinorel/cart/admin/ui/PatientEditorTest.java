/*
 * Works the resident editor through its form as the administrator. Residents are added, found,
 * moved, deleted and refused for bad input, and each step is checked against the stored rows, the
 * audit table and the text of the last dialog. The tests run in a fixed order and share one editor
 * and one database, so later tests use residents that earlier ones left behind. For example, Smith
 * is moved to Maple House in the first test and used again in the second and fourth. Two
 * facilities are stored before the editor opens.
 */
package org.brinorel.cart.admin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.brinorel.cart.admin.ui.editors.PatientEditor;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Resident administration as the system administrator does it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatientEditorTest {

	private static final AdminWorkbench WORKBENCH = new AdminWorkbench();

	private static PatientEditor editor;

	@BeforeAll
	static void start() throws Exception {
		// Without a display, the whole class is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
		facility("Oak Lodge", "OAK1");
		facility("Maple House", "MAP1");
		// The editor input comes from the facility editor's test.
		editor = WORKBENCH.open(new PatientEditor(), ProviderEditorTest.input("Resident"));
	}

	@AfterAll
	static void stop() throws Exception {
		WORKBENCH.close();
		AdminWorkbench.stopDatabase();
	}

	private static void facility(String name, String id) throws Exception {
		Provider provider = new Provider();
		provider.setFacilityName(name);
		provider.setFacilityId(id);
		provider.setFacilityStateCode("NC");
		provider.setProviderType("1");
		new ProviderDAO().save(provider);
	}

	/** The facility as the resident form lists it. */
	private static String facilityItem(String id) {
		// Returns the first list entry whose text contains the id, or null when none does.
		for (String item : ((ComboBoxFieldEditor) editor.getEditor("RSDNT_FACILITY_ID").getFieldEditor(null)).getItems()) {
			if (item.contains(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Fills the items of a new resident, saves and waits for the UI. The returned monitor is
	 * canceled when the save was refused.
	 */
	private static NullProgressMonitor add(String first, String last, String facility) {
		editor.createNew();
		editor.getEditor("A0500A").setValue(first);
		editor.getEditor("A0500C").setValue(last);
		// Every added resident gets the same birth date and gender, which the duplicate check in
		// the second test relies on.
		editor.getEditor("A0900").setValue("04-26-1930");
		editor.getEditor("A0800").setValue("Female");
		editor.getEditor("A1000").setValue(new ChoiceLight[] { choice("White", false) });
		editor.getEditor("Hide_Resident").setValue("No");
		editor.getEditor("RSDNT_FACILITY_ID").setValue(facilityItem(facility));
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		AdminWorkbench.settle();
		return monitor;
	}

	private static ChoiceLight choice(String name, boolean notAssessed) {
		ChoiceLight choice = new ChoiceLight(name);
		choice.setSelected(true);
		choice.setNotAssessed(notAssessed);
		return choice;
	}

	/**
	 * Reads the stored residents straight from the database, without going through the editor.
	 */
	private static List<Patient> named(String last) throws Exception {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("lastName", last));
		return new PatientDAO().find(query);
	}

	private static String lastDialog() {
		// Fails with an index error if no dialog has been shown yet.
		return WORKBENCH.dialogs.get(WORKBENCH.dialogs.size() - 1);
	}

	@Test
	@Order(1)
	void residentsAreAddedFoundMovedAndDeleted() throws Exception {
		add("Anna", "Smith", "OAK1");
		add("Bert", "Jones", "OAK1");
		assertEquals(1, named("Smith").size());
		assertEquals("OAK1", named("Jones").get(0).getProvider().getFacilityId());

		// The search brings Smith into the form, so the facility change below applies to him.
		WORKBENCH.search("Last Name", "Smith");
		assertEquals(1, editor.getTableViewer().getTable().getItemCount());
		assertEquals("Smith", ((Patient) editor.getTableViewer().getElementAt(0)).getLastName());

		editor.getEditor("RSDNT_FACILITY_ID").setValue(facilityItem("MAP1"));
		// Changing only the facility is saved as a move, which the dialog title and the U audit
		// event confirm.
		editor.doSave(new NullProgressMonitor());
		String smith = named("Smith").get(0).getId();
		assertEquals("MAP1", named("Smith").get(0).getProvider().getFacilityId());
		assertTrue(lastDialog().startsWith("Resident Moved"), WORKBENCH.dialogs.toString());
		assertEquals("U", audit(smith));

		WORKBENCH.search("Last Name", "Jones");
		// The id is taken before the delete, because afterwards the resident can no longer be
		// found by name.
		String jones = named("Jones").get(0).getId();
		// OK is queued as the answer to the delete question.
		WORKBENCH.answer("OK");
		editor.delete();
		AdminWorkbench.settle();
		assertTrue(lastDialog().startsWith("Delete Resident"), WORKBENCH.dialogs.toString());
		assertTrue(named("Jones").isEmpty());
		assertEquals(0, editor.getTableViewer().getTable().getItemCount());
		// The audit row outlives the resident and records the deletion as D.
		assertEquals("D", audit(jones));
		// the form no longer holds him, and the paging counts the residents that remain
		assertEquals("", editor.getEditor("A0500C").getValue());
		assertEquals(0, editor.getSearchArea().getSearchForm().getPagingForm().getPagingModel().getTotalRecords());
	}

	private static String audit(String residentId) throws Exception {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("atTableKey", residentId));
		List<AuditTable> rows = new AuditTableDAO().find(query);
		// The last row the DAO returns for the key, or null when there is none.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1).getAtEvent();
	}

	@Test
	@Order(2)
	void theResidentFormRefusesABlankRequiredItemBlankNumbersPartlyAssessedRaceAndADuplicate() throws Exception {
		// Every refused save in this test must leave this count unchanged.
		int residents = new PatientDAO().find().size();
		assertTrue(add("", "Brown", "OAK1").isCanceled());
		assertTrue(lastDialog().contains("The first name is required."), WORKBENCH.dialogs.toString());

		// The refused form keeps its values, so only the first name is filled in, and a Medicare
		// number of blanks only is tried next.
		editor.getEditor("A0500A").setValue("Carl");
		editor.getEditor("A0600B").setValue("   ");
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertTrue(monitor.isCanceled());
		assertTrue(lastDialog().contains("The Medicare number cannot be blanks only."), WORKBENCH.dialogs.toString());

		editor.getEditor("A0600B").setValue("");
		// White is marked not assessed while Asian is chosen, and the form refuses this mix.
		editor.getEditor("A1000").setValue(new ChoiceLight[] { choice("White", true), choice("Asian", false) });
		monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertTrue(monitor.isCanceled());
		assertTrue(lastDialog().contains("Race/Ethnicity"), WORKBENCH.dialogs.toString());

		// Anna Smith was stored in the first test with the same birth date and gender, so choosing
		// another facility does not get past the duplicate check.
		assertTrue(add("Anna", "Smith", "MAP1").isCanceled());
		assertTrue(lastDialog().startsWith("Duplicate Resident"), WORKBENCH.dialogs.toString());
		assertTrue(lastDialog().contains("Criteria set 6: the same last name, first name, birth date, gender."), lastDialog());
		assertEquals(residents, new PatientDAO().find().size());
	}

	@Test
	@Order(3)
	void aBirthDateThatIsNoDateIsRefused() throws Exception {
		add("Dora", "Green", "OAK1");
		WORKBENCH.search("Last Name", "Green");
		// There is no month 13, so the value fits none of the three date forms.
		editor.getEditor("A0900").setValue("13-1940");
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertTrue(monitor.isCanceled());
		assertTrue(lastDialog().contains("The birth date must be a date MM-DD-YYYY, MM-YYYY or YYYY."), WORKBENCH.dialogs.toString());
		// The refused save leaves the stored birth date unchanged.
		assertEquals("04-26-1930", new SimpleDateFormat("MM-dd-yyyy").format(named("Green").get(0).getBirthDate()));
		// the resident shown again is the one stored
		editor.refreshGUIWithSavedData((Patient) editor.getTableViewer().getElementAt(0));
		assertEquals("04-26-1930", editor.getEditor("A0900").getValue());
	}

	@Test
	@Order(4)
	void aResidentWithAssessmentsIsNeitherHiddenNorDeleted() throws Exception {
		WORKBENCH.search("Last Name", "Smith");
		// The resident as the table holds it, used below to restore the form.
		Patient smith = (Patient) editor.getTableViewer().getElementAt(0);
		Topic assessment = new Topic();
		assessment.setName("NC-Admission");
		assessment.setStatus("IN_USE");
		assessment.setVersion("3.0");
		assessment.setCorrectionNumber("00");
		// The assessment is attached to a resident freshly read from the database.
		assessment.setPatient(named("Smith").get(0));
		new TopicDAO().save(assessment);

		editor.getEditor("Hide_Resident").setValue("Yes");
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertTrue(monitor.isCanceled());
		// With an assessment on record, hiding the resident is refused.
		assertTrue(lastDialog().contains("Hide Resident cannot be Yes"), WORKBENCH.dialogs.toString());

		// Restores the stored values, so Hide Resident is no longer Yes when the delete runs.
		editor.refreshGUIWithSavedData(smith);
		// Cancel is queued for the next question, and either way Smith must still be stored
		// afterwards.
		WORKBENCH.answer("Cancel");
		editor.delete();
		AdminWorkbench.settle();
		assertTrue(lastDialog().contains("has assessments and cannot be deleted"), WORKBENCH.dialogs.toString());
		assertEquals(1, named("Smith").size());
	}
}
