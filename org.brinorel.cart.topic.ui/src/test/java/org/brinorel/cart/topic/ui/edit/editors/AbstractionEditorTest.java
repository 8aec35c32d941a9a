package org.brinorel.cart.topic.ui.edit.editors;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.state.AssessmentStatus;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.topic.ui.DialogWatcher;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.actions.AbstractionSearchEditorAction;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.cart.topic.ui.wizard.CaseWizard;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Finding assessments and deleting them in the assessment search.
 */
class AbstractionEditorTest {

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

	private static AbstractionEditor search() {
		AbstractionSearchEditorAction action = new AbstractionSearchEditorAction();
		action.init(workbench.getWindow());
		action.run(null);
		AbstractionEditor editor = workbench.editor(AbstractionEditor.class);
		DialogWatcher.press(editor.getSite().getShell(), "Search");
		AdminWorkbench.settle();
		return editor;
	}

	@Test
	void assessmentsAreFoundWithTheirStatusAndDeletedByButtonOrKeyWithAnAuditRow() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Smith", "Anna"), "01-10-2020");
		Topic exported = workbench.addAssessment(TestDatabase.resident("Young", "Olga"), "01-10-2020");
		workbench.closeEditors();
		export(exported, "00");

		AbstractionEditor editor = search();
		// a selection that holds an exported assessment after another is not deleted
		TableViewer viewer = editor.getSearchTableForm().getTableViewer();
		viewer.setSelection(new StructuredSelection(new Object[] { viewer.getElementAt(row(editor, "Smith")),
				viewer.getElementAt(row(editor, "Young")) }));
		AdminWorkbench.settle();
		Shell shell = editor.getSite().getShell();
		assertThrows(IllegalStateException.class, () -> DialogWatcher.press(shell, "Delete"));
		int row = row(editor, "Smith");
		assertEquals("IN_USE", editor.getSearchTableForm().getTableViewer().getTable().getItem(row).getText(5));
		select(editor, row);
		assertEquals("1 assessment(s) selected", workbench.statusMessage);

		DialogWatcher.press(editor.getSite().getShell(), "Delete");
		AdminWorkbench.settle();
		assertEquals(null, new TopicDAO().find(topic.getId()));
		assertEquals("D", TestDatabase.auditEvents("assessment", topic.getId()).get(0));

		// the DEL key deletes the selected assessment as the button does
		Topic other = workbench.addAssessment(TestDatabase.resident("Jones", "Emma"), "01-10-2020");
		workbench.closeEditors();
		editor = search();
		select(editor, row(editor, "Jones"));
		Event del = new Event();
		del.keyCode = SWT.DEL;
		editor.getSearchTableForm().getTableViewer().getTable().notifyListeners(SWT.KeyUp, del);
		AdminWorkbench.settle();
		assertEquals(null, new TopicDAO().find(other.getId()));
		assertEquals("D", TestDatabase.auditEvents("assessment", other.getId()).get(0));
	}

	@Test
	void anAssessmentOpensFromTheSearchAndTakesTheResidentsChangedData() throws Exception {
		Patient patient = TestDatabase.resident("Green", "Carl");
		Topic topic = workbench.addAssessment(patient, "01-10-2020");
		workbench.closeEditors();
		patient.setLastName("Greene");
		new PatientDAO().save(patient);

		AbstractionEditor editor = search();
		select(editor, row(editor, "Green"));
		workbench.dialogs.setAnswer("Yes");
		DialogWatcher.press(editor.getSite().getShell(), "Edit");
		AdminWorkbench.settle();
		workbench.dialogs.setAnswer("OK");
		assertTrue(workbench.dialogs.getMessages().get(workbench.dialogs.getMessages().size() - 1).startsWith("Resident Data Changed"));
		assertEquals(topic.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());
		assertEquals("Greene", new TopicDAO().find(topic.getId()).getAssessmentHistoryValue("LAST_NAME"));
	}

	/**
	 * Marks the assessment exported, with the correction number of its item X0800.
	 */
	private static void export(Topic topic, String correctionNumber) throws Exception {
		topic = new TopicDAO().find(topic.getId());
		Answer answer = new Answer();
		answer.setQuestionCode("X0800");
		answer.setName(correctionNumber);
		topic.getAnswers().add(answer);
		topic.setCorrectionNumber(correctionNumber);
		topic.setStatus(AssessmentStatus.EXPORTED.toString());
		new TopicDAO().save(topic);
	}

	/**
	 * Opens the selected exported assessment and chooses the action of the label in the dialog that asks what to do
	 * with it.
	 */
	private static void openExported(AbstractionEditor editor, String action) {
		TestWorkbench.inWindow("Exported Assessment", shell -> {
			for (Control radio : ((Composite) shell.getChildren()[0]).getChildren()) {
				if (radio instanceof Button && ((Button) radio).getText().equals(action)) {
					((Button) radio).setSelection(true);
				}
			}
			DialogWatcher.press(shell, "OK");
		});
		DialogWatcher.press(editor.getSite().getShell(), "Edit");
		AdminWorkbench.settle();
	}

	@Test
	void anExportedAssessmentIsNotCorrectedPastTheLastCorrectionNumber() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("White", "Iris"), "01-10-2020");
		workbench.closeEditors();
		export(topic, "99");

		AbstractionEditor editor = search();
		select(editor, row(editor, "White"));
		int shown = workbench.dialogs.getMessages().size();
		openExported(editor, "Create a correction (modification) of the assessment");
		assertEquals(shown + 1, workbench.dialogs.getMessages().size());
		assertTrue(workbench.dialogs.getMessages().get(shown).startsWith("Correction Number"));
		assertNull(workbench.editor(AbstractionMasterDetailEditor.class));
	}

	@Test
	void anExportedAssessmentIsCorrectedThroughTheWizard() throws Exception {
		Patient patient = TestDatabase.resident("Stone", "Ida");
		Topic topic = workbench.addAnsweredAssessment(patient, "01-10-2020", "12").getTopic();
		workbench.closeEditors();
		export(topic, "00");

		AbstractionEditor editor = search();
		select(editor, row(editor, "Stone"));
		// the user names the assessor of the correction and finishes
		TestWorkbench.inWindow("Assessment", shell -> {
			IPropertyEditor abstractor = ((CaseWizard) ((WizardDialog) shell.getData()).getCurrentPage().getWizard())
					.getCaseInfoPage().getCntrls().get("ABSTRACTOR");
			for (String item : ((ComboBoxFieldEditor) abstractor.getFieldEditor(null)).getComboField().getItems()) {
				if (item.startsWith("nurse")) {
					abstractor.setValue(item);
				}
			}
			DialogWatcher.press(shell, "Finish");
		});
		openExported(editor, "Create a correction (modification) of the assessment");
		AdminWorkbench.settle();
		List<Topic> assessments = TestWorkbench.assessmentsOf(patient);
		assertEquals(2, assessments.size());
		Topic correction = assessments.get(0).getId().equals(topic.getId()) ? assessments.get(1) : assessments.get(0);
		assertEquals("01", correction.getCorrectionNumber());
		assertEquals(topic.getId(), correction.getOrigId());
		assertEquals(correction.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());
	}

	@Test
	void anExportedAssessmentOfTheLastCorrectionNumberIsInactivated() throws Exception {
		Patient patient = TestDatabase.resident("Black", "Jack");
		// its reason for assessment and dates answered, which the inactivation takes as the items that find it
		Topic topic = workbench.addAnsweredAssessment(patient, "01-10-2020", "12").getTopic();
		workbench.closeEditors();
		export(topic, "98");

		AbstractionEditor editor = search();
		select(editor, row(editor, "Black"));
		openExported(editor, "Create an inactivation of the assessment");
		List<Topic> assessments = TestWorkbench.assessmentsOf(patient);
		assertEquals(2, assessments.size());
		Topic inactivation = assessments.get(0).getId().equals(topic.getId()) ? assessments.get(1) : assessments.get(0);
		assertEquals("XX", inactivation.getTopicMeasure());
		assertEquals(topic.getId(), inactivation.getOrigId());
		assertEquals(inactivation.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());

		// the inactivation, once exported, is copied into a new assessment made from the one it inactivated
		workbench.closeEditors();
		export(inactivation, "00");
		editor = search();
		select(editor, row(editor, "Black", "XX"));
		openExported(editor, "Create a copy of the assessment");
		assertEquals(3, TestWorkbench.assessmentsOf(patient).size());
		Topic copy = workbench.editor(AbstractionMasterDetailEditor.class).getTopic();
		assertFalse(copy.getId().equals(topic.getId()) || copy.getId().equals(inactivation.getId()));
		assertEquals(topic.getName(), copy.getName());
		assertEquals("00", copy.getCorrectionNumber());
	}

	@Test
	void anExportedAssessmentIsEditedWithItsStatusReset() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Gold", "Mia"), "01-10-2020");
		workbench.closeEditors();
		export(topic, "00");

		AbstractionEditor editor = search();
		select(editor, row(editor, "Gold"));
		openExported(editor, "Reset the status and edit the assessment");
		assertEquals(topic.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());
		assertEquals(AssessmentStatus.IN_USE.toString(), new TopicDAO().find(topic.getId()).getStatus());
	}

	@Test
	void anAssessmentLockedByAnotherUserOpensOnlyToView() throws Exception {
		Patient patient = TestDatabase.resident("Hall", "Vera");
		Topic topic = workbench.addAssessment(patient, "01-10-2020");
		workbench.closeEditors();
		new LockTableTopicHandler().createLock(LockTableTopicHandler.TOPIC.getTableName(), topic.getId(),
				"nurse" + patient.getProvider().getId().substring(0, 4));
		// the other user's lock is not taken for one of the logged-in user
		assertFalse(new LockTableTopicHandler().isLockedByCurrentUser(topic));

		TestDatabase.session().setAttribute("client", Boolean.TRUE);
		try {
			AbstractionEditor editor = search();
			select(editor, row(editor, "Hall"));
			int shown = workbench.dialogs.getMessages().size();
			DialogWatcher.press(editor.getSite().getShell(), "Edit");
			AdminWorkbench.settle();
			assertTrue(workbench.dialogs.getMessages().get(shown).startsWith("Assessment Locked"));
			assertNull(workbench.editor(AbstractionMasterDetailEditor.class));

			DialogWatcher.press(editor.getSite().getShell(), "View Only");
			DialogWatcher.press(editor.getSite().getShell(), "View");
			AdminWorkbench.settle();
			AbstractionMasterDetailEditor view = workbench.editor(AbstractionMasterDetailEditor.class);
			assertEquals(topic.getId(), view.getTopic().getId());
			assertFalse(((GraphicalTopicViewer) view.getBlock().getDetailPage().getQuestionPage().getViewer())
					.getPropertyEditor("C0100").getFieldEditor(null).isEditable());
			// nor may a cell of a grid be typed in
			TableViewer grid = ((GridFieldEditor) ((GraphicalTopicViewer) view.getBlock().getDetailPage().getQuestionPage()
					.getViewer()).getPropertyEditor("I8000").getFieldEditor(null)).getTableViewer();
			assertFalse(grid.getCellModifier().canModify(grid.getTable().getItem(0), "0"));
		} finally {
			TestDatabase.session().setAttribute("client", Boolean.FALSE);
			TestDatabase.session().setAttribute(AbstractionEditor.TEMP_VIEW_ONLY_KEY, "false");
		}
	}

	@Test
	void anAssessmentReadyForExportOpensWithItsMeasures() throws Exception {
		Topic topic = workbench.addAnsweredAssessment(TestDatabase.resident("Hill", "Ruth"), "01-10-2020", "12").getTopic();
		workbench.closeEditors();
		topic = new TopicDAO().find(topic.getId());
		topic.setStatus(AssessmentStatus.EXPORT_READY.toString());
		new TopicDAO().save(topic);

		AbstractionEditor editor = search();
		select(editor, row(editor, "Hill"));
		DialogWatcher.press(editor.getSite().getShell(), "Edit");
		AdminWorkbench.settle();
		// the result of the BIMS measure, which the Demographics tab shows
		assertEquals("12", workbench.editor(AbstractionMasterDetailEditor.class).getModuleTopicManager().getModel().getRule()
				.stream().filter(r -> "N001".equals(r.getName())).findFirst().get().getMeasureValue());
	}

	@Test
	void theSubmissionRequirementOfAnAssessmentReadyForExportIsChangedToNotRequired() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Brown", "Kate"), "01-10-2020");
		workbench.closeEditors();
		topic = new TopicDAO().find(topic.getId());
		topic.setStatus(AssessmentStatus.EXPORT_READY.toString());
		new TopicDAO().save(topic);

		AbstractionEditor editor = search();
		select(editor, row(editor, "Brown"));
		int shown = workbench.dialogs.getMessages().size();
		TestWorkbench.inWindow("Modify A0410", shell -> {
			Combo combo = combo(shell);
			combo.select(combo.indexOf("1. Unit is neither Medicare nor Medicaid certified"));
			combo.notifyListeners(SWT.Selection, new Event());
			DialogWatcher.press(shell, "OK");
		});
		DialogWatcher.press(editor.getSite().getShell(), "Modify Submission Requirement");
		AdminWorkbench.settle();
		topic = new TopicDAO().find(topic.getId());
		assertEquals("1", topic.getAssessmentDeterminationValue("A0410"));
		assertEquals(AssessmentStatus.COMPLETE2.toString(), topic.getStatus());
		assertTrue(workbench.dialogs.getMessages().get(shown).contains("The submission requirement of the assessment of Kate Brown"));
	}

	@Test
	void aLockLeftOnAnAssessmentIsReleasedByTheAdministrator() throws Exception {
		Patient patient = TestDatabase.resident("Gray", "Lena");
		Topic topic = workbench.addAssessment(patient, "01-10-2020");
		workbench.closeEditors();
		LockTableTopicHandler locks = new LockTableTopicHandler();
		locks.createLock(LockTableTopicHandler.TOPIC.getTableName(), topic.getId(),
				"nurse" + patient.getProvider().getId().substring(0, 4));

		TestDatabase.session().setAttribute("client", Boolean.TRUE);
		try {
			AbstractionEditor editor = search();
			int row = row(editor, "Gray");
			TopicLT locked = (TopicLT) editor.getSearchTableForm().getTableViewer().getElementAt(row);
			assertTrue(locks.isLocked(locked));
			select(editor, row);
			int shown = workbench.dialogs.getMessages().size();
			DialogWatcher.press(editor.getSite().getShell(), "Unlock Rows");
			AdminWorkbench.settle();
			assertFalse(locks.isLocked(locked));
			assertEquals("Assessments Unlocked:  1 lock(s) released. ", workbench.dialogs.getMessages().get(shown));
		} finally {
			TestDatabase.session().setAttribute("client", Boolean.FALSE);
		}
	}

	private static Combo combo(Composite parent) {
		for (Control child : parent.getChildren()) {
			Combo combo = child instanceof Combo ? (Combo) child
					: child instanceof Composite ? combo((Composite) child) : null;
			if (combo != null) {
				return combo;
			}
		}
		return null;
	}

	/**
	 * @return the row of the results of the resident of the last name
	 */
	private static int row(AbstractionEditor editor, String lastName) {
		return row(editor, lastName, "");
	}

	/**
	 * @return the row of the results of the resident of the last name, of an assessment of the ISC
	 */
	private static int row(AbstractionEditor editor, String lastName, String isc) {
		Table table = editor.getSearchTableForm().getTableViewer().getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (lastName.equals(table.getItem(i).getText(0)) && table.getItem(i).getText(4).startsWith(isc)) {
				return i;
			}
		}
		throw new AssertionError(lastName + " not found");
	}

	private static void select(AbstractionEditor editor, int row) {
		TableViewer viewer = editor.getSearchTableForm().getTableViewer();
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(row)));
		AdminWorkbench.settle();
	}
}
