package org.brinorel.cart.topic.ui.master.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.actions.AssessmentAccessibleAction;
import org.brinorel.cart.topic.ui.actions.CloseTopicEditorAction;
import org.brinorel.cart.topic.ui.actions.SaveAndValidateAssessmentAction;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.state.AssessmentStatus;
import org.brinorel.qms.datamodel.Question;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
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
		TestWorkbench.answer(editor, item, value);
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
		// a date left blank has no answer, not the editor's blank mask
		assertFalse(saved.getAnswers().stream().anyMatch(a -> "Z0500B".equals(a.getQuestionCode())));
		assertTrue(TestDatabase.auditEvents("assessment", topic.getId()).contains("U"));
	}

	@Test
	void saveAndValidateSetsTheStatusFromTheEditsAndTheValidationReport() throws Exception {
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Jones", "Bert"), lastWeek, "20");
		// the facility groups for its state too, on Z0200
		GrouperConfig state = new GrouperConfigDAO().find("s01staterugiv48");
		state.setId("s01oak");
		state.setFacId(editor.getTopic().getPatient().getProvider().getId());
		state.setAdded("1");
		state.setZvalue("Z0200");
		new GrouperConfigDAO().save(state);
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.EDIT_ERRORS.toString(), editor.getStatus());
		assertTrue(editor.getBlock().getEditViewer().getTableViewer().getTable().getItem(0).getText().startsWith("! [C0500-1]"));

		answer(editor, "C0500", "12");
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.EXPORT_READY.toString(), editor.getStatus());
		Topic saved = new TopicDAO().find(editor.getTopic().getId());
		assertEquals("EXPORT_READY", saved.getStatus());
		// the grouper's groups of the facility's Medicare set, with the version of the groups
		assertTrue(saved.getAnswerValue("Z0100A").matches("R[A-Z]{2}[0-9]{2}"), saved.getAnswerValue("Z0100A"));
		assertTrue(saved.getAnswerValue("Z0150A").matches("R[A-Z]{2}[0-9]{2}"), saved.getAnswerValue("Z0150A"));
		assertTrue(saved.getAnswerValue("Z0200A").matches("R[A-Z]{2}"), saved.getAnswerValue("Z0200A"));
		assertEquals(saved.getAnswerValue("Z0100B"), saved.getAnswerValue("Z0200B"));
	}

	@Test
	void anAssessmentOfMoreThanTwoYearsAgoValidatesOutOfDate() throws Exception {
		AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Brown", "Bert"), "01-11-2020", "12");
		saveAndValidate(editor);
		assertEquals(AssessmentStatus.OUT_OF_DATE.toString(), editor.getStatus());
	}

	@Test
	void anAssessmentThatNeedNotBeSubmittedValidatesComplete() throws Exception {
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		workbench.submissionRequirement = "1";
		try {
			AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Hill", "Nora"), lastWeek, "12");
			saveAndValidate(editor);
			assertEquals(AssessmentStatus.COMPLETE2.toString(), editor.getStatus());
		} finally {
			workbench.submissionRequirement = "3";
		}
	}

	@Test
	void closingTheEditorOfAClientReleasesTheLockOfTheAssessment() throws Exception {
		TestDatabase.session().setAttribute("client", Boolean.TRUE);
		try {
			Topic topic = workbench.addAssessment(TestDatabase.resident("Lane", "Omar"), "01-10-2020");
			AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
			LockTableTopicHandler locks = new LockTableTopicHandler();
			assertTrue(locks.isLockedByCurrentUser(topic));

			CloseTopicEditorAction close = new CloseTopicEditorAction();
			close.setActiveEditor(null, editor);
			close.run(null);
			assertNull(workbench.editor(AbstractionMasterDetailEditor.class));
			assertFalse(locks.isLockedByCurrentUser(topic));
		} finally {
			TestDatabase.session().setAttribute("client", Boolean.FALSE);
		}
	}

	@Test
	void theAssessmentScreenIsDescribedOnlyWhenAccessibilityIsOn() throws Exception {
		workbench.addAssessment(TestDatabase.resident("Reed", "Paul"), "01-10-2020");
		AssessmentAccessibleAction help = new AssessmentAccessibleAction();
		help.setActiveEditor(null, workbench.editor(AbstractionMasterDetailEditor.class));
		assertEquals(0, TestWorkbench.answeringSystemBoxes(() -> help.run(null)));
		TestDatabase.session().setAttribute("enable508features", "true");
		try {
			assertTrue(TestWorkbench.answeringSystemBoxes(() -> help.run(null)) > 0);
		} finally {
			TestDatabase.session().removeAttribute("enable508features");
		}
	}

	@Test
	void theNavigatorListsTheItemsLeftToAnswerAndTheTimeSpentIsSaved() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Ward", "Tess"), "01-10-2020");
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		TreeViewer navigator = editor.getBlock().getViewer().getTreeViewer();
		Question c0100 = viewer(editor).getPropertyEditor("C0100").getQuestion();
		navigator.expandAll();
		assertNotNull(navigator.testFindItem(c0100));
		answer(editor, "C0100", "1");
		navigator.expandAll();
		assertNull(navigator.testFindItem(c0100));
		// the user shows the answered items again
		IAction filter = toolBarAction(editor, "Answered Questions");
		filter.setChecked(false);
		filter.run();
		navigator.expandAll();
		assertNotNull(navigator.testFindItem(c0100));

		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			AdminWorkbench.settle();
			Thread.sleep(20);
		}
		editor.doSave(new NullProgressMonitor());
		assertTrue(new TopicDAO().find(topic.getId()).getTotalAbstractionTime() >= 2);
	}

	private static IAction toolBarAction(AbstractionMasterDetailEditor editor, String text) {
		for (IContributionItem item : editor.getEditorSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		return null;
	}

	private static void saveAndValidate(AbstractionMasterDetailEditor editor) {
		SaveAndValidateAssessmentAction action = new SaveAndValidateAssessmentAction();
		action.setActiveEditor(null, editor);
		action.run(null);
		AdminWorkbench.settle();
	}
}
