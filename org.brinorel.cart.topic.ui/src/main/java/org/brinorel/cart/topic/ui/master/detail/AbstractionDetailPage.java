package org.brinorel.cart.topic.ui.master.detail;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;

/**
 * Master Detail pane for Abstraction. Has 3 tabs: Questions, Demographics,
 * Assessment Determination
 */
public class AbstractionDetailPage implements IDetailsPage {

	protected IManagedForm mform;

	protected IEditorPart editorPart;

	protected QuestionPage questionPage;

	protected QuestionPage sectionSPage;

	protected DemographicsPage demoPage;

	protected AssessmentDeterminationPage assDeterPage;

	private Listener listener;

	CTabFolder tabFolder;

	/**
	 * @param editorPart
	 */
	public AbstractionDetailPage(IEditorPart editorPart) {
		super();
		this.editorPart = editorPart;
	}

	public void createContents(Composite parent) {
		listener = new Listener() {
			public void handleEvent(Event evt) {
				// only the a, r and d key codes get through to the tab folder
				if (evt.keyCode == 'a'
						|| evt.keyCode == 'r'
						|| evt.keyCode == 'd') {

					switch (evt.type) {
					// A traverse with one of those letters moves focus to the tab folder; the
					// other event types are let through unchanged.
					case SWT.Traverse:
						tabFolder.setFocus();
						break;

					default:
						break;

					}

				} else {
					// Every other key code is vetoed for each event type in keyEvents, so the tab
					// folder itself never acts on typing, clicks or focus unless the key code is
					// one of the three letters above.
					evt.doit = false;
				}
			}
		};

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 5;
		layout.marginRight = 2;
		layout.marginBottom = 2;
		parent.setLayout(layout);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL_GRAB);
		parent.setLayoutData(td);
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		// The tab folder fills the visible area of the scrolled page book and asks for no more, so
		// the tabs stay in view and the form of each tab scrolls by itself beneath them.
		GridData tabFolderData = new GridData(GridData.FILL_BOTH);
		tabFolderData.widthHint = 0;
		tabFolderData.heightHint = 0;
		tabFolder.setLayoutData(tabFolderData);

		final int[] keyEvents = { SWT.KeyDown, SWT.KeyUp, SWT.Modify,
				SWT.MouseDown, SWT.MouseUp, SWT.Traverse,
				SWT.FocusIn, };

		for (int i = 0; i < keyEvents.length; i++) {
			tabFolder.addListener(keyEvents[i], listener);
		}

		// mform is set only by initialize, so initialize must run before createContents or this
		// line throws a NullPointerException.
		mform.getToolkit().adapt(tabFolder, true, true);

		// Questions tab
		CTabItem questionPageTab = new CTabItem(tabFolder, SWT.NONE);

		// Assumes the editor part is an AbstractionMasterDetailEditor; any other IEditorPart
		// throws ClassCastException here and on the model lookup below.
		questionPage = new QuestionPage(editorPart,
				((AbstractionMasterDetailEditor) editorPart).getViewHandler());
		Model model = ((AbstractionMasterDetailEditor) editorPart)
				.getModuleTopicManager().getModel();
		questionPage.setModel(model);

		questionPageTab.setControl(questionPage.createPageControl(tabFolder));
		questionPageTab.setText(Messages
				.getString("AbstractionDetailPage.itemPageTab.CTabItem.label"));
		questionPageTab
				.setToolTipText(Messages
						.getString("AbstractionDetailPage.itemPageTab.CTabItem.tooltip"));

		// Demographics tab
		CTabItem demoPageTab = new CTabItem(tabFolder, SWT.NONE);
		demoPage = new DemographicsPage(editorPart);
		demoPage.getViewer().setModel(model);
		demoPageTab.setControl(demoPage.createPageControl(tabFolder));
		demoPageTab
				.setToolTipText(Messages
						.getString("AbstractionDetailPage.demographicPageTab.CTabItem.tooltip"));
		demoPageTab.setText(Messages
				.getString("AbstractionDetailPage.demographicPageTab.CTabItem.label"));

		// Assessment Determination tab

		CTabItem assDeterPageTab = new CTabItem(tabFolder, SWT.NONE);
		assDeterPage = new AssessmentDeterminationPage(editorPart);
		assDeterPage.getViewer().setModel(model);
		// The question page is handed the determination viewer, so the assessment page must be
		// built before the question page is used.
		questionPage.setAssDeterViewer(assDeterPage.getAssDeterViewer());
		assDeterPageTab.setControl(assDeterPage
				.createPageControl(tabFolder));
		assDeterPageTab
				.setToolTipText(Messages
						.getString("AbstractionDetailPage.rfaPageTab.CTabItem.tooltip"));
		assDeterPageTab.setText(Messages
				.getString("AbstractionDetailPage.rfaPageTab.CTabItem.label"));

		tabFolder.setSelection(0);

		// getScrolledParent can return null when no suitable ancestor exists, and the next line
		// then throws a NullPointerException.
		ScrolledPageBook scrolled = getScrolledParent(tabFolder);

		ScrollBar sb = scrolled.getVerticalBar();
		if (sb != null) {
			// set up the incremental scroll
			sb.setIncrement(20);
			// set up the page down scroll
			sb.setPageIncrement(200);
		}
		return;

	}



	/**
	 * Walks up the parent chain and returns the nearest ScrolledPageBook that has a vertical bar;
	 * a ScrolledPageBook without one is skipped and the walk goes on. Returns null for a null
	 * control or when the top is reached.
	 */
	public ScrolledPageBook getScrolledParent(Control control) {
		if (control == null) {
			return null;
		}

		Composite parent = control.getParent();
		if (parent == null) {
			return null;
		}

		if (parent instanceof ScrolledPageBook) {
			ScrollBar sb = ((ScrolledPageBook) parent).getVerticalBar();
			if (sb != null) {
				return (ScrolledPageBook) parent;
			}
		}

		return getScrolledParent(parent);
	}

	@Override
	public void commit(boolean onsave) {
	}

	@Override
	public void initialize(IManagedForm form) {
		mform = form;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	public void dispose() {
		if (demoPage != null) {
			demoPage.dispose();
		}
		if (assDeterPage != null) {
			assDeterPage.dispose();
		}
		// The editor part it was given is not this page's: the workbench disposes it.
		if (questionPage != null) {
			questionPage.dispose();
		}
	}

	/**
	 * Only the question page and the demographics viewer count toward dirtiness; the assessment
	 * determination page is not checked.
	 */
	public boolean isDirty() {
		if ((questionPage != null && questionPage.isDirty())
				|| (demoPage != null && ((GraphicalTopicViewer) demoPage
						.getViewer()).isDirty())) {
			return true;
		} else {
			return false;
		}

	}

	public void setFocus() {
		// Throws a NullPointerException if called before createContents has built questionPage.
		questionPage.setFocus();
	}

	/**
	 * @return Returns the demoPage.
	 */
	public DemographicsPage getDemoPage() {
		return demoPage;
	}

	/**
	 * @param demoPage
	 *            The demoPage to set.
	 */
	public void setDemoPage(DemographicsPage demoPage) {
		this.demoPage = demoPage;
	}

	/**
	 * @return Returns the questionPage.
	 */
	public QuestionPage getQuestionPage() {
		return this.questionPage;
	}

	/**
	 * @param sectionSPage
	 *            the sectionSPage to set
	 */
	public void setSectionSPage(QuestionPage sectionSPage) {
		this.sectionSPage = sectionSPage;
	}

	/**
	 * @param questionPage
	 *            the questionPage to set
	 */
	public void setQuestionPage(QuestionPage questionPage) {
		this.questionPage = questionPage;
	}

}
