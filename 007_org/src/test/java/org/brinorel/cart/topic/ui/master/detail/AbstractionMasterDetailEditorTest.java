package org.brinorel.cart.topic.ui.master.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.actions.SaveAndValidateAssessmentAction;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import com.eldano.jraven.topic.state.AssessmentStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Entering the items of an assessment in its editor.
 */
class AbstractionMasterDetailEditorTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	private static TestWorkbench workbench;

	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		workbench = new TestWorkbench();
	}

	@AfterEach
	void closeEditors() {
		workbench.closeEditors();
	}

	@AfterAll
	static void stop() throws Exception {
		workbench.close();
		DATABASE.stop();
	}

	private static void answer(AbstractionMasterDetailEditor editor, String item, String value) {
		viewer(editor).getPropertyEditor(item).setValue(value);
		TestWorkbench.settle();
	}

	private static GraphicalTopicViewer viewer(AbstractionMasterDetailEditor editor) {
		return (GraphicalTopicViewer) editor.getBlock().getDetailPage().getQuestionPage().getViewer();
	}

	@Test
	void answersRunTheSkipRulesAndAreSavedWithAnAuditRow() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Smith", "Anna"), "01-10-2020");
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		answer(editor, "C0100", "0");
		assertFalse(viewer(editor).getPropertyEditor("C0500").getFieldEditor(null).isEnabled());
		answer(editor, "C0100", "1");
		assertTrue(viewer(editor).getPropertyEditor("C0500").getFieldEditor(null).isEnabled());
		answer(editor, "C0500", "12");
		assertTrue(editor.isDirty());

		editor.doSave(new NullProgressMonitor());
		Topic saved = new TopicDAO().find(topic.getId());
		assertEquals("1", saved.getAnswerValue("C0100"));
		assertEquals("12", saved.getAnswerValue("C0500"));
		assertTrue(TestDatabase.auditEvents("assessment", topic.getId()).contains("U"));
	}

	/**
	 * @return the editor of a new admission assessment of the target date, its items answered
	 */
	private static AbstractionMasterDetailEditor assessment(String lastName, String targetDate, String bims) throws Exception {
		workbench.addAssessment(TestDatabase.resident(lastName, "Bert"), targetDate);
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		answer(editor, "A0310A", "01");
		answer(editor, "A0310F", "99");
		answer(editor, "A1600", targetDate);
		answer(editor, "A2300", targetDate);
		answer(editor, "C0100", "1");
		answer(editor, "C0500", bims);
		return editor;
	}

	@Test
	void saveAndValidateSetsTheStatusFromTheEditsAndTheValidationReport() throws Exception {
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		AbstractionMasterDetailEditor editor = assessment("Jones", lastWeek, "20");
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.EDIT_ERRORS.toString(), editor.getStatus());
		assertTrue(editor.getBlock().getEditViewer().getTableViewer().getTable().getItem(0).getText().startsWith("! [C0500-1]"));

		answer(editor, "C0500", "12");
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.EXPORT_READY.toString(), editor.getStatus());
		assertEquals("EXPORT_READY", new TopicDAO().find(editor.getTopic().getId()).getStatus());
	}

	@Test
	void anAssessmentOfMoreThanTwoYearsAgoValidatesOutOfDate() throws Exception {
		AbstractionMasterDetailEditor editor = assessment("Brown", "01-11-2020", "12");
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.OUT_OF_DATE.toString(), editor.getStatus());
	}

	private static void saveAndValidate(AbstractionMasterDetailEditor editor) {
		SaveAndValidateAssessmentAction action = new SaveAndValidateAssessmentAction();
		action.setActiveEditor(null, editor);
		// the grouper finds no settings for the facility and says so
		TestWorkbench.pressEnterInSystemBoxes(1);
		action.run(null);
		TestWorkbench.settle();
	}
}
