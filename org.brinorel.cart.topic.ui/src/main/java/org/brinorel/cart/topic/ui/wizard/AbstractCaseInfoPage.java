package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.IReasonForAssessmentCalculator;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.ui.model.ComboValueDesc;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.model.attribute.editor.StringEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;

public abstract class AbstractCaseInfoPage extends CaseWizardPage
		implements ICaseInfoPage {

	// Topic Attribute
	protected User abstractor;
	protected List<User> abstractorList;
	protected List<String> abstractorDisplay;
	protected ComboBoxEditor abstractorEditor;
	protected boolean abstractorComplete = false;
	protected String providerType = "0";
	protected String calculatedMeasureSet = "--";
	protected String originalMeasureSet = null;
	protected String mdsVersion;
	// topics
	protected Topic[] abs;
	protected String topicDescription;
	protected Topic cartAbstraction;
	protected List<String> absTopics;

	protected Properties assessmentTypeDesc;
	protected Date abstractionDate = null;
	protected DateEditor abstractionDateEditor;
	protected boolean abstractionDateComplete = false;
	protected boolean topicComplete = false;
	protected StringEditor  topicEditor;
	protected boolean admitDateComplete = false;
	protected boolean targetDateComplete = false;
	protected Date targetDate = null;
	protected Date dischargeDate = null;

	protected final Map<String, Question> questions = new HashMap<String, Question>();
	protected Map<String, AssessmentDetermination[]> adByForm;

	protected List<ComboValueDesc> submissionRequirementAnswers = new ArrayList<ComboValueDesc>();
	protected final Map<String, IPropertyEditor> cntrls = new HashMap<String, IPropertyEditor>();

	// GUI related variables
	protected ScrolledComposite mainPanel;
	protected Point size = null;
	protected final IWidgetSettings settings = new WhiteSettings();

	protected final SimpleDateFormat defaultDateFormat = 
			new SimpleDateFormat("MM-dd-yyyy");
	protected final SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
	protected final BirthdateFormat birthdateFormat = new BirthdateFormat();
	protected IReasonForAssessmentCalculator rfac = null;
	protected PropertyChangeListener pcl = null;

	protected AbstractCaseInfoPage(final String pageName) {
		super(pageName);
	}

	public Object[] getAbs() {
		return this.abs;
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#setAbs(org.brinorel.cart.dao.dt.Topic[])
	 */
	public void setAbs(final Topic[] abs) {
		this.abs = abs;
	}

	public Map<String, AssessmentDetermination[]> getAssessmentDeterminationByForm() {
		return this.adByForm;
	}

	/**
	 * Answers the questions of the assessment's form that this page asks too with the values
	 * chosen here, as the form's answers of a new assessment.
	 * @param form the form of the assessment
	 */
	public void answerForm(Model form) {
		for (AssessmentDetermination[] determinations : this.adByForm.values()) {
			for (AssessmentDetermination determination : determinations) {
				Question question = DataModelUtil.getQuestion(form, determination.getQuestionCode());
				String name = determination.getName();
				// an unanswered item or an untouched date mask gives the form no answer
				if (question == null || name == null || StringUtils.containsOnly(name, " -")) {
					continue;
				}
				Answer answer = DataModelUtil.getAnswer(question.getAnswer(), name);
				if (answer == null && Display.SUBJECT_VALUES.contains(question.getDisplayType())) {
					answer = DatamodelFactory.eINSTANCE.createAnswer();
					answer.setName(name);
					answer.setDescription(determination.getDescription());
				}
				if (answer != null) {
					question.getSelected().add(answer);
				}
			}
		}
	}

	/**
	 * @return whether every digit of the date's mask is typed
	 */
	protected boolean isDateTyped(String value) {
		return value.length() == defaultDateFormat.toPattern().length() && !value.contains(" ");
	}

	public String getAbstractionDateStr() {
		return getStringValue(this.abstractionDateEditor);
	}

	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#getAbstractor()
	 */
	public User getAbstractor() {
		// The current choice decides: no user when it matches none. A null abstractorList throws
		// here.
		this.abstractor = null;
		for (final User u : this.abstractorList) {
			// Both sides are "id - facilityId" strings; a user without a facility has none and
			// matches no choice.
			if (StringUtils.equals(getAbstractorString(u,false), getAbstractorStr())) {
				this.abstractor = u;
				break;
			}
		}
		return this.abstractor;
	}

	public String getAbstractorStr() {
		return getStringValue(this.abstractorEditor);
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#getCntrls()
	 */
	public Map<String, IPropertyEditor> getCntrls() {
		return this.cntrls;
	}

	public String getMdsVersion() {
		return this.mdsVersion;
	}

	public String getTopic() {
		return this.topicDescription;
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#setTopic(java.lang.String)
	 */
	public void setTopic(final String topicStr) {
		this.topicDescription = topicStr;
	}
	
	public Date getAbstractionDate() {
		return this.abstractionDate;
	}

	public Date getDischargeDate() {
		return this.dischargeDate;
	}
	
	public Date getTargetDate() {
		return this.targetDate;
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#setTargetDate(java.util.Date)
	 */
	public void setTargetDate(final Date targetDate) {
		this.targetDate  = targetDate;
	}
	
	@Override
	protected String validateFields(final Map<String, FormData> fieldMap) {

		return super.validateFields(fieldMap);
	}

	protected QMSFieldEditor createFieldEditor(
			final PropertyChangeListener pcl, 
			final IPropertyEditor pe, 
			final Composite parent,
			final Question question) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.setEnable508(true);
		// The cast through Object lets the instanceof check compile even though the declared types
		// are unrelated.
		if ((Object) fieldEditor instanceof ComboBoxFieldEditor) {
			final ComboBoxFieldEditor combo = (ComboBoxFieldEditor) (Object) fieldEditor;
			combo.setDropDown(true);
		}
		// The editor's own question is applied before the controls are built, and only then
		// swapped for the question passed in, so the controls are created against the editor's
		// question.
		fieldEditor.setQuestion(pe.getQuestion());
		fieldEditor.getControls(parent);

		fieldEditor.setQuestion(question);
		if (pe instanceof DateEditor) {
			final DateEditor dateEditor = (DateEditor) pe;
			// Asks the editor for its field editor a second time and assumes it is a
			// DateFieldEditor; only the validate strategy is set on it.
			final DateFieldEditor fe = (DateFieldEditor) (Object) dateEditor.getFieldEditor(parent);
			fe.setValidateStrategy(1);
			// Date edits reach the page listener through the editor's input, so value changes are
			// seen as they are typed.
			pe.getInput().addValueChangeListener(pcl);
		}
		return fieldEditor;
	}
	
	protected ScrolledComposite  createScrolledComposite(
			final Composite parent, 
			final int verticalSpacing,
			final int numColumns) {
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		sc.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(final ControlEvent e) {
				// Until a size is recorded the content keeps a fixed 1125 x 725 minimum, so the
				// page scrolls instead of squeezing its fields.
				if (AbstractCaseInfoPage.this.size == null) {
					sc.setMinSize(1125, 725);
				
				} else {
					sc.setMinSize(AbstractCaseInfoPage.this.size);
				}

			}
		});
		return sc;

	}

	/**
	 * Formats the user as "id - facilityId", e.g. user 42 at facility 1001 gives "42 - 1001".
	 * Either a null user or a null provider gives null. checkValue does not change the result.
	 */
	protected String getAbstractorString(final User user, boolean checkValue) {
		if (user == null) {
			return null;
		}
		final Provider provider = user.getProvider();
		if (provider == null) {
			return null;
		}

		final String displayStr = MessageFormat.format("{0} - {1}", user.getId(), user.getProvider().getFacilityId());
		
		if (checkValue && this.abstractorDisplay.contains(displayStr)) {
			return displayStr;

		 }

		return displayStr;

	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#getReasonForAssessmentMap()
	 */
	public Map<String, String> getReasonForAssessmentMap() {
		// Every control's current value is collected, then A0200, STATE_CD and FAC_ID are filled
		// from the patient's provider. Those three overwrite any control that uses the same key.
		final Map<String, String> rfaCollection = new HashMap<String,String>();
		for (final String key : this.cntrls.keySet()) {
			rfaCollection.put(key, getVal(key));
		}
		rfaCollection.put("A0200", ((Provider) this.getModel().getPatient().getProvider()).getProviderType());
		rfaCollection.put("STATE_CD", this.getModel().getPatient().getProvider().getFacilityStateCode());
		rfaCollection.put("FAC_ID"    , this.getModel().getPatient().getProvider().getFacilityId());
		return rfaCollection;
	}

	public void setAbstractorComplete(boolean isComplete) {
		this.abstractorComplete = isComplete;
		
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#setTargetDateComplete(boolean)
	 */
	public void setTargetDateComplete(boolean isComplete) {
		this.targetDateComplete = isComplete;
		
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.cart.topic.ui.wizard.ICaseInfoPage#setTopicComplete(boolean)
	 */
	public void setTopicComplete(boolean isComplete) {
		this.topicComplete = isComplete;
		
	}
	

	/**
	 * Returns "" rather than null for a missing editor, a null value or an untouched date field,
	 * and trims every value.
	 */
	public String getStringValue(PropertyEditor editor) {
		String value = "";
		
		if (editor != null) {
			if (editor instanceof DateEditor) {
				final DateEditor dateEditor = (DateEditor) editor;
				final String edValue = StringUtils.stripToEmpty(((DateFieldEditor) (Object) dateEditor.getFieldEditor(null))
						.getStringValue());
				// an untouched date mask counts as empty
				if (StringUtils.equals(StringUtils.stripToEmpty("  -  -    "), edValue)) {
					return value;
				}
				return edValue;
			} 

			if (editor.getValue() != null) {
				value = StringUtils.stripToEmpty(editor.getValue().toString());
			}

		}
		
		return value;
	}
	

	protected String getVal(final String fieldName) {
		final IPropertyEditor ipe = this.cntrls.get(fieldName);
		String value = "";
		if (ipe != null) {
			// Unlike getStringValue, a present editor with a null value throws here, and the value
			// is not trimmed.
			value = ipe.getValue().toString();
		}
		return value;
	}

	/**
	 * True when any listed abstraction shares the current topic's abstraction date. A null date in
	 * abs, or a null abs, throws.
	 */
	protected boolean isCurrentAb() {

		final Topic currentTopic = (Topic) this.getModel().getTopicPojo();
		final Date currAbDate = currentTopic.getAbstractionDate();
		for (int k = 0; k < this.abs.length; k++) {

			final Topic ab = this.abs[k];
			final Date abDate = ab.getAbstractionDate();

			if (abDate.equals(currAbDate)) {
				return true;
			}

		}

		return false;
	}
	

	
	/**
	 * ADD validates the chosen target date and topic. SEARCH_EDIT compares the stored target date
	 * with the newly entered one. Any other mode skips validation and returns null.
	 */
	protected String validateTopicPreferences(Map<String, FormData> fieldMap) {

		String validDate = null;

		if (this.getModel().getMode().equals(JRAVENTopicRequest.Mode.ADD)) {

			validDate = getTargetDateStr();
			fieldMap.put("VALID_DT", new FormData(new SingleData(validDate, DataTypes.Type.Date)));
			fieldMap.put("VALID_DT_RANGE", new FormData(new SingleData(validDate,
					DataTypes.Type.Date)));
			fieldMap.put("TOPIC", new FormData(
					new SingleData(this.getTopic(), DataTypes.Type.String)));

			
			return validateFields(fieldMap);

		} else if (this.getModel().getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {

			final Date temp = this.cartAbstraction.getTargetDate();
			String newValidDate = getTargetDateStr();
			// cartAbstraction and its target date must be set in SEARCH_EDIT mode, or formatting
			// throws.
			validDate = this.defaultDateFormat.format(temp);

			fieldMap.put("CURRENT_TOPIC", new FormData(new SingleData(getTopic(),
					DataTypes.Type.String)));
			fieldMap.put("VALID_CROSS_DISCHARGE_DT", new FormData(new SingleData(validDate,
					DataTypes.Type.Date)));
			fieldMap.put("NEW_VALID_CROSS_DISCHARGE_DT", new FormData(new SingleData(
					newValidDate, DataTypes.Type.Date)));

			
			return validateFields(fieldMap);

		}

		return null;
	}


	protected String getCalculatedMeasureSet() {
		return calculatedMeasureSet;
	}

	protected void setCalculatedMeasureSet(String calculatedMeasureSet) {
		this.calculatedMeasureSet = calculatedMeasureSet;
	}

}
