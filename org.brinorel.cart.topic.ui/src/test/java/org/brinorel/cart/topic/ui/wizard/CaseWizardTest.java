/*
 * Tests the wizards that add an assessment to a resident, as CaseWizard, CaseWizard20 and
 * CaseWizard20SB, through the shared TestWorkbench and TestDatabase. A test fills the case info
 * page, checks that it is complete and which item set it computes, and then finishes the dialog.
 * Finishing stores a Topic, which assessmentsOf returns, and opens it in the assessment editor.
 * Other tests cover prompts for assessments out of sequence, duplicates, how a date field takes
 * typing, validation of MDS 2.0 assessments, and reopening a stored assessment in the wizard.
 * Every editor is closed after each test, so workbench.editor finds only the one that test opened.
 */
package org.brinorel.cart.topic.ui.wizard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import com.eldano.jraven.topic.state.AssessmentStatus;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Adding an MDS 3.0 or 2.0 assessment to a resident through the wizard, as the administrator does it.
 */
class CaseWizardTest {

	/**
	 * Shared by every test in the class; started in start and stopped in stop.
	 */
	private static final TestDatabase DATABASE = new TestDatabase();

	private static TestWorkbench workbench;

	@BeforeAll
	static void start() throws Exception {
		// The database starts before the workbench is built; stop reverses the order.
		DATABASE.start();
		workbench = new TestWorkbench();
	}

	@AfterEach
	void closeEditors() {
		// Finishing a wizard opens an editor, so editors are closed after each test.
		workbench.closeEditors();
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
		// With these answers the page is complete and names the nursing home comprehensive topic.
		TestWorkbench.answer(page, "01", "99", "99", "01-10-2020");
		assertTrue(page.isPageComplete());
		assertEquals("NC-Nursing home comprehensive", page.getTopic());

		// Finishing stores the assessment with that name, the measure NC, correction number "00"
		// and the resident's last name in its history.
		TestWorkbench.finish(dialog);
		Topic topic = TestWorkbench.assessmentsOf(patient).get(0);
		assertEquals("NC-Nursing home comprehensive", topic.getName());
		assertEquals("NC", topic.getTopicMeasure());
		assertEquals("00", topic.getCorrectionNumber());
		assertEquals("Smith", topic.getAssessmentHistoryValue("LAST_NAME"));
		// the reason for assessment stays as the wizard stored it, once the editor has opened and saved
		assertEquals("01", topic.getAssessmentDeterminationValue("A0310A"));
		assertEquals("01-10-2020", topic.getAssessmentDeterminationValue("A2300"));
		// Finishing also opens the editor on the same stored assessment.
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		assertEquals(topic.getId(), editor.getTopic().getId());
	}

	@Test
	void anAdmissionThatIsAlsoThe5DayPpsAssessmentHasTheComprehensiveItemSet() throws Exception {
		CaseWizardDialog dialog = workbench.openWizard(TestDatabase.resident("Young", "Ella"));
		ICaseInfoPage page = ((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answer(page, "01", "01", "99", "01-10-2020");
		// With these answers the computed item set is NC.
		assertEquals("NC", page.calcMeasureSet());
		// a reference date that no specification covers, as while it is typed, has no item set
		TestWorkbench.answerItems(page, "A2300", "01-10-0002");
		assertEquals("--", page.calcMeasureSet());
		// nor has a date of the MDS 2.0 time period
		TestWorkbench.answerItems(page, "A2300", "12-12-2005");
		assertEquals("--", page.calcMeasureSet());
		// Without an item set the page cannot complete; the dialog is closed, since it was never
		// finished.
		assertFalse(page.isPageComplete());
		dialog.close();
	}

	private static String daysAgo(int days) {
		// days is an int, but multiplying by the long 86400000L is done in long, so 30 days gives
		// 2,592,000,000 ms without overflowing an int.
		return new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	void anAssessmentOutOfSequenceIsAddedOnlyWhenTheUserAgrees() throws Exception {
		Patient patient = TestDatabase.resident("Miller", "Dora");
		// The first assessment is dated 60 days ago, and its editor is closed before the wizard
		// opens.
		workbench.addAnsweredAssessment(patient, daysAgo(60), "12");
		workbench.closeEditors();

		// a second admission assessment follows the first
		CaseWizardDialog dialog = workbench.openWizard(patient);
		TestWorkbench.answer(((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage(), "01", "99", "99", daysAgo(30));
		// Cancel answers the out-of-sequence prompt this time; the answer goes back to OK for
		// later prompts, and only one assessment is stored.
		workbench.dialogs.setAnswer("Cancel");
		TestWorkbench.finish(dialog);
		workbench.dialogs.setAnswer("OK");
		assertTrue(last(workbench.dialogs.getMessages()).startsWith("Out of Sequence"));
		assertEquals(1, TestWorkbench.assessmentsOf(patient).size());
		dialog.close();

		// a quarterly assessment may follow it
		int shown = workbench.dialogs.getMessages().size();
		dialog = workbench.openWizard(patient);
		// The reason changes from "01" to "02" on the same date, and this time the assessment is
		// added.
		TestWorkbench.answer(((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage(), "02", "99", "99", daysAgo(30));
		TestWorkbench.finish(dialog);
		assertEquals(shown, workbench.dialogs.getMessages().size());
		assertEquals(2, TestWorkbench.assessmentsOf(patient).size());
	}

	@Test
	void anAssessmentOfTheSameReasonAndDateIsNotAddedTwice() throws Exception {
		Patient patient = TestDatabase.resident("Baker", "Earl");
		String date = daysAgo(20);
		workbench.addAnsweredAssessment(patient, date, "12");
		workbench.closeEditors();

		CaseWizardDialog dialog = workbench.openWizard(patient);
		CaseWizard wizard = (CaseWizard) dialog.getCurrentPage().getWizard();
		// The reason and date are the same as the stored assessment's.
		TestWorkbench.answer(wizard.getCaseInfoPage(), "01", "99", "99", date);
		assertTrue(wizard.getCaseInfoPage().isPageComplete());
		// The page is complete, yet the wizard cannot finish. getAbs holds the one stored
		// assessment, and nothing new is stored.
		assertFalse(wizard.canFinish());
		assertEquals(1, wizard.getCaseInfoPage().getAbs().length);
		dialog.close();
		assertEquals(1, TestWorkbench.assessmentsOf(patient).size());
	}

	@Test
	void anMds20AssessmentOfANursingHomeIsAddedWithItsItemSetAndReasonForAssessment() throws Exception {
		Patient patient = TestDatabase.resident("Hill", "Rose");
		CaseWizardDialog dialog = workbench.openWizard(patient, new CaseWizard20());
		ICaseInfoPage page = ((CaseWizard20) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		// answerItems takes pairs of an item code and its value.
		TestWorkbench.answerItems(page, "A0410", "3", "AA8a", "05", "A3a", "01-10-2008", "ASMNTDT", "01-10-2008");
		// Choosing a nurse as abstractor is needed before the page completes.
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		assertTrue(page.isPageComplete());
		assertEquals("MDS2.0_QUARTERLY ASSESSMENT FORM", page.getTopic());

		TestWorkbench.finish(dialog);
		Topic topic = TestWorkbench.assessmentsOf(patient).get(0);
		assertEquals("MDS2.0_QUARTERLY ASSESSMENT FORM", topic.getName());
		assertEquals("QRTLY", topic.getTopicMeasure());
		// The wizard's answer to AA8a is stored as the reason for assessment.
		assertEquals("05", topic.getAssessmentDeterminationValue("AA8a"));
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		assertEquals(topic.getId(), editor.getTopic().getId());
		// the form's items of the reason for assessment are answered as in the wizard
		GraphicalTopicViewer form = (GraphicalTopicViewer) editor.getBlock().getDetailPage().getQuestionPage().getViewer();
		assertEquals("05", form.getPropertyEditor("AA8a").getValue());
		assertEquals("01-10-2008", form.getPropertyEditor("A3a").getValue());
	}

	/** The editor of a quarterly MDS 2.0 assessment of a new resident, added through the wizard. */
	private AbstractionMasterDetailEditor quarterlyMds20Assessment(String lastName, String firstName) throws Exception {
		CaseWizardDialog dialog = workbench.openWizard(TestDatabase.resident(lastName, firstName), new CaseWizard20());
		ICaseInfoPage page = ((CaseWizard20) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answerItems(page, "A0410", "3", "AA8a", "05", "A3a", "11-15-2026", "ASMNTDT", "12-12-2026");
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		TestWorkbench.finish(dialog);
		return workbench.editor(AbstractionMasterDetailEditor.class);
	}

	@Test
	void anMds20AssessmentIsSavedAndValidatedWithAStatus() throws Exception {
		AbstractionMasterDetailEditor editor = quarterlyMds20Assessment("Reed", "Alma");
		// With AA2 answered, Save and Validate stores EXPORT_READY.
		TestWorkbench.answer(editor, "AA2", "2");
		TestWorkbench.saveAndValidate(editor);
		assertEquals(AssessmentStatus.EXPORT_READY.toString(), new TopicDAO().find(editor.getTopic().getId()).getStatus());
	}

	@Test
	void anMds20AssessmentDateCountsOnceItIsTyped() throws Exception {
		CaseWizardDialog dialog = workbench.openWizard(TestDatabase.resident("Ford", "Lena"), new CaseWizard20());
		ICaseInfoPage page = ((CaseWizard20) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answerItems(page, "A0410", "3", "AA8a", "01", "A3a", "12-05-2026");
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		// The ASMNTDT date field's own text widget, so the test can type into it as a user would.
		Text date = ((DateFieldEditor) page.getCntrls().get("ASMNTDT").getFieldEditor(null)).getTextField();
		// a date being typed is neither checked nor taken, each digit typed
		assertEquals(0, AdminWorkbench.answeringSystemBox(() -> {
			// Each prefix of the date, from empty to seven digits, leaves the page incomplete and
			// raises no system box.
			for (String typed : new String[] { "", "1", "12", "121", "1212", "12122", "121220", "1212202" }) {
				date.setText(typed);
				assertFalse(page.isPageComplete(), typed);
			}
		}));
		// Eight digits make a full date, and the page completes.
		date.setText("12122026");
		assertTrue(page.isPageComplete());
		// a digit typed into the full date takes the place of the one after the caret
		date.setSelection(3);
		date.insert("0");
		assertEquals("12-02-2026", date.getText());
		dialog.close();
	}

	@Test
	void anMds20AssessmentOfASwingBedIsAddedWithItsItemSetAndReasonForAssessment() throws Exception {
		Patient patient = TestDatabase.resident("Stone", "Ida");
		Provider swingBed = (Provider) patient.getProvider();
		// The resident's provider is stored with provider type "2" before the swing-bed wizard
		// opens.
		swingBed.setProviderType("2");
		new ProviderDAO().save(swingBed);
		CaseWizardDialog dialog = workbench.openWizard(patient, new CaseWizard20SB());
		ICaseInfoPage page = ((CaseWizard20SB) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answerItems(page, "SB_SUB_REQ", "1", "11a", "00", "11b", "1", "11e", "0", "11f", "1", "10a",
				"01-10-2008", "ASMNTDT", "01-10-2008");
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		// the page waits for the start and end of therapy, and shows them required
		assertFalse(page.isPageComplete());
		assertTrue(((PropertyEditor) page.getCntrls().get("11c")).getLabelText().endsWith("*"));
		assertTrue(((PropertyEditor) page.getCntrls().get("11d")).getLabelText().endsWith("*"));
		// Answering both therapy items completes the page.
		TestWorkbench.answerItems(page, "11c", "0", "11d", "0");
		assertTrue(page.isPageComplete());
		assertEquals("MDS2.0_FOR SWING BED HOSPITALS", page.getTopic());

		TestWorkbench.finish(dialog);
		Topic topic = TestWorkbench.assessmentsOf(patient).get(0);
		assertEquals("MDS2.0_FOR SWING BED HOSPITALS", topic.getName());
		// The swing-bed item set is stored as the measure SWB, with 11b as answered.
		assertEquals("SWB", topic.getTopicMeasure());
		assertEquals("1", topic.getAssessmentDeterminationValue("11b"));
		assertEquals(topic.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());
	}

	@Test
	void anMds20AssessmentSavedWithEditErrorsListsEachErrorOnce() throws Exception {
		AbstractionMasterDetailEditor editor = quarterlyMds20Assessment("Hart", "June");
		// AA2 left blank and A3a after today are two edit errors
		TestWorkbench.answer(editor, "A3a", "01-10-2099");
		TestWorkbench.saveAndValidate(editor);
		// a marital status other than the resident's adds a warning to them when saved
		TestWorkbench.answer(editor, "A5", "1");
		// This is a plain save, not a validation; the display is settled before the edit list is
		// read.
		editor.doSave(new NullProgressMonitor());
		AdminWorkbench.settle();
		Table errors = editor.getBlock().getEditViewer().getTableViewer().getTable();
		// the two errors and the warning, each once
		assertEquals(3, errors.getItemCount());
	}

	@Test
	void anMds20AssessmentReopenedInTheWizardKeepsItsItemSetAndAnswers() throws Exception {
		Patient patient = TestDatabase.resident("Lane", "Vera");
		CaseWizardDialog dialog = workbench.openWizard(patient, new CaseWizard20());
		ICaseInfoPage page = ((CaseWizard20) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		TestWorkbench.answerItems(page, "A0410", "3", "AA8a", "05", "A3a", "01-10-2008", "ASMNTDT", "01-10-2008");
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		TestWorkbench.finish(dialog);
		// Reopening the stored quarterly assessment computes its item set again as QRTLY.
		dialog = reopen(patient, new CaseWizard20());
		assertEquals("QRTLY", ((CaseWizard20) dialog.getCurrentPage().getWizard()).getCaseInfoPage().calcMeasureSet());
		dialog.close();

		// a swing bed's answer to 11b stays as stored, though a change of 11a clears it
		patient = TestDatabase.resident("Cole", "Nora");
		Provider swingBed = (Provider) patient.getProvider();
		swingBed.setProviderType("2");
		new ProviderDAO().save(swingBed);
		dialog = workbench.openWizard(patient, new CaseWizard20SB());
		page = ((CaseWizard20SB) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		// Every item, including 11c and 11d, is answered so that the page completes.
		TestWorkbench.answerItems(page, "SB_SUB_REQ", "1", "11a", "00", "11b", "1", "11c", "0", "11d", "0", "11e", "0",
				"11f", "1", "10a", "01-10-2008", "ASMNTDT", "01-10-2008");
		TestWorkbench.pickNurse(((AbstractCaseInfoPage) page).abstractorEditor);
		TestWorkbench.finish(dialog);
		dialog = reopen(patient, new CaseWizard20SB());
		page = ((CaseWizard20SB) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		// After reopening, 11b still holds its stored value.
		assertEquals("1", page.getCntrls().get("11b").getValue());
		assertEquals("SWB", page.calcMeasureSet());
		dialog.close();
	}

	/**
	 * Opens the resident's first assessment in the wizard, as the search of assessments does.
	 */
	private static CaseWizardDialog reopen(Patient patient, Wizard wizard) throws Exception {
		// Editors are closed first, and the stored assessment is referred to only by the id of the
		// resident's first assessment.
		workbench.closeEditors();
		TopicLT stored = new TopicLT();
		stored.setId(TestWorkbench.assessmentsOf(patient).get(0).getId());
		((INewWizard) wizard).init(workbench.getWindow().getWorkbench(), new StructuredSelection(stored));
		CaseWizardDialog dialog = new CaseWizardDialog(new Shell(Display.getDefault()), wizard);
		// Without blocking, open returns at once and the test can go on to drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static String last(List<String> messages) {
		// An empty list gives "", so a startsWith check fails as an assertion instead of throwing
		// IndexOutOfBoundsException.
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}
}
