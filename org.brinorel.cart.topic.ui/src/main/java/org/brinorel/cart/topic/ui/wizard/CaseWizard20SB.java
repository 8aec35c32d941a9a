/*
 * Drives a two-page wizard that adds or edits a Swing Bed 2.0 assessment around one
 * JRAVENTopicRequest. init reads the selection: a Patient starts a new request in ADD mode, and a
 * TopicLT loads the stored topic in SEARCH_EDIT mode. addPages then builds the info page and the
 * search page, titled with the patient's name, so it needs init to have set a request.
 * performFinish queues work on the UI thread that saves through setTopicRequest. If that save did
 * not fail, the queued work creates a lock entry for client sessions and opens the abstraction
 * editor; the saveFailed field carries the outcome between the two steps.
 */
package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;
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

/**
 * Wizard backed by a single JRAVENTopicRequest model instance, and with two pages
 */
public class CaseWizard20SB extends Wizard implements INewWizard, ICaseWizard {

	  CaseInfoPage20SB caseInfoPage;
	  AbstractionSearchPage caseSearchPage;
	  private final String wizardTitle = "Assessment 2.0 Swing Bed";

	  /**
	   * Shared with both pages through getJRAVENTopicRequest. setTopicRequest replaces it with a
	   * new object in ADD mode, so callers should fetch it again rather than keep an older
	   * reference.
	   */
	  private JRAVENTopicRequest jravenTopicRequest;
	  private boolean showCaseSearch;
	  /**
	   * Set by setTopicRequest when the save throws. The runnable in performFinish reads it to
	   * skip the lock and the editor launch.
	   */
	  private boolean saveFailed;

	  @Override
	public JRAVENTopicRequest getJRAVENTopicRequest() {
	    return jravenTopicRequest;
	  }

	  @Override
	public void setJRAVENTopicRequest(JRAVENTopicRequest cartTopicRequest) {
	    this.jravenTopicRequest = cartTopicRequest;
	  }

	  @Override
	public void addPages() {
		String replaceString = "Add Assessment for resident {0} {1}";

		// Needs init to have loaded a request with a patient; an empty or unrecognised selection
		// leaves jravenTopicRequest null here.
		IPatient patient = jravenTopicRequest.getPatient();
		// The patient's first name fills {0} and the last name fills {1}; both pages get the same
		// title.
		String pageTitle = MessageFormat.format(replaceString, patient.getFirstName(), patient.getLastName());
	    
		setWindowTitle(wizardTitle);
	    caseInfoPage = new CaseInfoPage20SB(pageTitle);
	    caseInfoPage.setDescription("");
	    addPage(caseInfoPage);
	    caseSearchPage = new AbstractionSearchPage(pageTitle);
	    caseSearchPage.setDescription("Assessment(s) exists for entered assessment date");
	    addPage(caseSearchPage);
	  }

	  /**
	   * determine whether the wizard can finish on the current page
	   */
	  @Override
	public boolean canFinish() {
	    // if the CaseInfoPage is the current page
	    // and it is complete then user can finish
		if ((caseInfoPage.isCurrentPage()) &&
				caseInfoPage.isPageComplete() &&
				(jravenTopicRequest.getMode() != JRAVENTopicRequest.Mode.EDIT) ||
				(caseSearchPage.isCurrentPage() && caseSearchPage.isPageComplete()))
	      return true;
	    // Reached when neither case holds. Because && binds tighter than ||, finishing is allowed
	    // on a complete info page outside EDIT mode, or on a complete search page in any mode.
	    return false;
	  }

	  @Override
	public boolean isNewAb() {
		// True only when the request already holds at least one assessment and its mode is ADD.
		// With an empty array it stays false whatever the mode, and a null mode also gives false.
		Topic[] abs = jravenTopicRequest.getAllAssessments();
		boolean isNewAb = false;
		if (abs.length > 0)
		{
			isNewAb = (jravenTopicRequest.getMode() != null &&  jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD));
		}
		LogUtils.log("isNewAb(): " + isNewAb, "KH");
		return isNewAb;

	  }

	  /**
	   * kicks off the launch of the abstraction
	   */
	  @Override
	public boolean performFinish() {
		// The save and editor launch are queued with asyncExec, so this method returns true and
		// the dialog closes before the save runs; a later save failure cannot keep the wizard
		// open.
		Display.getDefault().asyncExec (new Runnable () {
			@Override
			public void run () 
			{
				try 
				{
					LogUtils.log("Got to performFinish() run()", "KH");
					setTopicRequest();
					// A failed save has already been reported by setTopicRequest, so neither a
					// lock nor an editor is created for it.
					if (saveFailed) {
						return;
					}
					
					// Creates lock table entry
					ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					Boolean client = (Boolean) session.getAttribute("client");
					
					// The lock entry is made only when the session's "client" attribute is true.
					if(client) {
						User currentUser = (User) session.getAttribute("USER");
						Topic t = (Topic) jravenTopicRequest.getTopicPojo();
						LockTableTopicHandler ltth = new LockTableTopicHandler();
						// Records a lock in the topic lock table for this topic's id and the
						// current user, before the editor opens.
						ltth.createLock(LockTableTopicHandler.TOPIC.getTableName(), t.getId(), currentUser.getId());
					}
					
					// Launch the abstraction editor
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().
						openEditor(new AbstractionMasterDetailEditorInput(jravenTopicRequest),
								"org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");
				} 
				catch (PartInitException e) 
				{
					// Only the PartInitException from opening the editor is handled here;
					// setTopicRequest catches its own failures.
					ExceptionHandler.handleException(e, true);
				}
			}
		});
	    return true;
	  }

	  @Override
	public boolean performCancel() {
		Display.getDefault().asyncExec (new Runnable ()
		{
			@Override
			public void run () 
			{
				// Cancelling also queues its work: the module manager tied to this request is
				// stopped after the dialog has closed.
				ModuleManagerFactory.getInstance().stopModuleManager(jravenTopicRequest);
			}
		});
	    return true;
	  }

	  /**
	   * Writes the wizard's input into the request and its Topic, then saves them. The steps are:
	   * rebuild the request (ADD only), fill in the demographic and module model, launch the
	   * abstraction, rebuild the determinations and measures, save the topic, and store the form
	   * values in the session.
	   */
	  private void setTopicRequest() {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Reset on each run so that an earlier failure does not block this save.
		saveFailed = false;
		try {
			activeShell.setCursor(new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT));
			// When the reabstraction is already complete, nothing is saved and saveFailed stays
			// false, so performFinish still creates the lock and opens the editor.
			if (savable())
			{
				TopicManager moduleTopicManager = null;
				// In ADD mode the request is rebuilt for the topic and MDS version chosen on the
				// info page, keeping the current measures; from here on the field refers to a new
				// object.
				if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD)) {
					TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(),
							caseInfoPage.getTopic(), caseInfoPage.getMdsVersion());
					// update jravenTopicRequest with Ms
					jravenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(
							jravenTopicRequest, caseInfoPage.getTopic(), tp,
							jravenTopicRequest.getMeasures());
				}
	
				// Only ADD and SEARCH_EDIT fill in the demographic and fetch the module manager;
				// in any other mode moduleTopicManager is still null when it is passed to
				// launchAbstractionWithCorrectState.
				if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD)
						|| jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {
					Demographic demo = jravenTopicRequest.getDemographic();
					DemographicModelUtil demoUtil = new DemographicModelUtil();
					// A request without a demographic gets a new one, so the three properties
					// below always have a target.
					if (demo == null) {
						demo = DemographicFactory.eINSTANCE.createDemographic();
					}
					demoUtil.setDemographicProperty(demo, "abstractionDate", caseInfoPage.getAbstractionDate());
					
					// The abstractor is optional; when none is chosen, the demographic keeps
					// whatever Abstractor value it already had.
					if(caseInfoPage.getAbstractor() != null){
						demoUtil.setDemographicProperty(demo, "Abstractor", caseInfoPage.getAbstractor().getId());
					}
					
					demoUtil.setDemographicProperty(demo, "DischargeDate", caseInfoPage.getDischargeDate());
					jravenTopicRequest.setDemographic(demo);
					ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					// The request is stored under CURRENT_MODULE before the module manager is
					// looked up for it.
					session.setAttribute("CURRENT_MODULE", jravenTopicRequest);
	
					moduleTopicManager = (TopicManager) ModuleManagerFactory
							.getInstance().getModuleManager(jravenTopicRequest);
	
					// keep the model's demographics in sync
					moduleTopicManager.getModel().setDemographic(demo);
					// a new assessment's form starts with the answers chosen in the wizard
					if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.ADD)) {
						caseInfoPage.answerForm(moduleTopicManager.getModel());
					}
	
				}
				// For an edit, the demographic values are copied into the stored Topic object so
				// that they are included when it is saved below.
				if (jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)){
					DemographicUtil.mapDemographicToDAO(jravenTopicRequest.getDemographic(),(Topic)jravenTopicRequest.getTopicPojo());
				}
				// The flag passed in the load position is true only in SEARCH_EDIT mode.
				boolean load = jravenTopicRequest.getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT);
				CARTTopicUtil.launchAbstractionWithCorrectState(jravenTopicRequest, 
						moduleTopicManager, true, true, load, true, caseInfoPage.getMdsVersion(), true);
				
				AssessmentManager.getInstance().firePropertyChange(jravenTopicRequest.getTopicPojo());
			    
				TopicDAO dao = new TopicDAO();
				AssessmentDeterminationDAO aDeterminationDao = new AssessmentDeterminationDAO();
				Topic t = (Topic) jravenTopicRequest.getTopicPojo();
				// The topic's stored determinations are deleted first; the set is then rebuilt
				// from the info page's map, which the loops look up by question code.
				aDeterminationDao.delete(t);
				Map<String, AssessmentDetermination[]> ads = caseInfoPage.getAssessmentDeterminationByForm();
				Set<AssessmentDetermination> assDeters = ((Topic) jravenTopicRequest.getTopicPojo()).getAssessmentDetermination();
		        Set<AssessmentDetermination> newAssDeters = new HashSet<AssessmentDetermination>();
		        Iterator<AssessmentDetermination> iterator = assDeters.iterator();
		        
				// For each existing determination whose question code has entries in the map, a
				// fresh copy is made of every entry with a name, and the code is removed from the
				// map so the second loop does not add it again. For example, existing code A with
				// the map {A:[x], B:[y]} gives a copy of x here and adds y in the second loop.
				while(iterator.hasNext()) {
					AssessmentDetermination assetDeter = iterator.next();
					String quesitonCode = assetDeter.getQuestionCode();
					AssessmentDetermination[] ad = ads.get(quesitonCode);
					if(ad != null) {
				    	for(int i=0; i<ad.length; i++) {
				    		if(ad[i].getName() != null) {
				    			assetDeter = new AssessmentDetermination();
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
				// Codes still in the map, meaning no existing determination used them, are added
				// as given, again keeping only entries with a name.
				Set<String> keys = ads.keySet();
				Iterator<String> key = keys.iterator();
				while(key.hasNext()) {
					AssessmentDetermination[] ad = ads.get(key.next());
					for(int i=0; i<ad.length; i++) {
			    		if(ad[i].getName() != null) {
			    			newAssDeters.add(ad[i]);
			    		}
			    	}
				}
		        // Existing determinations whose code had no entries in the map are not carried
		        // into the new set.
		        t.setAssessmentDetermination(newAssDeters);
		        
				// Only the measure whose name equals the calculated measure set is kept, and every
				// other measure is deleted.
				String calcMeasure = caseInfoPage.getCalculatedMeasureSet();
				Set<Measure> measures = t.getMeasures();
		        Set<Measure> calcMeasures = new HashSet<Measure>();
		        Iterator<Measure> iterMeasure = measures.iterator();
		        while (iterMeasure.hasNext()) {
		        	Measure measure = iterMeasure.next();
		        	if(measure.getName().equals(calcMeasure)) {
		        		calcMeasures.add(measure);
		        	} else {
		        		MeasuresDAO measuresDAO = new MeasuresDAO();
		        		measuresDAO.delete(new Measure [] { measure });
		        	}
		        }
		        // For example, with measures X and Y and a calculated name of Y, X is deleted and
		        // the set becomes {Y}. With a calculated name of Z, both are deleted and a new
		        // measure named Z is created.
		        if(calcMeasures.size() == 0) {
		        	Measure m = new Measure();
		        	m.setName(calcMeasure);
		        	calcMeasures.add(m);
		        }
				
		        t.setMeasures(calcMeasures);
		        List<String> l = new ArrayList<String>();
				l.add(calcMeasure);
				// The request's measure list is narrowed to that single calculated name, matching
				// the topic.
				jravenTopicRequest.setMeasures(l);
			    
				// A topic without a correction number gets "00" before it is saved.
				if(t.getCorrectionNumber() == null) {
					t.setCorrectionNumber("00");
				}
				
			    t.setTopicMeasure(caseInfoPage.getCalculatedMeasureSet());
			    t.setTargetDate(caseInfoPage.getTargetDate());
				// The save comes after all the changes to determinations, measures and dates, so
				// it stores them together.
				dao.save(t);
					
				// repopulate the form fields from the saved determinations
				Map<String, FormData> valueMap = new HashMap<String, FormData>();
				Set<AssessmentDetermination> assDeter = t.getAssessmentDetermination();
			    // The values are built from the determination set just saved, not from the page's
			    // map, which the first loop above may have changed.
			    TopicUtil.populateFormFields(t, valueMap, assDeter);
	    		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				session.setAttribute("AssessmentDetermination", valueMap);
				// The form values and a record type of "N" are left in the session for the editor
				// that performFinish opens next.
				session.setAttribute("visibleRecordType", "N");
			}
		}
		catch(Exception e) {
			// Any failure in the save is reported without rethrowing; performFinish has already
			// returned true, and no lock is made and no editor opened.
			saveFailed = true;
			ExceptionHandler.handleException(e, false);
		}
		finally {
			// The wait cursor is replaced on every path, including an unsavable topic or a thrown
			// exception.
			activeShell.setCursor(new Cursor(activeShell.getDisplay(), SWT.CURSOR_ARROW));
			// setAbs(null) is called on the info page after every attempt, whether it succeeded or
			// failed.
			caseInfoPage.setAbs(null);
		}
	  }
	  
	  /**
	   * Returns false if the reabstraction has already been completed.
	   */
	  private boolean savable()
	  {
			Demographic demo = jravenTopicRequest.getDemographic();
			DemographicModelUtil demoUtil = new DemographicModelUtil();
			// Any non-null ReabCompleteDate blocks the save; when the property is missing, the
			// save is allowed.
			Date reabCompleteDt = (Date) demoUtil.getDemographicProperty(demo, "ReabCompleteDate");
			
			if (reabCompleteDt != null)
			{
				LogUtils.log("Savable: false", "KH");
				return false;
			}
			return true;
	  }

	  /**
	   * determine whether the user wishes to add a case
	   * or search an for existing case for edit
	   */
	  @Override
	public void init(IWorkbench workbench, final IStructuredSelection selection) 
	  {
	    setWindowTitle("Assessment");
	    
		// BusyIndicator runs the load on the calling thread with a busy cursor. With an empty
		// selection, jravenTopicRequest stays null, although addPages needs it.
		BusyIndicator.showWhile(workbench.getDisplay(), new Runnable () 
		{
			@Override
			public void run() 
			{
		    // is there a selected object?
		    	if (!selection.isEmpty()) 
		    	{
		    		// Only the first selected element is used.
		    		loadModel(selection.getFirstElement());
		    	}
			}	
		});
	  }

	  /**
	   * user has selected something based on which the
	   * wizard loads itself
	   * 
	   * @param obj
	   */
	  private void loadModel(Object obj) 
	  {
	    // Any object other than a Patient or a TopicLT is ignored, and the request stays as it
	    // was.
	    if (obj instanceof Patient)
	    {
	    	jravenTopicRequest = new JRAVENTopicRequest();
	    	jravenTopicRequest.setPatient ((Patient) obj);
	    	jravenTopicRequest.setMode(JRAVENTopicRequest.Mode.ADD);

	    	// need to show the case search
	    	setShowCaseSearch (true);
	    } 
	    else if (obj instanceof TopicLT)
	    {
	    	TopicLT lt = (TopicLT) obj;
	    	TopicDAO tdao = new TopicDAO();
	    	try
	    	{
	    		// The topic is loaded by the summary row's id. On a HibernateException the error
	    		// is reported and the request and the search-page flag are left unchanged.
	    		Topic topic = tdao.find(lt.getId());
	    		jravenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(topic); 
	    		jravenTopicRequest.setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
	    		// The search page is not needed when an existing topic is being edited.
	    		setShowCaseSearch (false);
	    	}
	    	catch (HibernateException he)
	    	{
	    		ExceptionHandler.handleException(he, true);
	    	}
	    }
	  }


	  @Override
	public boolean isShowCaseSearch() {
	    return showCaseSearch;
	  }

	  public void setShowCaseSearch(boolean showCaseSearch) {
	    this.showCaseSearch = showCaseSearch;
	  }

	@Override
	public ICaseInfoPage getCaseInfoPage()
	{
		// Returns null until addPages has run.
		return caseInfoPage;
	}
}
