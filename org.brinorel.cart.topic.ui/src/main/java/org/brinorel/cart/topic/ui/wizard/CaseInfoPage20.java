package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.cart.topic.ui.model.ComboValueDesc;
import org.brinorel.cart.topic.ui.state.CARTTopicViewHandler;
import org.brinorel.cart.topic.ui.util.CARTFormValidationUtil;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.hibernate.SearchException;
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
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Case information page of the case wizard for MDS 2.0 assessments.
 */
public class CaseInfoPage20 extends AbstractCaseInfoPage {

	private ComboBoxEditor AA8aeditor;
	private Date assessmentDate;
	boolean dischargeDateComplete = false;
	private String aa8a = "";
	private String aa8b = "";
	private String orginalMs = "";

	private PropertyChangeListener pcl = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			Map<String, FormData> valueMap = new HashMap<String, FormData>();

			// Each source updates its own completion flag. Only abstraction date, abstractor and
			// admit-date changes add entries to be validated.
			if (evt.getSource() == abstractionDateEditor.getInput()) {
				// The date counts as entered once every digit of its mask is typed, so a date
				// being typed is not validated before its last digit.
				String value = getAbstractionDateStr();
				abstractionDateComplete = isDateTyped(value);

				if (abstractionDateComplete) {
					valueMap.put("ABSTRACT_DATE", 
							new FormData(new SingleData(value, DataTypes.Type.Date)));
				}
			} else if (evt.getSource() == abstractorEditor.getInput()) {

				String value = getAbstractorStr();
				abstractorComplete = value != null && value.length() > 0;
				valueMap.put("ABSTRACTOR", 
						new FormData(new SingleData(getAbstractorStr(), DataTypes.Type.String)));
			} else if (evt.getSource() == AA8aeditor.getInput()) {				
                // The AA8a choice decides which date field is active. This matches calcTargetDate:
                // 06-08 use R4, 09 uses A4a, and all others use A3a. The other two fields are
                // emptied and disabled, so they are not validated or saved.
                String		value	= getStringValue(AA8aeditor);
				if (value.equals("06") || value.equals("07") || value.equals("08")) {
					IPropertyEditor ipe = cntrls.get("R4");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
					ipe = cntrls.get("A4a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
					ipe = cntrls.get("A3a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
				} else if (value.equals("09")) {
					IPropertyEditor ipe = cntrls.get("A4a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
					ipe = cntrls.get("R4");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}					
					ipe = cntrls.get("A3a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}					

					
				} else {
					IPropertyEditor ipe = cntrls.get("A3a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
					ipe = cntrls.get("R4");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
					ipe = cntrls.get("A4a");
					if (ipe != null) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
				}
				
			} else if (evt.getSource() == topicEditor.getInput()) {
				
				topicDescription = (String) evt.getNewValue();
				String value = getTopic();
				topicComplete = value != null && value.length() > 0;
				
			} else if (admitDateComplete) {				
				String validDate = getSelectedDateString();
				valueMap.put("VALID_DT_RANGE", 
						new FormData(new SingleData(validDate, DataTypes.Type.Date)));
			}
			
			if (valueMap.size() > 0) {
				String msg = validateFields(valueMap);				
				if (msg != null) {
					openError(msg);
				}
			} 
			// Any earlier search result is discarded. isPageComplete then calls searchAbs again
			// with the new values.
			setAbs(new Topic[0]);
			// topicValidated is set to true here; validatePage later replaces it with the outcome
			// of validateTopicQuestions.
			topicValidated = true;
			setPageComplete(isPageComplete());
		}
	};


	/** 
	 * Constructor
	 * 
	 * @param pageTitle the title of this page
	 * 
	 */
	protected CaseInfoPage20(String pageTitle) {
		super(pageTitle); 
		mdsVersion = "2.0";
		setTitle(pageTitle);

	}


	/** 
	 * Initializes the wizard page by building the list of abstractors
	 * 	the logged in user may choose from
	 */
	protected void init() {
		ISession session = SessionManager.newInstance().
				getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User) session.getAttribute("USER");
		try {
			UserManager userAdapter = AdminManager.getUserManager();
			IAssessmentManager am = AssessmentManager.getInstance();
			PermissionsManager permMan = new PermissionsManager();
			// The list of abstractors depends on permission. A system admin sees all users, a
			// manager sees the abstractors of their own provider, and anyone else sees only
			// themselves. The comparison is by identity with Boolean.TRUE.
			if (permMan.userHasSystemAdminPermission(loggedInUser) == Boolean.TRUE) {
				abstractorList = userAdapter.find(); 
			} else if (permMan.userHasPermission(loggedInUser, PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
				abstractorList = am.getAbstractorsForTheProvider(loggedInUser.getProvider().getId());
			} else {
				abstractorList = new ArrayList<User>(1);
				abstractorList.add(loggedInUser);
			}
			// abstractorDisplay is kept parallel to abstractorList, one display string for each
			// user.
			abstractorDisplay = new ArrayList<String>(abstractorList.size());
			for (User u: abstractorList) {
				abstractorDisplay.add(getAbstractorString(u, false));
			}

		} catch (SearchException e) {
			ExceptionHandler.handleException(e, false);
		}
	}

	/**
	 * Returns the next wizard page of this page.
	 * 
	 * @return the next wizard page of this page, or <code>null</code> if this page does not have a next page
	 * @see IWizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// The page does not advance until validation has passed.
		if (topicValidated == false) return null;
		IWizardPage page = null ;
		if (getModel().getMode() != null
				&& getModel().getMode()
						.equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {

			// In search-edit mode with no match, the opened topic is used as the only assessment.
			// A match that is not the current assessment means a duplicate date, and the error
			// blocks the move.
			if (abs.length == 0) {
				abs = new Topic[1];
				abs[0] = (Topic) getModel()
						.getTopicPojo();
			} else if (!isCurrentAb()) {
				String message = "An assessment already exists with this assessment date.";
				openError(message);
				return null;
			}
		} else {
			// Outside search-edit, a found assessment becomes the model's list. Only EDIT mode
			// then goes on to the search page; otherwise page stays null.
			if (abs.length > 0) {
				getModel().setAllAssessments(abs);
				if (JRAVENTopicRequest.Mode.EDIT.equals(getModel().getMode())) {
					page = ((CaseWizard20) getWizard()).caseSearchPage;
				}
			}
		}
		return page;
	}
	
	public boolean canFlipToNextPage() {		
		return super.canFlipToNextPage();
	}
	
	private Date getSelectedDate() {
		String selectedDateStr = getSelectedDateString();
		Date selectedDate = null;

		try {
			selectedDate = DateUtils.getDate(
					selectedDateStr, "MM-dd-yyyy");
		} catch (ParseException e) {
			// An unparseable date leaves the result null
		}
		return selectedDate;
	}
	
	@Deprecated
	public String getSelectedDateString() {
		return getTargetDateStr();
	}

	public String getTargetDateStr() {
		String validDate = "";
		if (targetDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
			validDate = sdf.format(targetDate);
		}
		return validDate;
	}

	protected void createClientArea(Composite parent) {
		mainPanel = createMainPanel(parent);
		mainPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	}

	private ScrolledComposite createMainPanel(Composite parent) {
		ScrolledComposite main = createScrolledComposite(parent, 0,
				1);
		CaseInfoForm form = new CaseInfoForm();
		main.setContent(form.createControl(main, settings));

		return main;
	}

	public boolean isPageComplete() {
		// This is not a pure check. When the page is complete it runs calcMeasureSet and the
		// assessment search, and writes values into the session. It is called on every value
		// change.
		if (this.abstractionDateComplete && this.abstractorComplete
				&& !this.calcMeasureSet().equals("--")) {
			ISession session = SessionManager.newInstance().
					getSession(PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("tempViewOnly", "false");
			searchAbs();
			session.setAttribute("visibleState", getModel().getPatient().getProvider().getFacilityStateCode());
			String recType = calcMeasureSet();
			// The session receives the short code kept by calcMeasureSet, for example "QM", not
			// the category such as "PPS".
			recType = orginalMs;
			session.setAttribute("visibleMDS20RecType", recType);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the Case Info form
	 * 
	 */
	class CaseInfoForm extends DefaultForm {

		protected Control createClientArea(Composite parent,
				IWidgetSettings settings) {
			return CaseInfoPage20.this.createClientArea(parent, settings);
		}
	}

	public Composite createClientArea(final Composite parent, IWidgetSettings settings) {
        Composite main = WidgetToolkit.createComposite( parent,
                10,
                2 );

        GridData gridData = new GridData();

		Label note = new Label(main, settings.getStyle("Label.Style") );
		String description = "* = Required";
		note.setText(description);
		GridData labelGridData = new GridData(GridData.CENTER, GridData.END, true, false);
		labelGridData.horizontalSpan = 2;
		note.setLayoutData(labelGridData);

		Project p = ProjectUtils.getProject();
		Model model = null;
		EList<org.brinorel.qms.project.Model> m = p.getModel();
		Iterator<org.brinorel.qms.project.Model> iter = m.iterator();
		org.brinorel.qms.project.Model mod = null;
		String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(
					mdsVersion);

		// If no model has the expected name, mod ends as the last model in the list.
		while (iter.hasNext()) {
			mod = iter.next();
			if (mod.getName().equals(assessmentXML))
				break;
		}

		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);

		try {

			FormEditorValueAdapterFactory adapterFactory = new FormEditorValueAdapterFactory();
			final TopicEditingDomain editingDomain = new TopicEditingDomain(
					adapterFactory, new TopicCommandStack());
			adapterFactory.setEditingDomain(editingDomain);

			if (model != null) {

				EList<Category> el = model.getCategory();
				Iterator<Category> it = el.iterator();

				while (it.hasNext()) {
					Category cat = it.next();
					EList<Question> q = cat.getQuestion();
					Iterator<Question> ques = q.iterator();
					while (ques.hasNext()) {
						final Question question = ques.next();
						String n= question.getName();

						questions.put(n, question);
						Display display = question.getDisplayType();
						// The asterisk goes onto questions where isSetRequired is false.
						String d = question.getDescription() + ((question.isSetRequired() == true) ? "" : "*");
						int displayValue = display.getValue();
						Display displayType = question.getDisplayType(); 
						DefaultValueAdapter adapter = adapterFactory.createEditorAdapterWizard(question, displayType, false) ;
						PropertyEditor pe = factory.createEditor(settings, displayValue, d, adapter , false, question);	
						// Required field/asterisk
						pe.setRequired(true);

						// The abstraction date question has its own date editor and skips the
						// answer-combo setup below.
						if (n.equals("ASMNTDT")) {
							/*
							 * Abstraction Date
							 */
							abstractionDateEditor = (DateEditor)pe;
							DateFieldEditor fe = (DateFieldEditor) abstractionDateEditor.getFieldEditor(main);
							fe.setValidateStrategy(1);
							fe.getControls(main);
							fe.setQuestion(question);
							cntrls.put(n, abstractionDateEditor);
							continue;
						}

						EList<Answer> a = question.getAnswer();
						Iterator<Answer> ans = a.iterator();
						List<ComboValueDesc> l = new ArrayList<ComboValueDesc>();
						while (ans.hasNext()) {
							Answer answer = ans.next();
							String an = answer.getName();
							String aDesc = answer.getDescription();
							l.add(new ComboValueDesc(an, aDesc));
						}
						// The A0410 answers are kept so load() can show the provider's submission
						// requirement.
						if (n.equals("A0410"))
							submissionRequirementAnswers = l;

						// Checkbox questions are set up here and then also run through the
						// combo-adapter code below. That code only installs the adapter when
						// displayValue is 2.
						if (displayValue == 1) {
							/*
							 * Checkbox display type
							 */
							IModelPropertyEditorAdapter input = new ListValueAdapter() {
								public void store() {
									/* Do not store any value. */
								}
							};

							input.setModelObject(question);
							pe.setRequired(question.isSetRequired() ? false : true);
							pe.setLabelText(d);

							Control[] peCtl = ((IFieldEditor) pe.getFieldEditor(main)).getControls(main);							
							GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);									                             
							gridData.widthHint = 72;
							peCtl[1].setLayoutData(gridData1);
							
							pe.getInput().addValueChangeListener(pcl);
							pe.setQuestion(question);
							cntrls.put(n, pe);

						}

						IModelPropertyEditorAdapter input = new DefaultComboBoxValueAdapter() {

							public Object getValue() {
								Object o = super.getValue();

								// The code of the selected entry is returned. A plain description
								// string is mapped back to its answer code, and anything unmatched
								// is returned unchanged.
								if (o instanceof ComboValueDesc) {
									ComboValueDesc comboDesc = ((ComboValueDesc) o);
									if (comboDesc != null) {
										return comboDesc.getValue();
									}
								} 
								// Map a displayed answer description back to its answer code
								Question q = getQuestion();
								if (q != null) {
									EList<Answer> a = q.getAnswer();
									Iterator<Answer> ans = a.iterator();
									while (ans.hasNext()) {
										Answer answer = ans.next();
										String an = answer.getName();
										String aDesc = answer.getDescription();
										if (aDesc.equals(o)) {
											o = an;
											break;
										}
									}
								}
								return o;
							}

							protected ILabelProvider createLabelProvider() {
								return new LabelProvider() {
									// Need to override the getText method.
									public String getText(Object element) {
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
									@Override
									public Object[] getElements(Object inputElement) {
										// The combo offers exactly this question's answers,
										// captured when the editor was built.
										Object[] answers;
										answers = l.toArray();
										return answers;
									}
								};
							}
						};

						input.setModelObject(question);
						if (displayValue == 2) {
							pe.setInput(input);
							ComboBoxEditor cbe = (ComboBoxEditor) pe;
							ComboBoxFieldEditor fe = (ComboBoxFieldEditor) cbe.getFieldEditor(main);
							fe.setDropDown(true);
							fe.getControls(main);
							fe.setQuestion(question);
							cntrls.put(n, cbe);
							cbe.getInput().addValueChangeListener(pcl);

							if (n.equals("AA8a"))
								AA8aeditor = cbe;
						
						} else {
							createFieldEditor(pcl, pe, main, question);
							cntrls.put(n, pe);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*
		 * Assessor Id
		 */
		abstractorEditor = (ComboBoxEditor) factory.createEditor(settings, 2, "Assessor ID*", new DefaultComboBoxValueAdapter() {
			@Override
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					@Override
					public Object[] getElements(Object inputElement) {
						return abstractorDisplay.toArray();
					}
				};
			}
		});

		abstractorEditor.setRequired(true);
		ComboBoxFieldEditor fe = (ComboBoxFieldEditor) abstractorEditor.getFieldEditor(main);
		fe.setDropDown(true);
		fe.setValidateStrategy(1);
		fe.getControls(main);
		
		/*
		 * Assessment Type
		 */
		topicEditor = new StringEditor(settings);
		topicEditor.setLabelText("Assessment Type (calculated field)");
		topicEditor.setRequired(true);
		topicEditor.setEditable(false);
		IFieldEditor fe1 = topicEditor.getFieldEditor(main);
		Control[] controls1 = fe1.getControls(main);
		gridData.widthHint = 300;
		controls1[1].setLayoutData(gridData);
        

		// load() must come before hookupListeners(), so the initial values it sets do not fire
		// pcl.
		load();
		hookupListeners();

		size = main.computeSize(-1, -1);
		return main;
	}

	private void hookupListeners() {
		abstractorEditor.getInput().addValueChangeListener(pcl);
		abstractionDateEditor.getInput().addValueChangeListener(pcl);
		topicEditor.getInput().addValueChangeListener(pcl);
	}

	private void load() {
		// Sets the value in the 'Submission Requirement' combobox from the
		// Provider variable
		IPropertyEditor ipe = cntrls.get("A0410");
		Provider currentProvider = (Provider)getModel().getPatient().getProvider();
		if (ipe != null) {
			// Every entry whose code equals the provider's requirement is applied. A null
			// requirement matches none.
			String x = currentProvider.getSubmissionRequirement();
			Iterator<ComboValueDesc> i = submissionRequirementAnswers.iterator();
			while (i.hasNext()) {
				ComboValueDesc cvd = i.next();
				if (cvd.getValue().equals(x))
					ipe.setValue(cvd.getText());
			}
		}
		
		// Disables the A0310D question unless the provider type is "2"
		ipe = cntrls.get("A0310D");
		if (ipe != null) {
			
			String providerType = currentProvider.getProviderType();
			if (providerType != null) {
				this.providerType = providerType; 
				if (!providerType.equals("2")) {
					QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);						
					fieldEditor.setEnabled(false);
				}
			}
		}		
		
		if (getModel().getMode() != null 
				&& getModel().getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {
			// In search-edit the existing topic fills the form. Its name becomes
			// originalMeasureSet, which calcMeasureSet will not let change.
			cartAbstraction = (Topic) getModel().getTopicPojo();
			admitDateComplete = true;
			originalMeasureSet = cartAbstraction.getName();
			LogUtils.log("Loading Measure Set: " + originalMeasureSet, "KH");
			topicEditor.setValue(cartAbstraction.getName());
			topicEditor.getFieldEditor(null).setEditable(false);
			this.topicDescription = cartAbstraction.getName();
			this.topicComplete = true;

			Set<AssessmentDetermination> assessmentDetermination = cartAbstraction
					.getAssessmentDetermination();

			Iterator<AssessmentDetermination> assDeter = assessmentDetermination
					.iterator();
			while (assDeter.hasNext()) {
				AssessmentDetermination ad = assDeter
						.next();
				ipe = cntrls.get(ad.getQuestionCode());
				if (ipe != null) {
					Question question = questions.get(ad.getQuestionCode());
					EList<Answer> answers = question.getAnswer();
					if (question.getDisplayType().getValue() == 1) {
						LogUtils.log("checkbox: " + question.getName(), "KH");
						Object o = ipe.getValue();
						// The stored answer is appended as one more selected choice. A name ending
						// in "|NA" also marks it not assessed.
						if (o instanceof ChoiceLight []) { 
							ChoiceLight[] light = (ChoiceLight [])o;
							ChoiceLight[] choice = new ChoiceLight[light.length + 1];
							LogUtils.log("ChoiceLight[] length: " + light.length, "KH");
							for (int i = 0; i < light.length; i++) {
								LogUtils.log("light: " + light[i].getName() + " - " + ad.getName() + " - " + ad.getDescription(), "KH");
								choice[i] = light[i];
							}
							choice[light.length] = new ChoiceLight(ad.getDescription());
							choice[light.length].setSelected(true);
							if (ad.getName().endsWith("|NA")) {
								LogUtils.log("light: " + choice[light.length].getName() + " - " + ad.getName() + " - " + ad.getDescription(), "KH");
								choice[light.length].setNotAssessed(true);								
							}
							ipe.setValue(choice);
						} 
					
					} else {
						// Questions without an answer list show the stored description. Otherwise
						// the matching answer's description is shown, and setting i to size ends
						// the loop.
						if (answers.size() == 0) {
							ipe.setValue(ad.getDescription());
						}
						for (int i = 0; i < answers.size(); i++) {
							Answer answer = answers.get(i);
							if (answer.getName().equals(ad.getName())) {
								ipe.setValue(answer.getDescription());
								i = answers.size();
							}
						}
					}
					// A0200 is always read-only for an existing topic. Other fields are read-only
					// only for view-only users.
					if (ad.getQuestionCode().equals("A0200") || DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly()) {
						ipe.getFieldEditor(null).setEditable(false);
						
					}
				}
			}
		}
		ISession session = SessionManager.newInstance().
				getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User) session.getAttribute("USER");
		String abstractorId = getAbstractorString(loggedInUser, true);
		
		if (abstractorId != null && abstractorId.length() > 0) {
			abstractorEditor.setValue(abstractorId);
			abstractorComplete = true;
		} 
		
		// The abstraction date always starts as today and counts as complete.
		abstractionDateEditor.setValue(defaultDateFormat.format(new Date()));
		abstractionDateComplete = true;

	}

	public String calcMeasureSet() {
		Provider provider = (Provider)getModel().getPatient().getProvider();

		// The type-description table is built once, on first use, from the topics of the current
		// project's time periods for this MDS version. Each key is the topic name up to the first
		// '-', or the whole name if there is none.
		if (assessmentTypeDesc == null) {
			assessmentTypeDesc = new Properties();
			Collection<TimePeriod> timePeriods = ProjectUtils.getTimePeriodsForCurrentProject(ProjectUtils.getCurrentProject().getName());
			for (TimePeriod tp : timePeriods) {
				if (tp.getVersion().toString().equals(mdsVersion)) {
					List<org.brinorel.qms.project.Topic> topics = tp.getTopic();
					for (org.brinorel.qms.project.Topic topic : topics) {
						String topicName = topic.getName();
						String key = "";
						if (topicName.indexOf('-') > 0)
							key = topicName.substring(0, topicName.indexOf('-')).trim();
						else
							key = topicName;
						assessmentTypeDesc.setProperty(key, topicName);
					}
				}
			}
		}
		Properties p = new Properties();
		if (provider.getProviderType() != null)
			p.setProperty("A0200", provider.getProviderType());
		if (provider.getSubmissionRequirement() != null)
			p.setProperty("A0410", provider.getSubmissionRequirement());
		Set<String> keySet = questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();
		while (questionCodes.hasNext()) {
			String questionCode = (String) questionCodes.next();
			IPropertyEditor ipe = cntrls.get(questionCode);
			if (ipe != null) {
				// getValue() must not return null here, because toString() is called on it before
				// the null check that follows.
				String name = ipe.getValue().toString();
				// AA8b "B" counts as no answer, so it never reaches the properties and the
				// blank-AA8b branches below can match.
				if (questionCode.equals("AA8b") && (name == null || name.equals("B")))
					name = null;
				if (name != null && name.trim().length() != 0) {
					p.setProperty(questionCode, name);
				}
			}
		}

		String ms = "--";
		String desc = null;

		// Measure-set codes come from the AA8a and AA8b answers. An unanswered field reads as its
		// default: "_" when it must match a value, " " when it must be blank. For example, AA8a
		// "01" with AA8b unanswered gives "A", and AA8a "03" with AA8b "6" gives "YO".
		if (p.getProperty("AA8a", "_").equals("01") && p.getProperty("AA8b", " ").equals(" ")) {
			ms = "A";
		} else if (p.getProperty("AA8a", "_").equals("01") && contains(p.getProperty("AA8b", "_"), "1,5,7,8")) {
			ms = "AM";
		} else if (p.getProperty("AA8a", "_").equals("01") && p.getProperty("AA8b", "_").equals("6")) {
			ms = "AO";			
		} else if (contains(p.getProperty("AA8a", "_"), "02,03,04") && p.getProperty("AA8b", " ").equals(" ")) {
			ms = "Y";
		} else if (contains(p.getProperty("AA8a", "_"), "02,03,04") && contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,7,8")){
			ms = "YM";
		} else if (contains(p.getProperty("AA8a", "_"), "02,03,04") && p.getProperty("AA8b", "_").equals("6")) {
			ms = "YO";
			

		} else if (contains(p.getProperty("AA8a", "_"), "05,10") && p.getProperty("AA8b", " ").equals(" ")) {
			ms = "Q";
		} else if (contains(p.getProperty("AA8a", "_"), "05,10") && contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,7,8")) {
			ms = "QM";
		} else if (contains(p.getProperty("AA8a", "_"), "05,10") && p.getProperty("AA8b", "_").equals("6")) {
			ms = "QO";
			

		} else if (p.getProperty("AA8a", "_").equals("00") && (contains(p.getProperty("AA8b", " "), "1,2,3,4,5,7,8"))) {
			ms = "OM";
		} else if (contains(p.getProperty("AA8a", "_"), "06,07,08") && !contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,6,7,8")) {
			ms = "D";
		} else if (p.getProperty("AA8a", "_").equals("09") && !contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,6,7,8")) {
			ms = "R";
		} else {
			ms = "--";
		}
		
		// A measure set is only valid once a target date parses from the field that AA8a selects.
		// The current aa8a/aa8b are kept so searchAbs can match existing assessments on the same
		// pair.
		if (!ms.equals("--")) {
			targetDate = calcTargetDate();
			aa8a = p.getProperty("AA8a", " "); 
			aa8b = p.getProperty("AA8b", " ");
			if (targetDate == null) {
				ms = "--";
			}
		}
		
		// targetDate is a field, so a value left over from an earlier call also decides validity
		// when ms was already "--".
		if (targetDate == null) {
			ms = "--";
		}
 
		// The assessment date is cleared first, so an empty or unparseable ASMNTDT leaves it null
		// instead of stale.
		setAssessmentDate(null);
		if (!p.getProperty("ASMNTDT", "").equals("")) {
			String assessmentDate = p.getProperty("ASMNTDT");			
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
			try {
				Date date = sdf.parse(assessmentDate);
				setAssessmentDate(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		desc = ms;

		if (!ms.equals("--")
				&& desc == null) {
			LogUtils.log("Valid assessment type: " + ms + " but assessment type is not assigned to this provider", "KH");
			ms = "--";
		}
		
		String txt = "";		
 		
		// Without AA8a or A0410 no type is calculated. The "*" default marks a missing property,
		// and the empty-string check catches one that is present but empty.
		txt = p.getProperty("AA8a", "*") + p.getProperty("A0410", "*");
 		if (p.getProperty("AA8a", "").equals("") || p.getProperty("A0410", "").equals("")) {
 			ms = "--";
 			desc = null;
 		}
 		
		if (txt.contains("*") ) {
			ms = "--";
			desc = null;
		}
		
		if (ms.equals("--")) {
			desc = null;
		} else {
			// The short code is kept in orginalMs before it is mapped to a form category.
			// isPageComplete publishes that short code in the session, not the category.
			orginalMs = ms;
			// Short codes map to form categories, and getISCForm turns the category into the topic
			// description. "X" has no branch above that produces it, so CORRECTION is never
			// reached from here.
			if (ms.equals("A") || ms.equals("AM") || ms.equals("AO") ||ms.equals("Y") || ms.equals("YM") || ms.equals("YO")) {
				ms = "Full";	
			} else if (ms.equals("Q") || ms.equals("QO")) {
				ms = "QRTLY";
			} else if (ms.equals("QM") || ms.equals("OM")) {
				ms = "PPS";
			} else if (ms.equals("D")) {
				ms = "Discharge";
			} else if (ms.equals("R")) {
				ms = "Tracking";
			} else if (ms.equals("X")) {
				ms = "CORRECTION";
			}
			
			desc = getISCForm(ms);
			// A topic opened from a search has originalMeasureSet set in load(). A newly calculated
			// set that differs from it is rejected, so the type of an existing assessment cannot
			// change.
			if (!ms.equals("--")
					&& originalMeasureSet != null
					&& !desc.equals(originalMeasureSet)) {
				ms = "--";
				desc = null;
			}
  		}
		calculatedMeasureSet = ms;
        topicEditor.setValue(desc);
        topicDescription = desc;
 
		LogUtils.log("Assessment Type: " + ms + ":" + desc, "KH");
		return ms;
	}

	/**
	 * Matches whole comma-separated tokens only, so "1" does not match inside "10"; for example
	 * contains("10", "05,10") is true.
	 */
	private static boolean contains(String value, String values) {
		String[] validValues = values.split(",");
		for (int i = 0; i < validValues.length; i++) {
			if (validValues[i].equals(value)) {
				return true;
			}
		}
	    return false;
	}
	
	private String getISCForm(String ms) {
		if (ms.equals("Full")) {
			return "MDS2.0_FULL ASSESSMENT FORM";
		} else if (ms.equals("QRTLY")) {
			return "MDS2.0_QUARTERLY ASSESSMENT FORM";
		} else if (ms.equals("PPS")) {
			return "MDS2.0_MEDICARE PPS ASSESSMENT FORM";
		} else if (ms.equals("Discharge")) {
			return "MDS2.0_DISCHARGE TRACKING FORM";
		} else if (ms.equals("Tracking")) {
			return "MDS2.0_REENTRY TRACKING FORM";
		} else if (ms.equals("CORRECTION")) {
			return "MDS2.0_INACTIVATION";
		}
		return "";
	}
	
	/**
	 * The field holding the target date depends on AA8a. Codes 06-08 read R4, 09 reads A4a, and
	 * anything else reads A3a. An empty or unparseable date yields null.
	 */
	public Date calcTargetDate() {
		String date = "";
		
		String AA8a = getVal("AA8a");
		if (AA8a.equals("06") || AA8a.equals("07") || AA8a.equals("08")) {
			date = getVal("R4");
		} else {
			if (AA8a.equals("09")) {
				date = getVal("A4a");
			} else {
				date = getVal("A3a");
			}
		}
		if (date.equals("")) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		try {
			Date targetDate = sdf.parse(date);
			return targetDate;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCalculatedMeasureSet() {
		return calculatedMeasureSet;
	}

	public String validatePage() {
		String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(
				mdsVersion);
		FormValidationAdapter fvaAssessment = new FormValidationAdapter(assessmentXML);

		Map<String, FormData> assessmentFieldMap = new HashMap<String, FormData>();

		Set<String> keySet = questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();
		while (questionCodes.hasNext()) {
			String questionCode = questionCodes.next();
			Question question = questions.get(questionCode);
			IPropertyEditor ipe = cntrls.get(questionCode);
			// Disabled fields, such as the two date fields AA8a did not choose, are left out of
			// validation.
			if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
				Object o = ipe.getValue();
				if (o instanceof ChoiceLight []) { 
					ChoiceLight[] cl = (ChoiceLight[]) o;
					List<String> dl = new ArrayList<String>();

					for (ChoiceLight c : cl) {
						EList<Answer> answers = question.getAnswer();
						if (c.isSelected()) { 
							for (int i = 0; i < answers.size(); i++) {
								Answer answer = answers.get(i);
								if (answer.getDescription().equals(c.getName())) {
									// Selected choices are sent as answer codes, with "|NA" added
									// when marked not assessed.
									dl.add(answer.getName() + (c.isNotAssessed() ? "|NA" : "")); 
									i = answers.size();
								}
							}
						}

					}
					assessmentFieldMap.put(questionCode, 
								new FormData(new SingleData(dl, DataTypes.Type.List)));

				} else { 	
					String name = ipe.getValue().toString();
					if (name == null) {
						LogUtils.log("ERROR: name is null for " + questionCode, "KH");
					}
					if (question.getDisplayType().getValue() == 3) {
						assessmentFieldMap.put(questionCode, 
							new FormData(new SingleData(name, DataTypes.Type.Date)));
					} else {
						assessmentFieldMap.put(questionCode, 
							new FormData(new SingleData(name, DataTypes.Type.String)));
					}
				}
			}
		}
		
		IPatient patient = getModel().getPatient();
		Provider provider = (Provider)getModel().getPatient().getProvider();
		
		String bdateStr = "";

		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(patient.getBirthDate(),
				BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e1) {
			LogUtils.log(MessageFormat.format(
					"Unable to parse birth date: {0}.",
					patient.getBirthDate()), this.getClass().getName(), e1);
		}

		assessmentFieldMap.put("A0900", 
				new FormData(new SingleData(bdateStr, DataTypes.Type.Date)));
		assessmentFieldMap.put("A0600A", 
				new FormData(new SingleData(patient.getSocialSecurityNumber(), DataTypes.Type.String)));
		assessmentFieldMap.put("A0600B", 
				new FormData(new SingleData(patient.getMedicareNumber(), DataTypes.Type.String)));
		assessmentFieldMap.put("A0200", 
				new FormData(new SingleData(provider.getProviderType(), DataTypes.Type.String)));
		
		String replaceMsg = "{0} {1}";

		boolean stopMessage = false; 
		boolean forInnerLoop = false;
		StringBuffer sb = new StringBuffer();
		try {
			List<ValidationError> valErrors = fvaAssessment.doValidate(assessmentFieldMap);
			ArrayList<String> errorFields = fvaAssessment.getErrorFields();
		    for (String fieldName : errorFields) {
		    	IPropertyEditor ipe = cntrls.get(fieldName);
		    	if (ipe != null)
		    		ipe.getFieldEditor(null).onError();
		    }
					
			if (valErrors != null) {
				LogUtils.log("ERRORs: " , "KH");
				Iterator<ValidationError> ite = valErrors.iterator();
				while (ite.hasNext()){
					ValidationError error = ite.next();
					// Only severity above 1 blocks at this step. Lower-severity errors are offered
					// for confirmation, and a cancel returns "WARN".
					if (error.getSeverity() > 1) {
						stopMessage = true;
					}
					if (forInnerLoop) {
						sb.append("\n");
					}
					LogUtils.log("ERROR: " + error.getCode() + " - " + error.getMessage(), "KH");

					sb.append(MessageFormat.format(replaceMsg, 
							new Object[] {error.getCode(),
							error.getMessage()}));
					forInnerLoop = true;
				}

			}
			if (StringUtils.isNotEmpty(sb.toString())) {
				if (stopMessage) {
					return sb.toString();
				} else {
					boolean rtnValue = MessageDialog
						.openConfirm(getShell(), "Errors" , sb.toString());
					if (rtnValue == false) {
						return "WARN";
					}
					// Warnings the user confirmed are cleared, so they are not shown again with
					// the later errors.
					sb = new StringBuffer();
				}
			}
	    }
		catch (ExpressionEngineException e) {
			LogUtils.log("ExpressionEngineException: " + e.getMessage(), "KH");
			e.printStackTrace();
		}
		
		Map<String, FormData> fieldMap = createDemographicDataMap();
		
		FormValidationAdapter fvaPatient = new FormValidationAdapter("Resident");
		Map<String, FormData> pateintFieldMap = new HashMap<String, FormData>();

		bdateStr = "";

		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(getModel().getPatient().getBirthDate(),
				BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to parse birth date: {0}.",
					patient.getBirthDate()), this.getClass().getName(), e);
		}

		pateintFieldMap.put("A0900", 
					new FormData(new SingleData(bdateStr, DataTypes.Type.Date)));
		fvaPatient.applyData(pateintFieldMap);

		String error = validateFields(fieldMap);
		if (StringUtils.isNotEmpty(error)) {
			StringTokenizer stk = new StringTokenizer(error, "\n");
			// A single demographic error with code 03950031 does not block by itself.
			if (stk.countTokens() == 1 && StringUtils.contains(error, "03950031")) {
				stopMessage = false;
			}
			sb.append(error);
			sb.append("\n");
			error = null;
		}

		// Errors from the topic preferences always block.
		error = validateTopicPreferences(fieldMap);
		if (StringUtils.isNotEmpty(error)) {
			stopMessage = true;
			sb.append(error);
			sb.append("\n");
		}

		CARTFormValidationUtil.closeValidator(fvaPatient);
		
		// The result goes into topicValidated, which getNextPage checks. validatePage itself
		// returns null except in the early exits above.
		topicValidated = validateTopicQuestions(sb.toString(), stopMessage, assessmentFieldMap);

		return null;
	}

	private Map<String, FormData> createDemographicDataMap() {
		Map<String, FormData> fieldMap = new HashMap<String, FormData>();
		
        fieldMap.put("TOPIC", new FormData(new SingleData(getStringValue(topicEditor), DataTypes.Type.String)));

        fieldMap.put("ABSTRACTOR", new FormData(new SingleData(getAbstractorStr(), DataTypes.Type.String)));
        Date terminationDate = null;
        if (getAbstractor() != null) {
       	 terminationDate =  getAbstractor().getTerminationDate();
       	 }
        fieldMap.put("USER_TERMINATION_DATE", new FormData(new SingleData(DateUtils.getDate(terminationDate, "MM-dd-yyyy"), DataTypes.Type.Date)));

       	Provider currentProvider = (Provider)getModel().getPatient().getProvider();
       	Date providerTerminationDate = currentProvider.getTerminationDate();
	    String		strDte	= DateUtils.getDate(providerTerminationDate, "MM-dd-yyyy");
       	 fieldMap.put("PROVIDER_TERMINATION_DATE", new FormData(new SingleData(strDte, DataTypes.Type.Date)));

        fieldMap.put("ABSTRACT_DATE", new FormData(new SingleData(getAbstractionDateStr(), DataTypes.Type.Date)));
        String validDate = getSelectedDateString();

        fieldMap.put("VALID_DT_RANGE", 
                new FormData(new SingleData(validDate, DataTypes.Type.Date)));

        fieldMap.put("VALID_DT", 
                new FormData(new SingleData(validDate, DataTypes.Type.Date)));

		return fieldMap;

	}

	private boolean validateTopicQuestions(String dateErrors, boolean stopMessage,
			Map<String, FormData> assessmentFieldMap) {
        TopicManager moduleTopicManager = null;  
        TopicViewHandler tvh = null; 
        CARTTopicViewHandler cartTVH = null;
        JRAVENTopicRequest model = null;
        
		try {
			Topic topic = (Topic) getModel().getTopicPojo();
	    	EditError valErrors = new EditError();
	    	if (topic != null) {
				LogUtils.log("validateTopicQuestions: " + dateErrors + " " + stopMessage, "KH");
				ISession session = SessionManager.newInstance().
						getSession(PerspectiveUtils.getCurrentPerspectiveId());
				
				model = CARTTopicUtil
						.createJRAVENTopicRequest(topic);
				
				session.setAttribute("CURRENT_MODULE", model);

	            moduleTopicManager = (TopicManager)ModuleManagerFactory.getInstance().getModuleManager(model);

	            tvh = new TopicViewHandler(moduleTopicManager);
	            tvh.load();
				cartTVH = new CARTTopicViewHandler(tvh);
				
	            // Initialize Expression Services
	            FormValidationAdapter fvaAbstraction = CARTFormValidationUtil
						.initializeDemographicExpressionService(moduleTopicManager
								.getModel().getDemographic(), mdsVersion);
	            
				FormValidationAdapter fvaPatient = CARTFormValidationUtil
						.initializePatientExpressionService(topic.getPatient());
	
		        // skip all active field
		        cartTVH.skipAll();
		        
				String birthDate = "";
				
				birthDate = birthdateFormat.getDisplayFormattedDateString(topic.getPatient().getBirthDate(),
					BirthdateSubmitCode.FULL_DATE.getValue());
	
				String ssn = topic.getPatient().getSocialSecurityNumber();
				String medicareNo = topic.getPatient().getMedicareNumber();
				String x0800 = topic.getCorrectionNumber();
				// A missing correction number is treated as "00".
				if (x0800 == null) {
					x0800 = "00";
				}
				Set<AssessmentDetermination> assDeter = topic.getAssessmentDetermination();
				String targetDate = "";
				if (this.targetDate != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
					targetDate = sdf.format(this.targetDate);
				}
				Provider currentProvider = (Provider)topic.getPatient().getProvider();
	
				Map<String, List<ValidationError>> topicErrors = cartTVH.validateTopicFields(assDeter,
					birthDate, targetDate, null, this.getAbstractionDateStr(),
					this.getTopic(), ssn, medicareNo, x0800, false, topic.getVersion(), currentProvider.getProviderType());
	        
				for (String key: topicErrors.keySet()) {
	                EditResult result = new EditResult(topicErrors.get(key));
	        		valErrors.add(key, result);
				}
				
		        // Clear errors from model
		        cartTVH.clearErrorsFromContext();
		        CARTFormValidationUtil.closeValidator(fvaAbstraction);
		        CARTFormValidationUtil.closeValidator(fvaPatient);
	    	}
	    	else {
				ISession session = SessionManager.newInstance()
						.getSession(PerspectiveUtils.getCurrentPerspectiveId());
	
	    		session.setAttribute("AssessmentDetermination", assessmentFieldMap);
	    	}
			String replaceMsg = "{0} {1}";

			StringBuffer sb = new StringBuffer(0);
			boolean forInnerLoop = false;
			if (StringUtils.isNotEmpty(dateErrors)) {
				sb.append(dateErrors);
			} else {
				// With no earlier errors, blocking depends only on the topic errors below. Here
				// any severity of 1 or more blocks.
				stopMessage = false;
			}
			if (valErrors != null) {
				for (String key : valErrors.getQuestions()) {
			        List<ValidationError> valError = valErrors.getErrorListFor(key);

			        Iterator<ValidationError> ite = valError.iterator();
					while (ite.hasNext()){
						ValidationError error = ite.next();
						if (error.getSeverity() >= 1) {
							stopMessage = true;
						}
						if (forInnerLoop) {
							sb.append("\n");
						}
						sb.append(MessageFormat.format(replaceMsg, new Object[] {error.getCode(),
								error.getMessage()}));
						forInnerLoop = true;
	
					}
				}
			}
			// No messages means the page passes. Blocking errors fail it, and otherwise the user's
			// confirmation decides.
			if (!StringUtils.isNotEmpty(sb.toString())) {
				return true;
			}
			if (stopMessage) {
				MessageDialog.openError(getShell(), "Errors" , sb.toString());
				return false;
			}
			boolean rtnValue = MessageDialog
				.openConfirm(getShell(), "Errors" , sb.toString());
			return rtnValue;
		} catch (Exception te) {
			// A validation that fails is shown, and does not pass.
			ExceptionHandler.handleException(te, true);
			return false;
		} finally {
			cartTVH = null;
			tvh = null; 
			moduleTopicManager = null;
			// The module manager is stopped on every path. model may still be null if the topic
			// was null or creation failed.
			ModuleManagerFactory.getInstance().stopModuleManager(model);
		}
	}

	private String validateTopicAbs(Map<String, FormData> fieldMap) {

		fieldMap = new HashMap<String, FormData>();

		String validDate = getSelectedDateString();

		fieldMap.put("VALID_DT", 
				new FormData(new SingleData(validDate, DataTypes.Type.Date)));
			
		return validateFields(fieldMap);
		
	}


	/**
	 * Looks up the existing assessments of the patient that match the target date and
	 * the calculated assessment type, then updates the mode of the topic accordingly.
	 */
	private void searchAbs() { 

		// The search only runs when abs is empty. The next call searches again only after pcl
		// resets abs.
		if (abs == null || abs.length == 0) {
			Date abdate = null; 
			try {
				abdate = defaultDateFormat
						.parse(getAbstractionDateStr());
			} catch (ParseException e) {
			} 
			if (abdate != null) {
				TopicDAO dao = new TopicDAO(); 
				try {
					SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
					// This format call has no effect on the result. It only throws when targetDate
					// is null, and that exception is not caught by the handlers below.
					sdfSource.format(targetDate);
					AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
					IQuery query =  aqb.existingTarget(getModel()
							.getPatient(), this.targetDate);

	                CriteriaQuery cq = null; 
	                cq = (CriteriaQuery) query;
	                if (aa8b == null) {
	                	aa8b = " ";
	                }
	                // The pair is matched against the stored AA8a answer followed by the AA8b
	                // answer, or a space when it is missing. For example "01" + " " gives "01 ".
	                String bothFields = aa8a + aa8b;
	                // Only the newest correction of each original topic matches: the highest
	                // concat of correction number and original id. The topic name and the
	                // AA8a+AA8b pair must also match.
	                cq.add(new Criterion[] {Restrictions.sqlRestriction("concat({alias}.`correction_number`,ifnull({alias}.orig_id,{alias}.id)) = " +
	                		"(select max(concat(t2.`correction_number`,ifnull(t2.orig_id,t2.id))) from " + 
	                		DataModelUtil.getDatabaseSchema() + ".topic t2 " + 
	                		" where ifnull(t2.orig_id,t2.id) = ifnull({alias}.orig_id,{alias}.id) and {alias}.patient_id = t2.patient_id) and " + 
	                		"{alias}.name = ? and " + 
	                		" concat((select ad1.name from assessment_determination ad1 where ad1.topic_id = {alias}.id and ad1.qcode = 'AA8a'), " +
	                		" ifnull((select ad2.name from assessment_determination ad2 where ad2.topic_id = {alias}.id and ad2.qcode = 'AA8b'),' ')) = ?",
	                		new Object[] {topicDescription, bothFields},
	                		new Type[] {Hibernate.STRING, Hibernate.STRING})});
						List<Topic> topics = dao.find(query);
						abs = topics.toArray( new Topic[topics
								.size()] );
				} catch (org.brinorel.qms.search.util.SearchException he) {
					ExceptionHandler.handleException(he, false);
				} catch (HibernateException he) {
					ExceptionHandler.handleException(he, false);
				} catch (SearchException he) {
					ExceptionHandler.handleException(he, false);
           		}
		
			}
		
		}

		this.absTopics = new ArrayList<String>(abs.length);
		for (Topic topic : this.abs) {
			String topicName = topic.getName();
			this.absTopics.add(topicName);
		}
		
		setMode();
	}

	/**
	 * Sets the mode (status) of the topic.  A topic path will have a mode of "edit" if an
	 * existing assessment has the same assessment type, or "add" if the topic record does not
	 * exist in the database and has to be added.  If no abstraction exists for a patient, then
	 * the mode will be add.  A topic opened from a search keeps its mode.
	 */
	private void setMode() {
		if (getModel().getMode() != null 
				&& getModel().getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {
			return;
		}
				// EDIT is chosen only when an existing assessment has the same topic name;
				// otherwise ADD.
				if (this.abs.length > 0) {
					if (this.absTopics.contains(this.getTopic())) {
						getModel().setMode(
								JRAVENTopicRequest.Mode.EDIT);
					} else {
						getModel().setMode(
								JRAVENTopicRequest.Mode.ADD);
					}
				} else {
					getModel().setMode(JRAVENTopicRequest.Mode.ADD);
				}

	}

	public void save() {
		abstractionDate = ((DateFieldEditor)abstractionDateEditor 
				.getFieldEditor(null)).getDate();
		dischargeDate = null;

		getAbstractor();
		topicDescription = getStringValue(topicEditor);

		adByForm = new HashMap<String, AssessmentDetermination[]>();
		Set<String> keySet = questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();
		while (questionCodes.hasNext()) {
			String questionCode = questionCodes.next();
			Question question = questions.get(questionCode);
			AssessmentDetermination assDeter = new AssessmentDetermination();
			assDeter.setQuestionCode(questionCode);
			IPropertyEditor ipe = cntrls.get(questionCode);
			if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
				Object o = ipe.getValue();
				String name = null;
				String description = "";
				if (o instanceof ChoiceLight []) { 
					ChoiceLight[] light = (ChoiceLight [])o;
					for (int i = 0; i < light.length; i++) {
						assDeter = new AssessmentDetermination();
						assDeter.setQuestionCode(questionCode);
						name = null;
						description = light[i].getName();
						// The " - not assessed" suffix is trimmed from the label, so the text
						// matches an answer description exactly.
						if (description.endsWith(" - not assessed")) {
							description = description.substring(0, description.length() - 15);
						}
						assDeter.setDescription(description);
						EList<Answer> answers = question.getAnswer();
						for (int j = 0; j < answers.size(); j++) {
							Answer answer = (Answer) answers.get(j);
							if (answer.getDescription().equals(description)) {
								name = answer.getName();
								j = answers.size();
							}
						}
				
						if (light[i].isNotAssessed()) {
							// If no answer matched, name is null here and becomes "null|NA".
							name += "|NA";
						}
						assDeter.setName(name);
						// Each selected choice is appended to this question's array by copying
						// into a new array one element longer.
						AssessmentDetermination[] ada = adByForm.get(questionCode);
						if (ada != null) {
							AssessmentDetermination[] newada = new AssessmentDetermination[ada.length + 1];
							for (int j = 0; j < ada.length; j++) {
								newada[j] = ada[j];
							}
							newada[ada.length] = assDeter;
							ada = newada;
						} else {
							ada = new AssessmentDetermination[] { assDeter };
						}
						adByForm.put(questionCode, ada);
					}
					
				
				} else {
					name = ipe.getValue().toString();
					assDeter.setQuestionCode(questionCode);
										
					EList<Answer> answers = question.getAnswer();
					if (answers.size() == 0) {
						description = name;
					}
					for (int i = 0; i < answers.size(); i++) {
						Answer answer = answers.get(i);
						if (answer.getName().equals(name)) {
							description = answer.getDescription();
							i = answers.size();
						}
					}
					if (name == null) {
						LogUtils.log("ERROR name is null for " + questionCode + " - " + description, "KH");
					}
					assDeter.setName(name);
					assDeter.setDescription(description);
					AssessmentDetermination[] ada = new AssessmentDetermination[] {assDeter};
					adByForm.put(questionCode, ada);

				}


			}
		}
		// After the values are collected, the measure set and target date are recalculated from
		// the current form state.
		calcMeasureSet();
	}

	public Date getAssessmentDate() {
		return assessmentDate;
	}

	public void setAssessmentDate(Date assessmentDate) {
		this.assessmentDate = assessmentDate;
	}


}
