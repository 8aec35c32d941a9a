package org.brinorel.cart.topic.ui.edit.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.DialogWatcher;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.actions.AbstractionSearchEditorAction;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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
		TestWorkbench.settle();
		return editor;
	}

	@Test
	void assessmentsAreFoundWithTheirStatusAndDeletedWithAnAuditRow() throws Exception {
		Topic topic = workbench.addAssessment(TestDatabase.resident("Smith", "Anna"), "01-10-2020");
		workbench.closeEditors();

		AbstractionEditor editor = search();
		int row = row(editor, "Smith");
		assertEquals("IN_USE", editor.getSearchTableForm().getTableViewer().getTable().getItem(row).getText(5));
		select(editor, row);
		assertEquals("1 assessment(s) selected", workbench.statusMessage);

		DialogWatcher.press(editor.getSite().getShell(), "Delete");
		TestWorkbench.settle();
		assertEquals(null, new TopicDAO().find(topic.getId()));
		assertEquals("D", TestDatabase.auditEvents("assessment", topic.getId()).get(0));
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
		TestWorkbench.settle();
		workbench.dialogs.setAnswer("OK");
		assertTrue(workbench.dialogs.getMessages().get(workbench.dialogs.getMessages().size() - 1).startsWith("Resident Data Changed"));
		assertEquals(topic.getId(), workbench.editor(AbstractionMasterDetailEditor.class).getTopic().getId());
		assertEquals("Greene", new TopicDAO().find(topic.getId()).getAssessmentHistoryValue("LAST_NAME"));
	}

	/**
	 * @return the row of the results of the resident of the last name
	 */
	private static int row(AbstractionEditor editor, String lastName) {
		Table table = editor.getSearchTableForm().getTableViewer().getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (lastName.equals(table.getItem(i).getText(0))) {
				return i;
			}
		}
		throw new AssertionError(lastName + " not found");
	}

	private static void select(AbstractionEditor editor, int row) {
		TableViewer viewer = editor.getSearchTableForm().getTableViewer();
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(row)));
		TestWorkbench.settle();
	}
}
