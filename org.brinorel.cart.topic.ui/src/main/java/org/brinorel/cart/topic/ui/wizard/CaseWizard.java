/*
 * Collects details for a new or corrected resident assessment over an info page and a search page,
 * then builds, saves and opens that assessment in the master-detail editor. init must run before
 * addPages: it loads the topic request and parent assessment through LoadModelRunnable, and
 * addPages reads the request's patient. Finish defers the work to the UI thread, where
 * setTopicRequest fills the demographic from the info page, gets the module's topic manager, and
 * saves the topic three times while setting reason, history, measures and target date. It then
 * stores determination data in the perspective's session and may lock the topic before opening the
 * editor. Cancel stops the module manager for the current request.
 */
package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AnswerAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientProviderHistoryAdapter;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.JRAVENTopicRequest.Mode;
import com.eldano.jraven.topic.admin.ui.internal.AdminManagerFactory;
import com.eldano.jraven.topic.admin.ui.internal.PatientManager;
import com.eldano.jraven.topic.admin.ui.internal.ProviderManager;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.ui.wizard.mds3.LoadModelRunnable;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.MeasuresDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditorInput;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.cart.topic.ui.util.TopicUtil;
import org.brinorel.cart.topic.util.DemographicUtil;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.exception.TopicException;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.topic.util.DemographicModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

public class CaseWizard extends Wizard implements INewWizard, ICaseWizard {

	private CaseInfoPage caseInfoPage;
	/**
	 * Package-private, unlike caseInfoPage, so other classes in this package can reach the search
	 * page.
	 */
	AbstractionSearchPage caseSearchPage;
	/**
	 * Only stored and returned here; nothing in this class reads it to choose a page.
	 */
	private boolean showCaseSearch;

	/**
	 * Set by init from the loader and replaced in setTopicRequest for ADD and SEARCH_CORRECTION,
	 * so later steps must read the field again rather than keep an earlier reference.
	 */
	private JRAVENTopicRequest jravenTopicRequest = null;
	/**
	 * Parent assessment from the loader; SEARCH_CORRECTION needs it non-null to compare versions
	 * and to fire the status change.
	 */
	private Topic parentTopic = null;

	/**
	 * Adapters are fetched once when the wizard is built and shared by every save in
	 * setTopicRequest.
	 */
	private final PatientProviderHistoryAdapter assessmentAdminDataHistory = MDS3AdaptersManager.getPatientProviderHistoryAdapter();
	private final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	private final AnswerAdapter answerAdapter = MDS3AdaptersManager.getAnswerAdapter();

	/**
	 * Used both to decide whether the discharge date is skipped (OSA) and to fill the topic's
	 * reason for assessment before the first save.
	 */
	private final ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();

	/**
	 * @return the jravenTopicRequest
	 */
	public JRAVENTopicRequest getJRAVENTopicRequest() {
		return jravenTopicRequest;
	}

	/**
	 * @param jravenTopicRequest the jravenTopicRequest to set
	 */
	public void setJRAVENTopicRequest(JRAVENTopicRequest jravenTopicRequest) {
		this.jravenTopicRequest = jravenTopicRequest;
	}

	@Override
	public void addPages() {
		final String replaceString = "Add Assessment for resident {0} {1}";
		// Needs init to have run first: with a null request this dereference fails.
		final IPatient patient = jravenTopicRequest.getPatient();
		// The resident's first name fills {0} and the last name fills {1}; both pages share this
		// title.
		final String pageTitle = MessageFormat.format(replaceString,
				patient.getFirstName(), patient.getLastName());
		setWindowTitle("Assessment");

		caseInfoPage = new CaseInfoPage(pageTitle);
		caseInfoPage.setDescription("");
		addPage(caseInfoPage);

		caseSearchPage = new AbstractionSearchPage(pageTitle);
		caseSearchPage.setDescription("Assessment(s) exists for entered assessment date");
		addPage(caseSearchPage);
	}

	@Override
	public boolean canFinish() {

		// The info page counts only while it is the page on screen and reports itself complete.
		final boolean isCaseInfoPageAndIsComplete = (caseInfoPage.isCurrentPage() && caseInfoPage.isPageComplete());

		final boolean isModeEdit = JRAVENTopicRequest.Mode.EDIT.equals(jravenTopicRequest.getMode());

		final boolean isModeSearchCorrection = JRAVENTopicRequest.Mode.SEARCH_CORRECTION.equals(jravenTopicRequest.getMode());

		// In SEARCH_CORRECTION the info page may finish unless it found a duplicate outside
		// stacking. In other modes it may finish unless the mode is EDIT, so an EDIT request with
		// a complete info page still depends on the search page.
		final boolean canCaseInfoPageFinish = isModeSearchCorrection?
				(isCaseInfoPageAndIsComplete && !caseInfoPage.duplicateFoundOutsideStacking()): (isCaseInfoPageAndIsComplete && !isModeEdit);

		final boolean canCaseSearchPageFinish = (caseSearchPage.isCurrentPage() && caseSearchPage.isPageComplete());

		// Finish is enabled when either page can finish; both false gives false.
		if (!canCaseInfoPageFinish && !canCaseSearchPageFinish)
			return false;

		return true;
	}

	public boolean isNewAb() {
		Topic[] allAssessments = jravenTopicRequest.getAllAssessments();
		boolean isNewAb = false;
		// With no existing assessments the result stays false even in ADD mode; otherwise it is
		// true only for ADD.
		if (allAssessments.length > 0) {
			isNewAb = jravenTopicRequest.getMode() != null && jravenTopicRequest.getMode() == JRAVENTopicRequest.Mode.ADD;
		}
		LogUtils.log(MessageFormat.format("isNewAb(): {0}.", isNewAb), this.getClass().getPackage().getName());
		return isNewAb;
	}

	@Override
	public boolean performFinish() {
		// Everything runs later on the display thread, so the wizard always returns true and
		// closes before the save succeeds or fails.
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// Returns true even when nothing was saved because savable() refused, so the
					// editor still opens then. A logged exception returns false.
					final boolean doOpenAssessment = setTopicRequest();

					final UserManager userManager = AdminManager.getUserManager();
					final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					final User currentUser = userManager.getLoggedInUser();
					final Boolean client = (Boolean)session.getAttribute("client");

					// A lock row for this topic id and the logged-in user is created only when the
					// session marks the client flag and the save step allows opening.
					if (client && doOpenAssessment) {
						final Topic topicPojo = (Topic) jravenTopicRequest.getTopicPojo();
						LockTableTopicHandler lockTableTopicHandler = new LockTableTopicHandler();
						lockTableTopicHandler.createLock(LockTableTopicHandler.TOPIC.getTableName(),topicPojo.getId(),currentUser.getId());
					}

					if (doOpenAssessment) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage()
						.openEditor(new AbstractionMasterDetailEditorInput(jravenTopicRequest),
								"org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor");
					}
				} catch (final PartInitException e) {
					// Editor-opening failures and all other throwables go to the handler with
					// different arguments, so no failure escapes the async runnable.
					ExceptionHandler.handleException(e, true);
				} catch (final Throwable t) {
					ExceptionHandler.handleException(t, getClass().getPackage().getName(), false);
				}
			}
		});

		return true;
	}

	@Override
	public boolean performCancel() {
		// Stopping the module manager is deferred to the display thread; true lets the dialog
		// close at once.
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				ModuleManagerFactory.getInstance().stopModuleManager(jravenTopicRequest);
			}
		});
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean setTopicRequest() throws TopicException {
		// Stays true unless an exception is caught, so a refused savable() still yields true.
		boolean openAssessment = true;
		try {
			if (savable()) {
				// Remains null for modes outside ADD, SEARCH_EDIT and SEARCH_CORRECTION, and is
				// passed as null to launchAbstractionWithCorrectState then.
				TopicManager moduleTopicManager = null;

				// Create TopicRequest for Add and also for SEARCH and CORRECTION
				if ((jravenTopicRequest.getMode() == Mode.ADD) || (Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode())) {
					// The time period comes from the chosen topic and target date; the request is
					// rebuilt with it and the request's current measures, replacing the field.
					final TimePeriod timePeriod = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), caseInfoPage.getTopic(),
							caseInfoPage.getTargetDate());

					jravenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(jravenTopicRequest, caseInfoPage.getTopic(), timePeriod, jravenTopicRequest.getMeasures());
				}

				if ((jravenTopicRequest.getMode() == Mode.ADD) || (jravenTopicRequest.getMode() == Mode.SEARCH_EDIT) || (Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode())) {
					Demographic demo = jravenTopicRequest.getDemographic();
					final DemographicModelUtil demoUtil = new DemographicModelUtil();

					// A request without a demographic gets a fresh one, so the properties below
					// always have a target.
					if (demo == null) {
						demo = DemographicFactory.eINSTANCE.createDemographic();
					}

					demoUtil.setDemographicProperty(demo, "abstractionDate", caseInfoPage.getAbstractionDate());
					if (caseInfoPage.getAbstractor() != null) {
						demoUtil.setDemographicProperty(demo, "Abstractor", caseInfoPage.getAbstractor().getId());
					}
					demoUtil.setDemographicProperty(demo, "AdmitDate", caseInfoPage.getAdmitDate());
					// Skip discharge date if OSA
					if (!rfac.isOSA(caseInfoPage.getReasonForAssessmentMap())) {
						demoUtil.setDemographicProperty(demo, "DischargeDate", caseInfoPage.getDischargeDate());
					}

					jravenTopicRequest.setDemographic(demo);

					final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
					// The request is stored in the session under CURRENT_MODULE, and the module's
					// model receives the same demographic object as the request.
					session.setAttribute("CURRENT_MODULE", jravenTopicRequest);

					moduleTopicManager = (TopicManager)ModuleManagerFactory
							.getInstance().getModuleManager(
									jravenTopicRequest);
					moduleTopicManager.getModel().setDemographic(demo);
					if (JRAVENTopicRequest.Mode.ADD == jravenTopicRequest.getMode()) {
						// FIXME Encapsulate this in an interface or state object
						answerAdapter.populateTypeOfTransaction(moduleTopicManager.getModel(),
								jravenTopicRequest.getMode());
					}
					else if (JRAVENTopicRequest.Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode()) {
						Topic topicPojo = (Topic) jravenTopicRequest.getTopicPojo();

						// The correction takes the model's version; when it differs from the
						// parent's, RUGS non-calculated and clinical items and the model's
						// questions are cleared before answers are corrected from the RfA items.
						topicPojo.setVersion(moduleTopicManager.getModel().getVersion());
						if (!StringUtils.equals(parentTopic.getVersion(), topicPojo.getVersion())) {
							answerAdapter.clearRUGSNonCalculatedItems(topicPojo, parentTopic);
							answerAdapter.clearClinicalItems(topicPojo, parentTopic);
							DataModelUtil.clearQuestions(moduleTopicManager.getModel());
						}

						answerAdapter.correctAnswerItemsFromRfAItems(topicPojo.getAnswers(), caseInfoPage.getAssessmentDeterminationByForm());
					}
				}

				if (jravenTopicRequest.getMode() == Mode.SEARCH_EDIT || Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode()) {
					// SEARCH mode also needs to be updated as demographic data may change
					DemographicUtil.mapDemographicToDAO(jravenTopicRequest
							.getDemographic(), (Topic) jravenTopicRequest
							.getTopicPojo());
				}

				// Existing topics are loaded for SEARCH_EDIT and SEARCH_CORRECTION; ADD starts
				// without loading.
				final boolean load =  (jravenTopicRequest.getMode() == Mode.SEARCH_EDIT) || (Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode());

				// SEARCH_CORRECTION skips launching here and launches after all saves, below.
				if (Mode.SEARCH_CORRECTION != jravenTopicRequest.getMode()) {
					CARTTopicUtil.launchAbstractionWithCorrectState(jravenTopicRequest, moduleTopicManager, true, true, load, true, caseInfoPage.getMdsVersion());
				}

				final Topic topicPojo = (Topic) jravenTopicRequest.getTopicPojo();
				// A missing topic throws, which the catch below turns into a log entry and a false
				// result.
				if (topicPojo == null)
					throw new TopicException(
							MessageFormat.format(
									"Unable to create assessment {0} for target date {1}.",
									caseInfoPage.getCalculatedMeasureSet(),
									caseInfoPage.getTargetDate()));

				rfac.populateReasonForAssessment(topicPojo.getAssessmentDetermination(), caseInfoPage.getAssessmentDeterminationByForm());
				// First save, after the reason for assessment is written from the page's
				// determinations.
				assessmentAdapter.save(new Topic[] { topicPojo });

				if (JRAVENTopicRequest.Mode.SEARCH_CORRECTION.equals(jravenTopicRequest.getMode())) {
					final Shell activeShell = getShell() != null? getShell() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					final PatientManager patManager = AdminManagerFactory.getPatientManager();
					final ProviderManager provManager = AdminManagerFactory.getProviderManager();

					// One sorted map is reused: provider changes are applied and cleared first,
					// then patient changes against the topic's history.
					SortedMap<String, String[]> changedItems = new TreeMap<String, String[]>();
					changedItems.putAll(provManager.getChangedData(activeShell, topicPojo));
					if (!changedItems.isEmpty()) {
						provManager.doUpdateAssessmentHistory(activeShell, topicPojo, changedItems);
						changedItems.clear();
					}

					changedItems.putAll(patManager.getChangedData(topicPojo.getPatient(), topicPojo.getAssessmentHistory()));
					if (!changedItems.isEmpty()) {
						patManager.doUpdateAssessmentHistory(activeShell, topicPojo, changedItems);
						changedItems.clear();
					}
				}
				else {
					// Clear out the reference to the old history and create a new history list.
					topicPojo.getAssessmentHistory().clear();
					topicPojo.getAssessmentHistory().addAll(assessmentAdminDataHistory.createAssessmentHistoryCollection(topicPojo.getPatient()));
				}

				// Second save, holding the updated history.
				assessmentAdapter.save(new Topic[] { topicPojo });

				String calcMeasure = caseInfoPage.getCalculatedMeasureSet();
				Set<Measure> measures = topicPojo.getMeasures();
				Set<Measure> calcMeasures = new HashSet<Measure>();

				MeasuresDAO measuresDAO = new MeasuresDAO();
				// Keeps only measures whose name matches the calculated set ignoring case and
				// deletes the rest through the DAO; for measures A and B with calculated set a, A
				// is kept and B deleted.
				for (Measure measure: measures) {
					if (StringUtils.equalsIgnoreCase(measure.getName(), calcMeasure)) {
						calcMeasures.add(measure);
					}
					else {
						measuresDAO.delete(new Measure[] { measure });
					}
				}

				// When nothing matched, a new unsaved Measure named after the calculated set is
				// attached instead.
				if (calcMeasures.size() == 0) {
					Measure newMeasure = new Measure();
					newMeasure.setName(calcMeasure);
					calcMeasures.add(newMeasure);
				}
				topicPojo.setMeasures(calcMeasures);

				List<String> measureList =  new ArrayList<String>();
				measureList.add(calcMeasure);
				// The request's measure list shrinks to the single calculated set.
				jravenTopicRequest.setMeasures(measureList);

				// Only a null correction number is defaulted to 00; an existing one is kept.
				if (topicPojo.getCorrectionNumber() == null) {
					topicPojo.setCorrectionNumber("00");
				}
				topicPojo.setTopicMeasure(caseInfoPage.getCalculatedMeasureSet());
				topicPojo.setTargetDate(caseInfoPage.getTargetDate());
				// Third save, carrying the trimmed measures, topic measure and target date.
				assessmentAdapter.save(new Topic[] { topicPojo });

				// Initialize the assessment determination map
				Set<AssessmentDetermination> assDeter = topicPojo.getAssessmentDetermination();
				Map<String, FormData> valueMap = new HashMap<String, FormData>();
				// Form data is built from the topic's determinations and placed in the session
				// with visibleRecordType N for the editor to use.
				TopicUtil.populateFormFields(topicPojo, valueMap, assDeter);
				final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				session.setAttribute("AssessmentDetermination", valueMap);
				session.setAttribute("visibleRecordType", "N");

				if (JRAVENTopicRequest.Mode.SEARCH_CORRECTION == jravenTopicRequest.getMode()) {
					// Corrections launch only now, after the saves, and fire a status change
					// carrying both the parent and the new topic; other modes fire with the topic
					// alone.
					CARTTopicUtil.launchAbstractionWithCorrectState(jravenTopicRequest, moduleTopicManager, true, true, load, true, caseInfoPage.getMdsVersion());
					AssessmentManager.getInstance().firePropertyChange(Messages.getString("AbstractionSearchTableForm.Status.label"), parentTopic, topicPojo);
				} else
					AssessmentManager.getInstance().firePropertyChange(topicPojo);

				return openAssessment;
			}
		} catch (final Exception e) {
			openAssessment = false;
			LogUtils.log(
					MessageFormat.format(
							"Unable to create assessment {0} for target date {1}.",
							caseInfoPage.getCalculatedMeasureSet(),
							caseInfoPage.getTargetDate()),
							this.getClass().getPackage().getName(), e);
		} finally {
			// Runs on every path, including the early return, so the page's abs reference is
			// always cleared.
			caseInfoPage.setAbs(null);
		}
		// Reached when savable() is false, which returns true, or after a logged exception,
		// which returns false.
		return openAssessment;
	}

	private boolean savable() {
		final Demographic demo = jravenTopicRequest.getDemographic();
		final DemographicModelUtil demoUtil = new DemographicModelUtil();
		// A set ReabCompleteDate blocks saving; setTopicRequest then skips every step yet still
		// lets the editor open.
		final Date reabCompleteDt = (Date)demoUtil.getDemographicProperty(demo, "ReabCompleteDate");
		if (reabCompleteDt != null) {
			LogUtils.log("Savable: false", "KH");
			return false;
		}

		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Assessment");
		final LoadModelRunnable loadModelRunnable = new LoadModelRunnable(
				selection, this);
		// Loading runs under a busy cursor on the workbench display; the request and parent are
		// read only after it completes.
		BusyIndicator.showWhile(workbench.getDisplay(), loadModelRunnable);
		jravenTopicRequest = loadModelRunnable.getJravenTopicRequest();
		parentTopic = loadModelRunnable.getParentAssessment();
	}

	/**
	 * Getter for showCaseSearch
	 *
	 * @return the showCaseSearch
	 */
	@Override
	public boolean isShowCaseSearch() {
		return showCaseSearch;
	}

	/**
	 * Setter for showCaseSearch
	 *
	 * @param showCaseSearch the showCaseSearch to set
	 */
	public void setShowCaseSearch(boolean showCaseSearch) {
		this.showCaseSearch = showCaseSearch;
	}

	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseWizard#getCaseInfoPage()
	 */
	@Override
	public ICaseInfoPage getCaseInfoPage() {
		return caseInfoPage;
	}
}
