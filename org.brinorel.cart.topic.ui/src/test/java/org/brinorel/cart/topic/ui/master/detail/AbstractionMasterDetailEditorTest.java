package org.brinorel.cart.topic.ui.master.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.LifeCycleListener;
import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.DialogWatcher;
import org.brinorel.cart.topic.ui.TestDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.cart.topic.ui.actions.AbstractionSearchEditorAction;
import org.brinorel.cart.topic.ui.actions.AssessmentAccessibleAction;
import org.brinorel.cart.topic.ui.actions.CloseTopicEditorAction;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.lifecycle.LifeCycleManager;
import org.brinorel.qms.rcp.ApplicationWorkbenchAdvisor;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import com.eldano.grouper.code.RugsCalculator;
import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.ui.master.detail.events.AbstractionMasterDetailEditorPartListener;
import com.eldano.jraven.topic.state.AssessmentStatus;
import org.brinorel.qms.datamodel.Question;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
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
		TestWorkbench.saveAndValidate(editor);
		assertEquals(AssessmentStatus.EDIT_ERRORS.toString(), editor.getStatus());
		assertTrue(editor.getBlock().getEditViewer().getTableViewer().getTable().getItem(0).getText().startsWith("! [C0500-1]"));

		answer(editor, "C0500", "12");
		TestWorkbench.saveAndValidate(editor);
		assertEquals(AssessmentStatus.EXPORT_READY.toString(), editor.getStatus());
		Topic saved = new TopicDAO().find(editor.getTopic().getId());
		assertEquals("EXPORT_READY", saved.getStatus());
		// the measure of the BIMS score, in the bucket of 0 to 15
		Measure n001 = saved.getMeasures().stream().filter(m -> "N001".equals(m.getName())).findFirst().get();
		assertEquals("Numerator - (N)", n001.getMeasure());
		assertEquals("12", n001.getValue());
		// the grouper's groups of the facility's Medicare set, with the version of the groups
		assertTrue(saved.getAnswerValue("Z0100A").matches("R[A-Z]{2}[0-9]{2}"), saved.getAnswerValue("Z0100A"));
		assertTrue(saved.getAnswerValue("Z0150A").matches("R[A-Z]{2}[0-9]{2}"), saved.getAnswerValue("Z0150A"));
		assertTrue(saved.getAnswerValue("Z0200A").matches("R[A-Z]{2}"), saved.getAnswerValue("Z0200A"));
		assertEquals(saved.getAnswerValue("Z0100B"), saved.getAnswerValue("Z0200B"));
	}

	@Test
	void aCodeTypedInTheDiagnosesGridIsSavedAsARowOfTheGridAndChecked() throws Exception {
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Gray", "Ivy"), lastWeek, "12");
		TableViewer grid = ((GridFieldEditor) viewer(editor).getPropertyEditor("I8000").getFieldEditor(null)).getTableViewer();
		// typed in the blank line of the grid
		grid.getCellModifier().modify(grid.getTable().getItem(0), "0", "1234");
		AdminWorkbench.settle();
		assertTrue(editor.isDirty());
		TestWorkbench.saveAndValidate(editor);
		assertTrue(editor.getBlock().getEditViewer().getTableViewer().getTable().getItem(0).getText().contains("[I8000-1]"));
		Answer code = new TopicDAO().find(editor.getTopic().getId()).getAnswers().stream()
				.filter(a -> "I8000A-J".equals(a.getQuestionCode())).findFirst().get();
		assertEquals("1234", code.getName());
		assertEquals("I8000", code.getParentQuestionCode());
		assertEquals(0, code.getRowId());
	}

	@Test
	void theStatePdpmObraFlagIsOneAnswerOfTheAssessment() throws Exception {
		long day = 86400000L;
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * day));
		AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Park", "Ines"), lastWeek, "12");
		new GrouperConfigPdpmDAO().save(new GrouperConfigPdpm((Provider) editor.getTopic().getPatient().getProvider(), true,
				new Date(System.currentTimeMillis() - 30 * day), new Date(System.currentTimeMillis() + 30 * day)));
		TestWorkbench.saveAndValidate(editor);
		// the grouper again, as Save and Validate runs it: the flat file's copy of the assessment updates the stored
		// flag, and then the editor's copy, which holds none of its own
		RugsCalculator.calculateRug(editor.getTopic(), "", editor.getSite().getShell());
		List<String> flags = new ArrayList<String>();
		for (Answer answer : new TopicDAO().find(editor.getTopic().getId()).getAnswers()) {
			if ("STATE_PDPM_OBRA_CD".equals(answer.getQuestionCode())) {
				flags.add(answer.getName());
			}
		}
		assertEquals(Arrays.asList("1"), flags);
	}

	@Test
	void anAssessmentOfMoreThanTwoYearsAgoValidatesOutOfDate() throws Exception {
		AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Brown", "Bert"), "01-11-2020", "12");
		TestWorkbench.saveAndValidate(editor);
		assertEquals(AssessmentStatus.OUT_OF_DATE.toString(), editor.getStatus());
	}

	@Test
	void anAssessmentThatNeedNotBeSubmittedValidatesComplete() throws Exception {
		String lastWeek = new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		workbench.submissionRequirement = "1";
		try {
			AbstractionMasterDetailEditor editor = workbench.addAnsweredAssessment(TestDatabase.resident("Hill", "Nora"), lastWeek, "12");
			TestWorkbench.saveAndValidate(editor);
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
			// another part that closes leaves the lock of the assessment being edited
			editor.partListener.partClosed((IWorkbenchPartReference) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IWorkbenchPartReference.class },
					(p, m, a) -> "getId".equals(m.getName()) ? "org.brinorel.cart.admin.ui.editors.PatientEditor" : "Residents"));
			assertTrue(locks.isLockedByCurrentUser(topic));
			// and so does the assessment search that closes
			AbstractionSearchEditorAction search = new AbstractionSearchEditorAction();
			search.init(workbench.getWindow());
			search.run(null);
			workbench.getWindow().getActivePage().closeEditor(workbench.editor(AbstractionEditor.class), false);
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
	void exitWithTheAssessmentOfAClientOpenSavesItsChangeAndReleasesItsLock() throws Exception {
		TestDatabase.session().setAttribute("client", Boolean.TRUE);
		Object admin = TestDatabase.session().getAttribute("USER");
		try {
			AbstractionSearchEditorAction search = new AbstractionSearchEditorAction();
			search.init(workbench.getWindow());
			search.run(null);
			DialogWatcher.press(workbench.editor(AbstractionEditor.class).getSite().getShell(), "Search");
			Topic topic = workbench.addAssessment(TestDatabase.resident("Hart", "Lena"), "01-10-2020");
			TestWorkbench.answer(workbench.editor(AbstractionMasterDetailEditor.class), "D0300", "05");
			// the life cycle's listener the program's plug-in contributes, which ends the session at exit, and the
			// plug-in's version it logs
			Field listeners = LifeCycleManager.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			listeners.set(LifeCycleManager.newInstance(), List.of(new LifeCycleListener()));
			Field version = CARTPlugin.class.getDeclaredField("version");
			version.setAccessible(true);
			version.set(null, "1.0.0");

			// the user answers Save; the search screen's update that the save posts runs while the screen is open
			assertTrue(new ApplicationWorkbenchAdvisor(null).preShutdown());
			AdminWorkbench.settle();
			TestDatabase.session().setAttribute("USER", admin);
			assertNull(workbench.editor(AbstractionMasterDetailEditor.class));
			assertEquals("05", new TopicDAO().find(topic.getId()).getAnswerValue("D0300"));
			assertFalse(new LockTableTopicHandler().isLockedByCurrentUser(topic));
		} finally {
			TestDatabase.session().setAttribute("USER", admin);
			TestDatabase.session().setAttribute("client", Boolean.FALSE);
		}
	}

	@Test
	void theAssessmentScreenIsDescribedOnlyWhenAccessibilityIsOn() throws Exception {
		workbench.addAssessment(TestDatabase.resident("Reed", "Paul"), "01-10-2020");
		AssessmentAccessibleAction help = new AssessmentAccessibleAction();
		help.setActiveEditor(null, workbench.editor(AbstractionMasterDetailEditor.class));
		assertEquals(0, AdminWorkbench.answeringSystemBox(() -> help.run(null)));
		TestDatabase.session().setAttribute("enable508features", "true");
		try {
			assertTrue(AdminWorkbench.answeringSystemBox(() -> help.run(null)) > 0);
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

	@Test
	void closingTheAssessmentBringsTheNextPartToTheTopWithoutAWarning() throws Exception {
		workbench.addAssessment(TestDatabase.resident("Dean", "Ivy"), "01-10-2020");
		AbstractionMasterDetailEditorPartListener listener = workbench.editor(AbstractionMasterDetailEditor.class).partListener;
		IWorkbenchPartReference residents = (IWorkbenchPartReference) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPartReference.class },
				(p, m, a) -> "getId".equals(m.getName()) ? "org.brinorel.cart.admin.ui.editors.PatientEditor" : "Residents");
		int shown = workbench.dialogs.getMessages().size();
		// the user goes to Residents while the assessment is open
		listener.partBroughtToTop(residents);
		settleAWhile();
		assertEquals(shown + 1, workbench.dialogs.getMessages().size());
		assertTrue(workbench.dialogs.getMessages().get(shown).contains("before working in Residents"));
		// the page brings Residents to the top, then closes the assessment
		listener.partBroughtToTop(residents);
		workbench.closeEditors();
		settleAWhile();
		assertEquals(shown + 1, workbench.dialogs.getMessages().size());
	}

	private static void settleAWhile() throws InterruptedException {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			AdminWorkbench.settle();
			Thread.sleep(20);
		}
	}

	@Test
	void theNavigatorShowsTheSectionOrItemChosen() throws Exception {
		workbench.addAssessment(TestDatabase.resident("Lamb", "Rita"), "01-10-2020");
		AbstractionMasterDetailEditor editor = workbench.editor(AbstractionMasterDetailEditor.class);
		TreeViewer navigator = editor.getBlock().getViewer().getTreeViewer();
		navigator.expandAll();
		AbstractionDetailPage detail = editor.getBlock().getDetailPage();
		ScrolledComposite form = (ScrolledComposite) ((Composite) detail.tabFolder.getItem(0).getControl()).getChildren()[0];
		int tabs = detail.tabFolder.toDisplay(0, 0).y;
		choose(navigator, viewer(editor).getPropertyEditor("X0700C").getQuestion());
		int item = form.getOrigin().y;
		TreeItem[] sections = navigator.getTree().getItem(0).getItems();
		choose(navigator, sections[0].getData());
		int first = form.getOrigin().y;
		choose(navigator, sections[sections.length - 1].getData());
		assertTrue(first < item && item < form.getOrigin().y, first + " " + item + " " + form.getOrigin().y);
		assertEquals(tabs, detail.tabFolder.toDisplay(0, 0).y, "the tabs stay in view");
	}

	@Test
	void everyValueOfTheReasonForAssessmentShowsOrCanBeScrolledTo() throws Exception {
		workbench.addAssessment(TestDatabase.resident("Moss", "Ada"), "01-10-2020");
		CTabFolder tabs = workbench.editor(AbstractionMasterDetailEditor.class).getBlock().getDetailPage().tabFolder;
		tabs.setSelection(2);
		AdminWorkbench.settle();
		assertReachable(tabs.getItem(2).getControl());
	}

	/**
	 * Asserts that each text under the control lies, up to the nearest scrolled composite, within the area of its
	 * parents, so that it shows or can be scrolled to.
	 */
	private static void assertReachable(Control control) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				assertReachable(child);
			}
		}
		for (Control c = control; control instanceof Text && !(c.getParent() instanceof ScrolledComposite); c = c.getParent()) {
			Rectangle bounds = c.getBounds();
			assertEquals(bounds, bounds.intersection(c.getParent().getClientArea()), ((Text) control).getText());
		}
	}

	/**
	 * Clicks the element in the navigator.
	 */
	private static void choose(TreeViewer navigator, Object element) {
		navigator.getTree().setSelection((TreeItem) navigator.testFindItem(element));
		navigator.getTree().notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
	}

	private static IAction toolBarAction(AbstractionMasterDetailEditor editor, String text) {
		for (IContributionItem item : editor.getEditorSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		return null;
	}
}
