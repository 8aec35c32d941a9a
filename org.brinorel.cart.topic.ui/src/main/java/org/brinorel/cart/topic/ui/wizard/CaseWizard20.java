/*
 * Runs a two-page wizard that adds an assessment for a resident or edits one picked from a list,
 * then saves it and opens it in the assessment editor. The selection passed to init decides the
 * mode and builds the shared request. addPages reads that request, so init or the setter must run
 * first. On Finish, a task queued on the UI thread calls setTopicRequest, which updates the
 * demographic, builds the model, rebuilds determinations and measures, saves the topic and stores
 * form values in the session. Only if that save did not fail does it lock the topic for client
 * sessions and open the editor.
 */
package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.dao.AssessmentDeterminationDAO;
import org.brinorel.cart.dao.MeasuresDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.cart.topic.ui.util.TopicUtil;
import org.brinorel.cart.topic.util.DemographicUtil;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DemographicModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

public class CaseWizard20 extends Wizard implements INewWizard, ICaseWizard {

	/**
	 * Created in addPages and read throughout setTopicRequest for dates, abstractor, topic, MDS
	 * version, determinations and the calculated measure set.
	 */
	CaseInfoPage20 		caseInfoPage;
	AbstractionSearchPage caseSearchPage;
	private final String wizardTitle = "Assessment 2.0";
	/**
	 * Set by loadModel or the setter, and replaced in setTopicRequest in ADD mode; addPages and
	 * canFinish dereference it, so it must be set before the pages are built.
	 */
	private JRAVENTopicRequest jravenTopicRequest;
	/**
	 * True when a patient was selected and false when an existing topic was loaded; it is only
	 * stored and exposed here.
	 */
	private boolean showCaseSearch;
	/**
	 * Reset at the start of each setTopicRequest call and set when it throws; the Finish task
	 * reads it right after that call to decide whether to continue.
	 */
	private boolean saveFailed;
	
	/**
	 * Constructor for CaseWizard20.
	 */
	public CaseWizard20() {
		super();
	}

	/**
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseWizard#getJRAVENTopicRequest()
	 */
	public JRAVENTopicRequest getJRAVENTopicRequest() {
		return jravenTopicRequest;
	}
	
	/**
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseWizard#setJRAVENTopicRequest(com.eldano.jraven.topic.JRAVENTopicRequest)
	 */
	public void setJRAVENTopicRequest(JRAVENTopicRequest cartTopicRequest)
	{
		this.jravenTopicRequest = cartTopicRequest;
	}
	

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		
		String replaceString = "Add Assessment for resident {0} {1}"; //$NON-NLS-1$
		IPatient patient = jravenTopicRequest.getPatient();
		// With first name Ann and last name Lee this gives "Add Assessment for resident Ann Lee",
		// used as the title of both pages.
		String pageTitle = MessageFormat.format(replaceString, patient.getFirstName(), patient.getLastName());
		
		setWindowTitle(wizardTitle);
		
		caseInfoPage = new CaseInfoPage20(pageTitle);
		caseInfoPage.setDescription(""); //$NON-NLS-1$
		addPage(caseInfoPage);

		
		caseSearchPage = new AbstractionSearchPage(pageTitle);
		caseSearchPage.setDescription("Assessment(s) exists for entered assessment date"); //$NON-NLS-1$
		addPage(caseSearchPage);
				
	}

	/**
	 * On the info page, Finish is allowed only when the page is complete and the mode is not EDIT.
	 * On the search page, completion alone is enough. So in EDIT mode the user must reach the
	 * search page before finishing.
	 */
	public boolean canFinish() {
		
		if (  (caseInfoPage.isCurrentPage() && caseInfoPage.isPageComplete() && 
				jravenTopicRequest.getMode() != JRAVENTopicRequest.Mode.EDIT)
				|| 
			  (caseSearchPage.isCurrentPage() && caseSearchPage.isPageComplete() )
			)
			return true;
		else return false;
	}

	/**
	 * Returns true only when the request already holds at least one assessment and its mode is
	 * ADD. An empty array gives false whatever the mode, and a null mode also gives false.
	 */
	public boolean isNewAb() {
		Topic[] abs = jravenTopicRequest.getAllAssessments();
		boolean isNewAb = false;
		
		if (abs.length > 0) { 
			// If there are any existing assessments, else there can be no new assessment
			isNewAb = (jravenTopicRequest.getMode() != null && jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD));
		}
		
		LogUtils.log("isNewAb(): " + isNewAb, "KH"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return isNewAb;
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {

		// The work is queued with asyncExec, so this method returns true and the wizard closes
		// before the save runs; a failed save therefore cannot keep the wizard open.
		Display.getDefault().asyncExec(new Runnable() { 
			public void run() { 
				try {
					// Open the editor for the case
					LogUtils.log("Got to performFinish() run()", "KH"); //$NON-NLS-1$ //$NON-NLS-2$
					setTopicRequest();
					// The exception has already been reported inside setTopicRequest, so no lock
					// is taken and no editor is opened.
					if (saveFailed) {
						return;
					}
					
			        ISession	session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
					
			        // When the session marks a client, a row for this topic's id and the current
			        // user's id is written to the lock table before the editor opens.
			        Boolean client = (Boolean) session.getAttribute("client");
			        if(client) {
				        User currentUser = (User) session.getAttribute("USER");
				        Topic t = (Topic) jravenTopicRequest.getTopicPojo();
				        LockTableTopicHandler ltth = new LockTableTopicHandler();
				        ltth.createLock(LockTableTopicHandler.TOPIC.getTableName(), t.getId(), currentUser.getId());
			        }
					// The editor receives the same request object that setTopicRequest may have
					// replaced, so it sees the rebuilt ADD request.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new AbstractionMasterDetailEditorInput(jravenTopicRequest), "org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor"); //$NON-NLS-1$
				} catch (PartInitException e) {
					ExceptionHandler.handleException(e, true);
				} 
			} 
		}); 
		
		return true;
	}

	/**
	 * This method is called when 'Cancel' button is pressed in the wizard.
	 */
	public boolean performCancel() {
		// Stopping the module manager is queued on the UI thread, and the wizard closes at once
		// because true is returned.
		Display.getDefault().asyncExec(new Runnable() { 
			public void run() { 
				// Stop the module manager
				ModuleManagerFactory.getInstance().stopModuleManager(jravenTopicRequest);
			} 
		}); 
		
		return true;
	}

	@SuppressWarnings("unchecked")
	private void setTopicRequest() {
		
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		saveFailed = false;
		
		try {
			// A wait cursor is shown for the whole save; the finally block puts back the arrow
			// cursor on every path, including the early return.
			activeShell.setCursor(new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT));
			
			// When this returns early, saveFailed stays false, so the Finish task still opens the
			// editor with the request unchanged.
			if (!savable()) {
				// Reimbursed assessments are left untouched
				return;
			}
			
			TopicManager moduleTopicManager=null;
			
			// If any topic was selected and it has JRAVEN demographics then copy the topic's demographic
			// into the new demographic
			if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD)) {
				// now create measures
				TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), caseInfoPage.getTopic(), caseInfoPage.getMdsVersion());
				this.jravenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(this.jravenTopicRequest, caseInfoPage.getTopic(),  tp, this.jravenTopicRequest.getMeasures());
				
			} 
			
			// EDIT mode skips this block, so moduleTopicManager is still null when it reaches
			// launchAbstractionWithCorrectState.
			if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD) || jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT) ) {
				Demographic demo = jravenTopicRequest.getDemographic();
				DemographicModelUtil demoUtil = new DemographicModelUtil();
				if ( demo == null ) { // this was not based on previous assessment, probably new
					demo = DemographicFactory.eINSTANCE.createDemographic();
				}
				
				demoUtil.setDemographicProperty(demo, "abstractionDate", caseInfoPage.getAbstractionDate()); //$NON-NLS-1$

				// With no abstractor chosen, the Abstractor property keeps whatever value the
				// demographic already had.
				if (caseInfoPage.getAbstractor() != null) {
					demoUtil.setDemographicProperty(demo, "Abstractor", caseInfoPage.getAbstractor().getId() ); //$NON-NLS-1$
				}
				
				demoUtil.setDemographicProperty(demo, "DischargeDate", caseInfoPage.getDischargeDate()); //$NON-NLS-1$
				
				this.jravenTopicRequest.setDemographic(demo);
				
		        ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
				
		        // The request is stored under CURRENT_MODULE before its module manager is looked
		        // up, and the manager's model then gets the same demographic object.
		        session.setAttribute("CURRENT_MODULE", jravenTopicRequest);
				// Update the ModuleManager with the new one
		        moduleTopicManager  = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(jravenTopicRequest);
				moduleTopicManager.getModel().setDemographic(demo);
				// a new assessment's form starts with the answers chosen in the wizard
				if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD)) {
					caseInfoPage.answerForm(moduleTopicManager.getModel());
				}

			}
			
			if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {
				// When editing an existing topic, the updated demographic values are copied onto
				// the topic object before it is saved.
				DemographicUtil.mapDemographicToDAO (this.jravenTopicRequest.getDemographic(), (Topic) this.jravenTopicRequest.getTopicPojo());
			} 
	
			// The load flag is true only in SEARCH_EDIT, where an existing topic's data is loaded
			// into the model.
			boolean load = (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT))? true : false;
			// Populate DAO List
			CARTTopicUtil.launchAbstractionWithCorrectState(jravenTopicRequest, moduleTopicManager, true, true, 
					load , true, caseInfoPage.getMdsVersion());
																	
			AssessmentManager.getInstance().firePropertyChange(jravenTopicRequest.getTopicPojo());
			
			// Saving the assessments
			TopicDAO dao = new TopicDAO();
			AssessmentDeterminationDAO aDeterminationDao  = new AssessmentDeterminationDAO();
			Topic t = (Topic)(jravenTopicRequest.getTopicPojo());
			
			// Stored determinations for the topic are deleted first, and the set built below
			// replaces them on the topic before the save.
			aDeterminationDao.delete(t);
			
			Map<String,AssessmentDetermination[]> ads = caseInfoPage.getAssessmentDeterminationByForm();
			
			// For each existing determination whose question code appears in the page's map, each
			// named entry is copied into a new object tied to t, and the code is removed from the
			// map. Existing determinations with no match are dropped. For example, existing {X}
			// with map {X:[a], Y:[b, c with null name]} gives a copy of a here, then b below; c is
			// skipped.
			Set<AssessmentDetermination> assDeters = ((Topic)jravenTopicRequest.getTopicPojo()).getAssessmentDetermination();
			Set<AssessmentDetermination> newAssDeters = new HashSet<AssessmentDetermination>();
			Iterator<AssessmentDetermination> iterator = assDeters.iterator();
			
			
			while (iterator.hasNext()){
				AssessmentDetermination assetDeter = iterator.next();
				String quesitonCode = assetDeter.getQuestionCode();
				AssessmentDetermination[] ad = ads.get(quesitonCode);
				if(ad != null){
					for(int i =0; i< ad.length;i++){
						if (ad[i].getName()!=null){
							assetDeter= new AssessmentDetermination();
							assetDeter.setQuestionCode(ad[i].getQuestionCode());
							assetDeter.setDescription(ad[i].getDescription());
							assetDeter.setName(ad[i].getName());
							assetDeter.setTopic(t);
							ads.remove(quesitonCode);
							newAssDeters.add(assetDeter);
						}	
					}
				}
			}
			
			// Codes left in the map had no existing determination; their named entries are added
			// as the page's own objects rather than copies.
			Set<String> keys = ads.keySet();
			Iterator<String> key = keys.iterator();
			while(key.hasNext()){
				AssessmentDetermination[] ad = ads.get(key.next());
				for(int i =0; i< ad.length;i++){
					if (ad[i].getName()!=null){	
						newAssDeters.add(ad[i]);
					}
				}
			}
			t.setAssessmentDetermination(newAssDeters);
			
			// Only measures named as the page's calculated set are kept; every other measure is
			// deleted through its own DAO. If none matched, a new measure with that name is added.
			// The request's measure list becomes that single name.
			String calcMeasure =caseInfoPage.getCalculatedMeasureSet();
			Set<Measure> measures = t.getMeasures();
			Set<Measure> calcMeasures= new HashSet<Measure>();
			Iterator<Measure> iterMeasure = measures.iterator();

			while(iterMeasure.hasNext()){
				Measure measure = iterMeasure.next();
				if ( measure.getName().equals(calcMeasure)){
					calcMeasures.add(measure);
				}else{
					MeasuresDAO measuresDAO= new MeasuresDAO();
					measuresDAO.delete(new Measure[] {measure});
				}
			}
			if(calcMeasures.size() == 0){
				Measure m = new Measure();
				m.setName(calcMeasure);
				calcMeasures.add(m);
			}
			t.setMeasures(calcMeasures);
			List<String> l = new ArrayList<String>();
			l.add(calcMeasure);
			jravenTopicRequest.setMeasures(l);
			
			// A topic with no correction number is saved with "00".
			if (t.getCorrectionNumber() == null) {
				t.setCorrectionNumber("00"); //$NON-NLS-1$
			}
			t.setTopicMeasure(caseInfoPage.getCalculatedMeasureSet());
			
			t.setTargetDate(caseInfoPage.getTargetDate());
			
			dao.save(t);

			Map<String, FormData>			valueMap;
			valueMap = new HashMap<String, FormData>();

			// The map is filled from the saved topic and its determinations, and the admit date is
			// added under a field that depends on the form.
			Set<AssessmentDetermination> assDeter = t.getAssessmentDetermination();
			TopicUtil.populateFormFields(t, valueMap,assDeter);
			
			String fieldName = "AB1"; //$NON-NLS-1$
			// Only the form named "MDS2.0_REENTRY TRACKING FORM" uses A4A; every other topic uses
			// AB1.
			if(t.getName().equals("MDS2.0_REENTRY TRACKING FORM")) { //$NON-NLS-1$
				fieldName = "A4A"; //$NON-NLS-1$
			}
			if(t.getAdmitDate() != null){
				// The admit date is written as month-day-year with two-digit month and day, typed
				// as Date; with no admit date an empty String value is stored instead.
				valueMap.put(fieldName, new FormData(new SingleData((new SimpleDateFormat("MM-dd-yyyy")).format(t.getAdmitDate()), DataTypes.Type.Date))); //$NON-NLS-1$
			}else{
				valueMap.put(fieldName, new FormData(new SingleData("", DataTypes.Type.String))); //$NON-NLS-1$
			}
	        ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
			// These session attributes are set only after a successful save, since any earlier
			// exception jumps to the catch block.
			session.setAttribute("AssessmentDetermination", valueMap); //$NON-NLS-1$
			session.setAttribute("visibleRecordType",  "N"); //$NON-NLS-1$ //$NON-NLS-2$
			
		} catch (Exception e) {
			saveFailed = true;
			ExceptionHandler.handleException(e, false);
		} finally {
			activeShell.setCursor(new Cursor(activeShell.getDisplay(), SWT.CURSOR_ARROW));
			// The page's abs value is cleared whether the save succeeded, failed or returned
			// early.
			caseInfoPage.setAbs(null);
		}
	}

	/**
	 * The assessment counts as reimbursed and is not saved when its demographic carries a
	 * ReabCompleteDate; any non-null date gives false.
	 */
	private boolean savable() {
		// Check to see if it is reimbursed
		Demographic demo = jravenTopicRequest.getDemographic();
		DemographicModelUtil demoUtil = new DemographicModelUtil();
		
		Date reabCompleteDt = (Date) demoUtil.getDemographicProperty(demo, "ReabCompleteDate"); //$NON-NLS-1$
		
		if (reabCompleteDt != null) { 
			// If there is a Reimb Complete Date on the Demographics then it is reimbursed
			LogUtils.log("Savable: false", "KH"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
				
		// If we get here then it is saveable
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, final IStructuredSelection selection) {
		// This title is later replaced by addPages with "Assessment 2.0".
		setWindowTitle("Assessment"); //$NON-NLS-1$
		// loadModel runs synchronously under a busy cursor. With an empty selection, no request is
		// built, and addPages would then dereference a null request.
		BusyIndicator.showWhile(workbench.getDisplay(), new Runnable() {
			public void run() {
				if (!selection.isEmpty()) loadModel(selection.getFirstElement());
			}
		});
	}

	/**
	 * Load the model for the wizard
	 * @param obj the selected patient or topic
	 */
	private void loadModel(Object obj)
	{
		// A Patient starts a new assessment in ADD mode with the search page shown. A TopicLT
		// loads an existing topic by id in SEARCH_EDIT mode. Any other object leaves the request
		// as it was.
		if (obj instanceof Patient)
		{
			jravenTopicRequest = new JRAVENTopicRequest();
			// Update the topic request with the patient
			jravenTopicRequest.setPatient((Patient)obj);
			
			jravenTopicRequest.setMode(JRAVENTopicRequest.Mode.ADD);
			
			setShowCaseSearch(true);
			
		} else if (obj instanceof TopicLT)
		{
			TopicLT lt = (TopicLT)obj;
			
			TopicDAO tdao = new TopicDAO();
			
			try {
				// Load the topic 
				Topic topic = tdao.find(lt.getId());
				jravenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(topic);
				jravenTopicRequest.setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
				
				setShowCaseSearch(false);
				
			} catch (HibernateException he)
			{
				// If the topic cannot be loaded, the error is reported and the request and
				// showCaseSearch keep their earlier values.
				ExceptionHandler.handleException(he, true);
			}
		}
	}
	
	
	/**
	 * @return Returns the showCaseSearch.
	 */
	public boolean isShowCaseSearch() {
		return showCaseSearch;
	}
	
	/**
	 * @param showCaseSearch
	 */
	public void setShowCaseSearch(boolean showCaseSearch) {
		this.showCaseSearch = showCaseSearch;
	} 

	/**
	 * Returns null until addPages has created the page.
	 */
	public ICaseInfoPage getCaseInfoPage() {
		return caseInfoPage;
	}

	@SuppressWarnings("serial")
	private class UnsaveableException extends Exception {}

}
