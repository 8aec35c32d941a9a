/*
 * Hosts an assessment in a master-detail form editor whose toolbar holds an answered-questions
 * filter, a status label, a pausable timer and the user and facility. init must run first: it
 * reads the perspective session and builds the form validators. Through setPartName(Object), init
 * also resolves the module topic manager that makeActions and the title rely on. createPartControl
 * then builds the block and toolbar, and saves the question page once for users who can edit.
 * doSave checks the record lock before writing the question and demographics pages, and dispose
 * releases locks, session attributes, toolbar items, pages and validators in that order.
 */
package org.brinorel.cart.topic.ui.master.detail;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionLauncherRunner;
import com.eldano.jraven.topic.ui.master.detail.events.AbstractionMasterDetailEditorPartListener;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.part.EditorPart;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.Mds20AssessmentHeadingDAO;
import org.brinorel.cart.dao.dt.Mds20AssessmentHeading;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.UiPlugin;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.cart.topic.ui.editors.LabelContribution;
import org.brinorel.cart.topic.ui.editors.TimerContribution;
import org.brinorel.cart.topic.ui.util.CARTFormValidationUtil;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.ui.view.FilterAction;
import org.brinorel.qms.topic.ui.view.QuestionFilter;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.IFormContainer;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

public class AbstractionMasterDetailEditor extends EditorPart {

	private final String LOCKED = "LOCKED";
	private final String NOTLOCKED = "NOT LOCKED";

	public static final String ID = "org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor";
	
	protected LabelContribution status;

	protected LabelContribution userFac;
	
	protected ActionContributionItem clock;
	
	protected TimerContribution timer;

	/**
	 * Shell text captured in setPartName(Object) before the title is built, and written back to
	 * the shell in dispose.
	 */
	private String oldWorkbenchTitle;

	/**
	 * Created in createPartControl; isDirty, doSave and dispose all reach the question and
	 * demographics pages through it, so they need the part control to exist.
	 */
	private AbstractionMasterDetailBlock block;

	AbstractionMasterDetailEditorPartListener partListener;
	
	protected Action questionFilterAction;
	
	private TopicViewHandler viewHandler;
	
	/**
	 * Set during init by setPartName(Object), either the current topic manager or one the factory
	 * gives for the input's request; makeActions reads its request to find the topic.
	 */
	private TopicManager moduleTopicManager;
	
	/* CARTFormValidation begin */
	FormValidationAdapter fvaAbstraction = null;
	FormValidationAdapter fvaPatient = null;
	/* CARTFormValidation end */
	
	private final String title = "Assessments";

	private ISession session = null;

	private Topic topic = null;
	
	/* Lock handling applies when the logged-in user is a client. */
	private final UserManager userManager = AdminManager.getUserManager(); 
	private final IAssessmentManager am = AssessmentManager.getInstance();
	private final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	/**
	 * Lock table handler shared by the lock check in doSave and the unlocks in dispose.
	 */
	private final LockTableTopicHandler ltth = new LockTableTopicHandler();
	
	/**
	 * Copied from the session's client attribute in init; when true, doSave checks the record lock
	 * and dispose unlocks the topic and assessment tables.
	 */
	Boolean isClient = Boolean.FALSE;
	
	public TopicManager getModuleTopicManager() {
		return moduleTopicManager;
	}
	
	public TopicViewHandler getViewHandler() {
		return viewHandler;
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// Hide the accessibility actions unless 508 features are enabled
		boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		// The attribute holds a string; BooleanUtils maps values such as true, on or yes to true
		// and anything else, including null, to false.
		if(!enableAccessibility){
			removeAccessible();
		}
		ManagedForm form = new ManagedForm(parent);
		block = new AbstractionMasterDetailBlock(this);
		// Runs before contributeToActionBars, which adds the status, clock, timer and user items
		// created here to the toolbar.
		makeActions();
		block.createContent(form);
		// Built after createContent because it wraps the tree viewer that the block creates.
		questionFilterAction = new FilterAction("Answered Questions", block.getViewer().getTreeViewer(), new QuestionFilter());
		questionFilterAction.setImageDescriptor(UiPlugin.getImageDescriptor("icons/elcl16/filter_ps.gif"));
		questionFilterAction.setToolTipText("Show/Hide Answered Questions");
		
		contributeToActionBars();
		
		questionFilterAction.setChecked(true);
		// View-only and temporary view-only users have the item handled by removeVutButton taken
		// out of the File menu and toolbar.
		if (DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly()) {
			removeVutButton();
		}
		questionFilterAction.run();
		// Only users who can edit get this initial question-page save, with both flags false.
		if (!(DataModelUtil.isUserViewOnly()) && !(DataModelUtil.isUserTempViewOnly())) {
			 block.getDetailPage().getQuestionPage().doSave(false,false);
		}
		
	}
	
	public AbstractionMasterDetailBlock getBlock() {
		return block;
	}
	
	
	@Override
	public void setFocus() {
		// No focus
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
		// Every property editor of the question page's form is collected when that form is a
		// TopicFormContainer; otherwise the map stays empty and is still passed to the change
		// comparison.
		GraphicalTopicViewer gtv = ((GraphicalTopicViewer)block.getDetailPage().getQuestionPage().getViewer());
		IFormContainer container = gtv.getContainer().getForm();
		Map<String, PropertyEditor> allPropertyEditorsMap = new HashMap<String, PropertyEditor>();
		if (container instanceof TopicFormContainer) {
			allPropertyEditorsMap.putAll((((TopicFormContainer)container).getAllPropertyEditorsMap()));
		}
		
		// Unlike createPartControl, this keeps null when the attribute is unset; only Boolean.TRUE
		// selects the plain NONE dialog type, and anything else shows the QUESTION icon.
		Boolean enableAccessibility =  BooleanUtils.toBooleanObject((String)session.getAttribute("enable508features"));
		
		// For a client whose lock check on the topic does not return TRUE, the stored assessment
		// is loaded and compared with the editor's values before anything is written.
		if (isClient && ltth.isLockedByCurrentUser(topic) != Boolean.TRUE) {
			
			try {
				Topic dbTopic = assessmentAdapter.find(topic.getId());
				org.brinorel.qms.topic.Topic topicModel = block.getDetailPage().getQuestionPage().getTopicManager().getModel();
	            SortedMap<String, String[]> changedItems = assessmentAdapter.getChangedData(dbTopic, allPropertyEditorsMap, topicModel);
	            
	            // With no differences the normal save below proceeds; with differences, every path
	            // in this block returns without saving.
	            if (changedItems.isEmpty() != Boolean.TRUE) {
	            	
	            	// The buttons are yes and no, with index 0 (yes) as the default, so rc 0 means
	            	// yes and any other result skips the relaunch.
	            	MessageDialog md = new MessageDialog(getSite().getShell(), 
							Messages.getString("AbstractionMasterDetailEditor.recordLockedByAnotherUser.MessageDialog.title"),  
							null, 
							MessageFormat.format(
									Messages.getString("AbstractionMasterDetailEditor.recordLockedByAnotherUser.MessageDialog.message"), 
									LockTableTopicHandler.ASSESSMENT.getLiteral()),
							enableAccessibility == Boolean.TRUE ? MessageDialog.NONE : MessageDialog.QUESTION, 
							JFaceResources.getStrings(new String[] {"yes", "no"}), // yes is the default 
							0); 
	            	
					int rc = md.open();
					
					if (rc == 0) {
						
						// On yes this editor closes without saving, then the first open editor
						// with the abstraction editor id that restores as an AbstractionEditor is
						// relaunched under a busy cursor.
						getSite().getWorkbenchWindow().getActivePage().closeEditor(this, false);

						for (IEditorReference editorRef : getSite().getWorkbenchWindow().getActivePage().getEditorReferences()) {
							if (StringUtils.equals(editorRef.getId(), "com.eldano.app.topic.ui.edit.editors.abstractioneditor") == Boolean.TRUE) {
								IEditorPart edPart = editorRef.getEditor(true);
								if (edPart instanceof AbstractionEditor) {
									BusyIndicator.showWhile(getSite().getShell().getDisplay(), new AbstractionLauncherRunner((AbstractionEditor)edPart));
									return;
								}
							}
						}
					}
					return;
	            }
			} catch (Exception e) {
				// Any failure in the lookup or comparison is reported through ExceptionHandler and
				// the save is abandoned.
				ExceptionHandler.handleException(e, this.getClass().getName(), true);
				return;
			}
		}
		
		// Normal save path: the question page is saved first, then the demographics viewer is
		// refreshed before its own save.
		block.getDetailPage().getQuestionPage().doSave();
		block.getDetailPage().getDemoPage().getViewer().refresh();
		((GraphicalTopicViewer)block.getDetailPage().getDemoPage().getViewer()).doSave();
		updateWorkbenchTitle();
	}
	
	@Override
	public void doSaveAs() {
		// Not available
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		/* CARTFormValidation begin */
		
		session  = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		
		isClient = (Boolean)session.getAttribute("client");
		
		// The input must be an AbstractionMasterDetailEditorInput carrying a JRAVENTopicRequest
		// whose topic pojo is a Topic; anything else throws ClassCastException here.
		JRAVENTopicRequest model = (JRAVENTopicRequest)((AbstractionMasterDetailEditorInput)input).getData();
		Topic t = (Topic)model.getTopicPojo();
		// Two validators, one for the demographic data with the topic's version and one for the
		// patient, are closed again in dispose.
		fvaAbstraction = CARTFormValidationUtil.initializeDemographicExpressionService(
			model.getDemographic(), t.getVersion());
		fvaPatient = CARTFormValidationUtil.initializePatientExpressionService(
				model.getPatient());
		/* CARTFormValidation end */
		setSite(site);
		setInput(input);
		// IEditorInput is not a String, so this calls the protected setPartName(Object) below; it
		// runs after setSite because that method reads the site's shell.
		setPartName(input);
		setTopic(t);
		// The listener is registered with the plugin's lifecycle manager here, and is removed and
		// disposed in dispose.
		partListener = new AbstractionMasterDetailEditorPartListener(this, title);
		UiPlugin.getDefault().getLifecycleManager().addPartListener(partListener);
	}

	public Topic getTopic() {
		return topic;
	}
	public void setTopic(Topic topic) {
		this.topic = topic;
	}
	
	
	@Override
	public boolean isDirty() {
		return block.getDetailPage().isDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {

		// For clients, records locked by the logged-in user in both the topic and assessment
		// tables are unlocked first.
		if (isClient) {
			ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.TOPIC.getTableName());
			ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.ASSESSMENT.getTableName());
		}
		
		 if(session != null ){
			 // Removes the FILTERED_CODE session attribute for each lookup type of the topic
			 // model; it reads the model through the block, so it must come before the block is
			 // disposed.
			 org.brinorel.qms.topic.Topic topicModel = block.getDetailPage().getQuestionPage().getTopicManager().getModel();
			 for(String lookupType : DataModelUtil.getLookupTypes(topicModel)){
				 session.removeAttribute(lookupType+"FILTERED_CODE");
			 }			 
		 }
		 
		 // Restores the shell text captured when the part name was set.
		 getSite().getShell().setText(oldWorkbenchTitle);
		 if (status != null) {
			 status.dispose();
			 status = null;
		 }		 

		 if (userFac != null) {
			 userFac.dispose();
			 userFac = null;
		 }
		 
		 if (clock != null) {
			 clock.dispose();
			 clock = null;
		 }

		 if (timer != null) {
			 timer.dispose();
			 timer = null;
		 }
		 
		 if(questionFilterAction != null){
			 questionFilterAction = null;	 
		 }
		 
		 // The question page and then the demographics page are disposed before the block itself.
		 AbstractionDetailPage adp = block.getDetailPage(); 

		 if (adp != null) {
			 QuestionPage qp = adp.getQuestionPage(); 

			 if (qp != null) {
				 qp.dispose();
			 }

			 qp = null;
		 }

		 adp = block.getDetailPage();
		 
		 if (adp != null) {
			 DemographicsPage dp = adp.getDemoPage(); 

			 if (dp != null) {
				 dp.dispose();
			 }

			 dp = null;
		 }
		 
		 block.dispose();
		 block = null;
		 
		 // The listener is taken off the lifecycle manager before it is disposed.
		 UiPlugin.getDefault().getLifecycleManager().removePartListener(partListener);

		 if (partListener != null) {
			 partListener.dispose();
			 partListener = null;
		 }
		 
		 if (viewHandler !=null ) {
			viewHandler = null; 
		 }
		 
		 if (moduleTopicManager != null) {
			 moduleTopicManager = null;
		 }
		
		 /* CARTFormValidation begin */
		 CARTFormValidationUtil.closeValidator(fvaAbstraction);
		 CARTFormValidationUtil.closeValidator(fvaPatient);
		 /* CARTFormValidation end */

		 if (session != null) {
			 // Stops the module request that setPartName(Object) stored under CURRENT_MODULE, then
			 // clears that attribute and AssessmentDetermination from the session.
			 ModuleManagerFactory.getInstance().stopModuleManager((IModuleRequest)session.getAttribute("CURRENT_MODULE"));
			 session.removeAttribute("CURRENT_MODULE");
			 session.removeAttribute("AssessmentDetermination");
		 }
		 
		 super.dispose();
	}

	protected void makeActions() {


		StrBuilder sb = new StrBuilder();
		
		// Starts as Pending; updateStatus and getStatus write and read this label later.
		status = new LabelContribution(100);
		status.setText("Pending");
		status.setToolTipText("Assessment status");

		userFac = new LabelContribution(400);
		User user = userManager.getLoggedInUser();
		// Needs moduleTopicManager from init; the topic of its request supplies the provider name.
		Topic tmpTopic = (Topic) ((JRAVENTopicRequest)moduleTopicManager.getModuleRequest()).getTopicPojo();
		// The label reads the user id, a slash and the provider name, for example u1 / Provider A.
		userFac.setText(sb.append(user.getId()).append(" / ").append(am.getProviderNameFromTopic(tmpTopic)).toString());
		userFac.setToolTipText("User/Facility");
		// Pause stops the timer, blocks on the modal information dialog until the user dismisses
		// it, and then starts the timer again.
		Action tempclock = new Action() {
			public void run() {
				timer.stop();
				MessageDialog.openInformation(getEditorSite().getShell(), 
						"Paused", "Timer is currently paused. Click OK to resume timer.");
				timer.start();
			}
		};
		tempclock.setText("Pause");
		tempclock.setImageDescriptor(UiPlugin.getImageDescriptor("icons/clock.gif"));
		tempclock.setToolTipText("Pause Timer");
		clock = new ActionContributionItem(tempclock);
		
		timer = new TimerContribution();
		timer.setToolTipText("Total assessment time");
		
	}


	protected void contributeToActionBars() {

        // Toolbar order is the filter, then status, then the pause item with the timer, then user
        // and facility, with separators between the groups; every item must already exist, so
        // makeActions and the filter creation come first.
        IActionBars actionBars = getEditorSite().getActionBars();
        IToolBarManager mgr = actionBars.getToolBarManager();
        mgr.add(questionFilterAction);
        mgr.add(new Separator());
        mgr.add(status);
        mgr.add(new Separator());
        mgr.add(clock);
        mgr.add(timer);
        mgr.add(new Separator());
        mgr.add(userFac);
    }

	protected void updateStatus(String status) {
        this.status.setText(status);
    }

	protected String getStatus() {
        return this.status.getText();
    }

	protected void startTimer() {
		this.timer.start();
	}

	protected void stopTimer() {
		this.timer.stop();
	}

	protected BigInteger getTotalTime() {
		return BigInteger.valueOf(this.timer.getTime());
	}
	
	protected void setTotalTime(BigInteger time) {
		// A null time sets the timer to 0; other values go through intValue, which keeps only the
		// low 32 bits of values outside the int range.
		int t = 0;
		
		if (time != null) {
			t = time.intValue();
		}
		
		this.timer.setTime(t);
	}

	protected void setPartName(Object inputData) {
		
		// Must be read before any title change so that dispose can restore it.
		oldWorkbenchTitle = getSite().getShell().getText();
		updateWorkbenchTitle();
		
		JRAVENTopicRequest model = (JRAVENTopicRequest)((AbstractionMasterDetailEditorInput)inputData).getData();
		// Prefers the current topic manager and falls back to the factory for this request; the
		// result also backs viewHandler and the name below.
		moduleTopicManager = ModuleUtil.getCurrentTopicManager();
		if (moduleTopicManager == null) {
			moduleTopicManager = (TopicManager)ModuleManagerFactory.getInstance().getModuleManager(model);
		}
		session.setAttribute("CURRENT_MODULE", model);
		viewHandler = new TopicViewHandler(moduleTopicManager);
		String name = moduleTopicManager.getModel().getName();
		// Keeps the text before the first hyphen when that hyphen is past the start, so MDS-3.0
		// becomes MDS, while names with no hyphen or a leading one are kept whole.
		if (org.apache.commons.lang.StringUtils.indexOf(name, '-') > 0) {
			name = org.apache.commons.lang.StringUtils.substring(name, 0, org.apache.commons.lang.StringUtils.indexOf(name, '-'));
		}
		
		Topic topic = (Topic)model.getTopicPojo();
		String assessment = "Assessment"; 
		// Only version 2.0 topics look up a heading: the first row matching the aa8a and aa8b
		// determination values and the provider type supplies the description, and a failed or
		// empty search keeps Assessment.
		if (topic.getVersion().equals("2.0")) {
			//assmt version heading
			Provider currentProvider =  (Provider) topic.getPatient().getProvider();
			Mds20AssessmentHeadingDAO mds20HeadingDao = new Mds20AssessmentHeadingDAO();
			CriteriaQuery cq = new CriteriaQuery();
			cq.add(Restrictions.eq("aa8a", topic.getAssessmentDeterminationValue("aa8a")));
			cq.add(Restrictions.eq("aa8b", topic.getAssessmentDeterminationValue("aa8b")));
			cq.add(Restrictions.eq("nhSbInd", currentProvider.getProviderType()));
			try {
				
				List<Mds20AssessmentHeading>  headings =  mds20HeadingDao.find(cq);
				if (headings != null && !headings.isEmpty()) {
					Mds20AssessmentHeading headingPojo = headings.get(0);
					assessment = headingPojo.getDescription();				   
			    }
			} catch (SearchException se) {
				//do nothing 
			}
			
			// A record type of X overrides any heading with Inactivation.
			if (topic.getMds2RecType() != null && topic.getMds2RecType().equals("X")) {
				 assessment = "Inactivation";
		    }
		}
		String absractionDate = org.brinorel.qms.util.DateUtils.getDate(topic.getAbstractionDate(), "MM-dd-yyyy");
		// Fills the title pattern with the name, the assessment label, the patient name and the
		// MM-dd-yyyy date, in that argument order.
		String messageString = MessageFormat.format(Messages.getString("AbstractionMasterDetailEditor.editorPartName.title"), name, assessment, am.getPatientFirstAndLastNameFromTopic(topic), absractionDate);
		// A String argument selects the inherited setPartName(String), not this overload.
		setPartName(messageString);
    }

    private void updateWorkbenchTitle() {
    }

	public void fireDirtyChange() {
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
 
	/**
	 * Hides and removes each File menu item carrying the data-entry editor id, then does the same
	 * on the editor toolbar.
	 */
	private void removeVutButton(){
		
		// The File menu manager is read from the RCP session under FILE_MENU.
		Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
		MenuManager mm = (MenuManager)session.get("FILE_MENU");
		IContributionItem[] items = mm.getItems();
		List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
		
		for (IContributionItem item : items) {
			if (item.getId() != null && item.getId().equals("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor")) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}

		for (IContributionItem item : itemsToRemove) {
			mm.remove(item);
		}

		mm.update();

		IActionBars actionBars = getEditorSite().getActionBars();
		IToolBarManager mgr = actionBars.getToolBarManager();
		IContributionItem[] barItems = mgr.getItems();
		for (IContributionItem item : barItems) {

			if (item.getId() != null && item.getId().equals("cart.cdac.cdacabstractor.manager.abstractor.cdac.vut.dataentry.master.detail.editor")) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}
		
		for (IContributionItem item : itemsToRemove) {
			mgr.remove(item);
		}
	}
	
	/**
	 * Removes the accessible view-only data-entry action the same way removeVutButton removes its
	 * item, then hides the accessible action set.
	 */
	public void removeAccessible(){
 
		Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
		MenuManager mm = (MenuManager)session.get("FILE_MENU");
		IContributionItem[] items = mm.getItems();
		List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
		
		for (IContributionItem item : items) {
			if (item.getId() != null && item.getId().equals("cart.cdac.admin.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action")) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}

		for (IContributionItem item : itemsToRemove) {
			mm.remove(item);
		}

		mm.update();

		IActionBars actionBars = getEditorSite().getActionBars();
		IToolBarManager mgr = actionBars.getToolBarManager();
		IContributionItem[] barItems = mgr.getItems();
		for (IContributionItem item : barItems) {

			if (item.getId() != null && item.getId().equals("cart.cdac.admin.manager.abstractor.ui.accessible.patient.viewonly.dataentry.action")) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}
		
		for (IContributionItem item : itemsToRemove) {
			mgr.remove(item);
		}
		
		// Hiding the action set on this editor's page takes its contributions out of the workbench
		// menus and toolbars.
		getSite().getPage().hideActionSet("cart.admin.accessible.actionset");
 
 	}

}
