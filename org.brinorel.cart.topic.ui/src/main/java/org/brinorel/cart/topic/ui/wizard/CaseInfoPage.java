package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.topic.AssessmentCorrectionPolicyBarrier;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentComparatorWithMapAndTopic;
import com.eldano.jraven.commons.mds3.topic.SpecificationsVersionCode;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.dao.IscTableDAO;
import com.eldano.jraven.dao.dt.GetLastAssessment;
import com.eldano.jraven.dao.dt.IscTableRecord;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.JRAVENTopicRequest.Mode;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.ui.i18n.internal.Messages;
import com.eldano.jraven.topic.ui.wizard.mds3.events.CaseInfoPagePropertyChangeListener;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.cart.topic.ui.model.ComboValueDesc;
import org.brinorel.cart.topic.ui.state.CARTTopicViewHandler;
import org.brinorel.cart.topic.ui.util.CARTFormValidationUtil;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.qms.database.DatabasePlugin;
import org.brinorel.qms.database.IDatabase;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.brinorel.qms.topic.ui.forms.editors.ListValueAdapter;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DisplayTextFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringEditor;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;
import org.osgi.framework.Version;

/**
 * This class defines methods to create and manipulate the first page of the
 * Case Wizard, where the basic information of a case is recorded.
 */
public class CaseInfoPage extends AbstractCaseInfoPage {

	private Date admitDate;

	private final TopicDAO topicDao = new TopicDAO();

	private final TopicLTDAO topicLtDao = new TopicLTDAO();

	private static final String ADMISSION = "01";
	private static final String QUARTERLY = "02";
	private static final String ANNUAL = "03";
	private static final String SIG_CHANGE_STATUS = "04";
	private static final String SIG_CORRECTION_PRIOR_FULL = "05";
	private static final String SIG_CORRECTION_PRIOR_QUARTERLY = "06";
	private static final String NON_OBRA = "99";

	private static final String FIVE_DAY = "01";
	private static final String FOURTEEN_DAY = "02";
	private static final String THIRTY_DAY = "03";
	private static final String SIXTY_DAY = "04";
	private static final String NINETY_DAY = "05";
	private static final String READMISSION = "06";
	private static final String UNSCHEDULED = "07";
	private static final String NON_PPS = "99";

	private static final String ENTRY = "01";
	private static final String DISCHARGE_NO_RETURN = "10";
	private static final String DISCHARGE_RETURN = "11";
	private static final String DEATH = "12";
	private static final String NOT_ENTRY_DISCHARGE = "99";

	private static final int iADMISSION = 1;
	private static final int iQUARTERLY = 2;
	private static final int iANNUAL = 3;
	private static final int iSIG_CHANGE_STATUS = 4;
	private static final int iSIG_CORRECTION_PRIOR_FULL = 5;
	private static final int iSIG_CORRECTION_PRIOR_QUARTERLY = 6;

	private static final int iFIVE_DAY = 1;
	private static final int iFOURTEEN_DAY = 2;
	private static final int iTHIRTY_DAY = 3;
	private static final int iSIXTY_DAY = 4;
	private static final int iNINETY_DAY = 5;
	private static final int iREADMISSION = 6;
	private static final int iUNSCHEDULED = 7;

	private static final int iENTRY = 1;
	private static final int iDISCHARGE_NO_RETURN = 10;
	private static final int iDISCHARGE_RETURN = 11;
	private static final int iDEATH = 12;

	private static List<String> inValidA0310A = new ArrayList<String>();
	private static List<String> inValidA0310B = new ArrayList<String>();
	private static List<String> inValidA0310F = new ArrayList<String>();

	/**
	 * 
	 * @param pageTitle
	 */
	protected CaseInfoPage(String pageTitle) {
		super(pageTitle);
		mdsVersion = "3.0";
		setTitle(pageTitle);
	}

	/**
	 * Initializes the abstractor list and the listeners of the page.
	 */
	@Override
	protected void init() {

		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User) session.getAttribute("USER");

		try {
			UserManager userAdapter = AdminManager.getUserManager();
			IAssessmentManager am = AssessmentManager.getInstance();
			PermissionsManager permMan = new PermissionsManager();
			// System administrators see all users. Managers see the abstractors of their own
			// provider. Everyone else sees only themselves.
			if (permMan.userHasSystemAdminPermission(loggedInUser) == Boolean.TRUE)
				abstractorList = userAdapter.find();
			else if (permMan.userHasPermission(loggedInUser,
					PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
				abstractorList = am.getAbstractorsForTheProvider(loggedInUser
						.getProvider().getId());
			} else {
				abstractorList = new ArrayList<User>(1);
				abstractorList.add(loggedInUser);
			}

			// abstractorList must be set before this loop. If the lookup above threw,
			// abstractorList may still be null here.
			abstractorDisplay = new ArrayList<String>(abstractorList.size());
			for (User u : abstractorList) {
				abstractorDisplay.add(getAbstractorString(u, false));
			}
		} catch (SearchException e) {
			ExceptionHandler.handleException(e, false);
		}

		pcl = new CaseInfoPagePropertyChangeListener(this);
		rfac = new ReasonForAssessmentCalculator();
	}

	/**
	 * Returns the next page of the wizard.
	 * 
	 * @return The next page.
	 */
	@Override
	public IWizardPage getNextPage() {
		// The wizard cannot advance until validatePage() has set topicValidated through
		// validateTopicQuestions().
		if (!topicValidated) {
			return null;
		}

		IWizardPage page = null;

		// set relationship for between model and topique
		if (getModel().getMode() != null
				&& Mode.SEARCH_EDIT.equals(getModel().getMode())) {

			// In SEARCH_EDIT, an empty abs is filled with the topic being edited. If abs already
			// holds assessments that do not include the current one, the date clashes with an
			// existing assessment and the page stays put.
			if (abs.length == 0) {
				abs = new Topic[1];
				abs[0] = (Topic) getModel().getTopicPojo();
			} else if (!isCurrentAb()) {
				// when select different abstraction but existing one,
				// raise error message and stay on the case info page
				final String message = "An assessment already exists with this assessment date.";
				super.openError(message);
				return null;
			}
			// SEARCH_EDIT always returns null here, so the wizard has no next page from this
			// branch.
			return page;
		}

		// Assessments found by searchAbs() are handed to the model. EDIT mode, and
		// SEARCH_CORRECTION mode with a duplicate outside the same stacking chain, go on to the
		// search page. Otherwise the page stays null.
		if (abs.length > 0) {
			getModel().setAllAssessments(abs);
			if (Mode.EDIT.equals(getModel().getMode())) {
				page = ((CaseWizard) getWizard()).caseSearchPage;
			} else if (Mode.SEARCH_CORRECTION.equals(getModel().getMode())) {
				final boolean duplicateFound = duplicateFoundOutsideStacking();
				if (duplicateFound) {
					page = ((CaseWizard) getWizard()).caseSearchPage;
				}
			}
		}
		return page;
	}

	@Override
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}

	/**
	 * returns the admit Date based on selected abstraction as a string.
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public String getSelectedDateString() {
		String validDate = getAdmitDateStr();
		return validDate;
	}

	/**
	 * Creates the client area of the page.
	 * 
	 * @param parent
	 *            the parent of the page.
	 */
	protected void createClientArea(Composite parent) {
		mainPanel = createMainPanel(parent);
		mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Creates the main panel for the Case Info page as a ScrolledComposite
	 * holding the case info form.
	 * 
	 * @param parent
	 *            the parent components
	 */
	private ScrolledComposite createMainPanel(Composite parent) {
		ScrolledComposite main = createScrolledComposite(parent, SWT.NONE, 1);

		CaseInfoForm form = new CaseInfoForm();

		main.setContent(form.createControl(main, settings));
		return main;
	}

	@Override
	public boolean isPageComplete() {
		Set<String> keys = cntrls.keySet();

		boolean allFieldsEntered = true;

		for (String key : keys) {
			IPropertyEditor ipe = cntrls.get(key);
			if (ipe != null) {
				QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);

				if (fieldEditor.isEnabled()
						&& !(fieldEditor instanceof DisplayTextFieldEditor)) {
					// ipe.getValue() must not return null here, because toString() is called on it
					// before the null test below.
					String value = ipe.getValue().toString();

					if (fieldEditor instanceof DateFieldEditor) {
						// A date editor with no date typed shows the bare mask "  -  -    ", so
						// that mask counts as empty.
						if (value == null || "  -  -    ".equals(value)
								|| "".equals(StringUtils.trim(value))) {
							allFieldsEntered = false;
						}
					} else {
						if (value == null || "".equals(StringUtils.trim(value))) {
							allFieldsEntered = false;
						}
					}
				}
			}
		}

		// Every check must pass before the page counts as complete: the target date, the
		// abstraction date, all enabled non-display fields, the abstractor, and a calculated
		// measure set other than "--". As a side effect, this writes session attributes and runs
		// searchAbs() each time it is called.
		if (targetDateComplete
				&& abstractionDateComplete
				&& allFieldsEntered
				&& abstractorComplete
				&& !calcMeasureSet().equals("--")) {
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("tempViewOnly", "false");
			session.setAttribute("visibleState", getModel().getPatient()
					.getProvider().getFacilityStateCode());

			searchAbs();

			return true;
		}
		// An incomplete page always clears the topic editor.
		topicEditor.setValue("");
		return false;
	}

	/**
	 * This class defines the form and delegates the creation of the contents to
	 * its parent class.
	 */
	class CaseInfoForm extends DefaultForm {
		/**
		 * Creates the form contents delegating to the parent.
		 * 
		 * @return the composite with the contents for the form.
		 */
		protected Control createClientArea(Composite parent,
				IWidgetSettings settings) {
			return CaseInfoPage.this.createClientArea(parent, settings);
		}

	}

	/**
	 * Builds the main parent panel for the CaseInfoPage, instantiates the
	 * property editors from the database, and creates the property editors with
	 * their controls and adds a listener to each property editor.
	 * 
	 * The load() and hookupListeners() methods are called within this method,
	 * before the reference to the parent panel is returned. The size of the
	 * page is computed before the return.
	 * 
	 */
	@Override
	public Composite createClientArea(Composite parent,
			IWidgetSettings settings) {
		Composite main = WidgetToolkit.createComposite(parent, 10, 2);
		GridData gridData = new GridData();

		Label note = new Label(main, settings.getStyle("Label.Style"));
		note.setText("* = Required");
		GridData labelGridData = new GridData(GridData.CENTER, GridData.END, true, false);
		labelGridData.horizontalSpan = 2;
		note.setLayoutData(labelGridData);

		PluginResourceManager prm = new PluginResourceManager();
		Project p = ProjectUtils.getProject();
		Model model = null;

		String assessmentXML = DataModelUtil
				.getAssessmentDeterminationXMLName(mdsVersion);

		for (org.brinorel.qms.project.Model mod : p.getModel()) {
			if (StringUtils.equals(mod.getName(), assessmentXML)) {
				model = prm.loadModel(mod);
				break;
			}
		}

		try {
			FormEditorValueAdapterFactory adapterFactory = new FormEditorValueAdapterFactory();

			TopicEditingDomain editingDomain = new TopicEditingDomain(
					adapterFactory, new TopicCommandStack());
			adapterFactory.setEditingDomain(editingDomain);

			if (model != null) {
				SortedSet<Byte> A0310ALookupValues = new TreeSet<Byte>();
				SortedSet<Byte> A0310BLookupValues = new TreeSet<Byte>();
				SortedSet<Byte> A0310CLookupValues = new TreeSet<Byte>();
				SortedSet<Byte> A0310DLookupValues = new TreeSet<Byte>();
				SortedSet<Byte> A0310FLookupValues = new TreeSet<Byte>();
				SortedSet<Byte> A0310HLookupValues = new TreeSet<Byte>();

				SortedSet<Byte> A0300ALookupValues = new TreeSet<Byte>();

				final Topic topic = (Topic) getModel().getTopicPojo();
				// Only a correction of an existing topic limits the reason-for-assessment combos.
				// Each set collects the values allowed for that ISC and provider type. A0300A has
				// no column here, so its set stays empty.
				if (topic != null
						&& Mode.SEARCH_CORRECTION.equals(getModel().getMode())) {

					final IscTableDAO iscTableDao = new IscTableDAO();
					final CriteriaQuery q = new CriteriaQuery();
					final Provider currentProvider = (Provider) topic
							.getPatient().getProvider();

					q.add(Restrictions.eq("iscLabel", topic.getTopicMeasure()));
					// Byte.parseByte throws if the provider type is not numeric. That exception is
					// caught by the handler at the end of this block.
					q.add(Restrictions.eq("facilityType", Byte
							.parseByte(currentProvider.getProviderType())));

					final List<IscTableRecord> iscRecords = iscTableDao
							.find(q);

					if (iscRecords != null && !iscRecords.isEmpty()) {
						for (IscTableRecord item : iscRecords) {
							if (item.getObra() != null) {
								A0310ALookupValues.add(item.getObra());
							}
							if (item.getPps() != null) {
								A0310BLookupValues.add(item.getPps());
							}
							if (item.getOmra() != null) {
								A0310CLookupValues.add(item.getOmra());
							}
							if (item.getEntryDischargeReporting() != null) {
								A0310FLookupValues.add(item
										.getEntryDischargeReporting());
							}
							if (item.getSbClinicalChange() != null) {
								A0310DLookupValues.add(item
										.getSbClinicalChange());
							}
							if (item.getSnfPpsPartADischarge() != null) {
								A0310HLookupValues.add(item
										.getSnfPpsPartADischarge());
							}
						}
					}
				}

				Display display = null;

				String desc = null;

				int displayValue = -1;
				Display displayType = null;

				DefaultValueAdapter adapter = null;

				PropertyEditor pe = null;
				IFieldEditor fe = null;

				for (Category cat : model.getCategory()) {

					for (Question questionModel : cat.getQuestion()) {

						String qName = questionModel.getName();

						questions.put(qName, questionModel);

						display = questionModel.getDisplayType();

						// The asterisk is added when isSetRequired() is false, and setRequired
						// below uses the negation of that same flag for text boxes.
						desc = questionModel.getDescription()
								+ (questionModel.isSetRequired() ? "" : "*");
						displayValue = display.getValue();
						displayType = questionModel.getDisplayType();
						adapter = adapterFactory
								.createEditorAdapterWizard(questionModel,
										displayType, false);

						pe = factory.createEditor(settings, displayValue,
								desc, adapter,
								false, questionModel);

						pe.setRequired(true);

						DateFieldEditor dfe = null;
						DateEditor de = null;

						if (display.getValue() == 17) // date
						{
							if (qName.equals("ASMNTDT")) {
								abstractionDateEditor = (DateEditor) pe;
								dfe = (DateFieldEditor) abstractionDateEditor
										.getFieldEditor(main);
								dfe.setValidateStrategy(1);
								dfe.getControls(main);

								dfe.setQuestion(questionModel);

								cntrls.put(qName, (IPropertyEditor) abstractionDateEditor);

							} else {
								de = (DateEditor) pe;
								dfe = (DateFieldEditor) de.getFieldEditor(main);
								dfe.setValidateStrategy(1);
								dfe.getControls(main);

								dfe.setQuestion(questionModel);

								cntrls.put(qName, (IPropertyEditor) de);
							}
						} else {
							List<ComboValueDesc> comboValueDes = new ArrayList<ComboValueDesc>();
							for (Answer answer : questionModel.getAnswer()) {
								comboValueDes.add(new ComboValueDesc(answer
										.getName(), answer.getDescription()));
							}
							if (StringUtils.equals(qName, "A0410")) {
								submissionRequirementAnswers = comboValueDes;
							}

							if (display.getValue() == 1) // textbox
							{

								// store() does nothing, so this text box's value is read from the
								// editor rather than written back to the model.
								IModelPropertyEditorAdapter input = new ListValueAdapter() {
									public void store() {
									}
								};
								pe.setInput(input);
								input.setModelObject(questionModel);
								pe.setRequired(!questionModel.isSetRequired());
								pe.setLabelText(desc);
								Control[] peCtl = pe.getFieldEditor(main)
										.getControls(main);
								GridData gridData1 = new GridData(
										GridData.FILL_HORIZONTAL);
								gridData.widthHint = 72;
								peCtl[1].setLayoutData(gridData1);

								pe.getInput().addValueChangeListener(pcl);

								pe.setQuestion(questionModel);

								cntrls.put(qName, pe);
							}

							else if (display.getValue() == 2) // comboBox
							{

								Set<Byte> rfaLookupValuesTmp = Collections
										.emptySet();
								switch (qName) {
								case "A0300A":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0300ALookupValues);
									break;
								case "A0310A":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310ALookupValues);
									break;
								case "A0310B":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310BLookupValues);
									break;
								case "A0310C":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310CLookupValues);
									break;
								case "A0310D":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310DLookupValues);
									break;
								case "A0310F":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310FLookupValues);
									break;
								case "A0310H":
									rfaLookupValuesTmp = Collections
											.unmodifiableSet(A0310HLookupValues);
									break;
								default:
									break;
								}

								// Each combo copies its own set, so the provider below keeps a
								// fixed snapshot for its question.
								final SortedSet<Byte> rfaLookupValues = new TreeSet<Byte>(
										rfaLookupValuesTmp);

								IModelPropertyEditorAdapter input = new DefaultComboBoxValueAdapter() {
									@Override
									public Object getValue() {
										// Returns the answer code for a selected ComboValueDesc.
										// For a plain value, it maps the description back to the
										// answer's name. A value that matches no answer is
										// returned unchanged.
										Object o = super.getValue();
										if (o instanceof ComboValueDesc) {
											ComboValueDesc comboDesc = (ComboValueDesc) o;
											return comboDesc.getValue();
										} else {
											Question q = getQuestion();
											if (q != null) {
												String an = null;
												String aDesc = null;

												for (Answer answer : q
														.getAnswer()) {
													an = answer.getName();
													aDesc = answer
															.getDescription();
													if (aDesc.equals(o)) {
														return an;
													}
												}
											}
										}
										return o;
									}

									protected ILabelProvider createLabelProvider() {
										return new LabelProvider() {

											@Override
											public String getText(
													Object element) {

												if (element instanceof ComboValueDesc) {
													ComboValueDesc cvd = (ComboValueDesc) element;

													return cvd.toString();
												}

												return super.getText(element);
											}
										};
									}

									protected IListContentProvider createListContentProvider(
											Object object) {
										return new DefaultAttributeListContentProvider() {
											public Object[] getElements(
													Object inputElement) {
												// Returns a single empty entry only until the
												// branches below replace it. In SEARCH_CORRECTION,
												// the listed RFA items show only the answers allowed
												// by the ISC table. Every other question, and every
												// other mode, shows all answers.
												Object[] answers = new Object[1];
												answers[0] = "";
												if (Mode.SEARCH_CORRECTION
														.equals(CaseInfoPage.this.getModel()
																.getMode())) {
													boolean foundIsc = false;
													final String[] iscRfa = {
															"A0310A", "A0310B",
															"A0310C", "A0310D",
															"A0310F", "A0310H",
															"A0300A" };
													for (int i = 0; i < iscRfa.length; i++) {
														if (iscRfa[i]
																.equalsIgnoreCase(qName)) {
															answers = getIscLookupCollection(
																	rfaLookupValues,
																	comboValueDes)
																	.toArray();
															foundIsc = true;
															i = iscRfa.length;
														}
													}
													if (!foundIsc) {
														answers = comboValueDes
																.toArray();
													}
												} else {
													answers = comboValueDes
															.toArray();
												}
												return answers;
											}

											private SortedSet<ComboValueDesc> getIscLookupCollection(
													SortedSet<Byte> rfaLookupValuesCol,
													List<ComboValueDesc> comboValueDesCol) {
												SortedSet<ComboValueDesc> keepers = new TreeSet<ComboValueDesc>();
												for (Byte dbLookupValue : rfaLookupValuesCol) {
													for (ComboValueDesc cvd : comboValueDesCol) {
														// An answer value that is not numeric makes
														// Byte.parseByte throw here.
														if (dbLookupValue
																.equals(Byte
																		.parseByte(cvd
																				.getValue()))) {
															keepers.add(cvd);
														}
													}
												}
												return keepers;
											}

										};
									}

								};

								input.setModelObject(questionModel);

								pe.setInput(input);

								fe = ((ComboBoxEditor) pe).getFieldEditor(main);
								((ComboBoxFieldEditor) fe).setDropDown(true);

								((ComboBoxFieldEditor) fe).getControls(main);

								((ComboBoxFieldEditor) fe)
										.setQuestion(questionModel);

								cntrls.put(qName, pe);

							}

							else {
								createFieldEditor(pcl, pe, main, questionModel);

								cntrls.put(qName, pe);
							}
						}

					}

				}

			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getName(),
					false);
		}

		// Abstractor editor
		abstractorEditor = (ComboBoxEditor) factory.createEditor(settings,
				2, Messages.CaseInfoPage_assessorEditor_ComboBox_label,
				new DefaultComboBoxValueAdapter() {
					protected IListContentProvider createListContentProvider(
							Object object) {
						return new DefaultAttributeListContentProvider() {
							public Object[] getElements(Object inputElement) {
								return CaseInfoPage.this.abstractorDisplay.toArray();
							}
						};
					}
				});

		abstractorEditor.setRequired(true);
		((ComboBoxFieldEditor) abstractorEditor.getFieldEditor(main))
				.setDropDown(true);

		((ComboBoxFieldEditor) abstractorEditor.getFieldEditor(main))
				.setValidateStrategy(1);

		((ComboBoxFieldEditor) abstractorEditor.getFieldEditor(main))
				.getControls(main);

		cntrls.put("ABSTRACTOR", abstractorEditor);

		// Topic editor, read only
		topicEditor = new StringEditor(settings);
		topicEditor
				.setLabelText(Messages.CaseInfoPage_topicEditor_StringEditor_label);
		topicEditor.setRequired(true);
		topicEditor.setEditable(false);

		Control[] controls = topicEditor.getFieldEditor(main).getControls(main);

		gridData.widthHint = 300;
		controls[1].setLayoutData(gridData);

		// load() needs every editor, including the abstractor and topic editors, to exist first.
		// Listeners are attached afterwards, so loading values does not fire validation.
		load();
		hookupListeners();

		size = main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return main;

	}

	/**
	 * Method to add the PropertyChangeListeners to all property editors with a
	 * corresponding field editor, after they are initialized.
	 */
	private void hookupListeners() {
		for (IPropertyEditor ipe : cntrls.values()) {
			ipe.getInput().addValueChangeListener(pcl);
		}

		// Perform initial validation by passing a property change event to
		// the page listeners of every enabled editor.
		for (IPropertyEditor ipe : cntrls.values()) {

			if (ipe.getFieldEditor(null).isEnabled()) {
				for (PropertyChangeListener pcl : ipe.getInput()
						.getValueChangeListener()) {
					if (ipe.getQuestion() != null
							&& pcl instanceof CaseInfoPagePropertyChangeListener) {

						// The event name "3" and the question name passed as the new value make
						// the page listener validate each enabled editor once on open.
						pcl.propertyChange(new PropertyChangeEvent(ipe
								.getInput(), String.valueOf(3),
								null, new Object[] { ipe.getQuestion()
										.getName() }));
					}

				}
			}

		}

	}

	/**
	 * loads the value for the corresponding property editors based on the pojo.
	 */
	private void load() {
		// The patient and its provider are used without null checks. getModel() is also
		// dereferenced before the null tests below.
		final Provider currentProvider = (Provider) getModel().getPatient()
				.getProvider();

		final boolean isSearchCorrectionMode = getModel() != null
				&& Mode.SEARCH_CORRECTION.equals(getModel().getMode());
		final boolean isSearchEditMode = getModel() != null
				&& Mode.SEARCH_EDIT.equals(getModel().getMode());

		if (isSearchCorrectionMode || isSearchEditMode) {
			cartAbstraction = (Topic) getModel().getTopicPojo();

			Date targetDt = null;
			try {
				// A target date that cannot be parsed leaves the target date marked incomplete.
				targetDt = ((ReasonForAssessmentCalculator) rfac)
						.getTargetDate(cartAbstraction);
			} catch (ParseException e) {

			}

			setTargetDateComplete(targetDt != null ? true : false);
		}

		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User) session.getAttribute("USER");

		String abstractorId = getAbstractorString(loggedInUser, true);
		if (abstractorId != null && abstractorId.length() > 0) {
			abstractorEditor.setValue(abstractorId);

			abstractorComplete = true;

		}

		// The abstraction date always defaults to today and is marked complete.
		abstractionDateEditor.setValue(defaultDateFormat.format(new Date()));
		abstractionDateComplete = true;

		IPropertyEditor ipe = null;

		ipe = cntrls.get("A0410");
		if (ipe != null) {
			String requirement = null;
			if ((isSearchEditMode || isSearchCorrectionMode)) {
				requirement = cartAbstraction
						.getAssessmentHistoryValue("SUBMISSION_REQUIREMENT_TYPE");
			}

			// The value stored on the assessment wins. The provider's value is the fallback when
			// it is blank.
			requirement = StringUtils.isNotBlank(requirement) ? requirement
					: currentProvider.getSubmissionRequirement();

			for (Iterator<ComboValueDesc> i = submissionRequirementAnswers
					.iterator(); i.hasNext();) {
				ComboValueDesc cvd = i.next();

				if (cvd.getValue().equals(requirement)) {
					ipe.setValue(cvd.getText());
				}
			}
			ipe = null;
		}

		ipe = cntrls.get("A0310D");
		if (ipe != null) {
			String providerType = null;
			if (cartAbstraction != null) {
				providerType = cartAbstraction
						.getAssessmentHistoryValue(((ReasonForAssessmentCalculator) rfac)
								.getProviderTypeAssessmentHistoryItemId());
			}
			providerType = StringUtils.isNotBlank(providerType) ? providerType
					: currentProvider.getProviderType();

			if (providerType != null) {
				this.providerType = providerType;

				// A0310D stays enabled only for provider type "2".
				if (!"2".equals(providerType)) {
					QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
					fieldEditor.setEnabled(false);
				}
			}

			ipe = null;
		}

		if (getModel() != null
				&& (isSearchEditMode || isSearchCorrectionMode)) {

			String tmp = null;

			tmp = cartAbstraction.getAssessmentDeterminationValue("A1600");
			ipe = cntrls.get("A1600");
			if (StringUtils.isNotBlank(tmp)) {
				ipe.setValue(tmp);
				admitDateComplete = true;
			}

			tmp = cartAbstraction.getAssessmentDeterminationValue("A2000");
			ipe = cntrls.get("A2000");
			if (StringUtils.isNotBlank(tmp)) {
				ipe.setValue(tmp);
			}

			tmp = cartAbstraction.getAssessmentDeterminationValue("A2300");
			ipe = cntrls.get("A2300");
			if (StringUtils.isNotBlank(tmp)) {
				ipe.setValue(tmp);
			}

			Set<AssessmentDetermination> assessmentDetermination = cartAbstraction
					.getAssessmentDetermination();

			Question q = null;
			EList<Answer> answers = null;
			String qCode = null;

			for (AssessmentDetermination ad : assessmentDetermination) {

				qCode = ad.getQuestionCode();

				ipe = cntrls.get(qCode);

				if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
					q = questions.get(qCode);

					// This assumes every stored question code that has an editor also has a model
					// question.
					answers = q.getAnswer();
					if (answers.size() == 0) {
						ipe.setValue(ad.getDescription());
					}

					for (Answer answer : answers) {
						if (answer.getName().equals(ad.getName())) {
							ipe.setValue(answer.getDescription());
							break;
						}
					}

					// The provider type, A0200, and every field for view-only users are made
					// read-only.
					if ("PROVIDER_TYPE".equals(ad.getQuestionCode())
							|| "A0200".equals(ad.getQuestionCode())
							|| DataModelUtil.isUserViewOnly()
							|| DataModelUtil.isUserTempViewOnly()) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						fieldEditor.setEditable(false);
					}

				}
			}

			originalMeasureSet = cartAbstraction.getName();

			LogUtils.log(MessageFormat.format(
					"Loading Item Set Code: {0}", originalMeasureSet), this
					.getClass().getPackage().getName());

			topicEditor.setValue(cartAbstraction.getName());
			topicEditor.getFieldEditor(null).setEditable(false);
			topicDescription = cartAbstraction.getName();
			topicComplete = true;

			// An empty abs makes the next isPageComplete() run searchAbs() against the database.
			setAbs(new Topic[0]);

			setTopicValidated(true);
			setPageComplete(isPageComplete());
		}

	}

	/**
	 * Calculates the measure set based on the users answers to the reason for
	 * assessment questions. It also sets the target date, the assessment type
	 * descriptions, the topic description and the value of the topic editor.
	 * 
	 * @return the measure set, or "--" if none applies
	 */
	@Override
	public String calcMeasureSet() {

		// "--" is the sentinel for "no measure set". Every exit below that gives up returns or
		// stores this value.
		String tmpMs = "--";
		Map<String, String> rfaData = getReasonForAssessmentMap();

		// With no target date, the method returns early and leaves calculatedMeasureSet,
		// topicEditor and topicDescription as they were.
		targetDate = rfac.getTargetDate(rfaData);

		if (targetDate == null) {
			return tmpMs;
		}

		Version targetVersion = null;
		assessmentTypeDesc = new Properties();

		TimePeriod tp = ProjectUtils.findTimeFrameForDate(targetDate);

		// a date of no MDS 3.0 specification has no item set
		if (!isMds3TimePeriod(tp)) {
			return tmpMs;
		}

		if (tp != null) {
			targetVersion = new Version(tp.getVersion().toPlainString());

			if (targetVersion
					.compareTo(com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator.MDS2_MODDEV_VERSION) > 0) {

				String topicName = null;
				for (org.brinorel.qms.project.Topic projectTopic : tp.getTopic()) {
					topicName = projectTopic.getName();
					// Topic names of the form "KEY - description" are indexed by the text before
					// the first '-'. A name that starts with '-' or has no '-' is skipped.
					// Example: "NC - Comprehensive" gives key "NC".
					if (topicName.indexOf('-') > 0) {
						String key = StringUtils.stripToEmpty(topicName
								.substring(0, topicName.indexOf('-')));
						assessmentTypeDesc.setProperty(key, topicName);
					}
					topicName = null;
				}
			}

			// other specified assessment (OSA)
			if ((SpecificationsVersionCode
					.getEnumByModDevVersion(targetVersion).getVersion()
					.compareTo(SpecificationsVersionCode.TwoDot02Dot0
							.getVersion()) > 0
					&& SpecificationsVersionCode.getEnumByModDevVersion(
							targetVersion).getVersion()
					.compareTo(SpecificationsVersionCode.ThreeDot01Dot0
							.getVersion()) < 0)
					&& ((ReasonForAssessmentCalculator) rfac)
							.isOSA(rfaData)) {
				tmpMs = assessmentTypeDesc.getProperty("OSA");
				calculatedMeasureSet = tmpMs;
				topicEditor.setValue(assessmentTypeDesc.getProperty("OSA"));
				topicDescription = assessmentTypeDesc.getProperty("OSA");
				return tmpMs;
			}

			String isc = "";
			final CriteriaQuery q = new CriteriaQuery();

			// The ISC table is keyed by major.minor only. Example: version 3.1.2 is matched as
			// "3.1".
			q.add(Restrictions.eq("version", targetVersion.getMajor() + "."
					+ targetVersion.getMinor()));
			// new Byte(String) throws NumberFormatException if any of these answers is null or not
			// numeric. None of these three is checked first.
			q.add(Restrictions.eq("obra", new Byte(rfaData.get("A0310A"))));
			q.add(Restrictions.eq("pps", new Byte(rfaData.get("A0310B"))));
			q.add(Restrictions.eq("entryDischargeReporting", new Byte(rfaData
					.get("A0310F"))));

			// A0310C narrows the lookup only for spec versions before 3.00.0, and A0310H only
			// after 1.15.0. In both cases only when the answer is present.
			if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
					.getVersion()
					.compareTo(SpecificationsVersionCode.ThreeDot00Dot0
							.getVersion()) < 0) {
				if (rfaData.get("A0310C") != null
						&& rfaData.get("A0310C").length() != 0) {
					q.add(Restrictions.eq("omra",
							new Byte(rfaData.get("A0310C"))));
				}
			}

			if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
					.getVersion()
					.compareTo(SpecificationsVersionCode.OneDot15Dot0
							.getVersion()) > 0) {
				if (rfaData.get("A0310H") != null
						&& rfaData.get("A0310H").length() != 0) {
					q.add(Restrictions.eq("snfPpsPartADischarge",
							new Byte(rfaData.get("A0310H"))));
				}
			}

			// facilityType is always restricted. A0310D is added only for facility type "2" on
			// specs before 3.00.0.
			if (StringUtils.equals(rfaData.get("A0200"), "2")) {
				q.add(Restrictions.eq("facilityType",
						new Byte(rfaData.get("A0200"))));

				if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
						.getVersion()
						.compareTo(SpecificationsVersionCode.ThreeDot00Dot0
								.getVersion()) < 0) {

					if (rfaData.get("A0310D") != null
							&& rfaData.get("A0310D").length() != 0) {
						q.add(Restrictions.eq("sbClinicalChange",
								new Byte(rfaData.get("A0310D"))));
					}
				}

			} else {
				q.add(Restrictions.eq("facilityType",
						new Byte(rfaData.get("A0200"))));
			}

			IscTableRecord iscItem = null;
			try {
				final IscTableDAO iscLookupDao = new IscTableDAO();
				final List<IscTableRecord> iscItems = iscLookupDao.find(q);

				if (iscItems != null && !iscItems.isEmpty()) {
					// When several rows match, the first one returned supplies the ISC.
					iscItem = iscItems.get(0);
					isc = iscItem.getIscLabel();
				}
			} catch (SearchException e) {

				LogUtils.log(MessageFormat
								.format(
										"Unable to find the ISC for version = {0}, facility type (A0200) = {1}, obra (A0310A) = {2}, pps (A0310B) = {3}, omra (A0310C) = {4}, sb clinical change (A0310D) = {5}, entry discharge reporting (A0310F) = {6}, snf pps part A discharge (A0310H) = {7}.",
										targetVersion, rfaData.get("A0200"),
										rfaData.get("A0310A"),
										rfaData.get("A0310B"),
										rfaData.get("A0310C"),
										rfaData.get("A0310D"),
										rfaData.get("A0310F"),
										rfaData.get("A0310H")), this.getClass()
										.getName(), e);
			}

			if (StringUtils.isNotBlank(isc)) {
				tmpMs = isc;
				LogUtils.log(MessageFormat.format(
						"ISC is: {0}.", isc), this.getClass().getName());
			}

		}

		final Provider provider = (Provider) getModel().getPatient()
				.getProvider();
		final String state = provider.getFacilityStateCode();
		String desc = null;

		// A state-specific entry such as "IA NC" is preferred over the plain ISC key.
		if (assessmentTypeDesc != null) {
			desc = assessmentTypeDesc.getProperty(state + " " + tmpMs);
			if (desc == null) {
				desc = assessmentTypeDesc.getProperty(tmpMs);
			}
		}

		IPropertyEditor ipe = null;
		// Before spec 3.2.0, an A0310C value of "4" forces "no measure set".
		if (targetVersion != null
				&& targetVersion.compareTo(new Version(3, 2,
						0)) < 0) {
			ipe = cntrls.get("A0310C");
			if (ipe.getValue().toString() != null
					&& StringUtils.equals(ipe.getValue().toString(), "4")) {
				desc = null;
				tmpMs = "--";
			}
		}

		if (!StringUtils.equals(tmpMs, "--") && originalMeasureSet != null) {
			String tmp = null;

			// When correcting or editing, the new ISC must still fit the original topic. An
			// original name with a space at index 2 is reduced to the text after the first three
			// characters, and that text must occur in the new description. Example: "NC
			// Comprehensive" is checked as "Comprehensive".
			final int spaceAtIndexTwo = StringUtils.indexOf(originalMeasureSet,
					" ");
			if (spaceAtIndexTwo == 2
					&& StringUtils.length(originalMeasureSet) > spaceAtIndexTwo + 1) {
				tmp = StringUtils.stripToEmpty(StringUtils.substring(
						originalMeasureSet, 3));

			} else {
				tmp = originalMeasureSet;
			}

			if (!StringUtils.contains(desc, tmp)) {
				tmpMs = "--";
				desc = null;
			}
		}

		// A valid ISC with no description means the assessment type is not configured for this
		// provider, so the available keys are logged and the result is rejected.
		if (!StringUtils.equals(tmpMs, "--") && desc == null) {

			LogUtils.log(MessageFormat.format(
					"Valid assessment type: {0} but assessment type is not assigned to this provider.",
					tmpMs), this.getClass().getPackage().getName());

			LogUtils.log(MessageFormat.format(
					"number of topics in properties is: {0}.",
					assessmentTypeDesc.size()), this.getClass().getPackage()
					.getName());

			final Set<Object> keys = assessmentTypeDesc.keySet();

			for (Object o : keys) {
				if (o instanceof String) {
					LogUtils.log(MessageFormat.format(
							"Topic properties key: {0}.", o.toString()), this
							.getClass().getPackage().getName());
				}
			}

			tmpMs = "--";
		}

		StringBuilder txt = new StringBuilder();

		// Builds a presence string only to detect unanswered items. Any null answer appends "*",
		// which rejects the result. Which items take part depends on the spec version, in the same
		// way as the lookup above.
		txt.delete(0, txt.length());
		// any missing reason for assessment answer leaves the measure set unknown
		txt.append(rfaData.get("A0410") == null ? "*" : rfaData.get("A0410"))
				.append(rfaData.get("A0310A") == null ? "*" : rfaData
						.get("A0310A"))
				.append(rfaData.get("A0310B") == null ? "*" : rfaData
						.get("A0310B"))
				.append(rfaData.get("A0310E") == null ? "*" : rfaData
						.get("A0310E"))
				.append(rfaData.get("A0310F") == null ? "*" : rfaData
						.get("A0310F"));

		if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
				.getVersion()
				.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) < 0) {
			txt.append(
					rfaData.get("A0310C") == null ? "*" : rfaData.get("A0310C"))
					.toString();
		}

		if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
				.getVersion()
				.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) < 0
				&& "2".equals(((ReasonForAssessmentCalculator) rfac)
						.getProviderTypeAssessmentValue(rfaData, false))) {

			txt.append(
					rfaData.get("A0310D") == null ? "*" : rfaData.get("A0310D"))
					.toString();
		}

		if (SpecificationsVersionCode.getEnumByModDevVersion(targetVersion)
				.getVersion()
				.compareTo(SpecificationsVersionCode.OneDot15Dot0.getVersion()) > 0) {
			txt.append(
					rfaData.get("A0310H") == null ? "*" : rfaData.get("A0310H"))
					.toString();

		}

		if (txt.toString().contains("*")) {
			tmpMs = "--";
			desc = null;
		}

		// Every path past the target-date check ends by storing the result in
		// calculatedMeasureSet, the topic editor and topicDescription, so those three stay in
		// step.
		calculatedMeasureSet = tmpMs;
		topicEditor.setValue(desc);
		topicDescription = desc;

		return tmpMs;
	}

	/**
	 * No longer used; always returns null.
	 */
	@Override
	@Deprecated
	public Date calcTargetDate() {
		return null;
	}

	/**
	 * This method gathers all the logic for validating page data.
	 */
	@Override
	public String validatePage() {

		String assessmentXML = DataModelUtil
				.getAssessmentDeterminationXMLName(mdsVersion);

		FormValidationAdapter fvaAssessment = new FormValidationAdapter(
				assessmentXML);

		Map<String, FormData> assessmentFieldMap = new HashMap<String, FormData>();

		Question question = null;
		IPropertyEditor ipe = null;
		for (String questionCode : questions.keySet()) {
			question = questions.get(questionCode);

			ipe = cntrls.get(questionCode);

			if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
				String name = ipe.getValue().toString();

				if (name == null) {
					LogUtils.log("ERROR: name is null for "
							+ questionCode, this.getClass().getName());
				}

				// These display types are validated as dates. All other types are validated as
				// strings.
				if (question.getDisplayType().getValue() == 3
						|| question.getDisplayType().getValue() == 18
						|| question.getDisplayType().getValue() == 19
						|| question.getDisplayType().getValue() == 17
						|| question.getDisplayType().getValue() == 8) {
					assessmentFieldMap.put(questionCode, new FormData(
							new SingleData(name, DataTypes.Type.Date)));
				} else {
					assessmentFieldMap.put(questionCode, new FormData(
							new SingleData(name, DataTypes.Type.String)));
				}
			}
		}

		final IPatient patient = getModel().getPatient();
		final Provider provider = (Provider) getModel().getPatient()
				.getProvider();

		String bdateStr = "";
		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(
					patient.getBirthDate(), BirthdateSubmitCode.FULL_DATE
							.getValue());
		} catch (ParseException e1) {
			LogUtils.log(MessageFormat.format(
					"Unable to parse birth date: {0}.",
					patient.getBirthDate()), this.getClass().getName(), e1);
		}

		// Items not on this form are filled from the patient and provider so that the assessment
		// edits can refer to them.
		assessmentFieldMap.put("A0900", new FormData(new SingleData(bdateStr,
				DataTypes.Type.Date)));

		assessmentFieldMap.put("A0600A", new FormData(new SingleData(patient
				.getSocialSecurityNumber(), DataTypes.Type.String)));

		assessmentFieldMap.put("A0600B", new FormData(new SingleData(patient
				.getMedicareNumber(), DataTypes.Type.String)));

		assessmentFieldMap.put("A0200", new FormData(new SingleData(provider
				.getProviderType(), DataTypes.Type.String)));

		String replaceMsg = "{0} {1}";

		boolean stopMessage = false;
		boolean forInnerLoop = false;
		StringBuilder sb = new StringBuilder();

		try {
			List<ValidationError> valErrors = fvaAssessment
					.doValidate(assessmentFieldMap);

			List<String> errorFields = fvaAssessment.getErrorFields();

			final Topic topicPojo = (Topic) getModel().getTopicPojo();

			// The mode is compared with ==, which matches only when getMode() returns this same
			// SEARCH_CORRECTION object. A correction whose target date crosses the correction
			// policy barrier gets a severity-2 error on the target date item, which blocks the
			// page.
			if ((Mode.SEARCH_CORRECTION == getModel().getMode())
					&& (topicPojo != null)) {
				AssessmentCorrectionPolicyBarrier acpb = new AssessmentCorrectionPolicyBarrier();

				boolean doesTargetDtsCrossCorrectionPolicyBarrier = acpb
						.doesCrossBarrier(getReasonForAssessmentMap(),
								topicPojo);
				if (doesTargetDtsCrossCorrectionPolicyBarrier) {

					// report the correction policy barrier violation on the
					// target date item
					ValidationError error;
					if (valErrors == null) {
						valErrors = new ArrayList<ValidationError>();
					}
					if (errorFields == null) {
						errorFields = new ArrayList<String>();
					}
					final String targetDtItemId = ((ReasonForAssessmentCalculator) rfac)
							.getTargetDateItemId(getReasonForAssessmentMap(),
									false);
					errorFields.add(targetDtItemId);
					error = new ValidationError(
							Messages.CaseInfoPage_correctionPolicyBarrier_editNumber);
					error.setItem(targetDtItemId);
					error.setMessage(Messages.CaseInfoPage_correctionPolicyBarrier_editMessage);
					error.setSeverity(2);
					valErrors.add(error);
				}

			}

			// errorFields is iterated without a null check. It is only replaced by an empty list
			// inside the barrier branch above.
			for (String fieldName : errorFields) {
				ipe = cntrls.get(fieldName);

				if (ipe != null) {
					QMSFieldEditor errorField = ipe.getFieldEditor(null);

					errorField.onError();
				}
			}

			if (valErrors != null && !valErrors.isEmpty()) {

				LogUtils.log("ERRORs: ", this.getClass()
						.getName());

				// The property is named NoFuture. When it is true, "after today" errors are
				// skipped.
				final boolean allowFuture = Boolean
						.parseBoolean(PropertiesUtil.getProperty("NoFuture",
								Boolean.FALSE.toString()));

				for (ValidationError error : valErrors) {

					// && binds tighter than ||, so the topic-name condition applies only to the
					// A2300/A2000 message. "after today" errors are skipped whenever allowFuture
					// is true.
					if ((error.getMessage().contains("after today") && allowFuture)
							||
							(error.getMessage()
							.equals("Assessment Reference Date (A2300) must be equal to Discharge Date (A2000)"))
							&& topicEditor
									.getValue().equals("NT-Nursing home tracking record - entry or death record")) {

						continue;
					}

					// Any error with severity above 1 blocks the page. Errors of lower severity
					// only ask for confirmation.
					if (error.getSeverity() > 1) {
						stopMessage = true;
					}

					if (error.getSeverity() == 2) {
					}

					if (forInnerLoop) {
						sb.append("\n");
					}

					sb.append(MessageFormat.format(replaceMsg, error.getCode(),
							error.getMessage()));
					forInnerLoop = true;
				}

			}

			if (StringUtils.isNotEmpty(sb.toString())) {

				if (stopMessage) {
					return sb.toString();
				}

				final boolean rtnValue = MessageDialog
						.openConfirm(
								getShell(),

								org.brinorel.cart.topic.ui.Messages
										.getString("CaseWizardPage.validationWarning.MessageDialog.title"),

								sb.toString());
				// "WARN" tells the caller that the user declined the warnings. On confirm, the
				// warnings are cleared and validation goes on.
				if (!rtnValue) {
					return "WARN";
				} else {
					sb.delete(0, sb.length());
				}
			}

		} catch (ExpressionEngineException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(),
					false);
		}

		Map<String, FormData> fieldMap = createDemographicDataMap();

		FormValidationAdapter fvaPatient = new FormValidationAdapter(
				"Resident");

		Map<String, FormData> patientFieldMap = new HashMap<String, FormData>();

		bdateStr = "";
		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(
					getModel().getPatient().getBirthDate(),
					BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to parse birth date: {0}.",
					patient.getBirthDate()), this.getClass().getName(), e);
		}

		patientFieldMap.put("A0900", new FormData(new SingleData(bdateStr,
				DataTypes.Type.Date)));

		fvaPatient.applyData(patientFieldMap);

		String error = validateFields(fieldMap);

		if (StringUtils.isNotEmpty(error)) {
			final StringTokenizer stk = new StringTokenizer(error, "\n");

			// A single demographic error that mentions "03950031" resets stopMessage. Any
			// preference error below sets it again.
			if (stk.countTokens() == 1
					&& StringUtils.contains(error, "03950031")) {
				stopMessage = false;
			}

			sb.append(error);
			sb.append("\n");
			error = null;
		}

		error = validateTopicPreferences(fieldMap);

		if (StringUtils.isNotEmpty(error)) {
			stopMessage = true;
			sb.append(error);
			sb.append("\n");
		}

		CARTFormValidationUtil.closeValidator(fvaPatient);

		// The collected messages are shown by validateTopicQuestions, and its result decides
		// whether the wizard may go on. This method then returns null.
		topicValidated = validateTopicQuestions(sb.toString(), stopMessage,
				assessmentFieldMap);

		return null;
	}

	private Map<String, FormData> createDemographicDataMap() {
		Map<String, FormData> fieldMap = new HashMap<String, FormData>();

		fieldMap.put("AdmitDate", new FormData(new SingleData(
				getAdmitDateStr(), DataTypes.Type.Date)));

		fieldMap.put("TOPIC", new FormData(new SingleData(
				getStringValue(topicEditor), DataTypes.Type.String)));

		fieldMap.put("ABSTRACTOR", new FormData(new SingleData(
				getAbstractorStr(), DataTypes.Type.String)));

		Date terminationDate = null;
		if (getAbstractor() != null) {
			terminationDate = getAbstractor().getTerminationDate();
		}

		fieldMap.put("USER_TERMINATION_DATE", new FormData(new SingleData(
				DateUtils.getDate(terminationDate, "MM-dd-yyyy"),
				DataTypes.Type.Date)));

		final Provider currentProvider = (Provider) getModel().getPatient()
				.getProvider();
		final Date providerTerminationDate = currentProvider
				.getTerminationDate();
		final String strDte = DateUtils.getDate(providerTerminationDate,
				"MM-dd-yyyy");

		fieldMap.put("PROVIDER_TERMINATION_DATE", new FormData(new SingleData(
				strDte, DataTypes.Type.Date)));

		fieldMap.put("ABSTRACT_DATE", new FormData(new SingleData(
				getAbstractionDateStr(), DataTypes.Type.Date)));

		final String validDate = getTargetDateStr();

		fieldMap.put("VALID_DT_RANGE", new FormData(new SingleData(validDate,
				DataTypes.Type.Date)));

		fieldMap.put("VALID_DT", new FormData(new SingleData(validDate,
				DataTypes.Type.Date)));
		return fieldMap;
	}

	/**
	 * Topic Validations.
	 * 
	 * @param dateErrors
	 * @param stopMessage
	 * @param assessmentFieldMap
	 */
	private boolean validateTopicQuestions(final String dateErrors,
			boolean stopMessage, Map<String, FormData> assessmentFieldMap) {

		TopicManager moduleTopicManager = null;
		TopicViewHandler tvh = null;
		CARTTopicViewHandler cartTVH = null;
		JRAVENTopicRequest model = null;
		try {

			final Topic topic = (Topic) getModel().getTopicPojo();

			EditError valErrors = new EditError();

			if (topic != null) {
				LogUtils.log(MessageFormat.format(
						"validateTopicQuestions: {0} {1}.", dateErrors,
						stopMessage), this.getClass().getName());

				ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());

				model = CARTTopicUtil.createJRAVENTopicRequest(topic);

				session.setAttribute("CURRENT_MODULE", model);

				moduleTopicManager = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);

				tvh = new TopicViewHandler(moduleTopicManager);

				tvh.load();

				cartTVH = new CARTTopicViewHandler(tvh);

				FormValidationAdapter fvaAbstraction = CARTFormValidationUtil
						.initializeDemographicExpressionService(moduleTopicManager
								.getModel().getDemographic());

				FormValidationAdapter fvaPatient = CARTFormValidationUtil
						.initializePatientExpressionService(topic.getPatient());

				cartTVH.skipAll();

				String birthDate = birthdateFormat
						.getDisplayFormattedDateString(topic.getPatient()
								.getBirthDate(),
								BirthdateSubmitCode.FULL_DATE.getValue());

				String ssn = topic.getPatient().getSocialSecurityNumber();

				String medicareNo = topic.getPatient().getMedicareNumber();

				String correctionNumber = topic.getCorrectionNumber();

				// A topic without a correction number is validated as "00".
				if (correctionNumber == null) {
					correctionNumber = "00";
				}

				Set<AssessmentDetermination> assDeter = topic
						.getAssessmentDetermination();

				Provider currentProvider = (Provider) topic.getPatient()
						.getProvider();

				Map<String, List<ValidationError>> topicErrors = cartTVH
						.validateTopicFields(assDeter, birthDate,
								getAdmitDateStr(), null,
								getAbstractionDateStr(), topicDescription, ssn,
								medicareNo, correctionNumber, false,
								topic.getVersion(), currentProvider
										.getProviderType());

				for (String key : topicErrors.keySet()) {
					EditResult result = new EditResult(topicErrors.get(key));
					valErrors.add(key, result);
				}
				cartTVH.clearErrorsFromContext();
				CARTFormValidationUtil.closeValidator(fvaAbstraction);
				CARTFormValidationUtil.closeValidator(fvaPatient);

			} else {
				final ISession session = SessionManager.newInstance()
						.getSession(
								PerspectiveUtils.getCurrentPerspectiveId());
				session.setAttribute("AssessmentDetermination",
						assessmentFieldMap);

			}

			String replaceMsg = "{0} {1}";
			StringBuffer sb = new StringBuffer(0);
			Iterator<ValidationError> ite;
			ValidationError error;
			boolean forInnerLoop = false;

			if (StringUtils.isNotEmpty(dateErrors)) {
				sb.append(dateErrors);
			} else {
				// When there are no earlier messages, any blocking state from the caller is
				// dropped. Only topic edit errors can block from here on.
				stopMessage = false;
			}

			if (valErrors != null) {

				for (String key : valErrors.getQuestions()) {
					List<ValidationError> valError = valErrors
							.getErrorListFor(key);
					ite = valError.iterator();
					while (ite.hasNext()) {
						error = ite.next();

						if (error.getSeverity() >= 1) {
							stopMessage = true;
						}
						if (forInnerLoop) {
							sb.append("\n");
						}
						sb.append(MessageFormat.format(replaceMsg,
								error.getCode(), error.getMessage()));
						forInnerLoop = true;
					}
				}
			}

			if (StringUtils.isNotEmpty(sb.toString())) {

				if (stopMessage) {
					MessageDialog.openError(getShell(), "Errors",
							sb.toString());
					return false;
				}

				final boolean rtnValue = MessageDialog.openConfirm(getShell(),
						"Errors", sb.toString());
				return rtnValue;

			}

			final String patientId = getModel().getPatient().getId();
			final Provider facility = (Provider) getModel().getPatient()
					.getProvider();
			final String A0410 = getVal("A0410");
			final String A0310A = getVal("A0310A");

			// The sequence check runs only for a new assessment when the provider type is "1" and
			// A0410 is "3". It compares against the last such assessment of the patient.
			if ((topic == null) && StringUtils.equals(facility.getProviderType(), "1")
					&& (StringUtils.equals(A0410, "3"))) {

				final GetLastAssessment lastInfo = getLastAsessment(patientId);
				// The invalid-type lists are static and shared by every page instance, so they are
				// cleared before the three rule tables are applied again.
				inValidA0310A.clear();
				inValidA0310B.clear();
				inValidA0310F.clear();

				getValidNextAssessmentTypesFromA0310A(lastInfo);
				getValidNextAssessmentTypesFromA0310B(lastInfo);
				getValidNextAssessmentTypesFromA0310F(lastInfo);
				final String A0310B = getVal("A0310B");
				final String A0310F = getVal("A0310F");
				final GetLastAssessment nextInfo = new GetLastAssessment(
						A0310A, A0310B, A0310F);

				// A0310A is read before this null-free comparison. If getVal returns null for any
				// of these items, this line throws.
				final boolean isAnyOneAssessmentTypeNotSet = (A0310A.equals("")
						|| A0310B.equals("") || A0310F.equals(""));

				if (isAnyOneAssessmentTypeNotSet) {
					return true;
				}

				final int rc = validateRecordSequence(nextInfo);
				if (rc >= 0) {
					return true;
				}

				final boolean rtnValue = MessageDialog.openConfirm(getShell(),
						"Out of Sequence",
						"Assessment selected is out of sequence");
				return rtnValue;
			}

			return true;
		} catch (Exception te) {
			// A validation that fails is shown, and does not pass.
			ExceptionHandler.handleException(te, true);
			return false;
		} finally {
			cartTVH = null;
			tvh = null;
			moduleTopicManager = null;
			// The module manager is stopped even on error. model may still be null if creating the
			// request failed.
			ModuleManagerFactory.getInstance().stopModuleManager(model);
		}

	}

	private void searchAbs() {
		// The database is searched only while abs is empty. Once abs is filled, later calls reuse
		// it, and only absTopics and the mode are rebuilt.
		if (abs == null || abs.length == 0) {
			Date abdate = null;

			try {
				abdate = defaultDateFormat.parse(getAbstractionDateStr());
			} catch (ParseException pe) {
				ExceptionHandler.handleException(pe, this.getClass().getName(),
						false);
			}

			if (abdate != null && targetDate != null) {

				try {

					// The target date is written as yyyy-MM-dd because it goes into the SQL
					// literal compared with target_date.
					SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
					String strTarget = sdfSource.format(targetDate);
					final IDatabase db = DatabasePlugin.getDefault()
							.getEmbeddedDatabase("org.brinorel.cart.perspective");
					final String dbSchema = db.getConfiguration().getSchema();

					AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
					IQuery query = aqb.existingTarget(getModel().getPatient(),
							targetDate);

					CriteriaQuery q = (CriteriaQuery) query;
					// Keeps only the newest correction of each assessment chain. An assessment and
					// its corrections share one chain key, which is orig_id or, on the original
					// itself, id. The row whose correction_number concatenated with that key is
					// the largest for its patient is kept, and it must also match the current
					// topic description and target date. Example: correction "01" of chain 57
					// gives "0157", which beats "0057", so the original drops out.
					q.add(Restrictions
							.sqlRestriction("concat({alias}.`correction_number`,ifnull({alias}.`orig_id`,{alias}.`id`)) = (select "
									+ "max(concat(`t2`.`correction_number`,ifnull(`t2`.`orig_id`, `t2`.`id`))) FROM `"
									+ dbSchema
									+ "`.`topic` `t2` "
									+ "WHERE ifnull(`t2`.`orig_id`, `t2`.`id`) = ifnull({alias}.`orig_id`, {alias}.`id`) "
									+ "AND {alias}.`patient_id` = `t2`.`patient_id`)"
									+ " AND {alias}.`name` = '" + topicDescription
									+ "'" + " AND {alias}.`target_date` = '"
									+ strTarget + "'"));

					List<Topic> topics = topicDao.find(query);

					Topic tempTopic = null;
					Set<AssessmentDetermination> assessmentDeterCol = null;
					String tempA0310A = "";
					String tempA0310B = "";
					String tempA0310C = "";
					String tempA0310D = "";
					String tempA0310F = "";
					String tempA0310H = "";

					String tempUIA0310A = null;
					String tempUIA0310B = null;
					String tempUIA0310C = null;
					String tempUIA0310D = null;
					String tempUIA0310F = null;
					String tempUIA0310H = null;

					IPropertyEditor tempCombo = null;

					String[] A0310Keys = { "A0310A", "A0310B", "A0310C", "A0310D",
							"A0310F", "A0310H" };

					for (ListIterator<Topic> li = topics.listIterator(); li
							.hasNext();) {

						tempTopic = li.next();

						assessmentDeterCol = tempTopic.getAssessmentDetermination();

						for (Iterator<AssessmentDetermination> dti = assessmentDeterCol
								.iterator(); dti.hasNext();) {

							AssessmentDetermination tempAd = dti.next();

							if ("A0310A".equals(tempAd.getQuestionCode())) {
								tempA0310A = tempAd.getName();
								tempA0310A = tempA0310A == null ? "" : tempA0310A;
							} else if ("A0310B".equals(tempAd.getQuestionCode())) {
								tempA0310B = tempAd.getName();
								tempA0310B = tempA0310B == null ? "" : tempA0310B;
							} else if ("A0310C".equals(tempAd.getQuestionCode())) {
								tempA0310C = tempAd.getName();
								tempA0310C = tempA0310C == null ? "" : tempA0310C;
							} else if ("A0310D".equals(tempAd.getQuestionCode())) {
								tempA0310D = tempAd.getName();
								tempA0310D = tempA0310D == null ? "" : tempA0310D;
							} else if ("A0310F".equals(tempAd.getQuestionCode())) {
								tempA0310F = tempAd.getName();
								tempA0310F = tempA0310F == null ? "" : tempA0310F;
							} else if ("A0310H".equals(tempAd.getQuestionCode())) {
								tempA0310H = tempAd.getName();
								tempA0310H = tempA0310H == null ? "" : tempA0310H;
							}
						}
						// Reads the on-screen values by each editor's own question name rather
						// than by its key in A0310Keys. A missing editor for any of these keys
						// makes tempCombo null here.
						for (int i = 0; i < A0310Keys.length; i++) {
							tempCombo = cntrls.get(A0310Keys[i]);
							if ("A0310A".equals(tempCombo.getQuestion().getName())) {
								tempUIA0310A = tempCombo.getValue().toString();
							} else if ("A0310B".equals(tempCombo.getQuestion()
									.getName())) {
								tempUIA0310B = tempCombo.getValue().toString();
							} else if ("A0310C".equals(tempCombo.getQuestion()
									.getName())) {
								tempUIA0310C = tempCombo.getValue().toString();
							} else if ("A0310D".equals(tempCombo.getQuestion()
									.getName())) {
								tempUIA0310D = tempCombo.getValue().toString();
							} else if ("A0310F".equals(tempCombo.getQuestion()
									.getName())) {
								tempUIA0310F = tempCombo.getValue().toString();
							} else if ("A0310H".equals(tempCombo.getQuestion()
									.getName())) {
								tempUIA0310H = tempCombo.getValue().toString();
							}
						}

						// A found assessment is dropped unless all six reason-for-assessment
						// answers match the combo values now on screen. A0310H alone is compared
						// with StringUtils.equals, so a null on both sides counts as a match
						// there.
						if (!(tempA0310A != null && tempUIA0310A != null && tempA0310A
								.equals(tempUIA0310A)
								&& tempA0310B != null && tempUIA0310B != null
								&& tempA0310B.equals(tempUIA0310B)
								&& tempA0310C != null && tempUIA0310C != null
								&& tempA0310C.equals(tempUIA0310C)
								&& tempA0310D != null && tempUIA0310D != null
								&& tempA0310D.equals(tempUIA0310D)
								&& tempA0310F != null && tempUIA0310F != null
								&& tempA0310F.equals(tempUIA0310F)
								&& tempA0310H != null && tempUIA0310H != null && StringUtils
									.equals(tempA0310H, tempUIA0310H))) {
							li.remove();
						}

					}

					abs = topics.toArray(new Topic[topics.size()]);

				} catch (org.brinorel.qms.search.util.SearchException e) {
					ExceptionHandler.handleException(e, false);
				} catch (HibernateException e) {
					ExceptionHandler.handleException(e, false);
				}
			}

		}
		// abs is read here without a null check. When abs starts out null and the search branch is
		// skipped, this line throws.
		absTopics = new ArrayList<String>(abs.length);
		for (Topic topic : abs) {
			String topicName = topic.getName();
			absTopics.add(topicName);
		}

		setMode();
	}

	/**
	 * setMode is method to set mode based on current abstraction and
	 * abstractions found in database.
	 */
	private void setMode() {
		if (getModel().getMode().equals(Mode.SEARCH_EDIT))
		// do not change mode
		{
			return;
		}

		if (Mode.SEARCH_CORRECTION.equals(getModel().getMode()))
		// do not change mode
		{
			return;
		}

		// Chooses EDIT only when one of the found assessments has the same name as the current
		// topic, and ADD otherwise. The two search modes are never changed here.
		if (abs.length > 0)
		// when abstractions found
		{
			if (absTopics.contains(getTopic()))
			// when current abstraction found in database
			{
				getModel().setMode(Mode.EDIT);

			} else
			// when abstraction not found in database
			{
				getModel().setMode(Mode.ADD);
			}

		} else
		// when no any abstraction found in database
		{
			getModel().setMode(Mode.ADD);
		}
	}

	/**
	 * Looks for another assessment chain of the same patient with the same calculated ISC and
	 * target date. origId must differ from the topic being corrected. A chain counts as a
	 * duplicate only when its reason-for-assessment answers compare equal to the current ones. A
	 * search failure is only logged and counts as no duplicate.
	 */
	protected boolean duplicateFoundOutsideStacking() {
		boolean duplicateFound = false;

		if (Mode.SEARCH_CORRECTION.equals(getModel().getMode())) {

			final String patientId = getModel().getPatient().getId();
			final CriteriaQuery q = new CriteriaQuery();

			q.add(new Alias("patient", "pat"));
			q.add(Restrictions.eq("pat.id", patientId));

			q.add(Restrictions.eq("topicMeasure", getCalculatedMeasureSet()));

			q.add(Restrictions.eq("targetDate", targetDate));
			q.add(Restrictions.ne("origId",
					((Topic) getModel().getTopicPojo()).getOrigId()));

			List<TopicLT> topicLts = Collections.emptyList();
			try {
				topicLts = topicLtDao.find(q);
			} catch (SearchException e) {
				LogUtils.log(MessageFormat.format(
						"Unable to find assessments for {0} with ISC {1} and target date of {2}.",
						getModel().getPatient().getFullName(),
						getCalculatedMeasureSet(), targetDate), this.getClass()
						.getPackage().getName(), e);
			}

			if (topicLts == null || topicLts.isEmpty()) {
				return duplicateFound;
			}

			Topic topic = null;

			for (TopicLT ltItem : topicLts) {
				try {
					// topic keeps its value from the previous loop pass when this lookup fails, so
					// that earlier topic is compared again.
					topic = topicDao.find(ltItem.getId());
				} catch (SearchException e) {
					LogUtils
							.log(
									MessageFormat
											.format(
													"Unable to map assessment light {0} with ISC {1} and target date of {2}.",
													ltItem.getId(),
													getCalculatedMeasureSet(),
													targetDate),
									this.getClass().getPackage().getName(), e);
				}
				if (topic != null) {

					final Map<String, String> rfaMap = getReasonForAssessmentMap();
					final ReasonForAssessmentComparatorWithMapAndTopic rfaCompare = new ReasonForAssessmentComparatorWithMapAndTopic();
					duplicateFound = (0 == rfaCompare.compare(rfaMap, topic));

					if (duplicateFound) {
						return duplicateFound;
					}
				}
			}

		}

		return duplicateFound;
	}

	@Override
	public void save() {
		// Needs A1600 and A2000 editors in cntrls, and both must be date field editors.
		admitDate = ((DateFieldEditor) cntrls.get("A1600").getFieldEditor(null))
				.getDate();
		abstractionDate = ((DateFieldEditor) abstractionDateEditor
				.getFieldEditor(null)).getDate();
		dischargeDate = ((DateFieldEditor) cntrls.get("A2000")
				.getFieldEditor(null)).getDate();

		getAbstractor();
		topicDescription = getStringValue(topicEditor);

		adByForm = new HashMap<String, AssessmentDetermination[]>();

		Question question = null;
		AssessmentDetermination adItem = null;
		IPropertyEditor ipe = null;
		for (String questionCode : questions.keySet()) {
			question = questions.get(questionCode);

			adItem = new AssessmentDetermination();

			adItem.setQuestionCode(questionCode);

			ipe = cntrls.get(questionCode);

			if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
				Object o = ipe.getValue();
				String name = null;
				String description = "";

				// Multi-choice values give one determination per chosen item. Each one is appended
				// to the array for the question, growing it by one each time.
				if (o instanceof ChoiceLight[]) {
					AssessmentDetermination[] adItemFromMap = null;

					// A new adItem is created for each choice, so every array entry for this
					// question holds its own choice's values.
					for (ChoiceLight clItem : (ChoiceLight[]) o) {

						adItem = new AssessmentDetermination();
						adItem.setQuestionCode(questionCode);
						name = null;

						description = clItem.getName();

						// A description ending in " - not assessed" has those 15 characters
						// removed before it is matched against the answers. A choice marked not
						// assessed stores its name with "|NA" appended.
						if (StringUtils
								.endsWithIgnoreCase(
										description,
										" - not assessed")) {
							// strip off the " - not assessed" suffix
							description = StringUtils.substring(description, 0,
									StringUtils.length(description) - 15);
						}

						adItem.setDescription(description);

						// If no answer matches, name stays null.
						for (Answer answer : question.getAnswer()) {
							if (StringUtils.equalsIgnoreCase(answer
									.getDescription(), description)) {
								name = answer.getName();
								break;
							}
						}

						if (clItem.isNotAssessed()) {
							name = name + "|NA";
						}

						adItem.setName(name);

						adItemFromMap = adByForm.get(questionCode);

						if (adItemFromMap != null) {
							AssessmentDetermination[] newAdArray = new AssessmentDetermination[adItemFromMap.length + 1];
							for (int i = 0; i < adItemFromMap.length; i++) {
								newAdArray[i] = adItemFromMap[i];
							}
							newAdArray[adItemFromMap.length] = adItem;
							adItemFromMap = newAdArray;
						} else {
							adItemFromMap = new AssessmentDetermination[] { adItem };
						}

						adByForm.put(questionCode, adItemFromMap);

					}
				} else {
					name = ipe.getValue().toString();

					adItem.setQuestionCode(questionCode);

					EList<Answer> answers = question.getAnswer();

					// A question with no answer list stores the raw value as both name and
					// description.
					if (answers.size() == 0) {
						description = name;
					}

					for (Answer answer : answers) {
						if (StringUtils.equals(answer.getName(), name)) {
							description = answer.getDescription();
							break;
						}
					}

					if (name == null) {
						LogUtils.log(MessageFormat
								.format("ERROR RfA name is null for {0} - {1}.",
										questionCode, description), this
								.getClass().getName());
					}

					adItem.setName(name);
					adItem.setDescription(description);
					adByForm.put(questionCode,
							new AssessmentDetermination[] { adItem });
				}

			}
		}

		// Recomputing the measure set here makes calculatedMeasureSet and topicDescription reflect
		// the saved answers.
		calcMeasureSet();
	}

	public Date getAdmitDate() {
		return admitDate;
	}

	public String getAdmitDateStr() {
		return getStringValue((DateEditor) cntrls.get("A1600"));
	}

	@Override
	public String getTargetDateStr() {
		// The target date's item id depends on the current reason-for-assessment answers, so the
		// editor read here can change as those answers change.
		String targetDtItemId = ((ReasonForAssessmentCalculator) rfac)
				.getTargetDateItemId(getReasonForAssessmentMap(), false);

		return getStringValue((DateEditor) cntrls.get(targetDtItemId));

	}

	/**
	 * @return whether the time period is one of an MDS 3.0 specification version
	 */
	public static boolean isMds3TimePeriod(TimePeriod tp) {
		return tp != null && SpecificationsVersionCode.getEnumByModDevVersion(new Version(tp.getVersion().toPlainString())) != null;
	}

	/**
	 * Adds SPEC_VRSN_CD from the time period that holds the target date. No target date or no
	 * period of an MDS 3.0 specification means the key is left out.
	 */
	@Override
	public Map<String, String> getReasonForAssessmentMap() {
		Map<String, String> rfaColl = super.getReasonForAssessmentMap();

		if (targetDate != null) {
			final TimePeriod tp = ProjectUtils.findTimeFrameForDate(targetDate);

			if (isMds3TimePeriod(tp)) {
				final Version bdTimePeriodVersion = new Version(tp.getVersion()
						.toPlainString());

				rfaColl
						.put(
								"SPEC_VRSN_CD",
								SpecificationsVersionCode
										.getEnumByModDevVersion(
												bdTimePeriodVersion)
										.getStringRepresentation());
			}
		}

		return rfaColl;
	}

	/**
	 * Returns the newest assessment of the patient with A0410 = '3' and a version other than
	 * '2.0'. Rows are ordered by correction number, then target date, then create time, all
	 * descending. Returns null when nothing matches.
	 */
	public GetLastAssessment getLastAsessment(final String patientId)
			throws HibernateException, org.hibernate.HibernateException,
			ParseException {

		Transaction tx = null;
		try {

			Session hibernateSession = Activator.getDefault()
					.getSessionFactory().getCurrentSession();
			tx = hibernateSession.beginTransaction();

			StringBuilder queryBuff = new StringBuilder();
			queryBuff
					.append("SELECT `t`.`correction_number` AS `CORRECTION_NUMBER`, DATE_FORMAT(`t`.`target_date`, '%Y%m%d') AS `FORMATTED_TARGET_DATE`, ")
					.append("DATE_FORMAT(`t`.`create_date`, '%Y%m%d%H%i%s') AS `FORMATTED_CREATE_DATE`, ")
					.append("(SELECT `ad`.`name` FROM `")
					.append("cart_app")
					.append("`.`assessment_determination` `ad` WHERE `ad`.`qcode` = 'A0310A' AND `ad`.`topic_id` = `t`.`id`) AS `OBRA`, ")
					.append("(SELECT `ad`.`name` FROM `")
					.append("cart_app")
					.append("`.`assessment_determination` `ad` WHERE `ad`.`qcode` = 'A0310B' AND `ad`.`topic_id` = `t`.`id`) AS `PPS`, ")
					.append("(SELECT `ad`.`name` FROM `")
					.append("cart_app")
					.append("`.`assessment_determination` `ad` WHERE `ad`.`qcode` = 'A0310F' AND `ad`.`topic_id` = `t`.`id`) AS `ENTRY_DISCHARGE_REPORTING`, ")
					.append("`t`.`id` AS `ID`, `t`.`patient_id` AS PATIENT_ID ")
					.append("FROM `").append("cart_app")
					.append("`.`topic` `t` ")
					.append("JOIN `cart_app`.`patient` `p` ON `p`.`id` = `t`.`patient_id` ")
					.append("WHERE (SELECT `ad`.`name` FROM `")
					.append("cart_app")
					.append("`.`assessment_determination` `ad` ")
					.append("WHERE `ad`.`qcode` = 'A0410' AND `ad`.`topic_id` = `t`.`id`) = '")
					.append("3").append("'")
					.append(" AND `t`.`version` <> '2.0'")
					.append(" AND `t`.`patient_id` = :patientId")
					.append(" ORDER BY 1 DESC, 2 DESC, 3 DESC")
					.append(" LIMIT 1");

			SQLQuery hibernateSqlQuery = hibernateSession
					.createSQLQuery(queryBuff.toString());
			hibernateSqlQuery.setString("patientId", patientId);
			Object result = hibernateSqlQuery.addEntity("t",
					GetLastAssessment.class).uniqueResult();
			tx.commit();

			if (!(result instanceof GetLastAssessment)) {
				return null;
			}

			GetLastAssessment topicResult = (GetLastAssessment) result;

			return topicResult;
		} catch (org.hibernate.HibernateException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(),
					false);
			// Rolls back, then rethrows the same Hibernate exception so the caller also sees the
			// failure.
			if (tx != null) {
				tx.rollback();
			}

			throw e;
		}
	}

	/**
	 * Adds to the static invalid lists the types not allowed to follow the last A0310A. 0 covers a
	 * missing or non-numeric value. info == null, meaning no earlier assessment, adds nothing.
	 */
	public void getValidNextAssessmentTypesFromA0310A(GetLastAssessment info) {

		if (info == null) {
			return;
		}

		int lastA0310A = 0;
		if (NumberUtils.isNumeric(info.getObra())) {
			// Numeric values are compared by integer, so "01" and "1" both hit case 1.
			lastA0310A = new Integer(info.getObra());
		}

		switch (lastA0310A) {
		case 0:
			invalidA(ADMISSION);
			invalidA(QUARTERLY);
			invalidA(ANNUAL);
			invalidA(SIG_CHANGE_STATUS);
			invalidA(SIG_CORRECTION_PRIOR_FULL);
			invalidA(SIG_CORRECTION_PRIOR_QUARTERLY);

			invalidB(FIVE_DAY);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidB(READMISSION);
			invalidB(UNSCHEDULED);

			invalidF(DISCHARGE_NO_RETURN);
			invalidF(DISCHARGE_RETURN);
			invalidF(DEATH);
			invalidF(NOT_ENTRY_DISCHARGE);

			break;

		case iADMISSION:
			invalidA(ADMISSION);
			invalidA(ANNUAL);

			invalidB(SIG_CHANGE_STATUS);
			invalidB(SIG_CORRECTION_PRIOR_FULL);

			invalidA(ADMISSION);
			break;

		case iANNUAL:
			invalidA(ADMISSION);
			invalidA(ANNUAL);
			invalidF(ENTRY);
			break;

		case iQUARTERLY:
		case iSIG_CHANGE_STATUS:
		case iSIG_CORRECTION_PRIOR_FULL:
		case iSIG_CORRECTION_PRIOR_QUARTERLY:
			invalidA(ADMISSION);
			invalidA(ADMISSION);
			break;
		default:
			break;
		}

	}

	/**
	 * Applies the same kind of rule for the last A0310B. Any value not listed adds nothing.
	 */
	public void getValidNextAssessmentTypesFromA0310B(GetLastAssessment info) {

		if (info == null) {
			return;
		}

		int lastA0310B = 0;
		if (NumberUtils.isNumeric(info.getPps())) {
			lastA0310B = new Integer(info.getPps());
		}

		switch (lastA0310B) {
		case iFIVE_DAY:
		case iREADMISSION:
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidF(ENTRY);
			break;

		case iFOURTEEN_DAY:
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidF(ENTRY);
			break;

		case iTHIRTY_DAY:
			invalidA(ADMISSION);
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(NINETY_DAY);
			invalidF(ENTRY);
			break;

		case iSIXTY_DAY:
			invalidA(ADMISSION);
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidF(ENTRY);
			break;

		case iNINETY_DAY:
			invalidA(ADMISSION);
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidF(ENTRY);
			break;

		case iUNSCHEDULED:
			invalidF(ENTRY);

			break;

		default:
			break;
		}

	}

	/**
	 * Applies the same kind of rule for the last A0310F. A last death record invalidates every
	 * listed type, including 99.
	 */
	public void getValidNextAssessmentTypesFromA0310F(GetLastAssessment info) {

		if (info == null) {
			return;
		}

		int lastiA0310F = 0;
		if (NumberUtils.isNumeric(info.getEntryDischargeReporting())) {
			lastiA0310F = new Integer(info.getEntryDischargeReporting());
		}

		switch (lastiA0310F) {
		case iENTRY:
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidF(ENTRY);
			break;

		case iDISCHARGE_NO_RETURN:
		case iDISCHARGE_RETURN:
			// invalidA takes string constants, so each one is added by its code. Example:
			// THIRTY_DAY and ADMISSION are both "01" and land in the A0310A list as the same
			// entry.
			invalidA(ADMISSION);
			invalidA(THIRTY_DAY);
			invalidA(FOURTEEN_DAY);
			invalidA(SIXTY_DAY);
			invalidA(NINETY_DAY);
			invalidA(READMISSION);
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidB(UNSCHEDULED);
			invalidF(DISCHARGE_NO_RETURN);
			invalidF(DISCHARGE_RETURN);
			invalidF(DEATH);
			invalidF(NOT_ENTRY_DISCHARGE);
			break;

		case iDEATH:
			invalidA(ADMISSION);
			invalidA(THIRTY_DAY);
			invalidA(FOURTEEN_DAY);
			invalidA(SIXTY_DAY);
			invalidA(NINETY_DAY);
			invalidA(READMISSION);
			invalidA(NON_OBRA);
			invalidB(FIVE_DAY);
			invalidB(READMISSION);
			invalidB(FOURTEEN_DAY);
			invalidB(THIRTY_DAY);
			invalidB(SIXTY_DAY);
			invalidB(NINETY_DAY);
			invalidB(UNSCHEDULED);
			invalidB(NON_PPS);
			invalidF(ENTRY);
			invalidF(DISCHARGE_NO_RETURN);
			invalidF(DISCHARGE_RETURN);
			invalidF(DEATH);
			invalidF(NOT_ENTRY_DISCHARGE);
			break;

		default:
			break;
		}

	}

	/**
	 * Returns -1 if any of the three next-assessment values is in its invalid list, and 0
	 * otherwise. failedField keeps the last list that failed, in the order A, B, F.
	 */
	private int validateRecordSequence(GetLastAssessment info) {

		final String A0310A = info.getObra();
		final String A0310B = info.getPps();
		final String A0310F = info.getEntryDischargeReporting();
		boolean aValid = false;
		boolean bValid = false;
		boolean fValid = false;

		info.setFailedField("");
		if (inValidA0310A.contains(A0310A)) {
			aValid = false;
			info.setFailedField("A:" + A0310A);
		} else {
			aValid = true;
		}

		if (inValidA0310B.contains(A0310B)) {
			bValid = false;
			info.setFailedField("B:" + A0310B);
		} else {
			bValid = true;
		}

		if (inValidA0310F.contains(A0310F)) {
			fValid = false;
			info.setFailedField("F: " + A0310F);
		} else {
			fValid = true;
		}

		if (!aValid || !bValid || !fValid) {
			return -1;
		}

		return 0;
	}

	/**
	 * Adds a value only once, so each list holds no duplicates.
	 */
	private static void invalidA(String value) {
		if (!inValidA0310A.contains(value)) {
			inValidA0310A.add(value);
		}

	}

	private static void invalidB(String value) {
		if (!inValidA0310B.contains(value)) {
			inValidA0310B.add(value);
		}

	}

	private static void invalidF(String value) {
		if (!inValidA0310F.contains(value)) {
			inValidA0310F.add(value);
		}

	}
}
