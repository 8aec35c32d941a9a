package org.brinorel.cart.topic.ui.edit.editors;

import com.eldano.jraven.admin.impl.PatientManager;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientProviderHistoryAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.ReasonForAssessmentAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.search.criteria.adapter.abstraction.AbstractorLazyStructuredContentAdapter;
import com.eldano.jraven.search.criteria.adapter.abstraction.CorrectionNumberLazyStructuredContentAdapter;
import com.eldano.jraven.search.criteria.adapter.abstraction.MDSVersionLazyStructuredContentAdapter;
import com.eldano.jraven.search.criteria.adapter.abstraction.NameLazyStructuredContentAdapter;
import com.eldano.jraven.search.criteria.adapter.abstraction.StatusLazyStructuredContentAdapter;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.admin.ui.internal.AdminManagerFactory;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionLauncherRunner;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionSearchTableForm;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionTableModel;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionDeletionRunnableWithProgress;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchPartListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchTablePropertyChangeListener;
import com.eldano.jraven.topic.ui.edit.editors.providers.AbstractionStatusLabelProvider;
import com.eldano.jraven.topic.ui.i18n.internal.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.util.ProviderContentAndLabelProvider;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.ui.dialog.SignatureLinesNumberAssessmentSearchDialog;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.cart.topic.ui.util.TopicUtil;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.paging.forms.PagingForm;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.security.manager.EnableMDS20Support;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class AbstractionEditor extends EditorPart {

	/**
	 * Unique id identifying this editor
	 */
	public static final String ABS_SEACRH_EDITOR_ID = "com.eldano.app.topic.ui.edit.editors.abstractioneditor";
	private AbstractionSearchTableForm assessmentSearchTableForm = null;

	private IStatusLineManager statusLineMgr;

	private boolean viewOnly = false;
	/**
	 * An edit-time only view state -- that defines manner in which the user
	 * will be able to interact with a Topic. The state is set to enable this
	 * action (opening an assessment is condition) and is unset after opening an
	 * assessment.
	 */
	public static final String TEMP_VIEW_ONLY_KEY = "tempViewOnly";
	
	protected SearchArea assessmentSearchArea;

	private AbstractionSearchListener asl = null;

	private transient User loggedInUser = null;
	
	private final IAssessmentManager am = AssessmentManager.getInstance();
	private final PermissionsManager permMan = new PermissionsManager();
	private final UserManager userAdapter = AdminManager.getUserManager();
	private final ProviderManager provAdapter = AdminManager.getProviderManager();
	private final PatientManager patAdapter = AdminManager.getPatientManager();
	private final ReasonForAssessmentAdapter rfaAdapter = MDS3AdaptersManager.getReasonForAssessmentAdapter();
	private final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	
	private AbstractionSearchPartListener partListener = null;
	private AbstractionSearchTablePropertyChangeListener tableUpdater = null;
	private boolean client;
	private final LockTableTopicHandler ltth = new LockTableTopicHandler();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.EditorPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// The session is looked up by the current perspective id, so this editor reads the
		// settings of whichever perspective is active when it is built.
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		final boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		if (!enableAccessibility)
			removeAccessible();

		// The session must hold a Boolean under "client": the cast unboxes it, so a missing value
		// throws here. The flag later decides whether rows get locked on open and unlocked on
		// dispose.
		client = (Boolean)session.getAttribute("client");
		
		// This must run before createSearchForm, because that method checks this user's system
		// admin permission to choose the criteria.
		loggedInUser = userAdapter.getLoggedInUser();

		final DefaultFormContainer parentContainer = new DefaultFormContainer();

		// Note: the order in which the following blocks appear
		// corresponds to their order on the page

		// Create "search" form
		parentContainer.addForm(createSearchForm());

		// Create the "results" table
		parentContainer.addForm(createTableForm());

		final DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(Messages.AssessmentSearchEditor_ResultPane_title);

		formPage.createControl(parent);

		// The status line needs the table form, so it can only be set up after the controls exist.
		makeActions();
		hookupListeners();

	}

	/*
	 * creates the status line
	 */
	private void makeActions() {
		statusLineMgr = getEditorSite().getActionBars().getStatusLineManager();
		updateStatusLine();
	}

	/**
	 * Creates the search form within the search page
	 */
	private IForm createSearchForm() {
		assessmentSearchArea = new SearchArea(true);

		final List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
		criteria.add(new SearchCriteria("firstName", AbstractionSearchTableForm.FIRST_NAME, Operator.alphaValues(), new StructuredContentAdapter(), null, 4));
		criteria.add(new SearchCriteria("lastName", AbstractionSearchTableForm.LAST_NAME, Operator.alphaValues(), new StructuredContentAdapter(), null, 4));
		criteria.add(new SearchCriteria("admitDate", AbstractionSearchTableForm.ADMISSION_DATE, Operator.numValues(), new StructuredContentAdapter(), null, 3));
		criteria.add(new SearchCriteria("exportDate", AbstractionSearchTableForm.EXPORT_DATE, Operator.numValues(), new StructuredContentAdapter(), null, 3));
		criteria.add(new SearchCriteria("name", AbstractionSearchTableForm.TOPIC, new Operator[] { Operator.EQ, Operator.NE }, new NameLazyStructuredContentAdapter(), new LabelProvider(), 2));
		criteria.add(new SearchCriteria("abstractionDate", AbstractionSearchTableForm.ABSTRACTION_DATE, Operator.numValues(), new StructuredContentAdapter(), null, 3));
		criteria.add(new SearchCriteria("correctionNumber", AbstractionSearchTableForm.NUM_CORRECTIONS, Operator.numValues(), new CorrectionNumberLazyStructuredContentAdapter(), null, 2));
		criteria.add(new SearchCriteria("targetDate", AbstractionSearchTableForm.TARGET_DATE, Operator.numValues(), new StructuredContentAdapter(), null, 3));
		// The version criterion is offered only when MDS 2.0 support is switched on.
		if (EnableMDS20Support.getMDS20Support()) {
			criteria.add(new SearchCriteria("version", AbstractionSearchTableForm.VERSION, Operator.alphaValues(), new MDSVersionLazyStructuredContentAdapter("2"), null, 2));
		}
		// System admins get one more criterion, Provider, ahead of abstractor and status. The
		// other two criteria are the same in both branches.
		if (permMan.userHasSystemAdminPermission(loggedInUser) == Boolean.TRUE) {
			final ProviderContentAndLabelProvider pclp = new ProviderContentAndLabelProvider();
			criteria.add(new SearchCriteria("Provider", AbstractionSearchTableForm.PROVIDER, new Operator[] { Operator.EQ, Operator.NE }, pclp, pclp, 2));
			criteria.add(new SearchCriteria("abstractor", AbstractionSearchTableForm.ABSTRACTOR_ID, Operator.alphaValues(), new AbstractorLazyStructuredContentAdapter(), new LabelProvider(), 2));			
			criteria.add(new SearchCriteria("status", AbstractionSearchTableForm.ABSTRACTION_STATUS, new Operator[] { Operator.EQ, Operator.NE }, new StatusLazyStructuredContentAdapter(), new AbstractionStatusLabelProvider(), 2));
		} else {
			criteria.add(new SearchCriteria("abstractor", AbstractionSearchTableForm.ABSTRACTOR_ID, Operator.alphaValues(), new AbstractorLazyStructuredContentAdapter(), new LabelProvider(), 2));
			criteria.add(new SearchCriteria("status", AbstractionSearchTableForm.ABSTRACTION_STATUS, new Operator[] { Operator.EQ, Operator.NE }, new StatusLazyStructuredContentAdapter(), new AbstractionStatusLabelProvider(), 2));
		}
	

		assessmentSearchArea.getSearchForm().setSearchCriteria(criteria.toArray(new SearchCriteria[0]));
		assessmentSearchArea.getSearchForm().setHeadingText(Messages.AssessmentSearchEditor_SearchForm_title);

		return assessmentSearchArea;
	}

	/**
	 * Create the form containing the search results
	 */
	private IForm createTableForm() {
		assessmentSearchTableForm = new AbstractionSearchTableForm(this);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		assessmentSearchTableForm.setLayoutData(gridData);

		return assessmentSearchTableForm;
	}

	private void hookupListeners() {
		partListener = new AbstractionSearchPartListener();
		this.getSite().getPage().addPartListener(partListener);
		
		// Every listener added here is removed again in unhookListeners. Keep the two methods
		// matched so the shared managers do not keep a reference to a disposed editor.
		asl = new AbstractionSearchListener(this);
		assessmentSearchArea.getSearchForm().addSearchListener(asl);
		
		tableUpdater = new AbstractionSearchTablePropertyChangeListener(this);
		am.addListener(tableUpdater);
		patAdapter.addListener(tableUpdater);
		provAdapter.addListener(tableUpdater);
	}
	
	private void unhookListeners() {
		
		// tableUpdater may still be null if the part was disposed before its controls were built.
		if (tableUpdater != null) {
			am.removeListener(tableUpdater);
			patAdapter.removeListener(tableUpdater);
			provAdapter.removeListener(tableUpdater);		
			
		}	
		assessmentSearchArea.getSearchForm().removeSearchListener(asl);
		
		if (partListener != null)
			this.getSite().getPage().removePartListener(partListener);
	}

	/**
	 * Launches the abstraction tool
	 * 
	 */
	public void launchAbstraction() {

		// The launcher runs wrapped in a BusyIndicator
		if (assessmentSearchTableForm.getTableViewer().getSelection().isEmpty()) {
			return;
		}
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// The view-only mode of this editor is handed to the launch through the session flag, not
		// through a parameter.
		if (viewOnly) {
			session.setAttribute(TEMP_VIEW_ONLY_KEY, Boolean.TRUE.toString());
		}
		final Runnable launchAbsRunnable = new AbstractionLauncherRunner(this);
		// The launch runs on the UI thread with a busy cursor, so this call blocks until the
		// runner returns.
		BusyIndicator.showWhile(this.getSite().getShell().getDisplay(), launchAbsRunnable);
	}

	/**
	 * updates the current user selection in the status bar
	 */
	public void updateStatusLine() {
		// The cast holds because the results table is a structured viewer. The status text shows
		// how many rows are selected, for example "3" for three rows.
		final StructuredSelection sel = (StructuredSelection) assessmentSearchTableForm.getTableViewer().getSelection();
		final String messageString = MessageFormat.format(Messages.AssessmentSearchEditor_CurrentSelection_statusLine_messageformat,
				Integer.toString(sel.size()));
		statusLineMgr.setMessage(messageString);
	}

	/**
	 * Deletes the currently selected assessment(s)
	 */
	public void deleteAbstractions() {
		// must use an IStructuredSelection here since we are dealing with a
		// multi-select table
		final IStructuredSelection ssel = (IStructuredSelection) assessmentSearchTableForm.getTableViewer().getSelection();
		/* Depending on how many elements selected, the dialog is modified */
		if ((ssel == null) || ssel.isEmpty())
			return;

		String deleteAssessmentDialogTitle;
		String deleteAssessmentDialogMessage;
		MessageDialog md = null;

		// The count is saved before deletion, because the accessibility message after it needs the
		// number even once the rows are gone from the table.
		int size = ssel.size();

		// A single row reports which user holds the lock. With several rows, the first locked one
		// stops the whole delete and gives a generic message. Nothing is deleted when any selected
		// row is locked.
		if (ssel.size() == 1) {
			final TopicLT cd = (TopicLT) ssel.getFirstElement();
			if (ltth.isLocked(cd) == Boolean.TRUE) {
				final LockTable rowLock = ltth.getRowLock(cd.getId(), LockTableTopicHandler.TOPIC.getTableName());
				MessageDialog.openError(getSite().getShell(), Messages.AssessmentSearchEditor_assessmentLocked_MessageDialog_title,
						MessageFormat.format(Messages.AssessmentSearchEditor_assessmentLocked_MessageDialog_message, rowLock.getUserId()));

				return;
			}

			deleteAssessmentDialogTitle = Messages.AssessmentSearchEditor_ConfirmSingleDelete_MessageDialog_title;
			deleteAssessmentDialogMessage = MessageFormat.format(Messages.AssessmentSearchEditor_ConfirmSingleDelete_MessageDialog_messageformat,
					cd.getPatient().getFullName(), am.getFormattedDate(cd.getAdmitDate()));
		} else {
			for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
				TopicLT lt = it.next();
				boolean locked = ltth.isLocked(lt);
				if (locked) {
					MessageDialog.openError(this.getSite().getShell(), Messages.AssessmentSearchEditor_assessmentsLocked_MessageDialog_title,
							Messages.AssessmentSearchEditor_assessmentsLocked_MessageDialog_message);
					return;
				}
			}
			deleteAssessmentDialogTitle = Messages.AssessmentSearchEditor_ConfirmMultipleDelete_MessageDialog_title;
			deleteAssessmentDialogMessage = MessageFormat.format(Messages.AssessmentSearchEditor_ConfirmMultipleDelete_MessageDialog_messageformat, ssel
					.size());
		}

		/* Message dialog display editted according to status # of values */
		final boolean confirmDelete = MessageDialog.openConfirm(this.getSite().getShell(), deleteAssessmentDialogTitle, deleteAssessmentDialogMessage);

		if (!confirmDelete)
			return;

		// The ids and row objects are copied into arrays in the same order, so index i in both
		// refers to the same row.
		final String[] selectedTopicIds = new String[ssel.size()];
		final TopicLT[] selectedTopicsLT = new TopicLT[ssel.size()];

		int index = 0;
		TopicLT topicLT = null;
		TopicLT cd = null;
		for (Iterator it = ssel.iterator(); it.hasNext();) {
			topicLT = (TopicLT) it.next();
			selectedTopicIds[index] = topicLT.getId();
			selectedTopicsLT[index] = topicLT;
			index++;

		}
		final PagingForm pf = assessmentSearchArea.getSearchForm().getPagingForm();
		final PagingModel pm = pf.getPagingModel();
		final AbstractionDeletionRunnableWithProgress adrwp = new AbstractionDeletionRunnableWithProgress(selectedTopicIds, pm);
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getSite().getShell());
		try {
			// The job runs in the UI thread (fork false) and cannot be cancelled (cancelable
			// false).
			dialog.run(false, false, adrwp);
		} catch (final InvocationTargetException e) {
			ExceptionHandler.handleException(e, getClass().getSimpleName(), false);
		} catch (final InterruptedException e) {
			ExceptionHandler.handleException(e, getClass().getSimpleName(), false);
		} finally {
            // This finally block takes the rows out of the table model and refreshes the result
            // count whether or not the run threw.
            final AbstractionTableModel atm = asl.getAbsTableModel();
			if (atm!=null){
				atm.removeAll(selectedTopicsLT);
			}
			pf.setResultText();
		}
		
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());		
		final boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		// The confirmation popup is shown only when 508 features are on. It reads the patient from
		// the first selected row, which the selection still holds after deletion.
		if (enableAccessibility)	
		{
			String deletedMessage = "";
			if (size == 1) {
				cd = (TopicLT) ssel.getFirstElement();	
				deletedMessage = MessageFormat.format(Messages.AssessmentSearchEditor_SingleDeleted_Accessibility_messageformat,
					cd.getPatient().getFirstName(), cd.getPatient().getLastName(), am.getFormattedDate(cd.getAdmitDate()));
			} else 
				deletedMessage = MessageFormat.format(Messages.AssessmentSearchEditor_MultipleDeleted_Accessibility_messageformat, size);	
			md = new MessageDialog(
				getSite().getShell(),
				MessageFormat.format(Messages.AssessmentSearchEditor_deleted_Accessibility_MessageDialog_title,
				deletedMessage),
				null, 
				MessageFormat.format(Messages.AssessmentSearchEditor_deleted_Accessibility_MessageDialog_message,
				deletedMessage),
				MessageDialog.INFORMATION, 
				new String[] { JFaceResources.getString("ok") }, 
				0);
			md.open();
		}
						
		
	}

	/**
	 * Not used
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * Not used
	 */
	public void doSaveAs() {
	}

	/**
	 * Initialization for the editor.
	 * 
	 * @param site
	 *            the EditorSite
	 * @param input
	 *            the input
	 * @throws PartInitException
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The site and input are stored only. The editor has no model to load and is never dirty,
		// so save and save-as do nothing.
		setSite(site);
		setInput(input);
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#dispose()
	 */
	@Override
	public void dispose() {
		// In client sessions, every topic and assessment lock held by the logged-in user is
		// released when this editor closes, not just the locks it took itself; while an
		// assessment is still open in its editor they are its locks, and that editor releases them.
		boolean assessmentOpen = false;
		for (IEditorReference reference : getSite().getPage().getEditorReferences()) {
			assessmentOpen |= AbstractionMasterDetailEditor.ID.equals(reference.getId());
		}
		if (client && !assessmentOpen) {
			ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.TOPIC.getTableName());
			ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.ASSESSMENT.getTableName());
		}
		super.dispose();
		// Listeners are unhooked after super.dispose(). assessmentSearchArea must still be set
		// here, because unhookListeners reads its search form.
		unhookListeners();
		tableUpdater= null;
		statusLineMgr = null;
		if (assessmentSearchArea!= null) {
			assessmentSearchArea.dispose();
			assessmentSearchArea = null;
		}
	}	

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		BusyIndicator.showWhile(getSite().getShell().getDisplay(), new Runnable() {
			public void run() {
				// This runs inside a busy indicator and can fire after the table is disposed, so
				// both the missing viewer and the disposed control are checked first.
				if (assessmentSearchTableForm.getTableViewer() == null)
					return;
				if ((assessmentSearchTableForm.getTableViewer().getTable().isDisposed()))
					return;
				if (!isDirty()) {
					final ISelection iAmSelected = assessmentSearchTableForm.getTableViewer().getSelection();
					if ((iAmSelected == null) || iAmSelected.isEmpty()) {
						assessmentSearchTableForm.getTableViewer().getTable().setFocus();
						// When nothing is selected, the first row is selected. The selection is
						// then set again with reveal true so that listeners are told and the row
						// is scrolled into view. With an empty table, nothing is selected.
						assessmentSearchTableForm.getTableViewer().getTable().select(0);
						assessmentSearchTableForm.getTableViewer().setSelection(assessmentSearchTableForm.getTableViewer().getSelection(), true);
					} else {
						assessmentSearchTableForm.getTableViewer().getTable().setFocus();
					}
				}
			}
		});
	}
	
	/**
	 * Opens the given assessment in the master/detail editor, locking it for
	 * the current user when it is opened for editing.
	 */
	public void openAssessment(Topic topic, boolean readOnly) {
		// Module managers are cleared before each open, so the assessment opened next gets fresh
		// managers.
		ModuleManagerFactory.getInstance().clearManagers();
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// An out-of-date assessment needs the user's consent. Button 0 is "yes". A return of 1
		// ("no") or -1 (dialog closed) cancels the open.
		if (AssessmentStatus.getByName(topic.getStatus()) == AssessmentStatus.OUT_OF_DATE) {
			final MessageDialog md = new MessageDialog(this.getSite().getShell(),
					Messages.AssessmentSearchEditor_isOutOfDate_MessageDialog_title, null, MessageFormat.format(
							Messages.AssessmentSearchEditor_isOutOfDate_MessageDialog_message,assessmentAdapter.getTargetDateAnsValueAsDisplayStr(topic, false)), MessageDialog.QUESTION, JFaceResources.getStrings(new String[] {
							JFaceResources.getString("yes"), JFaceResources.getString("no") }), 0);

			final int returnCode = md.open();

			if ((returnCode == 1) || (returnCode == -1)) {				
				return;
			}
		}
	
		// The incoming temp view-only flag is saved so that the finally block can put it back
		// after a read-only open has forced it to true.
		final Boolean originaltempViewOnlyState = BooleanUtils.toBooleanObject((String)session.getAttribute(TEMP_VIEW_ONLY_KEY));
		try {
			// Check the menu launch param
			if (readOnly) {				
				session.setAttribute(TEMP_VIEW_ONLY_KEY, Boolean.TRUE.toString());
			}
			// A lock is taken only when all of these hold: the session is a client session, the
			// user lacks view-only permission, this is not a read-only open, and the session was
			// not already temp view-only. If another user holds the lock, the open stops with no
			// lock recorded.
			if (client == Boolean.TRUE) {
				if (permMan.userHasPermission(loggedInUser,
						PermissionsManager.Permission.VIEW_ONLY_PERMISSION) != Boolean.TRUE) {
					// Finally, check if client session and item to be opened is not temp view only
					if (!(readOnly == Boolean.TRUE || BooleanUtils.toBoolean(originaltempViewOnlyState) == Boolean.TRUE)) {
						// Do not open an assessment locked by another user
						if (ltth.isLockedByOthers(this.getSite().getShell(), topic) != Boolean.TRUE) {
							ltth.doRecordLockIfNotLocked(topic);
						} else
							return;
					}
				}
			}

			final Map<String, FormData> valueMap = new HashMap<String, FormData>();
			
			JRAVENTopicRequest model = CARTTopicUtil.createJRAVENTopicRequest(topic);
			TopicUtil.populateFormFields(topic, valueMap, topic.getAssessmentDetermination());
			
			// The form values are placed in the session before the module starts, so the launched
			// abstraction can read them.
			session.setAttribute("AssessmentDetermination", valueMap);
			try{
				session.setAttribute("CURRENT_MODULE", model);
				TopicManager moduleTopicManager =  (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);					
				CARTTopicUtil.launchAbstractionWithCorrectState(model, moduleTopicManager, true, false, true, true, topic.getVersion());
				
				// The admin data check is skipped for 2.0, view-only and "XX" measure assessments
				if(!StringUtils.equals(topic.getVersion(), "2.0") && !viewOnly && permMan.userHasPermission(loggedInUser,
						PermissionsManager.Permission.VIEW_ONLY_PERMISSION) != Boolean.TRUE && !StringUtils.equalsIgnoreCase("XX", topic.getTopicMeasure())) {
					doAdminDataChangedCheck(topic);
				}
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.openEditor(new AbstractionMasterDetailEditorInput(model),
				 			"org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");
	        	
	        } catch (PartInitException e) {
				ExceptionHandler.handleException(e, this.getClass().getName(), true);
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e, this.getClass().getName(), true);
			}
		}catch (Throwable t) {
			final String msg = MessageFormat.format(
					"Unknown error in pre-process before opening assessment id {0}.", topic.getId());
			LogUtils.log(msg, this.getClass().getPackage().getName(), t);
		} finally {
			// The flag is restored only when this call forced it. Otherwise the value set by
			// launchAbstraction is left in place.
			if (readOnly)
				session.setAttribute(TEMP_VIEW_ONLY_KEY, Boolean.toString(BooleanUtils.toBoolean(originaltempViewOnlyState)));			
		}
	}
	
	/**
	 * Checks whether provider or patient data changed for the given topic and
	 * lets the user update the assessment history accordingly. An empty
	 * assessment history is created and saved first.
	 * @return the response of the last update, or -1 if nothing changed
	 * @throws Exception
	 */
	public int doAdminDataChangedCheck(Topic topic) throws Exception {
		Set<AssessmentHistory> ahSet = topic.getAssessmentHistory();
		// A topic with no history gets one built from current patient and provider data, and the
		// topic is saved at once. The comparisons below then have a baseline.
		if (ahSet.isEmpty()){
			final PatientProviderHistoryAdapter ppha = MDS3AdaptersManager.getPatientProviderHistoryAdapter();
			ahSet.addAll(ppha.createAssessmentHistoryCollection(topic));
			final AssessmentAdapter aa = MDS3AdaptersManager.getAssessmentAdapter();
			aa.save(new Topic[] {topic});
		}		
		final com.eldano.jraven.topic.admin.ui.internal.ProviderManager provManager = AdminManagerFactory.getProviderManager();
		final com.eldano.jraven.topic.admin.ui.internal.PatientManager patManager =   AdminManagerFactory.getPatientManager();
		// The workbench window shell is preferred, and the active window's shell is used when it
		// is null.
		final Shell activeShell = (this.getSite().getWorkbenchWindow().getShell() != null) ? 
				this.getSite().getWorkbenchWindow().getShell() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int response = -1;
		// The one map is reused for provider changes and then patient changes, and is cleared
		// between them. If both changed, the patient update's response replaces the provider one.
		// -1 means no change was found in either.
		final SortedMap<String, String[]> changedItems = Collections.synchronizedSortedMap(new TreeMap<String, String[]>());
		changedItems.putAll(provManager.getChangedData(activeShell, topic));
		if(!changedItems.isEmpty()){
			response = provManager.doUpdateAssessmentHistory(activeShell, topic, changedItems);
		}
		changedItems.clear();
		changedItems.putAll(patManager.getChangedData(topic.getPatient(), topic.getAssessmentHistory()));
		if(!changedItems.isEmpty()){
			response = patManager.doUpdateAssessmentHistory(activeShell, topic, changedItems);
		}	
		changedItems.clear();
		
		return response;
	}
		
	/**
	 * Generates an assessment report for the selected assessment(s)
	 */
	public void generateAssessmentReport() {
		
		// must use an IStructuredSelection here since we are dealing with a
		// multi-select table
		final IStructuredSelection ssel = (IStructuredSelection)assessmentSearchTableForm.getTableViewer().getSelection();
				
		// When nothing is selected, the user gets a prompt and no dialog opens.
		if ((ssel==null || ssel.isEmpty()))			
		{			
			final MessageBox mb = new MessageBox(this.getSite().getShell(), SWT.ICON_INFORMATION + SWT.OK);			
			final String message = "Please select an assessment to print";		
			mb.setText(this.getTitle());	
			mb.setMessage(message);			
			mb.open();
								
		}
		// open the signature lines dialog for the selection
		else
		{	
    		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    		
    		final User currentUser = (User)session.getAttribute("USER");
    		String currentUserId=null;
    		// With no user in the session, the report is signed as "SYSTEM".
    		if (currentUser == null)
    		{
    			currentUserId="SYSTEM";
    		}
    		else
    		{
    			currentUserId=currentUser.getId();
    		}
    		
    		final String userId=currentUserId;    						
    		final Shell activeShell = this.getSite().getShell();
	
			final SignatureLinesNumberAssessmentSearchDialog dialog = new SignatureLinesNumberAssessmentSearchDialog(activeShell, userId, ssel);
			dialog.open();
		}		   
	}
	
	/**
	 * Removes accessible functionality -- namely view only abstractions
	 * - called from createPartControl when 508 features are disabled
	 */
	 public void removeAccessible()
	 {
		// Remove the view-only data entry action from the File menu
     	final Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
 		final MenuManager mm = (MenuManager)session.get("FILE_MENU");
 		final IContributionItem[] items = mm.getItems();
 		final List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
 		// Matching items are collected first and removed after the loop, so the menu is not
 		// changed while its items are being walked. An item is hidden before removal so it
 		// disappears even if removal has no effect.
 		for (IContributionItem item : items)
 		{
 			if ((item.getId()!=null) && 
 					item.getId().equals("cart.cdac.admin.cdacabstractor.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action") ){
     			item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
 			}
 		}
 		for (IContributionItem itemToRemove: itemsToRemove)
 			mm.remove(itemToRemove);
 		mm.update();
 		 		
 		//The below code is for the removeal of the open assessment view only toolbar button
 		
 		final IActionBars actionBars = this.getEditorSite().getActionBars();
		final IToolBarManager mgr = actionBars.getToolBarManager();
		for (IContributionItem item : mgr.getItems()) {
			if ((item.getId()!=null) && 
 					item.getId().equals("cart.cdac.admin.cdacabstractor.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action") ){
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
				
 			}
			}
		for (IContributionItem itemToRemove: itemsToRemove) {
 			mgr.remove(itemToRemove);
		 		}
            
	 }
	 
	 /**
	  * Shows the accessibility message to the user
	  */
	 public void accessiblelPopup()
	 {
		 final Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		 final MessageBox mb = new MessageBox(activeShell, SWT.ICON_QUESTION + SWT.OK );
		 mb.setMessage(Messages.AssessmentSearchEditor_accessibility_MessageDialog_message);
		 mb.setText(Messages.AssessmentSearchEditor_accessibility_MessageDialog_title);
		 mb.open();
	 }

	public final AbstractionSearchListener getSearchListener() {
		return asl;
	}

	public final SearchArea getSearchArea() {
		return assessmentSearchArea;
	}	
	
	public final AbstractionSearchTableForm getSearchTableForm() {
		return assessmentSearchTableForm;
	}
	
	public final boolean getViewOnly() {
		return viewOnly;
	}

	/**
	 * The value is read when launchAbstraction runs and in openAssessment's admin check. Changing
	 * it later does not affect an assessment that is already open.
	 */
	public final void setViewOnly(boolean value) {
		viewOnly = value;
	}
}
