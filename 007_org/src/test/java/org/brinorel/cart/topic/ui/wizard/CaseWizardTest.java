package org.brinorel.cart.topic.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.DialogWatcher;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Adding an MDS 3.0 assessment to a resident through the wizard, as the administrator does it.
 */
class CaseWizardTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	@Test
	void anAdmissionAssessmentIsAddedWithItsItemSetAndReasonForAssessment() throws Exception {
		Patient patient = TestDatabase.resident("Smith", "Anna");
		CaseWizardDialog dialog = open(patient);
		ICaseInfoPage page = ((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		answer(page, "01", "99", "99", "01-10-2020");
		assertTrue(page.isPageComplete());
		assertEquals("NC-Nursing home comprehensive", page.getTopic());

		finish(dialog);
		Topic topic = assessmentsOf(patient).get(0);
		assertEquals("NC-Nursing home comprehensive", topic.getName());
		assertEquals("NC", topic.getTopicMeasure());
		assertEquals("00", topic.getCorrectionNumber());
		assertEquals("01", topic.getAssessmentDeterminationValue("A0310A"));
		assertEquals("Smith", topic.getAssessmentHistoryValue("LAST_NAME"));
	}

	static CaseWizardDialog open(Patient patient) {
		Display display = Display.getDefault();
		CaseWizard wizard = new CaseWizard();
		wizard.init(TestDatabase.workbench(display), new StructuredSelection(patient));
		CaseWizardDialog dialog = new CaseWizardDialog(new Shell(display), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Answers the reason for assessment of a nursing home resident, entered on the first of the month, with a nurse
	 * of the home as assessor.
	 */
	static void answer(ICaseInfoPage page, String obra, String pps, String entryDischarge, String targetDate) {
		Map<String, IPropertyEditor> editors = page.getCntrls();
		set(editors, "A0310A", obra);
		set(editors, "A0310B", pps);
		set(editors, "A0310C", "0");
		set(editors, "A0310E", "1");
		set(editors, "A0310F", entryDischarge);
		set(editors, "A0410", "3");
		set(editors, "A1600", targetDate.substring(0, 3) + "01" + targetDate.substring(5));
		set(editors, "A2300", targetDate);
		set(editors, "ASMNTDT", targetDate);
		ComboBoxFieldEditor abstractor = (ComboBoxFieldEditor) editors.get("ABSTRACTOR").getFieldEditor(null);
		for (String item : abstractor.getComboField().getItems()) {
			if (item.startsWith("nurse")) {
				editors.get("ABSTRACTOR").setValue(item);
			}
		}
	}

	/**
	 * Presses Finish and runs the saving the wizard leaves to the display.
	 */
	static void finish(CaseWizardDialog dialog) {
		dialog.finishPressed();
		while (Display.getDefault().readAndDispatch()) {
			// the saving
		}
	}

	static List<Topic> assessmentsOf(Patient patient) throws Exception {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("patient", patient));
		return new TopicDAO().find(query);
	}

	/**
	 * Picks the answer of the code in a combo, or types the value into another editor.
	 */
	private static void set(Map<String, IPropertyEditor> editors, String item, String value) {
		IPropertyEditor editor = editors.get(item);
		if (editor.getFieldEditor(null) instanceof ComboBoxFieldEditor) {
			for (String label : ((ComboBoxFieldEditor) editor.getFieldEditor(null)).getComboField().getItems()) {
				if (label.startsWith(value + ".")) {
					value = label;
				}
			}
		}
		editor.setValue(value);
	}
}
