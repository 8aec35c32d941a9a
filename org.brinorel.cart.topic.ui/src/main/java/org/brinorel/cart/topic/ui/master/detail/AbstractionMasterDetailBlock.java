/*
 * Lays out the master side of the abstraction editor: a navigator tree section above an edit-error
 * table section, with a button that prints the error report. Both sections take their heights from
 * 80% of the active workbench shell. createContent sets the sash split and selects the first tree
 * item. It then hands both viewers to the plugin's selection and state synchronizers, and dispose
 * undoes that registration. registerPages keys one AbstractionDetailPage to the class of the
 * current module's topic model. The two report methods share the same steps: find the current
 * assessment id through the module manager, and find the user through the perspective's session.
 */
package org.brinorel.cart.topic.ui.master.detail;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.ui.master.detail.PrintAssessmentErrorReportRunner;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.CommonManager;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.dialog.SignatureLinesNumberDialog;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.parts.TreeTopicViewer;
import org.brinorel.qms.topic.ui.view.EditViewer;
import org.brinorel.qms.topic.ui.view.NavigatorViewer;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class AbstractionMasterDetailBlock extends MasterDetailsBlock {
	private AbstractionDetailPage detailPage;

	private IEditorPart editorPart;

	private TreeTopicViewer viewer;

	private IManagedForm managedForm;

	private SectionPart spart;

	private EditViewer editViewer;
	private static CommonManager commonManager = null;

	/**
	 * @return Returns the editViewer.
	 */
	public EditViewer getEditViewer() {
		return editViewer;
	}

	/**
	 * Passes a tree selection on to the managed form, with the navigator section as its source,
	 * only when its first element is a Topic; other selections are ignored.
	 */
	private ISelectionChangedListener treeSelectionChangedListener = new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent event) {
			StructuredSelection selection = (StructuredSelection) event
					.getSelection();
			if (selection.getFirstElement() instanceof Topic) {
				managedForm.fireSelectionChanged(spart, event.getSelection());
			}
		}

	};

	public AbstractionMasterDetailBlock(IEditorPart manager) {
		this.editorPart = manager;
	}

	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent) {
		this.managedForm = managedForm;
		FormToolkit toolkit = managedForm.getToolkit();

		Composite client = toolkit.createComposite(parent, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		client.setLayout(layout);
		toolkit.adapt(client, false, false);

		final Shell activeShell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();

		// get the height of the shell
		final int shellHeight = activeShell.getBounds().height;

		// Worked numbers: a 1000-pixel shell gives 800 here and 266 for the navigator size,
		// because of integer division by 3.
		int actualShellHeight = (int) (0.80 * shellHeight);

		int navigatorHeightSize = actualShellHeight / 3;

		Section section = toolkit.createSection(client, Section.TITLE_BAR);
		section.setLayout(new TableWrapLayout());
		section.setText(Messages
				.getString("AbstractionMasterDetailBlock.navigatorViewer.Section.label"));
		// set layout parameters on the section
		GridData gd;
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 300;

		// With those numbers the navigator section asks for 800 - 266 = 534 pixels.
		gd.heightHint = actualShellHeight-navigatorHeightSize;
		section.setLayoutData(gd);

		viewer = new NavigatorViewer(section, editorPart);
		Composite treeTopicViewerClient = viewer.createPartControl(section);
		toolkit.adapt(treeTopicViewerClient, false, false);
		section.setClient(treeTopicViewerClient);
		spart = new SectionPart(section);
		managedForm.addPart(spart);
		viewer.addSelectionChangedListener(treeSelectionChangedListener);

		Section editErrorSection = toolkit
				.createSection(
						client,
						Section.TITLE_BAR | Section.DESCRIPTION);
		editErrorSection.setLayout(new TableWrapLayout());
		editErrorSection.setText(Messages
				.getString("AbstractionMasterDetailBlock.editErrorSection.Section.label"));
		editErrorSection
				.setDescription(Messages
						.getString("AbstractionMasterDetailBlock.editErrorSection.Section.description"));

		Button printButton = toolkit
				.createButton(client,
						Messages.getString("AbstractionMasterDetailBlock.printErrorReport.Button.label"),
						SWT.PUSH);

		printButton.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {

						e.result = Messages.getString("AbstractionMasterDetailBlock.printErrorReport.accessible.Button.message");
						
					}

				});

		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Any non-zero result, including -1 for a missing assessment, is only logged; the
				// user sees no message.
				int rc = generateErrorReport();
				if (rc != 0) {
					LogUtils.log("Error creating report!", "error");
				}
			}
		});

		// make the description bold
		FontRegistry registry = JFaceResources.getFontRegistry();
		// If JFace has no font registry, one is created and installed globally, so later lookups
		// share it.
		if (registry == null) {
			registry = new FontRegistry();
			JFaceResources.setFontRegistry(registry);
		}

		Font boldFont = registry.get("Assessment Bold");

		// The bold font is built once from the first FontData of the default font and stored under
		// "Assessment Bold"; later calls reuse the registry entry.
		if (boldFont == null) {
			Font systemFont = JFaceResources.getDefaultFont();
			FontData systemFontData = systemFont.getFontData()[0];
			registry.put("Assessment Bold",
					new FontData[] { new FontData(systemFontData.getName(),
							systemFontData.getHeight(), SWT.BOLD) });
			boldFont = registry.get("Assessment Bold");
		}
		editErrorSection.getDescriptionControl().setFont(boldFont);

		// set layout parameters on the section
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 300;

		// The edit-error section gets the remaining third less 20 pixels, 266 - 20 = 246 in the
		// worked example.
		gd.heightHint = navigatorHeightSize - 20;
		editErrorSection.setLayoutData(gd);

		editViewer = new EditViewer(editErrorSection, editorPart);
		Composite editTopicViewerClient = editViewer
				.createPartControl(editErrorSection);
		toolkit.adapt(editTopicViewerClient, false, false);
		editErrorSection.setClient(editTopicViewerClient);
		SectionPart editpart = new SectionPart(editErrorSection);
		managedForm.addPart(editpart);

		editViewer.getTableViewer().getControl().getAccessible()
				.addAccessibleListener(new AccessibleAdapter() {
					// Builds the spoken name from the selected row. The code expects text with
					// "]:" and a parenthesised part after it; with no selection no name is set,
					// and text without those separators makes the array indexing fail.
					public void getName(AccessibleEvent e) {
						StringBuilder accText = new StringBuilder();

						Table editErrortable = editViewer.getTableViewer()
								.getTable();
						if (editErrortable.getSelectionIndex() < 0) {
							return;
						}
						TableItem editErrorRow = editErrortable
								.getItem(editErrortable.getSelectionIndex());
						String editErrorMsg = editErrorRow.getText();
						// StringUtils.split treats "]:" as a set of separator characters, so ']'
						// or ':' alone also splits and adjacent separators merge. For "! [101]:
						// Missing value (Q1)", s1 holds "! [101" and " Missing value (Q1)", and
						// editNum becomes "101".
						String[] s1 = StringUtils.split(editErrorMsg, "]:");
						String editNum = StringUtils.replace(
								StringUtils.replace(s1[0], "!(", ""), "! [", "");
						// Splits on either '\\' or '(' and keeps the second piece. In the example
						// that piece is "Q1)", which becomes "Q1"; context is then " Missing value
						// " once "(Q1)" is removed.
						String micropText = StringUtils.replace(
								StringUtils.split(s1[1], "\\(")[1], ")", "");
						String context = StringUtils.replace(
								s1[1],
								accText.append("(").append(micropText)
										.append(")").toString(), "");
						boolean endsWithPeriod = StringUtils
								.endsWith(StringUtils.stripToEmpty(context), ".");

						// Text that does not end in a period gets ". " as the fourth argument. The
						// micro text fills both the second and the fifth placeholders.
						e.result = MessageFormat.format(
								Messages.getString("AbstractionMasterDetailBlock.editViewer.EditViewer.accessible.message"),
								editNum,
								micropText, context, !endsWithPeriod ? ". " : "",micropText);

					}

				});

	}

	public void createContent(IManagedForm managedForm) {
		super.createContent(managedForm);
		// The sash is created by the superclass; with weights 1 and 2 the master part takes one
		// third of the width.
		sashForm.setWeights(new int[] { 1, 2 });

		// Selecting the first tree item fires the listener above, so the details page opens on
		// that topic; the tree must have at least one item.
		viewer.setSelection(new StructuredSelection(viewer.getTreeViewer()
				.getTree().getItem(0).getData()));

		TopicUIPlugin
				.getDefault()
				.getSelectionSynchronizer()
				.addViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer()
				.addViewer(viewer);
		// Once the first selection has been made, the tree stops sending selections to the form
		// through this listener. The viewer stays registered with both synchronizers.
		viewer.removeSelectionChangedListener(treeSelectionChangedListener);

		TopicUIPlugin
				.getDefault()
				.getSelectionSynchronizer()
				.addViewer(editViewer);
		TopicUIPlugin.getDefault().getStateSynchronizer()
				.addViewer(editViewer);
	
	}

	/**
	 * After dispose, getViewer and getEditViewer return null.
	 */
	public void dispose() {
		viewer.removeSelectionChangedListener(treeSelectionChangedListener);
		TopicUIPlugin
				.getDefault()
				.getSelectionSynchronizer()
				.removeViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer()
				.removeViewer(viewer);
		viewer = null;

		TopicUIPlugin
				.getDefault()
				.getSelectionSynchronizer()
				.removeViewer(editViewer);
		TopicUIPlugin.getDefault().getStateSynchronizer()
				.removeViewer(editViewer);
		editViewer = null;

	}

	/**
	 * The sash asks for no height of its own, so the form of the editor is no taller than the
	 * editor: the navigator and the edit errors share its height, and the details page shows whole.
	 */
	protected void applyLayoutData(SashForm sashForm) {
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 0;
		sashForm.setLayoutData(gd);
	}

	protected void createToolBarActions(IManagedForm managedForm) {
		// noop
	}

	protected void registerPages(DetailsPart detailsPart) {
		// The details part shows this page for selections whose class matches the current module's
		// topic model.
		detailPage = new AbstractionDetailPage(editorPart);
		TopicManager topicManager = (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(
				ModuleUtil.getCurrentModuleRequest());
		Topic topic = topicManager.getModel();
		detailsPart.registerPage(topic.getClass(), detailPage);
	}

	/**
	 * @return Returns the detailPage.
	 */
	public AbstractionDetailPage getDetailPage() {
		return detailPage;
	}

	/**
	 * @return Returns the viewer.
	 */
	public TreeTopicViewer getViewer() {
		return viewer;
	}

	public int generateErrorReport() {
		// "xxx" marks an assessment that was not found. With a manager and model present, -1 is
		// returned unless the request is a JRAVENTopicRequest carrying a cart Topic. With no
		// manager or model, 0 is returned and nothing is printed.
		String assessmentId = "xxx";

		TopicManager topicManager = (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(
				ModuleUtil.getCurrentModuleRequest());
		if ((topicManager != null) && (topicManager.getModel() != null)) {
			if (topicManager.getModuleRequest() instanceof JRAVENTopicRequest) {
				JRAVENTopicRequest topicRequest = (JRAVENTopicRequest) topicManager
						.getModuleRequest();

				if (topicRequest.getTopicPojo() instanceof org.brinorel.cart.dao.dt.Topic) {
					org.brinorel.cart.dao.dt.Topic abstraction = (org.brinorel.cart.dao.dt.Topic) topicRequest
							.getTopicPojo();
					assessmentId = abstraction.getId();
				}
			}

			if (assessmentId.equals("xxx")) {
				LogUtils.log(
						"Could not get current assessment for assessment error report generation",
						"error");
				return -1;
			}
		} else {
			return 0;
		}

		// A null error list returns 0 with no report. An empty list gets a placeholder error with
		// the no-errors message and severity 0 added to it, so the report has one row.
		List<ValidationError> edits = this.editViewer.getEditErrors();
		if (edits != null) {
			if (edits.isEmpty()) {
				ValidationError emptySet = new ValidationError("");
				emptySet.setCode("");
				emptySet.setItem("");
				emptySet.setMessage(Messages
						.getString("AbstractionMasterDetailBlock.PrintErrorReport.NoErrors.message"));
				emptySet.setSeverity(0);
				edits.add(emptySet);
			}

			ISession eprSession = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());

			User user = (User) eprSession.getAttribute("USER");
			// The user comes from the session's "USER" attribute; "SYSTEM" stands in when none is
			// set.
			String userId = (user == null) ? "SYSTEM" : user.getId();

			PrintAssessmentErrorReportRunner pwr = new PrintAssessmentErrorReportRunner(
					assessmentId, userId, edits);
			// The runner runs under a busy cursor on the editor shell's display. The result is 0
			// only if the runner reports the report as loaded, otherwise -1.
			BusyIndicator.showWhile(this.editorPart.getSite().getShell()
					.getDisplay(), pwr);

			return pwr.isReportLoaded() ? 0 : -1;
		}

		return 0;
	}

	
	/**
	 * Opens the signature lines number capture dialog.
	 * 
	 * @return 0, or -1 if the current assessment could not be found
	 */
	public int generateAssessmentReport() {

		// Unsaved question-page edits are saved before the dialog opens; this needs registerPages
		// to have created detailPage.
		if (this.detailPage.getQuestionPage().isDirty()) {
			this.detailPage.getQuestionPage().doSave();
		}

		// Same assessment lookup and return codes as generateErrorReport.
		String assessmentId = "xxx";

		TopicManager topicManager = (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(
				ModuleUtil.getCurrentModuleRequest());
		if ((topicManager != null) && (topicManager.getModel() != null)) {

			if (topicManager.getModuleRequest() instanceof JRAVENTopicRequest) {
				JRAVENTopicRequest topicRequest = (JRAVENTopicRequest) topicManager
						.getModuleRequest();

				if (topicRequest.getTopicPojo() instanceof org.brinorel.cart.dao.dt.Topic) {
					org.brinorel.cart.dao.dt.Topic abstraction = (org.brinorel.cart.dao.dt.Topic) topicRequest
							.getTopicPojo();
					assessmentId = abstraction.getId();
				}
			}

			if (assessmentId.equals("xxx")) {
				LogUtils.log(
						"Could not get current assessment for assessment error report generation",
						"error");
				return -1;
			}
		} else {
			return 0;
		}

		ISession eprSession = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());

		User user = (User) eprSession.getAttribute("USER");
		String userId = (user == null) ? "SYSTEM" : user.getId();

		
		// get the dialog window for providing numbers input
		SignatureLinesNumberDialog dlg = new SignatureLinesNumberDialog(
				this.editorPart.getSite().getShell(),userId,assessmentId);
		// The dialog receives the user and assessment ids; 0 is returned whatever the dialog's
		// outcome.
		dlg.open();
		
		return 0;
	}
	
	// shows the accessible description of the assessment screen
	public void accessiblelPopup() {
		final Shell activeShell = this.editorPart.getSite()
				.getShell();
		// Question icon with only an OK button, opened on the editor's own shell.
		MessageBox mb = new MessageBox(activeShell, SWT.ICON_QUESTION | SWT.OK);
		mb.setMessage(Messages.getString("AbstractionMasterDetailBlock.Assessment.508ScreenDescription"));	
		mb.setText("Assessment Screen");
		mb.open();
		
	}
}
