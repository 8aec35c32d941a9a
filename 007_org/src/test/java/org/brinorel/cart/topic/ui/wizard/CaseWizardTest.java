package org.brinorel.cart.topic.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Adding an MDS 3.0 assessment to a resident through the wizard, as the administrator does it.
 */
class CaseWizardTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	private static TestWorkbench workbench;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		workbench = new TestWorkbench();
	}

	@AfterAll
	static void stop() throws Exception {
		workbench.close();
		DATABASE.stop();
	}

	@Test
	void anAdmissionAssessmentIsAddedWithItsItemSetAndReasonForAssessment() throws Exception {
		Patient patient = TestDatabase.resident("Smith", "Anna");
		CaseWizardDialog dialog = workbench.openWizard(patient);
		ICaseInfoPage page = ((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answer(page, "01", "99", "99", "01-10-2020");
		assertTrue(page.isPageComplete());
		assertEquals("NC-Nursing home comprehensive", page.getTopic());

		TestWorkbench.finish(dialog);
		Topic topic = TestWorkbench.assessmentsOf(patient).get(0);
		assertEquals("NC-Nursing home comprehensive", topic.getName());
		assertEquals("NC", topic.getTopicMeasure());
		assertEquals("00", topic.getCorrectionNumber());
		assertEquals("Smith", topic.getAssessmentHistoryValue("LAST_NAME"));
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		assertEquals(topic.getId(), editor.getTopic().getId());
	}
}
