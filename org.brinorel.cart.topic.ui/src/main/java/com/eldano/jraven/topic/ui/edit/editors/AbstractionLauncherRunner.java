/*
 * Opens the assessment selected in an AbstractionEditor's search table and, for exported records,
 * builds a follow-up record first. run() checks that the topic definition for the row's name and
 * version can be found in the project or workspace, and that the row's id still exists in the
 * database. It then hands EXPORTED rows to processExportedAssessment, which asks the user for an
 * action in a CorrectionInactivationDialog. Depending on the action, the record version (null or
 * "2.0" versus containing "3.") and the provider type, it builds a modification, inactivation or
 * copy record, saves it through the MDS2 or MDS3 adapter, clears module keys from the shared
 * ISession and opens the new record. The session also passes flags such as "resetStatus",
 * "tempViewOnly" and "visibleState" to the code that reads them.
 */
package com.eldano.jraven.topic.ui.edit.editors;

import com.eldano.jraven.commons.mds2.adapter.AssessmentEnum;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.topic.TransactionTypeEnum;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AnswerAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.topic.InactivatedAssessmentCloner;
import com.eldano.jraven.topic.AbstractInactivatedAssessmentCloner;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.jraven.topic.ui.i18n.internal.Messages;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWizard;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.dialog.CorrectionInactivationDialog;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.cart.topic.ui.wizard.CaseWizard;
import org.brinorel.cart.topic.ui.wizard.CaseWizardDialog;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.paging.forms.PagingForm;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * <p>
 * This class opens the assessment that the user has selected for editing
 * </p>
 */
public class AbstractionLauncherRunner implements Runnable {

	/** Reference to an instance of AbstractionEditor */
	private AbstractionEditor assessmentEditor = null;
	/** Reference to AnswerAdapter */
	private AnswerAdapter mds3AnswerAdapter = MDS3AdaptersManager.getAnswerAdapter();
	/** Reference to the AssessmentAdapter */
	private AssessmentAdapter mds3AssessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	/** Reference to AssessmentAdapter */
	private com.eldano.jraven.commons.mds2.adapter.impl.AssessmentAdapter mds2AssessmentAdapter = MDS2AdaptersManager.getAssessmentAdapter();
	/** Reference to AnswerAdapter */
	private com.eldano.jraven.commons.mds2.adapter.impl.AnswerAdapter mds2AnswerAdapter = MDS2AdaptersManager.getAnswerAdapter();
	
	/** Reference to DAO */
	private TopicDAO topicDao = new TopicDAO();
	/**
	 * Session fetched once, for the perspective that is current when this runner is built; every
	 * attribute set or removed below goes to this one session.
	 */
	private final ISession session = SessionManager.newInstance().getSession(
			PerspectiveUtils.getCurrentPerspectiveId());

	/**
	 * Constructor
	 * @param absEd AbstractionEditor
	 */
	public AbstractionLauncherRunner(AbstractionEditor absEd) {
		// The editor supplies the table selection, the shell for dialogs and openAssessment, so
		// every method here works through it.
		this.assessmentEditor = absEd;
	}

	/**
	 * {@inheritDoc}
	 */
	public void run() {

		// Only HibernateException is handled here and is passed to ExceptionHandler; the selected
		// record stays unopened in that case.
		try {
			TopicLT abs;
			// Only the first selected element is used, so a multi-row selection opens just that
			// row; the cast assumes the viewer's rows are TopicLT objects.
			abs = (TopicLT) ((StructuredSelection) assessmentEditor
					.getSearchTableForm().getTableViewer().getSelection())
					.getFirstElement();
			
			// Verify that the ISC is present on the computer
			if (ProjectUtils.findTopicInProject(abs.getName(),
					abs.getVersion()) == null
					&& ProjectUtils.findTopicInWorkspaceProject(
							CARTPlugin.appName(), abs.getName(),
							abs.getVersion()) == null) {
				// Reached only when both lookups return null; the user is told and nothing is read
				// from the database.
				MessageDialog
						.openInformation(
								assessmentEditor.getSite().getShell(),
								Messages.AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_title,
								Messages.AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_message);
				return;
			}

			// make sure the assessment still exists (it wasn't deleted)
			if (!topicStillExists(abs)) {
				// The row came from an earlier search, so it may have been deleted since; stop
				// rather than load a missing id.
				MessageDialog
						.openInformation(
								assessmentEditor.getSite().getShell(),
								Messages.AbstractionLauncherRunner_noLongerExists_MessageDialog_title,
								Messages.AbstractionLauncherRunner_noLongerExists_MessageDialog_message);
				return;
			}
			
			// True means the exported-record path already dealt with the request (new record
			// opened, dialog cancelled or an error shown), so the selected record must not be
			// opened as well.
			if (processExportedAssessment(abs)) {
				return;
			}
			

			// remember the facility state of the provider
			session.setAttribute("visibleState", abs.getPatient().getProvider()
					.getFacilityStateCode());

			// The list row is a lightweight TopicLT; the full Topic is reloaded by id through the
			// MDS3 adapter before it is handed to the editor.
			Topic topicPojo = mds3AssessmentAdapter.find(abs.getId());
			assessmentEditor.openAssessment(topicPojo, false);
		} catch (HibernateException he) {
			ExceptionHandler.handleException(he, true);
		}
	}

	
	/**
	 * Returns false when run() should go on to open the selected record, and true when it should
	 * stop. Non-exported rows, view-only users, the view-only action (1) and the reset-status
	 * action (4) return false. Cancelling the dialog, a correction number out of bounds, a
	 * successful create, a handled error or an unhandled action returns true. For version "3."
	 * records, action 2 returns whatever createCorrection returns.
	 */
	private boolean processExportedAssessment(TopicLT topicLTPojo) {
		// Written before any early return, so a "true" left by an earlier reset-status choice
		// never carries over to this open.
		session.setAttribute("resetStatus", "false");
		if (AssessmentStatus.EXPORTED != AssessmentStatus.get(topicLTPojo.getStatus())) {
			return false;
		}
		// Users who are view-only, permanently or temporarily, skip the dialog and get the record
		// opened normally.
		if (DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly()) {
			return false;
		}
		CorrectionInactivationDialog dialog = new CorrectionInactivationDialog();
		boolean answer = true;
		try {
			// The full Topic is loaded because the dialog model and the branches below need its
			// answers, version and patient provider.
			Topic topicPojo = mds3AssessmentAdapter.find(topicLTPojo.getId());
			dialog.setModel(topicPojo);
			// If open returns false, true is returned so that neither the original nor a new
			// record is opened.
			if (! dialog.open(assessmentEditor.getSite().getShell())) {
				return true;
			}
			int action = dialog.getAction();
			// Bounds rule X0800: correction and inactivation are both bounds checked
			if (action == 2
					|| action == 3 ) {
				// The "X0800" answer is preferred; the list row's correction number is used only
				// when that answer is blank.
				String strCorrNum = topicPojo.getAnswerValue("X0800");
				if (StringUtils.isBlank(strCorrNum)) {
					strCorrNum = topicLTPojo.getCorrectionNumber();
				}
				// Starts at -1 so that a missing or non-numeric value fails the bounds test below:
				// parseInt on null or "abc" throws NumberFormatException and -1 stays.
				int intCorrNum = -1;
				try {
					intCorrNum = Integer.parseInt(strCorrNum);
				}
				catch (NumberFormatException nfe) {
					// Normal - ignore
				}
				// Accepted range is 0 to 98 inclusive; for example "7" passes, while "99" and "-1"
				// show the error dialog.
				if (intCorrNum < 0 || intCorrNum > 98) {
					// The "enable508features" session string read as a boolean picks 0 for the
					// dialog's fifth argument when true and 1 otherwise.
					boolean enableAccessibility =BooleanUtils.toBoolean((String) session.getAttribute("enable508features"));
					org.brinorel.qms.ui.dialog.MessageDialog md = new org.brinorel.qms.ui.dialog.MessageDialog (assessmentEditor.getSite().getShell()
							, Messages.AbstractionLauncherRunner_editErrorCorrectionNumberExceedsBounds_MessageDialog_title
							, null
							, Messages.AbstractionLauncherRunner_editErrorCorrectionNumberExceedsBounds_MessageDialog_message
							, enableAccessibility ? 0 : 1
							, JFaceResources.getStrings(new String[] { "ok" }) //$NON-NLS-1$ 
							, 0);
					md.open();
					// Stops run() so the exported record is not opened after the bounds error.
					return true;
				}
			}
			
			// The provider type "2" chooses the SB variants of the version 2.0 builders in cases 2
			// and 3.
			Provider currentProvider
			= (Provider) topicPojo.getPatient()
					.getProvider();
			switch (action) {
			case 1 : // view only
				// View only: the session flag, the editor mode and the table checkbox are all set
				// to view-only. pack() resizes the checkbox after its state changes. Returning
				// false lets run() open the original record read-only.
				session
				.setAttribute(
						"tempViewOnly",
						Boolean.TRUE
								.toString());
				assessmentEditor.setViewOnly(true);
				assessmentEditor
						.getSearchTableForm()
						.getViewOnlyCheckbox()
						.setSelection(true);
				assessmentEditor
						.getSearchTableForm()
						.getViewOnlyCheckbox()
						.pack();
				return false;
			// Modification: null or "2.0" versions use the MDS2 builders, and versions containing
			// "3." go to the correction wizard. Any other version breaks out to the "not
			// implemented" message.
			case 2:

				// Modification
				if (topicPojo.getVersion() == null
						|| "2.0".equals(topicPojo
								.getVersion())) {
					if ("2"
							.equals(currentProvider
									.getProviderType())) {
						// The source row is removed from the table only when the builder returns
						// true.
						answer = createModification20SB(topicPojo);
						if (answer) {
							removeOldFromList();
						}
						return answer;
					} else {
						answer = createModification20(topicPojo);
						if (answer) {
							removeOldFromList();
						}
						return answer;
					}
				} else if (StringUtils
						.contains(topicPojo.getVersion(), "3.")) {
					// Version "3." records go through the CaseWizard rather than a built record. A
					// false result from a missing definition or deleted row lets run() open the
					// original.
					return createCorrection();
				}
				// For example, a version "2.1" is neither null, "2.0" nor contains "3.", so it
				// lands here and gets the message below.
				break;
			// Inactivation follows the same version and provider split as modification. Version
			// "3." records use the MDS3 builder, which has no SB variant.
			case 3:
				if (topicPojo.getVersion() == null
						|| "2.0".equals(topicPojo
								.getVersion())) {
					if ("2"
							.equals(currentProvider
									.getProviderType())) {
						answer = createInactivation20SB(topicPojo);
						if (answer) {
							removeOldFromList();
						}
						return answer;
					} else {
						answer = createInactivation20(topicPojo);
						if (answer) {
							removeOldFromList();
						}
						return answer;
					}
				} else if (StringUtils
						.contains(topicPojo.getVersion(), "3.")) {

					// Inactivation
					answer = createInactivation(topicPojo);
					if (answer) {
						removeOldFromList();
					}
					return answer;
				}
				break;
			case 4: // reset status
				// Reset status only records the request in the session for later readers and
				// returns false so the record opens.
				session.setAttribute(
								"resetStatus",
								"true");
				return false;	
			case 5: // copy
				// Copy applies only to version "3." records that have no inactivated assessments
				// with this RfA yet (count 0). A non-zero count falls through to the "already
				// copied" dialog, and null or "2.0" versions return true silently.
				if (StringUtils.contains(topicPojo.getVersion(), "3.")) {
					InactivatedAssessmentCloner iac = new InactivatedAssessmentCloner();
					int alreadyCopiedCount = iac.getCountOfAssessmentsInactivatedWithThisRfA(topicPojo);
					if (alreadyCopiedCount == 0) {
						return createCopy(iac, topicPojo);
					}
				} else if (topicPojo.getVersion() == null
						|| "2.0".equals(topicPojo.getVersion())) {  // MDS 2.0 assessments are not copied
					return true;
				}
				boolean enableAccessibility =BooleanUtils.toBoolean((String) session.getAttribute("enable508features"));
				org.brinorel.qms.ui.dialog.MessageDialog md2 = new org.brinorel.qms.ui.dialog.MessageDialog (
						assessmentEditor.getSite().getShell()
						, Messages.AbstractionLauncherRunner_alreadyCopied_MessageDialog_title
						, null
						, Messages.AbstractionLauncherRunner_alreadyCopied_MessageDialog_message
						, enableAccessibility ? 0 : 1
						, JFaceResources.getStrings(new String[] { "ok" }) //$NON-NLS-1$ 
						, 0);
				md2.open();
				return true;
			}

			
			// Reached through the break in cases 2 and 3 for unmatched versions, and for any
			// action value other than 1 to 5.
			MessageDialog.openInformation(
					assessmentEditor.getSite().getShell(),
					"Assessment Exported",
					MessageFormat
							.format("Action {0} has not been implemented.",
									action));
			return true;
			
		} catch (HibernateException he) {
			// A persistence failure is reported and true is returned, so run() does not open the
			// record either.
			ExceptionHandler.handleException(he,this.getClass().getName(), true);
			return true;
		}
	}

	
	/**
	 * Acts only when exactly one row is selected. The row is wrapped in a one-element array for
	 * the table model's removeAll, and the paging form's result text is refreshed even when the
	 * model is null.
	 */
	private void removeOldFromList() {
		IStructuredSelection ssel;
		ssel = (IStructuredSelection)assessmentEditor.getSearchTableForm().getTableViewer().getSelection();
		if ( ssel != null && ! ssel.isEmpty() && ssel.size() == 1) {
			PagingForm pf = assessmentEditor.getSearchArea().getSearchForm().getPagingForm();
			TopicLT cd = (TopicLT) ssel.getFirstElement();
			TopicLT[] selectedTopicsLT = new TopicLT[1];
			selectedTopicsLT[0] = cd;
			AbstractionTableModel atm = this.assessmentEditor.getSearchListener().getAbsTableModel();
			if (atm != null) {
				atm.removeAll(selectedTopicsLT);
			}
			pf.setResultText();
		}
	}	
	
	
	/**
	 * Clones through the given cloner, clears the session module keys and opens the clone. True is
	 * returned even when cloning throws, after the error is reported, so run() never opens the
	 * source record afterwards.
	 */
	private boolean createCopy(AbstractInactivatedAssessmentCloner iac, Topic copyMeMaybe) {
		try {
			Topic clonedTopic = iac.createClone(copyMeMaybe);
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(clonedTopic, false);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), true);
		}
		return true;
	}
	
	
	/**
	 * Repeats the definition and existence checks on the current selection, then opens a
	 * CaseWizard initialised with the workbench and the selection. Returns false only for a
	 * missing definition or a deleted row. Returns true when nothing is selected, when the wizard
	 * was shown, or when an exception was reported.
	 */
	private boolean createCorrection() {
		try {
			if (this.assessmentEditor.getSearchTableForm()
					.getTableViewer().getTable()
					.getSelectionCount() > 0) {
				IStructuredSelection ssel = (IStructuredSelection) this.assessmentEditor
						.getSearchTableForm().getTableViewer()
						.getSelection();
				TopicLT cd = (TopicLT) ssel.getFirstElement();
				// Verify that the ISC is present on the
				// computer
				if (ProjectUtils.findTopicInProject(cd.getName(),
						cd.getVersion()) == null
						&& ProjectUtils
								.findTopicInWorkspaceProject(
										CARTPlugin.appName(),
										cd.getName(),
										cd.getVersion()) == null) {
					MessageDialog
							.openInformation(
									this.assessmentEditor
											.getSite().getShell(),
									Messages.AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_title,
									Messages.AbstractionLauncherRunner_iscDoesNotExist_MessageDialog_message);
					return false;
				}

				// make sure the assessment still exists (it
				// wasn't deleted)
				if (this.topicStillExists(cd)) {
					this.removePreviousAssessmentFromSession();
					// open assessment in wizard
					IWorkbenchWizard wizard = (IWorkbenchWizard) CaseWizard.class.newInstance();
					wizard.init(this.assessmentEditor.getEditorSite().getWorkbenchWindow()
							.getWorkbench(), ssel); 
					CaseWizardDialog dialog = new CaseWizardDialog(this.assessmentEditor.getSite().getShell(),
							wizard);
					dialog.open();
				} else {
					MessageDialog
							.openInformation(
									this.assessmentEditor
											.getSite().getShell(),
									Messages.AbstractionLauncherRunner_noLongerExists_MessageDialog_title,
									Messages.AbstractionLauncherRunner_noLongerExists_MessageDialog_message);
					return false;
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e,this.getClass().getName(), false);
			return true;
		}
		return true;
	}
	
	
	/**
	 * Builds a version 2.0 inactivation record from a clone of the source. Measures and answers
	 * are emptied, the name and topic measure come from AssessmentEnum.INACTIVATION, and the MDS2
	 * record type becomes "X". The correction number is incremented, and a single transaction-type
	 * answer is added before the record is saved through the MDS2 adapter.
	 */
	private boolean createInactivation20(Topic topicSource) {
		Topic topicDest = null;
		try {
			topicDest = (Topic) topicSource.clone();

			// Clear children
			topicDest.getMeasures().clear();
			topicDest.getAnswers().clear();

			// Change the name to reflect Inactivation
			topicDest
					.setName(AssessmentEnum.INACTIVATION.getDescription()); //$NON-NLS-1$
			topicDest.setMds2RecType("X"); //$NON-NLS-1$
			topicDest.setTopicMeasure("XX"); //$NON-NLS-1$

			topicDest.setTopicMeasure("X"); //$NON-NLS-1$
			// Of the successive setTopicMeasure calls, this last one decides the stored value.
			topicDest
					.setTopicMeasure(AssessmentEnum.INACTIVATION
							.getAbbreviation());

			// Set the newly generated id to the original
			// If the original is null for some reason keep it the way it is
			if (topicSource.getOrigId() == null) {
				// Keeps every record in a chain pointing at the first one: a source with id 42 and
				// no origId gives origId 42, and a source whose origId is 17 passes 17 on.
				topicDest.setOrigId(topicSource.getId());
			} else {
				topicDest.setOrigId(topicSource.getOrigId());
			}

			// Increment Correction number
			this.mds2AssessmentAdapter.incrementCorrectionNumber(topicDest);

			// The single measure is keyed by the inactivation abbreviation and stores the source
			// record's name as its value.
			Set<Measure> topicDestMeasures = new HashSet<Measure>();
			Measure measure = new Measure();
			measure.setName(AssessmentEnum.INACTIVATION.getAbbreviation()); //$NON-NLS-1$
			measure.setValue(topicSource.getName()); 
			topicDestMeasures.add(measure);
			topicDest.setMeasures(topicDestMeasures);

			//Set the newly answers list 
			Set<Answer> answers = new HashSet<Answer>();
			// The only answer is the inactivation transaction-type item, with its description,
			// value and item id taken from TransactionTypeEnum and row id 0.
			Answer answer = new Answer();
			answer.setDescription(TransactionTypeEnum.AT2_TRANSACTION_TYPE_INACTIVATION.getItemDescription());
			answer.setName(TransactionTypeEnum.AT2_TRANSACTION_TYPE_INACTIVATION.getItemValue());
			answer.setQuestionCode(TransactionTypeEnum.AT2_TRANSACTION_TYPE_INACTIVATION.getItemId());
			answer.setRowId(0);
			answers.add(answer);
			topicDest.setAnswers(answers);
			this.mds2AssessmentAdapter.save(topicDest);
		} catch (CloneNotSupportedException | PersistenceException cnse) {
			ExceptionHandler.handleException(cnse,this.getClass().getName(), true);
		}

		// topicDest is non-null as soon as cloning succeeds, so the record is opened even when a
		// later step threw and was reported.
		if (topicDest != null) {
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(topicDest, false);
		}

		return true;
	}
	
	
	/**
	 * Version 2.0 inactivation for provider type "2". Unlike createInactivation20, its name comes
	 * from SB_INACTIVATION, its topic measure ends as "X" and the measure value is null. Every
	 * source answer is cloned instead of a single transaction-type answer being created.
	 */
	private boolean createInactivation20SB(Topic topicSource) {
		Topic topicDest = null;
		try {
			topicDest = (Topic) topicSource.clone();

			// Clear children
			topicDest.getMeasures().clear();
			topicDest.getAnswers().clear();

			// Change the name to reflect Inactivation
			topicDest
					.setName(AssessmentEnum.SB_INACTIVATION.getDescription()); //$NON-NLS-1$
			topicDest.setMds2RecType("X"); //$NON-NLS-1$
			topicDest.setTopicMeasure("XX"); //$NON-NLS-1$

			topicDest.setTopicMeasure("X"); //$NON-NLS-1$

			// Set the newly generated id to the original
			// If the original is null for some reason keep it the way it is
			if (topicSource.getOrigId() == null) {
				topicDest.setOrigId(topicSource.getId());
			} else {
				topicDest.setOrigId(topicSource.getOrigId());
			}

			// Increment Correction number
			this.mds2AssessmentAdapter.incrementCorrectionNumber(topicDest);

			Set<Measure> topicDestMeasures = new HashSet<Measure>();
			Measure measure = new Measure();
			measure
					.setName(AssessmentEnum.SB_INACTIVATION
							.getAbbreviation());
			measure.setValue(null);
			topicDestMeasures.add(measure);
			topicDest.setMeasures(topicDestMeasures);

			Set<Answer> answers = new HashSet<Answer>();
			Answer cloned = null;
			for (Answer sourceItem : topicSource.getAnswers()) {
				cloned = (Answer) sourceItem.clone();
				answers.add(cloned);
				// The code "10b" is matched case-insensitively, and its name and description take
				// the correction number just incremented on topicDest.
				if (StringUtils.equalsIgnoreCase("10b", cloned //$NON-NLS-1$
						.getQuestionCode())) {
					cloned.setDescription(topicDest.getCorrectionNumber());
					cloned.setName(topicDest.getCorrectionNumber());
				}
			}
			topicDest.setAnswers(answers);
			this.mds2AssessmentAdapter.save(topicDest);
		} catch (CloneNotSupportedException | PersistenceException cnse) {
			ExceptionHandler.handleException(cnse,this.getClass().getName(), true);
		}

		if (topicDest != null) {
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(topicDest, false);
		}

		return true;
	}
	
	
	/**
	 * Version "3." inactivation. It sets a fixed name and "XX" topic measure, one "XX" measure
	 * holding the same name, and answers filled by the MDS3 answer adapter from the source, then
	 * saves through the MDS3 adapter. No correction number is incremented here, and
	 * IllegalArgumentException is also caught.
	 */
	private boolean createInactivation(Topic topicSource) {
		Topic topicDest = null;

		try {
			topicDest = (Topic) topicSource.clone();

			// Clear the child measure and answer collections
			topicDest.getAnswers().clear();
			topicDest.getMeasures().clear();

			// Change the name to reflect Inactivation
			topicDest.setName("XX-Inactivation record-nursing home or swing bed"); //$NON-NLS-1$ //$NON-NLS-1$
			topicDest.setTopicMeasure("XX"); //$NON-NLS-1$

			// Set the newly generated id to the original
			// If the original is null for some reason keep it the way it is
			if (topicSource.getOrigId() == null) {
				topicDest.setOrigId(topicSource.getId());
			} else {
				topicDest.setOrigId(topicSource.getOrigId());
			}


			Set<Measure> newTopicMeasures = new HashSet<Measure>();
			Measure measure = new Measure();
			measure.setName("XX"); //$NON-NLS-1$
			measure.setValue("XX-Inactivation record-nursing home or swing bed"); //$NON-NLS-1$
			newTopicMeasures.add(measure);
			topicDest.setMeasures(newTopicMeasures);

			// Fills topicDest's answers from topicSource after the answer collection was cleared
			// above.
			this.mds3AnswerAdapter.populateFinderRecordItems(topicDest, topicSource, true);

			this.mds3AssessmentAdapter.save(topicDest);
		} catch (CloneNotSupportedException | PersistenceException | IllegalArgumentException cnse) {
			ExceptionHandler.handleException(cnse,this.getClass().getName(), true);
		}

		if (topicDest != null) {
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(topicDest, false);
		}

		return true;
	}

	
	/**
	 * Version 2.0 modification that keeps the source name and topic measure. It increments the
	 * correction number, puts a correction transaction-type answer first, clones all source
	 * answers, and adds "PRIOR_" answers for selected dates and determinations before the MDS2
	 * save.
	 */
	private boolean createModification20(Topic topicSource) {
		Topic topicDest = null;

		try {
			topicDest = (Topic) topicSource.clone();

			// Clear children
			topicDest.getMeasures().clear();
			topicDest.getAnswers().clear();

			// Keep the source name and measure
			topicDest.setName(topicSource.getName());
			topicDest
					.setTopicMeasure(topicSource.getTopicMeasure());

			// Keep the newly generated id. Set the original id to the old Id
			// If the original is null for some reason keep it the way it is
			if (topicSource.getOrigId() == null) {
				topicDest.setOrigId(topicSource.getId());
			} else {
				topicDest.setOrigId(topicSource.getOrigId());
			}

			this.mds2AssessmentAdapter.incrementCorrectionNumber(topicDest);

			Set<Measure> topicDestMeasures = new HashSet<Measure>();
			Measure measure = new Measure();
			// The measure name is the first three characters of the source name; for example a
			// name "ABCDEF" gives "ABC".
			measure
					.setName(topicSource.getName().substring(0, 3));
			measure.setValue(topicSource.getName());
			topicDestMeasures.add(measure);
			topicDest.setMeasures(topicDestMeasures);

			String dischargeDate = null;
			String entryDate = null;
			String referenceDate = null;
			Set<Answer> answers = new HashSet<Answer>();
			// This first answer is the correction transaction-type item; the name cloned is then
			// reused for each answer added below.
			Answer cloned  = new Answer();
			cloned.setDescription(TransactionTypeEnum.AT2_TRANSACTION_TYPE_CORRECTION.getItemDescription());
			cloned.setName(TransactionTypeEnum.AT2_TRANSACTION_TYPE_CORRECTION.getItemValue());
			cloned.setQuestionCode(TransactionTypeEnum.AT2_TRANSACTION_TYPE_CORRECTION.getItemId());
			cloned.setRowId(0);
			answers.add(cloned);
			topicDest.setAnswers(answers);
			
			// Every source answer is cloned, including codes starting with "X"; only the others
			// are inspected. "AT1" gets the new correction number, while the descriptions of "R4",
			// "A4a" and "A3a" are remembered, with the last one visited winning if a code repeats.
			for (Answer sourceItem : topicSource.getAnswers()) {
				cloned = (Answer) sourceItem.clone();
				answers.add(cloned);
				if (!StringUtils.startsWith(sourceItem.getQuestionCode()
						, "X")) { //$NON-NLS-1$
					if (StringUtils.equalsIgnoreCase(sourceItem.getQuestionCode()
								, "AT1")) {
						cloned.setName(topicDest.getCorrectionNumber());
						cloned.setDescription(topicDest.getCorrectionNumber());
					} else 
					if (StringUtils.equalsIgnoreCase(sourceItem.getQuestionCode()
										, "R4")) {
						dischargeDate = sourceItem.getDescription();
					} else if (StringUtils.equalsIgnoreCase(sourceItem
							.getQuestionCode(), "A4a")) {
						entryDate = sourceItem.getDescription();
					} else if (StringUtils.equalsIgnoreCase(sourceItem
							.getQuestionCode(), "A3a")) {
						referenceDate = sourceItem.getDescription();
					}
				}
			} // end for
			// Codes "AA8a" and "AA8b" become new answers "PRIOR_AA8a" and "PRIOR_AA8b". The
			// builder is emptied after each use, because the second code would otherwise read
			// "PRIOR_AA8aPRIOR_AA8b".
			StringBuilder sb = new StringBuilder();
			for (AssessmentDetermination sourceItem : topicSource.getAssessmentDetermination()) {
				if (StringUtils.equalsIgnoreCase(sourceItem.getQuestionCode()
						, "AA8a") || StringUtils.equalsIgnoreCase(sourceItem.getQuestionCode()
								, "AA8b")) {
					cloned = new Answer();
					answers.add(cloned);
					cloned.setDescription(sourceItem.getDescription());
					cloned.setName(sourceItem.getName());
					sb.append("PRIOR_").append(sourceItem.getQuestionCode());
					cloned.setQuestionCode(sb.toString());
					sb.delete(0, sb.length());
					cloned.setRowId(0);
					cloned.setParentQuestionCode(null);
				}
				
			}
			// Each remembered date is stored once more under a "PRIOR_" code with row id 0 and no
			// parent. A date whose source answer was absent adds nothing.
			if (dischargeDate != null) {
				cloned = new Answer();
				answers.add(cloned);
				cloned.setDescription(dischargeDate);
				cloned.setName(dischargeDate);
				cloned.setQuestionCode("PRIOR_R4");
				cloned.setRowId(0);
				cloned.setParentQuestionCode(null);
			}
			if (entryDate != null) {
				cloned = new Answer();
				answers.add(cloned);
				cloned.setDescription(entryDate);
				cloned.setName(entryDate);
				cloned.setQuestionCode("PRIOR_A4a");
				cloned.setRowId(0);
				cloned.setParentQuestionCode(null);
			}
			if (referenceDate != null) {
				cloned = new Answer();
				answers.add(cloned);
				cloned.setDescription(referenceDate);
				cloned.setName(referenceDate);
				cloned.setQuestionCode("PRIOR_A3a");
				cloned.setRowId(0);
				cloned.setParentQuestionCode(null);
			}
			this.mds2AssessmentAdapter.save(topicDest);
		} catch (CloneNotSupportedException | PersistenceException cnse) {
			ExceptionHandler.handleException(cnse,this.getClass().getName(), true);
		}

		if (topicDest != null) {
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(topicDest, false);
		}

		return true;
	}
	
	
	
	/**
	 * Version 2.0 modification for provider type "2". The measure name is looked up from the
	 * source name through AssessmentEnum, with a null value. All source answers are cloned, and
	 * only "10b" takes the new correction number; no transaction-type or "PRIOR_" answers are
	 * added.
	 */
	private boolean createModification20SB(Topic topicSource) {
		Topic topicDest = null;

		try {
			topicDest = (Topic) topicSource.clone();

			// Clear children
			topicDest.getMeasures().clear();
			topicDest.getAnswers().clear();

			// Keep the source name and measure
			topicDest.setName(topicSource.getName());
			topicDest
					.setTopicMeasure(topicSource.getTopicMeasure());

			// Keep the newly generated id. Set the original id to the old Id
			// If the original is null for some reason keep it the way it is
			if (topicSource.getOrigId() == null) {
				topicDest.setOrigId(topicSource.getId());
			} else {
				topicDest.setOrigId(topicSource.getOrigId());
			}

			this.mds2AssessmentAdapter
					.incrementCorrectionNumber(topicDest);

			Set<Measure> topicDestMeasures = new HashSet<Measure>();
			Measure measure = new Measure();
			measure
					.setName(AssessmentEnum
							.getAbbreviationByDescription(topicSource.getName()));
			measure.setValue(null);
			topicDestMeasures.add(measure);
			topicDest.setMeasures(topicDestMeasures);
			topicDest.setTopicMeasure(topicSource.getTopicMeasure());

			Set<Answer> answers = new HashSet<Answer>();
			topicDest.setAnswers(answers);
			Answer cloned = null;
			for (Answer sourceItem : topicSource.getAnswers()) {
				cloned = (Answer) sourceItem.clone();
				answers.add(cloned);
				if (StringUtils.equalsIgnoreCase(cloned.getQuestionCode()
						, "10b")) {
					cloned.setDescription(topicDest.getCorrectionNumber());
					cloned.setName(topicDest.getCorrectionNumber());
				}
			}
			this.mds2AssessmentAdapter.save(topicDest);
		} catch (CloneNotSupportedException | PersistenceException cnse) {
			ExceptionHandler.handleException(cnse,this.getClass().getName(), true);
		}

		if (topicDest != null) {
			this.removePreviousAssessmentFromSession();
			this.assessmentEditor.openAssessment(topicDest, false);
		}

		return true;
	}
	
	
	/**
	 * Removes "CURRENT_MODULE" and "AssessmentDetermination" before a built or cloned record is
	 * opened, so the editor does not start with the previous assessment's entries. It does nothing
	 * if no session was obtained.
	 */
	private void removePreviousAssessmentFromSession() {
		if (this.session != null) {
			this.session.removeAttribute("CURRENT_MODULE");
			
			this.session.removeAttribute("AssessmentDetermination");
		}
	}
	
	/**
	 * Verifies if an assessment still exists in the database
	 * 
	 * @param lt the TopicLT representation of topic to find
	 * @return true if assessment was found; otherwise false
	 */
	private boolean topicStillExists(TopicLT lt) throws SearchException {
		// Counts rows whose id equals the list row's id through TopicDAO; a count above zero means
		// the record is still there, and a SearchException from the count propagates to the
		// caller.
		CriteriaQuery q = new CriteriaQuery();

		q.add(Restrictions.eq("id", lt.getId())); //$NON-NLS-1$

		// search for the topic
		if (this.topicDao.count(q) > 0) {
			return true;
		} else {
			return false;
		}
	}
}
