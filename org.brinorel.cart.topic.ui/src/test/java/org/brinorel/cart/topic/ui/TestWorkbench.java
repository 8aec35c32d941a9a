package org.brinorel.cart.topic.ui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.actions.SaveAndValidateAssessmentAction;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.cart.topic.ui.wizard.CaseWizard;
import org.brinorel.cart.topic.ui.wizard.CaseWizardDialog;
import org.brinorel.cart.topic.ui.wizard.ICaseInfoPage;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.hibernate.criterion.Restrictions;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * What the running workbench gives the assessment screens, for tests: a window with its shell, its File menu, and a
 * page that opens the assessment editors, each in a part of its own with a tool bar and a status line, and closes
 * them; a user answers the dialogs.
 */
public class TestWorkbench {

	private static final String[][] EDITORS = {
			{ "com.eldano.app.topic.ui.edit.editors.abstractioneditor", "org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor" },
			{ "org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor",
					"org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor" } };

	private final Shell shell;

	private IWorkbenchWindow window;

	private IWorkbenchPage page;

	/** Answers the dialogs the screens open. */
	public final DialogWatcher dialogs;

	/** The submission requirement (A0410) of the assessments added. */
	public String submissionRequirement = "3";

	/** The last message shown in a status line. */
	public String statusMessage;

	/** The editors open, in the order opened. */
	public final List<EditorPart> editors = new ArrayList<EditorPart>();

	private final List<Shell> parts = new ArrayList<Shell>();

	public TestWorkbench() {
		// the platform's operating system, which the forms ask for, as the launcher names it
		System.setProperty("osgi.os", "linux");
		Display display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(1200, 900);
		dialogs = new DialogWatcher(display, "OK");
		RCPSessionManager.newInstance().getCurrentSession().put("FILE_MENU", new MenuManager("&File", "file"));
		IWorkbench workbench = (IWorkbench) proxy(IWorkbench.class, (m, a) -> {
			switch (m) {
			case "getDisplay":
				return display;
			case "getActiveWorkbenchWindow":
				return this.window;
			case "getWorkbenchWindows":
				return new IWorkbenchWindow[] { this.window };
			default:
				return null;
			}
		});
		window = (IWorkbenchWindow) proxy(IWorkbenchWindow.class, (m, a) -> {
			switch (m) {
			case "getShell":
				return shell;
			case "getActivePage":
				return this.page;
			case "getPages":
				return new IWorkbenchPage[] { this.page };
			case "getWorkbench":
				return workbench;
			default:
				return null;
			}
		});
		page = (IWorkbenchPage) proxy(IWorkbenchPage.class, (m, a) -> {
			switch (m) {
			case "openEditor":
				// as the page, an editor open on an equal input is shown again
				IEditorPart open = editors.stream().filter(e -> e.getEditorInput().equals(a[0])).findFirst().orElse(null);
				return open != null ? open : open((IEditorInput) a[0], (String) a[1]);
			case "findEditor":
				return editors.stream().filter(e -> e.getEditorInput().equals(a[0])).findFirst().orElse(null);
			case "closeEditor":
				close((IEditorPart) a[0]);
				return Boolean.TRUE;
			case "closeAllEditors":
				return close(editors.toArray(new IEditorPart[0]), (Boolean) a[0]);
			case "closeEditors":
				List<IEditorPart> closing = new ArrayList<IEditorPart>();
				for (IEditorReference reference : (IEditorReference[]) a[0]) {
					closing.add(reference.getEditor(false));
				}
				return close(closing.toArray(new IEditorPart[0]), (Boolean) a[1]);
			case "getEditorReferences":
				return editors.stream().map(e -> proxy(IEditorReference.class,
						(n, x) -> "isDirty".equals(n) ? e.isDirty() : "getId".equals(n) ? e.getSite().getId() : e))
						.toArray(IEditorReference[]::new);
			case "getWorkbenchWindow":
				return window;
			default:
				return null;
			}
		});
		PlatformUI.setWorkbench(workbench);
	}

	/**
	 * Opens an editor in a part of its own, as the page does.
	 */
	private IEditorPart open(IEditorInput input, String id) throws Exception {
		String className = null;
		for (String[] editor : EDITORS) {
			if (editor[0].equals(id)) {
				className = editor[1];
			}
		}
		EditorPart editor = (EditorPart) Class.forName(className).getDeclaredConstructor().newInstance();
		Shell part = new Shell(shell);
		part.setSize(1200, 900);
		part.setLayout(new GridLayout());
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		toolBar.createControl(part);
		StatusLineManager statusLine = new StatusLineManager() {
			@Override
			public void setMessage(String message) {
				statusMessage = message;
				super.setMessage(message);
			}
		};
		IActionBars bars = (IActionBars) proxy(IActionBars.class, (m, a) -> {
			switch (m) {
			case "getToolBarManager":
				return toolBar;
			case "getStatusLineManager":
				return statusLine;
			case "getMenuManager":
				return new MenuManager();
			default:
				return null;
			}
		});
		IEditorSite site = (IEditorSite) proxy(IEditorSite.class, (m, a) -> {
			switch (m) {
			case "getShell":
				return part;
			case "getPage":
				return page;
			case "getWorkbenchWindow":
				return window;
			case "getActionBars":
				return bars;
			case "getPart":
				return editor;
			case "getId":
				return id;
			default:
				return null;
			}
		});
		editor.init(site, input);
		Composite body = new Composite(part, SWT.NONE);
		body.setLayout(new FillLayout());
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		editors.add(editor);
		parts.add(part);
		editor.createPartControl(body);
		toolBar.update(true);
		statusLine.createControl(part);
		part.open();
		part.setSize(1200, 900);
		return editor;
	}

	private void close(IEditorPart editor) {
		int i = editors.indexOf(editor);
		if (i >= 0) {
			editors.remove(i);
			editor.dispose();
			parts.remove(i).dispose();
		}
	}

	/**
	 * Closes the editors as the page does when the user answers Save: the changed ones are saved first.
	 */
	private Boolean close(IEditorPart[] closing, boolean save) {
		for (IEditorPart editor : closing) {
			if (save && editor.isDirty()) {
				editor.doSave(new NullProgressMonitor());
			}
		}
		for (IEditorPart editor : closing) {
			close(editor);
		}
		return Boolean.TRUE;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public IWorkbenchPage getPage() {
		return page;
	}

	/**
	 * @return the last editor opened of the class
	 */
	public <T> T editor(Class<T> type) {
		for (int i = editors.size() - 1; i >= 0; i--) {
			if (type.isInstance(editors.get(i))) {
				return type.cast(editors.get(i));
			}
		}
		return null;
	}

	/**
	 * Lets the user work in the window of the title that the program opens next, with its own event loop, once it
	 * is open.
	 */
	public static void inWindow(String titleStart, Consumer<Shell> user) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().startsWith(titleStart)) {
						user.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Closes the editors open, as the user would.
	 */
	public void closeEditors() {
		for (EditorPart editor : new ArrayList<EditorPart>(editors)) {
			close(editor);
		}
	}

	public void close() {
		dialogs.stop();
		closeEditors();
		shell.dispose();
		PlatformUI.setWorkbench(null);
	}

	private interface Answer {
		Object answer(String method, Object[] args) throws Exception;
	}

	private static Object proxy(Class<?> type, Answer answer) {
		return Proxy.newProxyInstance(TestWorkbench.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == a[0];
			case "toString":
				return type.getSimpleName();
			default:
				Object result = answer.answer(m.getName(), a);
				if (result == null && m.getReturnType() == boolean.class) {
					return Boolean.FALSE;
				}
				return result == null && m.getReturnType() == int.class ? Integer.valueOf(0) : result;
			}
		});
	}

	/**
	 * Opens the wizard that adds an MDS 3.0 assessment to a resident, as the resident editor does.
	 */
	public CaseWizardDialog openWizard(Patient patient) {
		return openWizard(patient, new CaseWizard());
	}

	/**
	 * Opens the wizard that adds an assessment of its MDS version to a resident, as the resident editor does.
	 */
	public CaseWizardDialog openWizard(Patient patient, Wizard wizard) {
		Display display = Display.getDefault();
		TestDatabase.session().setAttribute("visibleState", patient.getProvider().getFacilityStateCode());
		((INewWizard) wizard).init(window.getWorkbench(), new StructuredSelection(patient));
		CaseWizardDialog dialog = new CaseWizardDialog(new Shell(display), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Answers the reason for assessment of a nursing home resident, entered on the first of the month, with a nurse
	 * of the home as assessor.
	 */
	public static void answer(ICaseInfoPage page, String obra, String pps, String entryDischarge, String targetDate) {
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
		pickNurse(editors.get("ABSTRACTOR"));
	}

	/**
	 * Answers the items of the page, given as pairs of item and answer code or date.
	 */
	public static void answerItems(ICaseInfoPage page, String... itemsAndValues) {
		for (int i = 0; i < itemsAndValues.length; i += 2) {
			set(page.getCntrls(), itemsAndValues[i], itemsAndValues[i + 1]);
		}
	}

	/**
	 * Picks a nurse of the home as assessor.
	 */
	public static void pickNurse(IPropertyEditor assessor) {
		ComboBoxFieldEditor abstractor = (ComboBoxFieldEditor) assessor.getFieldEditor(null);
		for (String item : abstractor.getComboField().getItems()) {
			if (item.startsWith("nurse")) {
				assessor.setValue(item);
			}
		}
	}

	/**
	 * Presses Finish and runs the saving the wizard leaves to the display, which opens the assessment.
	 */
	public static void finish(CaseWizardDialog dialog) {
		DialogWatcher.press(dialog.getShell(), "Finish");
		while (Display.getDefault().readAndDispatch()) {
			// the saving
		}
	}

	public static List<Topic> assessmentsOf(Patient patient) throws Exception {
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
	/**
	 * Adds an admission assessment to the resident through the wizard; it opens in its editor.
	 */
	public Topic addAssessment(Patient patient, String targetDate) throws Exception {
		CaseWizardDialog dialog = openWizard(patient);
		ICaseInfoPage page = ((CaseWizard) dialog.getCurrentPage().getWizard()).getCaseInfoPage();
		answer(page, "01", "99", "99", targetDate);
		set(page.getCntrls(), "A0410", submissionRequirement);
		finish(dialog);
		List<Topic> assessments = assessmentsOf(patient);
		return assessments.get(assessments.size() - 1);
	}

	/**
	 * Answers an item in the assessment editor, as the user does.
	 */
	/** Presses the assessment's Save and Validate, and lets what it posts run. */
	public static void saveAndValidate(AbstractionMasterDetailEditor editor) {
		SaveAndValidateAssessmentAction action = new SaveAndValidateAssessmentAction();
		action.setActiveEditor(null, editor);
		action.run(null);
		AdminWorkbench.settle();
	}

	public static void answer(AbstractionMasterDetailEditor editor, String item, String value) {
		((GraphicalTopicViewer) editor.getBlock().getDetailPage().getQuestionPage().getViewer()).getPropertyEditor(item)
				.setValue(value);
		AdminWorkbench.settle();
	}

	/**
	 * Adds an admission assessment of the target date through the wizard, answers its interview items in its editor,
	 * and saves it.
	 * @return the editor
	 */
	public AbstractionMasterDetailEditor addAnsweredAssessment(Patient patient, String targetDate, String bims)
			throws Exception {
		addAssessment(patient, targetDate);
		AbstractionMasterDetailEditor editor = editor(AbstractionMasterDetailEditor.class);
		answer(editor, "C0100", "1");
		answer(editor, "C0500", bims);
		editor.doSave(new NullProgressMonitor());
		return editor;
	}
}
