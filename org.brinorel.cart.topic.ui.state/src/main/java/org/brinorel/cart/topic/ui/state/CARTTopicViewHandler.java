package org.brinorel.cart.topic.ui.state;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.jraven.topic.state.StateEngineException;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.TopicModelUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.topic.util.DemographicModelUtil;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.view.handlers.ModelContext;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

public class CARTTopicViewHandler {
	/**
	 * Mode codes passed to the view handler's executeAll to choose which pass runs.
	 */
	public static final int SKIP = 0;
	public static final int EDIT = 1;
	public static final int STATUS = 2;
	public static final int MEASURE = 3;

	private static final String[] formFields = {"A0900", "AdmitDate", "DischargeDate", "ABSTRACT_DATE"};

	private TopicManager topicManager = null;
	private TopicViewHandler viewHandler = null;

	private final BirthdateFormat bdFormat = new BirthdateFormat();

	private boolean skipsRun = false;

	public CARTTopicViewHandler(TopicViewHandler topicViewHandler) {
		this.viewHandler = topicViewHandler;
		this.topicManager = (TopicManager) viewHandler.getModuleManager();
	}

	public boolean isExpSvcStarted() {
		return viewHandler.isExpSvcStarted();
	}

	public EditError validateAll() throws StateEngineException {
		EditError error = null;
		try {
			// If the EDIT pass returns null, an empty EditError is used so that form-field results
			// can still be added and stored.
			error = (EditError) viewHandler.executeAll(EDIT);
			if (error == null) {
				error = new EditError();
			}

			validateFormData(error);

		} catch (ModuleException e) {
			throw new StateEngineException(e);
		}

		topicManager.getModelContext().setEditError(error);
		return error;
	}

	public void validateFormData(EditError error) {
	   	// Without a session for the current perspective nothing is validated and the passed error
	   	// is left unchanged.
	   	ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
	   	if ( session == null ) {
	   		return;
	   	}

	   	Demographic demographic = topicManager.getModel().getDemographic();
	   	String topicName = topicManager.getModel().getName();

	   	DemographicModelUtil demoUtil = new DemographicModelUtil();

	   	IPatient patient = ((JRAVENTopicRequest) topicManager.getModuleRequest()).getPatient();

		String ssn = patient.getSocialSecurityNumber();

		String medicareNo = patient.getMedicareNumber();

		// If the birth date cannot be parsed it is logged and validation continues with an empty
		// string.
		String birthDate = "";
		try {
			birthDate = bdFormat.getDisplayFormattedDateString(patient.getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e) {
			LogUtils.log(MessageFormat.format("Unable to parse the birth date field: {0}.", patient.getBirthDate()), getClass().getName(), e);
		}

	   	String admitDate = DateUtils.getDate((Date) demoUtil.getDemographicProperty(demographic, "AdmitDate"), "MM-dd-yyyy");

	   	Date dischargeDate = (Date) demoUtil.getDemographicProperty(demographic, "DischargeDate");
	   	String date = null;
	   	if (dischargeDate != null) {
	   		date = DateUtils.getDate(dischargeDate, "MM-dd-yyyy");
	   	}

	   	String abstractionDate = DateUtils.getDate((Date) demoUtil.getDemographicProperty(demographic, "abstractionDate"), "MM-dd-yyyy");
		if (abstractionDate == null) {
			abstractionDate = "";
		}

		Topic topic = (Topic) ((JRAVENTopicRequest) topicManager.getModuleRequest()).getTopicPojo();

		Set<AssessmentDetermination> assDeter = null;
		String x0800 = null;
		// "3.0" applies only when there is no topic; a topic with a null version passes null on.
		String mdsVersion = "3.0";
		if (topic != null) {
			assDeter = topic.getAssessmentDetermination();
			x0800 = topic.getCorrectionNumber();
			mdsVersion = topic.getVersion();
		}

		// A missing correction number defaults to "00".
		if (x0800 == null) {
			x0800 = "00";
		}
		Provider currentProvider = (Provider) patient.getProvider();
		String a0200 = currentProvider.getProviderType();

		Map<String, List<ValidationError>> errors = validateTopicFields(assDeter, birthDate, admitDate, date, abstractionDate, topicName, ssn, medicareNo, x0800, true, mdsVersion, a0200);
		// Null means validation aborted, so no results are added.
		if (errors == null) {
			return;
		}
		for (String key : errors.keySet()) {
			EditResult result = new EditResult(errors.get(key));
			error.add(key, result);
		}
	}

	/**
	 * Execute form field validation of form field properties from MDS Abstraccst validator into QMS.
	 * @param assDeter the assessment determination field
	 * @param birthDate the patient's birth date
	 * @param admitDate the admit date
	 * @param dischargeDate the discharge date
	 * @param abstractionDate the abstraction date
	 * @param topicName the topic name
	 * @param ssn the patient's social security number
	 * @param medicareNo the patient's medicare number
	 * @param x0800 the correction number value
	 * @param validateEditAbsFields <code>true</code> if the abstraction edit-based form fields are to be validated,
	 * <code>false</code> otherwise
	 * @return a map containing any validation error messages keyed with the defined fields that caused the validation error(s)
	 */

	public Map<String, List<ValidationError>> validateTopicFields(Set<AssessmentDetermination> assDeter, String birthDate,
			String admitDate, String dischargeDate, String abstractionDate, String topicName, String ssn, String medicareNo,
			String x0800, boolean validateEditAbsFields, String mdsVersion, String a0200) {

		FormValidationAdapter fva = null;
		try {
	    	// Get values to store in session
			ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
			Map<String, FormData> valueMap = null;
			// The value map is kept in the session under this key and reused across calls, so
			// entries from earlier validations remain unless they are overwritten.
			if (session.getAttribute("AssessmentDetermination") != null) {
				valueMap = (Map<String, FormData>) session.getAttribute("AssessmentDetermination");
			} else {
				valueMap = new HashMap<String, FormData>();
			}

			//put assessment determination into map
			session.setAttribute("AssessmentDetermination", valueMap);
			validateQuestionsForFormData (this.getQuestions(), valueMap);
			// The values passed in replace those of the same keys (as TopicUtil.populateFormFields
			// names them, and as it does, a blank date is left out), so the validators check these
			// and not those of an earlier call.
			String[][] dates = { { "A0900", birthDate }, { "AdmitDate", admitDate }, { "DischargeDate", dischargeDate },
					{ "ABSTRACT_DATE", abstractionDate } };
			for (String[] date : dates) {
				if (StringUtils.isNotEmpty(date[1])) {
					valueMap.put(date[0], new FormData(new SingleData(date[1], DataTypes.Type.Date)));
				}
			}
			valueMap.put("TOPIC", new FormData(new SingleData(topicName, DataTypes.Type.String)));
			valueMap.put("A0600A", new FormData(new SingleData(ssn, DataTypes.Type.String)));
			valueMap.put("A0600B", new FormData(new SingleData(medicareNo, DataTypes.Type.String)));
			valueMap.put("TOPIC_X0800", new FormData(new SingleData(x0800, DataTypes.Type.String)));
			if (assDeter != null) {
				for (AssessmentDetermination ad : assDeter) {
					if (StringUtils.isNotEmpty(ad.getName())) {
						valueMap.put(ad.getQuestionCode(), new FormData(new SingleData(ad.getName(), DataTypes.Type.String)));
					}
				}
			}

			Map<String, List<ValidationError>> errors = new HashMap<String, List<ValidationError>>();

			if (validateEditAbsFields) {
				boolean isSwingBed = false;
				// Provider type "2" selects the swing-bed assessment determination definition.
				if (a0200.equals("2")) {
					isSwingBed = true;
				}

				// Execute edit based validation
				String assessment = DataModelUtil.getAssessmentDeterminationXMLName(topicManager.getModel().getVersion(), isSwingBed);
				fva = new FormValidationAdapter(assessment);
				List<ValidationError> abstractopnErrors = fva.doValidate(valueMap);

				// Convert to map
				Map<String, List<ValidationError>> abstractopnErrorsMap = new HashMap<String, List<ValidationError>>();
				// Groups the flat error list by item so that it fits the same map shape as the
				// other validators.
				for (ValidationError error : abstractopnErrors) {
					if (abstractopnErrorsMap.containsKey(error.getItem())) {
						abstractopnErrorsMap.get(error.getItem()).add(error);
					} else {
						List<ValidationError> tempErrors = new ArrayList<ValidationError>();
						tempErrors.add(error);
						abstractopnErrorsMap.put(error.getItem(), tempErrors);
					}
				}

				// Later putAll calls replace earlier entries with the same key, so topic errors
				// win over demographic errors, which win over edit-based errors for that key.
				errors.putAll(abstractopnErrorsMap);

				// Execute demographic validation
				FormValidator demoValidator = FormValidatorFactory.createValidator("demographic");
				errors.putAll(demoValidator.doValidate(valueMap));
			}

			// Execute topic validation
			FormValidator validator = FormValidatorFactory.createValidator("topic");
			errors.putAll(validator.doValidate(valueMap));
			return errors;

		} catch (ExpressionEngineException e) {
			// INFO-severity engine exceptions are dropped silently; either way the method falls
			// through and returns null.
			if (!e.getSeverity().equals(ExpressionEngineException.Severity.INFO)) {
				ExceptionHandler.handleException(e, false);
			}
		} finally {
			// closed, the form's data are again those of the assessment open in the editor
			if (fva != null) {
				fva.close();
			}
		}
		// Null means validation did not complete, which is different from an empty map meaning no
		// errors.
		return null;
	}

	public AssessmentStatus executeStatus(boolean validateFormData, boolean allowFuture) throws StateEngineException {
		AssessmentStatus status = executeStatus();

		// With validateFormData false, the stored edit error is reused as is and may be null.
		EditError error = topicManager.getModelContext().getEditError();
		if (validateFormData) {
			if (error == null) {
				error = new EditError();
			}

			validateFormData(error);
			topicManager.getModelContext().setEditError(error);
		}

		boolean errorFlag = false;
		// The demographic form fields fail the status at severity 1 or higher, even when the
		// question scan passed.
		for (String formField : formFields) {
			if (error != null && error.getQuestions().contains(formField) && error.getSeverityFor(formField) >= 1) {
				errorFlag = true;
				break;
			}
		}

		// EDIT_ERRORS from the form fields replaces whatever the question scan returned.
		status = errorFlag ? AssessmentStatus.EDIT_ERRORS : status;

		// Skip logic runs here only once until setSkipRunFlagOff is called; skipAll sets the flag
		// when it completes.
		if (!isSkipsRun()) {
			skipAll(true, allowFuture);
		}

		// Measures are evaluated against the final status, so form-field errors suppress them.
		executeMeasures(status);
		return status;
	}

	private void executeMeasures(AssessmentStatus status) throws StateEngineException {
		org.brinorel.qms.topic.Topic topic = topicManager.getModel();
		List<Rule> rules = topic.getRule();
		// Every rule's measure is reset before the status check, so rules show no stale measure
		// when the assessment is not export-ready.
		Map<String, Rule> ruleIndex = new HashMap<String, Rule>();
		for (Rule rule : rules) {
			rule.setMeasure("");
			rule.setMeasureValue(null);
			ruleIndex.put(rule.getName(), rule);
		}

		// Measures are computed only for EXPORT_READY or EXPORTED.
		if (AssessmentStatus.EXPORT_READY == status || AssessmentStatus.EXPORTED == status) {
			try {
				List<MeasureResult> measureResults = (List) viewHandler.executeMeasures(rules);
				if (measureResults != null) {
					for (MeasureResult result : measureResults) {
						// Results are matched back to rules by rule name through the measure id.
						Rule rule = ruleIndex.get(result.getMeasureId());
						setMeasureResult(rule, result);
					}
				}
			} catch (ModuleException e) {
				throw new StateEngineException(e);
			}

			// A failure in the MEASURE pass is handed to the exception handler instead of being
			// thrown, unlike a failure while computing the measures.
			try {
				viewHandler.executeAll(MEASURE);
			} catch (ModuleException e) {
				ExceptionHandler.handleException(e, this.getClass().getName(), false);
			}
		}
	}

	public void setMeasureResult(Rule rule, MeasureResult result) {
		rule.setMeasure(result.getIndicator());
		rule.setMeasureValue(result.getMeasureValue());
	}

	private void validateQuestionsForFormData (List<Question> questions, Map<String, FormData> valueMap) {
		// Get assessment determination items
		for (Question question : questions) {
			// Only enabled DATE questions that have an answer are copied in, and the first
			// selected answer's description is the date text.
			if (question.getDisplayType().equals(Display.DATE) && question.getEnable().equals(Decision.TRUE) && !question.getSelected().isEmpty()) {
				String answer = question.getSelected().get(0).getDescription();
				valueMap.put(question.getName(), new FormData(new SingleData(answer, DataTypes.Type.Date), false));
			}
		}
	}

	/**
	 * Returns an empty list when there is no topic manager or no session for the current
	 * perspective.
	 */
	private List<Question> getQuestions() {
		ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
		if ((topicManager == null) || (session == null)) {
			return Collections.emptyList();
		} else {
			return DataModelUtil.getQuestions(topicManager.getModel());
		}
	}

	/**
	 * Derives the status from the edit error already stored in the model context, looking only at
	 * enabled questions; nothing is revalidated here.
	 */
	private AssessmentStatus executeStatus() {
		boolean errorFlag = false;
		boolean pendingFlag = false;
		EditError error = topicManager.getModelContext().getEditError();
		for (Question question : getQuestions()) {
			if (question.getEnable() != Decision.TRUE) {
				continue;
			}

			String qName = question.getName();
      		List<Question> qs = getAllGridQuestions(question);
      		if (qs != null) {
	      		for (Question gridQuestion : qs) {
					// A grid child fails the status at severity 1 or higher, but this break leaves
					// only the inner loop, so the outer loop keeps scanning questions.
					if (error != null && error.getQuestions().contains(gridQuestion.getName()) && error.getSeverityFor(gridQuestion.getName()) >= 1) {
						errorFlag = true;
						break;
					}
				}
      		}

			// A top-level question needs a severity above 1 to count as an edit error, a stricter
			// threshold than its grid children get.
			if (error != null && error.getQuestions().contains(question.getName()) && error.getSeverityFor(qName) > 1) {
				errorFlag = true;
				break;
			}

			// Only the first required, enabled question with no selection sets the pending flag;
			// later ones are not checked again.
			if (!pendingFlag && question.getRequired() == Decision.TRUE && question.getSelected().isEmpty()) {
				pendingFlag = true;
			}
		}

		// Edit errors win over pending answers, and a pending question and a complete form both
		// come back as IN_USE, so the pending flag does not change the result.
		if (errorFlag) {
			return AssessmentStatus.EDIT_ERRORS;
		}
		else if (pendingFlag) {
			return AssessmentStatus.IN_USE;
		}

		return AssessmentStatus.IN_USE;
	}

	public void enableLogging(boolean flag) {
	}

	public boolean isGridParent(Question q) {
		List<Answer> answers = q.getSelected();
		if (answers.isEmpty()) {
			return false;
		}

		// A question is a grid parent when its first selected answer holds child questions.
		return !answers.get(0).getQuestion().isEmpty();
	}

	/**
	 * Returns the grid children, or null when the question is not a grid parent.
	 */
	private List<Question> getAllGridQuestions(Question q) {
		if (isGridParent(q)) {
			return q.getSelected().get(0).getQuestion();
		}
		return null;
	}

	public Object execute(int mode, Question question) throws StateEngineException {
		return null;
	}

	public Object skipAll(boolean validate) throws StateEngineException {
		return skipAll(validate, false);
	}

	/**
	 * Runs the SKIP pass and stores its state in the model context. Each disabled question loses
	 * its selected answers, and the rows of any grid questions under those answers are cleared
	 * too.
	 */
	public Object skipAll(boolean validate, boolean allowFuture) throws StateEngineException {
		ModelContext modelContext = topicManager.getModelContext();

		try {
			modelContext.enumerateQuestions(topicManager.getModel());
			SkipState skipState = (SkipState) viewHandler.executeAll(SKIP, validate, allowFuture);
			modelContext.setInitState(skipState);
			List<String> disbaledQ = skipState.getDisabledQuestions();
			List<Question> questions = TopicModelUtil.getQuestions(topicManager.getModel(), true);
			for (Question q : questions) {
				if (disbaledQ.contains(q.getName())) {
					List<Answer> selected = q.getSelected();
					for (Answer answer : selected) {
						List<Question> gqs = answer.getQuestion();
						for (Question gq : gqs) {
							// Grid rows are cleared before the answers themselves, because once
							// the selection is gone the grid questions can no longer be reached.
							gq.getRow().clear();
						}
					}

					selected.clear();
				}
			}
		} catch (ModuleException e) {
			throw new StateEngineException(e);
		}

		// The flag is set only after a successful pass; a ModuleException leaves it unchanged.
		setSkipRunFlag();
		return null;
	}

	public Object skipAll() throws StateEngineException {
		return skipAll(true);
	}

	private void setSkipRunFlag() {
		this.skipsRun = true;
	}

	public void setSkipRunFlagOff() {
		this.skipsRun = false;
	}

	private boolean isSkipsRun() {
		return skipsRun;
	}

	public void stop() {
		topicManager.stop();
	}

	public void clearErrorsFromContext() {
		// The question list is emptied in place before the context reference is dropped, so any
		// other holder of the same EditError also sees it cleared.
		if (topicManager != null && topicManager.getModelContext() != null && topicManager.getModelContext().getEditError() != null ) {
			List<String> qCodes = topicManager.getModelContext().getEditError().getQuestions();
			if ( qCodes != null && !qCodes.isEmpty()) {
				topicManager.getModelContext().getEditError().getQuestions().clear();
			}
		}
		topicManager.getModelContext().setEditError(null);
	}
}
