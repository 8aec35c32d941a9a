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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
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
import org.brinorel.qms.hibernate.HibernateException;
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
 * The Main Case Info Page (swing bed facility)
 * 
 */
public class CaseInfoPage20SB extends AbstractCaseInfoPage {
	
	
	// Specific to the SB Facility provider type
	private ComboBoxEditor editor11a;
	
	private Date assessmentDate;
	
	boolean dischargeDateComplete = false;
	
	private String field11a = ""; // saved by calcMeasureSet for the existing assessment search in searchAbs
	private String field11b = ""; // saved by calcMeasureSet for the existing assessment search in searchAbs
	
	private boolean loading = false; // true while load() applies the stored answers
	
	private PropertyChangeListener pcl = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			Map<String, FormData> valueMap = new HashMap<String, FormData>();

			if (evt.getSource() == abstractionDateEditor.getInput()) {

				// The date counts as entered once every digit of its mask is typed, so a date
				// being typed is not validated before its last digit.
				String value = getAbstractionDateStr();
				abstractionDateComplete = isDateTyped(value);
				if ( abstractionDateComplete ) {
					valueMap.put("ABSTRACT_DATE",
							new FormData(new SingleData(value, DataTypes.Type.Date)));
				}
			} else if (evt.getSource() == abstractorEditor.getInput()) {
				String value = getAbstractorStr();
				abstractorComplete = value != null && value.length() > 0;
				valueMap.put("ABSTRACTOR",
						new FormData(new SingleData(getAbstractorStr(), DataTypes.Type.String)));
			} else if ( evt.getSource() == editor11a.getInput() ) {

				// check AND set the correct enabled/disabled status for...

				// ... field 11c
				String value = getStringValue(editor11a);
				if ( value.equals("06") || value.equals("07") || value.equals("09")  ) {
					IPropertyEditor ipe = cntrls.get("11c");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}

				} else {
					IPropertyEditor ipe = cntrls.get("11c");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
				}

				// ... field 11d
				value = getStringValue(editor11a);
				if ( value.equals("06") || value.equals("07") || value.equals("09") ) {
					IPropertyEditor ipe = cntrls.get("11d");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
				} else {
					IPropertyEditor ipe = cntrls.get("11d");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
				}

				// ... field 16
				value = getStringValue(editor11a);
				// Field 16 is off for 00, 06, 07 and 11. calcTargetDate uses the same set to
				// decide whether 16 can supply the target date.
				if ( value.equals("00") || value.equals("06") || value.equals("07") || value.equals("11") ) {
					// disable 16
					IPropertyEditor ipe = cntrls.get("16");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
				} else {
					// enable 16
					IPropertyEditor ipe = cntrls.get("16");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
				}

				// ... field 15
				value = getStringValue(editor11a);
				// Field 15 is off for 00, 09 and 11. calcTargetDate falls back to 15 only when 16
				// is off and 15 is on.
				if ( value.equals("00") || value.equals("09") || value.equals("11") ) {
					// disable 15
					IPropertyEditor ipe = cntrls.get("15");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
				} else {
					// enable 15
					IPropertyEditor ipe = cntrls.get("15");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
				}

				// ... fields 10a and 11b
				value = getStringValue(editor11a);
				// 10a is off for 06, 07 and 09, the same set calcTargetDate checks before letting
				// 10a override the date from 16 or 15.
				if ( value.equals("06") || value.equals("07") || value.equals("09") ) {
					// disable 10a and 11b
					IPropertyEditor ipe = cntrls.get("10a");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipe.getInput();
						ipe.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
					}
					
					IPropertyEditor ipex = cntrls.get("11b");
					if ( ipex != null ) {
						QMSFieldEditor fieldEditor = ipex.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipex.getInput();
						ipex.setValue(adapter.defaultEmptyValue());
						fieldEditor.setEnabled(false);
						if ( (Object) fieldEditor instanceof ComboBoxFieldEditor ) {
							if ( ((ComboBoxFieldEditor)(Object)fieldEditor).isEditable() ) {
								((ComboBoxFieldEditor)(Object)fieldEditor).getComboField().clearSelection();
								((ComboBoxFieldEditor)(Object)fieldEditor).getComboField().deselectAll();
							}
						}
					}
				} else {
					// enable 10a and 11b
					IPropertyEditor ipe = cntrls.get("10a");
					if ( ipe != null ) {
						QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
						ipe.getInput();
						fieldEditor.setEnabled(true);
					}
					
					// 11b is cleared in both branches, so any change to 11a outside load() resets
					// 11b. An editable combo also has its selection and typed text dropped, so no
					// stale text is left showing.
					IPropertyEditor ipex = (IPropertyEditor)cntrls.get("11b");
					if ( ipex != null ) {
						QMSFieldEditor fieldEditor = ipex.getFieldEditor(null);
						DefaultValueAdapter adapter = (DefaultValueAdapter)ipex.getInput();
						
						// clear out contents of field 11b
						if ( !loading ) {
							ipex.setValue(adapter.defaultEmptyValue());
						}
						
						fieldEditor.setEnabled(true);
						if ( !loading && (Object) fieldEditor instanceof ComboBoxFieldEditor ) {
							if ( ((ComboBoxFieldEditor)(Object)fieldEditor).isEditable() ) {
								((ComboBoxFieldEditor)(Object)fieldEditor).getComboField().clearSelection();
								((ComboBoxFieldEditor)(Object)fieldEditor).getComboField().deselectAll();
							}
						}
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
			// Any edit drops the cached search results, so isPageComplete runs searchAbs again
			// against the new values.
			setAbs(new Topic[0]); 
			topicValidated = true;
			// isPageComplete is not a plain getter here. It also writes session attributes and may
			// run a database search.
			CaseInfoPage20SB.this.setPageComplete(CaseInfoPage20SB.this.isPageComplete());
		}
	};

	@Override
	protected void init() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User)session.getAttribute("USER");
		try {
			UserManager userAdapter = AdminManager.getUserManager();
			IAssessmentManager am = AssessmentManager.getInstance();
			PermissionsManager permMan = new PermissionsManager();
			// The level of access sets who can be picked as assessor. A system admin sees every
			// user and a manager sees the provider's assessors. Anyone else can pick only
			// themselves.
			if (permMan.userHasSystemAdminPermission(loggedInUser)==Boolean.TRUE) {
				abstractorList = userAdapter.find();
			} else if (permMan.userHasPermission(loggedInUser, PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
				abstractorList = am.getAbstractorsForTheProvider(loggedInUser.getProvider().getId());
			} else {
				abstractorList = new ArrayList<User>(1);
				abstractorList.add(loggedInUser);
			}
			abstractorDisplay = new ArrayList<String>(abstractorList.size());
			for (User u : abstractorList) {
				abstractorDisplay.add(getAbstractorString(u, false));
			}
		} catch (SearchException e) {
			ExceptionHandler.handleException(e, false);
		}
	}

	protected CaseInfoPage20SB(String pageTitle) {
		super(pageTitle);
		mdsVersion = "2.0";
		setTitle(pageTitle);
	}

	@Override
	public boolean isPageComplete() {
		// The page counts as complete only when all flags are set and a measure set is calculated.
		// Because calcMeasureSet runs here, every completeness check also refreshes the topic
		// field and the target date.
		if (abstractionDateComplete && abstractorComplete
				&& !(calcMeasureSet().equals("--"))) {
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			session.setAttribute("tempViewOnly", "false");
			session.setAttribute("visibleState", getModel().getPatient().getProvider().getFacilityStateCode());
			// Runs only on a complete page, because searchAbs needs targetDate. calcMeasureSet has
			// just set it to a non-null value.
			searchAbs();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public IWizardPage getNextPage() {

		if (!topicValidated)
			return null;

		IWizardPage page = null;

		// In SEARCH_EDIT the wizard never moves to another page; it returns null. When the search
		// finds nothing, the topic being edited stands in as the only match. A match that is a
		// different topic means a duplicate assessment date.
		if (getModel().getMode() != null &&
            (JRAVENTopicRequest.Mode.SEARCH_EDIT.equals(getModel().getMode()))) {
			if (abs.length == 0) {
				abs = new Topic[1];
				abs[0] = (Topic) getModel().getTopicPojo();
			} else if (!isCurrentAb()) {
				String message = "An assessment already exists with this assessment date.";
				openError(message);
				return null;
			}
			return page;
		}
		// When existing assessments were found, they are handed to the model. In EDIT mode, which
		// setMode chose because the topic name matched, the user goes to the case search page
		// instead.
		if (abs.length > 0) {
			getModel().setAllAssessments(abs);
			if (JRAVENTopicRequest.Mode.EDIT.equals(getModel().getMode())) {
				page = ((CaseWizard20SB) getWizard()).caseSearchPage;
			}
		}

		return page;
	}

	@Override
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}

	private Date getSelectedDate() {
		String selectedDateStr = getSelectedDateString();
		Date selectedDate = null;
		try {
			// Returns null when the target date string is empty or cannot be parsed.
			selectedDate = DateUtils.getDate(selectedDateStr, "MM-dd-yyyy");
		} catch (ParseException e) {
			// no valid date selected
		}
		return selectedDate;
	}

	@Override
	@Deprecated
	public String getSelectedDateString() {
		return getTargetDateStr();
	}

	/**
	 * An empty string means no target date has been calculated yet. Callers pass this empty value
	 * straight into the validation maps.
	 */
	@Override
	public String getTargetDateStr() {
		String validDate = "";
		if (targetDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
			validDate = sdf.format(targetDate);
		}
		return validDate;
	}

	class CaseInfoForm extends DefaultForm {

		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			return CaseInfoPage20SB.this.createClientArea(parent, settings);
		}

	}

	private ScrolledComposite createMainPanel(Composite parent) {
		ScrolledComposite main = createScrolledComposite(parent, SWT.NONE, 1);
		CaseInfoForm form = new CaseInfoForm();
		main.setContent(form.createControl(main, settings));
		return main;
	}
	
	protected void createClientArea(Composite parent) {
		mainPanel = createMainPanel(parent);
		mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	@Override
	public Composite createClientArea(Composite parent, IWidgetSettings settings) {

		Composite main = WidgetToolkit.createComposite(parent, 10, 2);
		GridData gridData = new GridData();

		Label note = new Label(main, settings.getStyle("Label.Style"));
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

		String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(mdsVersion, true);
		while (iter.hasNext()) {
			mod = iter.next();
			// If no model name matches, mod is left as the last item in the list and loadModel
			// gets that model. An empty project list passes null.
			if (mod.getName().equals(assessmentXML)) {
				break;
			}
		}

		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);

		try {
			FormEditorValueAdapterFactory adapterFactory = new FormEditorValueAdapterFactory();
			TopicEditingDomain editingDomain = new TopicEditingDomain(adapterFactory, new TopicCommandStack());
			adapterFactory.setEditingDomain(editingDomain);

			if (model != null) {
				EList<Category> el = model.getCategory();
				Iterator<Category> it = el.iterator();

				while (it.hasNext()) {
					Category cat = it.next();
					EList<Question> q = cat.getQuestion();
					Iterator<Question> ques = q.iterator();

					while (ques.hasNext()) {
						Question question = ques.next();
						String n = question.getName();
						questions.put(n, question);
						Display display = question.getDisplayType();
						// The asterisk goes on questions whose isSetRequired is false, which is
						// the reverse of the usual sense. Line 520 follows the same inverted rule
						// for checkboxes.
						String d = question.getDescription() + (question.isSetRequired() ? "" : "*");

						int displayValue = display.getValue();

						Display displayType = question.getDisplayType();
						DefaultValueAdapter adapter = adapterFactory.createEditorAdapterWizard(question, displayType,
								false);

						PropertyEditor pe = factory.createEditor(settings, displayValue, d, adapter, false, question);
						pe.setRequired(true);

						// The assessment date question gets its own date editor. It is not given a
						// value listener here; hookupListeners adds that later.
						if (n.equals("ASMNTDT")) {
							abstractionDateEditor = (DateEditor) pe;
							DateFieldEditor fe = (DateFieldEditor) (Object) abstractionDateEditor.getFieldEditor(main);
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
						// The answer list for either submission requirement code is kept, so
						// load() can match the provider's code to an answer's display text.
						if ( n.equals("A0410") || n.equals("SB_SUB_REQ") ) {
							this.submissionRequirementAnswers = l;
						}

						// checkbox questions
						if (display.getValue() == 1) {
							IModelPropertyEditorAdapter input = new ListValueAdapter() {
								public void store() {
								}
							};

							input.setModelObject(question);
							pe.setRequired(!question.isSetRequired());
							pe.setLabelText(d);
							Control[] peCtl = pe.getFieldEditor(main).getControls(main);
							GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
							// widthHint is set on the shared gridData, not on gridData1. The topic
							// editor later reuses gridData with its own width of 300.
							gridData.widthHint = 72;
							peCtl[1].setLayoutData(gridData1);

							pe.getInput().addValueChangeListener(pcl);
							pe.setQuestion(question);
							cntrls.put(n, pe);
						}

						IModelPropertyEditorAdapter input = new DefaultComboBoxValueAdapter() {

							// Turns the selection into the answer code. A ComboValueDesc gives its
							// value. Display text that matches an answer description gives that
							// answer's name. Anything else comes back unchanged.
							public Object getValue() {
								Object o = super.getValue();
								if (o instanceof ComboValueDesc) {
									ComboValueDesc comboDesc = (ComboValueDesc) o;
									if (comboDesc != null)
										return comboDesc.getValue();
								}
								Question q = getQuestion();
								if (q != null) {
									EList<Answer> a = q.getAnswer();
									Iterator<Answer> ans = a.iterator();
									while (ans.hasNext()) {
										Answer answer = ans.next();
										String an = answer.getName();
										String aDesc = answer.getDescription();
										// Throws if an answer has a null description.
										if (aDesc.equals(o))
											return an;
									}
								}
								return o;
							}

							protected ILabelProvider createLabelProvider() {
								return new LabelProvider() {
									@Override
									public String getText(Object element) {
										if (element instanceof ComboValueDesc) {
											ComboValueDesc cvd = (ComboValueDesc) element;
											return cvd.toString();
										}
										return super.getText(element);
									}

								};
							}

							protected IListContentProvider createListContentProvider(Object object) {

								return new DefaultAttributeListContentProvider() {
									public Object[] getElements(Object inputElement) {
										// Every combo reads from its own question's answer list l,
										// captured when the editor is built.
										Object[] answers = l.toArray();
										return answers;
									}
								};
							}

						};

						input.setModelObject(question);

						if (display.getValue() == 2) {

							pe.setInput(input);
							ComboBoxEditor cbe = (ComboBoxEditor) pe;
							ComboBoxFieldEditor fe = (ComboBoxFieldEditor) (Object) cbe.getFieldEditor(main);
							fe.setDropDown(true);
							fe.getControls(main);
							fe.setQuestion(question);
							cntrls.put(n, cbe);
							cbe.getInput().addValueChangeListener(pcl);
							// Only 11a keeps a direct reference. The listener compares event
							// sources against editor11a, so a model without 11a makes the listener
							// throw for other sources.
							if (n.equals("11a")) {
								editor11a = cbe;
							}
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

		abstractorEditor = (ComboBoxEditor) factory.createEditor(settings,
				2, "Assessor ID*", new DefaultComboBoxValueAdapter() {

					protected IListContentProvider createListContentProvider(Object object) {
						return new DefaultAttributeListContentProvider() {
							public Object[] getElements(Object inputElement) {
								return abstractorDisplay.toArray();
							}
						};
					}
				});
		
		abstractorEditor.setRequired(true);
		ComboBoxFieldEditor fe = (ComboBoxFieldEditor) (Object) abstractorEditor.getFieldEditor(main);
		fe.setDropDown(true);
		fe.setValidateStrategy(1);
		IFieldEditor fe1 = (IFieldEditor) fe;
		fe1.getControls(main);
		
		topicEditor = new StringEditor(settings);
		topicEditor.setLabelText("Assessment Type (calculated field)");
		topicEditor.setRequired(true);
		topicEditor.setEditable(false);
		IFieldEditor fe10 = topicEditor.getFieldEditor(main);
		Control[] controls = fe10.getControls(main);
		gridData.widthHint = 300;
		controls[1].setLayoutData(gridData);

		// load() comes before hookupListeners, so the starting values it sets do not fire pcl for
		// the assessor, date and topic editors. Combo editors already have pcl at this point, so
		// values set on them do fire it.
		load();

		hookupListeners();
		
		// The measured size is kept for sizing the scrolled container.
		size = main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return main;

	}

	private void hookupListeners() {
		abstractorEditor.getInput().addValueChangeListener(pcl);
		abstractionDateEditor.getInput().addValueChangeListener(pcl);
		topicEditor.getInput().addValueChangeListener(pcl);
	}

	private void load() {
		IPropertyEditor ipe = cntrls.get("SB_SUB_REQ");
		Provider currentProvider = (Provider) getModel().getPatient().getProvider();
		if ( ipe != null ) {
			// set the Submission Requirement for the Provider
			String x = currentProvider.getSubmissionRequirement();
			// Submission requirement code 3 is shown as answer 1. Every matching answer is
			// applied, so with duplicates the last one wins.
			if ( x.equals("3") ) {
				x = "1";
			}
			Iterator<ComboValueDesc> i = submissionRequirementAnswers.iterator();
			while ( i.hasNext() ) {
				ComboValueDesc cvd = i.next();
				if ( cvd.getValue().equals(x) ) {
					ipe.setValue(cvd.getText());
				} 
			}
		}
		ipe = cntrls.get("A0310D");
		if ( ipe != null ) {
			// set the Provider Type for a Provider
			String providerType = currentProvider.getProviderType();
			if ( providerType != null ) {
				this.providerType = providerType;
				// Field A0310D stays editable only for provider type 2.
				if ( !providerType.equals("2") ) {
					QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
					fieldEditor.setEnabled(false);
				}
			}
		}

		if ( getModel().getMode() != null &&
			   getModel().getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT) ) {
			cartAbstraction = (Topic) getModel().getTopicPojo();
			admitDateComplete = true;
			originalMeasureSet = cartAbstraction.getName();
			LogUtils.log("Loading Measure Set: " + originalMeasureSet, "KH");
			topicEditor.setValue(cartAbstraction.getName());
			topicEditor.getFieldEditor(null).setEditable(false);
			topicDescription = cartAbstraction.getName();
			topicComplete = true;
			Set<AssessmentDetermination> assessmentDetermination = cartAbstraction.getAssessmentDetermination();
			Iterator<AssessmentDetermination> assDeter = assessmentDetermination.iterator();
			loading = true;
			while (assDeter.hasNext()) {
				AssessmentDetermination ad = assDeter.next();
				ipe = cntrls.get(ad.getQuestionCode());
				if (ipe != null) {
					Question question = questions.get(ad.getQuestionCode());
					EList<Answer> answers = question.getAnswer();
					if (question.getDisplayType().getValue() != 1) {
						// Free-text questions with no answer list show the stored description.
						// Coded questions look up the answer's description by its stored name, and
						// setting i ends the loop at the first match.
						if (answers.size() == 0) { // question does not have answers
							ipe.setValue(ad.getDescription());
						}
						for (int i = 0; i < answers.size(); i++) {
							Answer answer = answers.get(i);
							if (answer.getName().equals(ad.getName())) {
								ipe.setValue(answer.getDescription());
								i = answers.size();
							}
						}
					} else { // checkbox
						LogUtils.log("checkbox: " + question.getName(), "KH");
						Object o = ipe.getValue();
						if (o instanceof ChoiceLight[]) {
							ChoiceLight[] light = ((ChoiceLight[]) o);
							// Each stored row for a checkbox question adds one more checked
							// choice. A name ending in "|NA" marks that choice as not assessed,
							// matching the suffix save() and validatePage() write.
							ChoiceLight[] choice = new ChoiceLight[light.length + 1];
							LogUtils.log("ChoiceLight[] length: " + light.length, "KH");
							for (int i = 0; i < light.length; i++) {
								LogUtils.log("light: " + light[i].getName() + " - " + ad.getName() + " - "
										+ ad.getDescription(), "KH");
								choice[i] = light[i];
							}
							choice[light.length] = new ChoiceLight(ad.getDescription());
							choice[light.length].setSelected(true);
							if (ad.getName().endsWith("|NA")) {
								LogUtils.log("light: " + choice[light.length].getName() + " - " + ad.getName() + " - "
										+ ad.getDescription(), "KH");
								choice[light.length].setNotAssessed(true);
							}
							ipe.setValue(choice);
						}
					}
					if ( ad.getQuestionCode().equals("A0200") || DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly() ) {
						ipe.getFieldEditor(null).setEditable(false);
					}
				}
			}
			loading = false;
		}
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User)session.getAttribute("USER");
		String abstractorId = getAbstractorString(loggedInUser, true);
		if ( abstractorId != null && abstractorId.length() > 0 ) {
			abstractorEditor.setValue(abstractorId);
			abstractorComplete = true;
		}
		// The assessment date always starts as today and is marked complete, even when a topic is
		// being edited.
		abstractionDateEditor.setValue(defaultDateFormat.format(new Date()));
		abstractionDateComplete = true;
	}

    /**
     * Calculates the measure set (SWB, Discharge or Reentry) from the answers to
     * items 11a and 11b, stores the target date and updates the assessment type field.
     * 
     * @return the calculated measure set, or "--" if none applies
     */
	public String calcMeasureSet() {
		Provider provider = (Provider) getModel().getPatient().getProvider();
	
		// Set up asmtdet/description map
		if (this.assessmentTypeDesc == null) {
			this.assessmentTypeDesc = new Properties();
			// The return value is ignored.
			getSelectedDate();

			Collection<TimePeriod> timePeriods = ProjectUtils
					.getTimePeriodsForCurrentProject(
							ProjectUtils.getCurrentProject().getName());
			for (TimePeriod tp : timePeriods) {
				// Topic names are keyed by the text before the first '-'. For example, "SWB - x"
				// is stored under key "SWB". A name with no dash, or with a dash at index 0, is
				// stored under the whole name.
				if ( tp.getVersion().toString().equals(mdsVersion) ) {
					List<org.brinorel.qms.project.Topic> topics = tp.getTopic();
					for (org.brinorel.qms.project.Topic topic : topics) {
						String topicName = topic.getName();
						String key = "";
						if (topicName.indexOf('-') > 0) {
							key = topicName.substring(0, topicName.indexOf('-'))
									.trim();
						} else {
							key = topicName;
						}
						this.assessmentTypeDesc.setProperty(key, topicName);
					}
				}
			}
		}

		Properties p = new Properties();
		p.setProperty("A0200", provider.getProviderType());
		p.setProperty("A0410", provider.getSubmissionRequirement());
		Set<String> keySet = this.questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();
		while (questionCodes.hasNext()) {
			String questionCode = questionCodes.next();
			IPropertyEditor ipe = cntrls.get(questionCode);
			if (ipe != null) {
				// Throws if an editor's value is null. The later null check only catches the AA8b
				// rewrite.
				String name = ipe.getValue().toString();
				// treat 'B' the same as blank
				if ( questionCode.equals("AA8b") && ( name == null || name.equals("B") ) ) {
					name = null;
				}
				
				if (name != null && name.trim().length() != 0) {
					p.setProperty(questionCode, name);
				}
			}
		}
		String ms = "--";
		String desc = null;
		desc = "MDS2.0_FOR SWING BED HOSPITALS";

		// The "_" default means a missing 11a matches no code. 11a = 11 always gives SWB. 11a = 00
		// gives SWB only when 11b is one of 1, 2, 3, 4, 5, 7 or 9.
		if (contains(p.getProperty("11a", "_"), "11")) {
			ms = "SWB";
		} else if (contains(p.getProperty("11a", "_"), "00")
				&& contains(p.getProperty("11b", "_"), "1,2,3,4,5,7,9")) {
			ms = "SWB";
		}

		else if (contains(p.getProperty("11a", "_"), "06,07")) {
			ms = "Discharge";
			desc = "MDS2.0_SWB DISCHARGE";
		} else if (contains(p.getProperty("11a", "_"), "09")) {
			ms = "Reentry";
			desc = "MDS2.0_SWB REENTRY";
		}

		if (!ms.equals("--")) {
			// Sets targetDate only when a measure set applies. Otherwise the last target date is
			// kept, and the check below clears ms only if it is null.
			targetDate = calcTargetDate();

			// The single-space default matters because searchAbs joins 11a and 11b. For example,
			// 11a "06" with no 11b becomes "06 ". The SQL's ifnull(...,' ') builds the same
			// string.
			field11a = p.getProperty("11a"," ");
			field11b = p.getProperty("11b"," ");
			if (targetDate == null) {
				ms = "--";
				desc = "";
			} 
		} 
		
		if ( targetDate == null ) {
			ms = "--";
			desc = "";
		}
		
		LogUtils.log("MS: "+ms, "pvw");

		this.setAssessmentDate(null);
		if (!p.getProperty("ASMNTDT", "").equals("")) {
			String assessmentDate = p.getProperty("ASMNTDT");

	        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	        try {
				Date date = sdf.parse(assessmentDate);
				this.setAssessmentDate(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Edits
		if (!ms.equals("--") && originalMeasureSet != null) {
			if (!desc.equals(originalMeasureSet)) {
				ms = "--";
				desc = null;
			}
		} 
		
		if ( !ms.equals("--") && desc == null ) {
			LogUtils.log("Valid assessment type: " + ms + " but assessment type is not assigned to this provider", "KH");
			ms = "--";
		}
		
		boolean field11cRequired = true;
		boolean field11dRequired = true;
		
		// 11c and 11d are not required for 06, 07 and 09, the same codes that disable them in the
		// listener. 11a, 11e, 11f and A0410 must always have values.
		if ( p.getProperty("11a", "").equals("06") ||
			 p.getProperty("11a", "").equals("07") ||	
				p.getProperty("11a", "").equals("09") ) {
			field11cRequired = false;
			field11dRequired = false;
		}

		if (p.getProperty("11a", "").equals("") 
				|| (p.getProperty("11c", "").equals("") && field11cRequired)
				|| (p.getProperty("11d", "").equals("") && field11dRequired)
				|| p.getProperty("11e", "").equals("")
				|| p.getProperty("11f", "").equals("")
				|| p.getProperty("A0410", "").equals("")) {
			ms = "--";
			desc = null;
		}

		if (ms.equals("--")) {
			desc = "";
		}
		
		// Side effects: this stores the result, writes the topic editor (which fires pcl) and sets
		// topicDescription. "--" leaves the description empty.
		calculatedMeasureSet = ms;
		topicEditor.setValue(desc);
		topicDescription = desc;
		
		return ms;
	}

	// get calculated measure set for viewing by outside agents
	public String getCalculatedMeasureSet() {
		return calculatedMeasureSet;
	}

	/**
	 * checks if the value is part of a comma delimited string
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

	public String validatePage() {
        String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(mdsVersion, true);
        FormValidationAdapter fvaAssessment = new FormValidationAdapter(assessmentXML);
        Map<String, FormData> assessmentFieldMap = new HashMap<String, FormData>();
		Set<String> keySet = this.questions.keySet();
		Iterator<String> questionCodes = keySet.iterator();
		while (questionCodes.hasNext()) {
			String questionCode = questionCodes.next();
			Question question = this.questions.get(questionCode);
			IPropertyEditor ipe = cntrls.get(questionCode);
			// Disabled fields are left out of validation, so the values cleared by the 11a
			// listener are never checked.
			if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
				Object o = ipe.getValue();
				if (o instanceof ChoiceLight[]) {
					ChoiceLight[] cl = (ChoiceLight[]) o;
					List<String> dl = new ArrayList<String>();
					for (ChoiceLight c : cl) {
						EList<Answer> answers = question.getAnswer();
						if (c.isSelected()) {
							for (int i = 0; i < answers.size(); i++) {
								Answer answer = answers.get(i);
								if (answer.getDescription().equals(c.getName())) {
									// Checked choices are written as answer names, with "|NA"
									// added for not-assessed ones. The format matches what save()
									// stores.
									dl.add(answer.getName() + (c.isNotAssessed() ? "|NA" : ""));
									i = answers.size();
								}
							}
						}
					}

					assessmentFieldMap.put(questionCode, new FormData(new SingleData(dl, DataTypes.Type.List)));

				} else {
					String name = ipe.getValue().toString();
					if ( name == null ) {
						 LogUtils.log("ERROR: name is null for " + questionCode, "KH");
					}
					// Display type 3 is sent as a date and everything else as a string.
					if ( question.getDisplayType().getValue() == 3 ) {
						assessmentFieldMap.put(questionCode, new FormData(new SingleData(name, DataTypes.Type.Date)));
					} else {
						assessmentFieldMap.put(questionCode, new FormData(new SingleData(name, DataTypes.Type.String)));
					}

				}
			}

		}
		IPatient patient = getModel().getPatient();
		Provider provider = (Provider) getModel().getPatient().getProvider();
		String bdateStr = "";
		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(patient.getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e1) {
			LogUtils.log(MessageFormat.format(
				"Unable to parse birth date: {0}.", patient
						.getBirthDate()), getClass()
						.getName(), e1);
		}
		// Patient and provider values always overwrite any form field with the same code.
		assessmentFieldMap.put("A0900", new FormData(new SingleData(bdateStr, DataTypes.Type.Date)));
		assessmentFieldMap.put("A0600A", new FormData(new SingleData(patient.getSocialSecurityNumber(), DataTypes.Type.String)));
		assessmentFieldMap.put("A0600B", new FormData(new SingleData(patient.getMedicareNumber(), DataTypes.Type.String)));
		assessmentFieldMap.put("A0200", new FormData(new SingleData(provider.getProviderType(), DataTypes.Type.String)));

	    
	    String replaceMsg = "{0} {1}";
	    boolean stopMessage = false;
	    boolean forInnerLoop = false;
	    StringBuffer sb = new StringBuffer();
	    try {
		    List<ValidationError> valErrors = fvaAssessment.doValidate(assessmentFieldMap);
			ArrayList<String> errorFields = fvaAssessment.getErrorFields();
			for ( String fieldName : errorFields ) {
				IPropertyEditor ipe = cntrls.get(fieldName);
				if ( ipe != null ) {
					ipe.getFieldEditor(null).onError();
				}
			}
			
			if ( valErrors != null) {
				LogUtils.log("ERRORs: ","KH");
				Iterator<ValidationError> ite = valErrors.iterator();
				while(ite.hasNext()) {
					ValidationError error = ite.next();
					// A severity above 1 makes the message a hard stop. Otherwise the user is
					// asked to confirm. Cancel returns "WARN", and OK drops the warnings and
					// carries on.
					if(error.getSeverity() > 1) {
						stopMessage = true;
					}
					
					if ( forInnerLoop ) {
						sb.append("\n");
					}
					LogUtils.log("ERROR: " + error.getCode() + " - " + error.getMessage(), "KH");
					sb.append(MessageFormat.format(replaceMsg, new Object[] { error.getCode(),error.getMessage() }));
					forInnerLoop = true;
				}
			}
		    if(StringUtils.isNotEmpty(sb.toString())) {
		    	if(!stopMessage) {
		    		boolean rtnValue = MessageDialog.openConfirm(getShell(),"Errors",sb.toString());
		    		if(rtnValue) {
		    			sb = new StringBuffer();
		    		} else {
		    			return "WARN";
		    		}
		    	} else {
		    		return sb.toString();
		    	}
		    } 
	    } catch (ExpressionEngineException e) {
			e.printStackTrace();
		}
	    
	    // end validating the assessment
	    Map<String, FormData> fieldMap = createDemographicDataMap();
	    
	    // start validating the demographics
        FormValidationAdapter fvaPatient = new FormValidationAdapter("Resident");
        Map<String, FormData> pateintFieldMap = new HashMap<String, FormData>();
        bdateStr = "";
		try {
			bdateStr = birthdateFormat.getDisplayFormattedDateString(getModel().getPatient().getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue());
		} catch (ParseException e) {
			LogUtils.log(MessageFormat.format(
					"Unable to parse birth date: {0}.", patient
							.getBirthDate()), getClass()
							.getName(), e);
		}
        pateintFieldMap.put("A0900", new FormData(new SingleData(bdateStr, DataTypes.Type.Date)));
        fvaPatient.applyData(pateintFieldMap);
        
		String error = validateFields(fieldMap);
		if (StringUtils.isNotEmpty(error)) {
			StringTokenizer stk = new StringTokenizer(error,"\n");
			// When the only demographic error contains that code, a hard stop from earlier errors
			// is dropped. That only holds if no topic preference error follows.
			if(stk.countTokens() == 1 && StringUtils.contains(error, "03950031")) {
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
		// The result goes into topicValidated, which getNextPage checks. The method itself returns
		// null whenever it gets this far.
		topicValidated = validateTopicQuestions(sb.toString(), stopMessage, assessmentFieldMap);
		return null;
	}

	private Map<String, FormData> createDemographicDataMap() {
		Map<String, FormData> fieldMap = new HashMap<String, FormData>();

		fieldMap.put("TOPIC", new FormData(
				new SingleData(getStringValue(topicEditor), DataTypes.Type.String)));
		fieldMap.put("ABSTRACTOR", new FormData(
				new SingleData(getAbstractorStr(), DataTypes.Type.String)));

		// put the termination date into the map together with the provider termination date
		Date terminationDate = null;
		if (getAbstractor() != null) {
		    terminationDate = getAbstractor().getTerminationDate();
		}
		
		fieldMap.put("USER_TERMINATION_DATE",
                new FormData(new SingleData(DateUtils.getDate(
                        terminationDate, "MM-dd-yyyy"), DataTypes.Type.Date)));

		Provider currentProvider = (Provider) getModel().getPatient().getProvider();
		Date providerTerminationDate = currentProvider.getTerminationDate();
		String strDte = DateUtils.getDate(providerTerminationDate, "MM-dd-yyyy");

		fieldMap.put("PROVIDER_TERMINATION_DATE", new FormData(
				new SingleData(strDte, DataTypes.Type.Date)));
		
		fieldMap.put("ABSTRACT_DATE", new FormData(
				new SingleData(getAbstractionDateStr(),
						DataTypes.Type.Date)));


		String validDate = getSelectedDateString();
		

		fieldMap.put("VALID_DT_RANGE", new FormData(
				new SingleData(validDate, DataTypes.Type.Date)));
		fieldMap.put("VALID_DT", new FormData(
				new SingleData(validDate, DataTypes.Type.Date)));
		
		return fieldMap;
	}

	private boolean validateTopicQuestions(String dateErrors, boolean stopMessage, Map<String, FormData> assessmentFieldMap) {
		TopicManager moduleTopicManager = null;
		TopicViewHandler tvh = null;
		CARTTopicViewHandler cartTVH = null;
		JRAVENTopicRequest model = null;
		try {
			Topic topic = (Topic)getModel().getTopicPojo();
			EditError valErrors = new EditError();

			if (topic != null) {
				Provider currentProvider = (Provider) topic.getPatient().getProvider();
				LogUtils.log("validateTopicQuestions: " + dateErrors + " " + stopMessage, "KH");
				ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
				// This request is always handed to stopModuleManager in finally, even on failure.
				// Note that validation uses >= 1 here, unlike > 1 in validatePage.
				model = CARTTopicUtil.createJRAVENTopicRequest(topic);

				session.setAttribute("CURRENT_MODULE", model);

				
				moduleTopicManager = (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(model);
				tvh = new TopicViewHandler(moduleTopicManager);
				tvh.load();
				cartTVH = new CARTTopicViewHandler(tvh);
				
				FormValidationAdapter fvaAbstraction = CARTFormValidationUtil.initializeDemographicExpressionService(moduleTopicManager.getModel().getDemographic(),mdsVersion);
				FormValidationAdapter fvaPatient = CARTFormValidationUtil.initializePatientExpressionService(topic.getPatient());
				cartTVH.skipAll();
				String birthDate = birthdateFormat.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue());
				String ssn = topic.getPatient().getSocialSecurityNumber();
				String medicareNo = topic.getPatient().getMedicareNumber();
				// A missing correction number is treated as "00".
				String x0800 = topic.getCorrectionNumber();
				if ( x0800 == null ) {
					x0800 = "00";
				}
				Set<AssessmentDetermination> assDeter = topic.getAssessmentDetermination();
				// performed on client side only to validate fields
				Map<String, List<ValidationError>> topicErrors = cartTVH.validateTopicFields(assDeter,birthDate,"",null,getAbstractionDateStr(),
						getTopic(),ssn,medicareNo,x0800,false, topic.getVersion(), 
						currentProvider.getProviderType());
				
				for(String key : topicErrors.keySet()) {
					EditResult result = new EditResult(topicErrors.get(key));
					valErrors.add(key,result);
				}
				cartTVH.clearErrorsFromContext();
				CARTFormValidationUtil.closeValidator(fvaAbstraction);
				CARTFormValidationUtil.closeValidator(fvaPatient);
			} else {
				ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
				// With no stored topic, which is a new assessment, the field map is only put in
				// the session and no topic errors are produced.
				session.setAttribute("AssessmentDetermination", assessmentFieldMap);

			}
			
			String replaceMsg = "{0} {1}";
			StringBuffer sb = new StringBuffer(0);
			boolean forInnerLoop = false;
			if (StringUtils.isNotEmpty(dateErrors)) {
				sb.append(dateErrors);
			} else {
				// Without date errors, only topic errors with severity of at least 1 can force a
				// hard stop.
				stopMessage = false;
			}
			if (valErrors != null) {
				for (String key : valErrors.getQuestions()) {
					List<ValidationError> valError = valErrors.getErrorListFor(key);
					Iterator<ValidationError> ite = valError.iterator();
					while(ite.hasNext()) {
						ValidationError error = ite.next();
						if(error.getSeverity() >= 1) {
							stopMessage = true;
						}
							if ( forInnerLoop ) {
								sb.append("\n");
							}
							sb.append(MessageFormat.format(replaceMsg, new Object[] { error.getCode(),
									error.getMessage() }));
							forInnerLoop = true;
					}
				}
			}
			if(StringUtils.isNotEmpty(sb.toString())) {
				if(stopMessage) {
					MessageDialog.openError(getShell(), "Errors", sb.toString());
					return false;
				} else {
					boolean rtnValue = MessageDialog.openConfirm(getShell(),"Errors",sb.toString());
					return rtnValue;
				}
			}} catch (Exception te) {
				// A validation that fails is shown, and does not pass.
				ExceptionHandler.handleException(te, true);
				return false;
			} finally {
				cartTVH = null;
				tvh = null;
				moduleTopicManager = null;
				ModuleManagerFactory.getInstance().stopModuleManager(model);
			}
			return true;
	}

	private void searchAbs() {
		// The search runs only when abs is empty. pcl clears abs after each edit, so results
		// follow the current values.
		if (abs == null || abs.length == 0) {
			Date abdate = null;
			try {
				abdate = defaultDateFormat.parse(getAbstractionDateStr());
			} catch (ParseException e) {
			}
			if (abdate != null) {
				TopicDAO dao = new TopicDAO();
				try {

					SimpleDateFormat sdfSource = new SimpleDateFormat(
							"yyyy-MM-dd");

					sdfSource.format(targetDate);

                    AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
                    IQuery query = aqb.existingTarget(getModel().getPatient(), targetDate);
                    
                    CriteriaQuery q = (CriteriaQuery)query;
                    if ( field11b == null ) field11b = " ";
                    if ( field11b.equals("B") ) field11b = " ";
                    String bothFields = field11a + field11b;
                    // Matches only the latest correction of each assessment chain, picked by the
                    // highest correction number joined with the original id. The topic name and
                    // the joined 11a+11b answers must also match. For example, with 11a "00" and
                    // 11b "1" the value is "001". A "B" or missing 11b becomes a space.
                    q.add(new Criterion[] {
                        Restrictions.sqlRestriction("concat({alias}.`correction_number`,ifnull({alias}.orig_id,{alias}.id)) = " +
                            "(select max(concat(t2.`correction_number`,ifnull(t2.orig_id,t2.id))) from " + DataModelUtil.getDatabaseSchema() + ".topic t2 " +
                            " where ifnull(t2.orig_id,t2.id) = ifnull({alias}.orig_id,{alias}.id) and {alias}.patient_id = t2.patient_id) and " +
                            "{alias}.name = ? and " +
                            " concat((select ad1.name from assessment_determination ad1 where ad1.topic_id = {alias}.id and ad1.qcode = '11a'), " +
                            " ifnull((select ad2.name from assessment_determination ad2 where ad2.topic_id = {alias}.id and ad2.qcode = '11b'),' ')) = ?",
                            new Object[] { this.topicDescription, bothFields },
                            new Type[] { new StringType(), new StringType() })
                    });

					List<Topic> topics = dao.find(query);
					abs = topics.toArray(new Topic[topics.size()]);
				} catch (org.brinorel.qms.search.util.SearchException se) {
					ExceptionHandler.handleException(se, false);
				} catch (HibernateException he) {
					ExceptionHandler.handleException(he, false);
				}
			}
		}
		absTopics = new ArrayList<String>(abs.length);
		for (Topic topic : abs) {
			String topicName = topic.getName();
			absTopics.add(topicName);
		}
		// EDIT mode is chosen only when a found topic has the current topic name; otherwise the
		// mode is ADD. SEARCH_EDIT is never changed.
		setMode();
	}

	private String validateTopicAbs(Map<String, FormData> fieldMap) {

		fieldMap = new HashMap<String, FormData>();

		String validDate = getSelectedDateString();

		fieldMap.put("VALID_DT", new FormData(
				new SingleData(validDate, DataTypes.Type.Date)));
		return validateFields(fieldMap);
	}

	private void setMode() {
		if (getModel().getMode().equals(JRAVENTopicRequest.Mode.SEARCH_EDIT)) {
			return;
		}
		if (abs.length > 0) {
			if (absTopics.contains(getTopic())) {
				getModel().setMode(JRAVENTopicRequest.Mode.EDIT);
			} else {
				getModel().setMode(JRAVENTopicRequest.Mode.ADD);
			}
		} else {
			getModel().setMode(JRAVENTopicRequest.Mode.ADD);
		}
	}

    public void save() {
        abstractionDate = ((DateFieldEditor) (Object) abstractionDateEditor.getFieldEditor(null)).getDate();
        dischargeDate = null;
        getAbstractor();
        topicDescription = getStringValue(topicEditor);
        
		adByForm = new HashMap<String, AssessmentDetermination[]>();
        Set<String> keySet = this.questions.keySet();
        Iterator<String> questionCodes = keySet.iterator();
        while (questionCodes.hasNext()) {
            String questionCode = questionCodes.next();
            Question question = this.questions.get(questionCode);
            AssessmentDetermination assDeter = new AssessmentDetermination();
            assDeter.setQuestionCode(questionCode);
            IPropertyEditor ipe = cntrls.get(questionCode);
            if (ipe != null && ipe.getFieldEditor(null).isEnabled()) {
                Object o = ipe.getValue();
                String name = null;
                String description = "";
                if (o instanceof ChoiceLight[]) {
                    ChoiceLight[] light = (ChoiceLight[]) o;
                    for (int i = 0; i < light.length; i++) {
                        assDeter = new AssessmentDetermination();
                        assDeter.setQuestionCode(questionCode);
                        description = light[i].getName();
                        if ( description.endsWith(" - not assessed") ) {
                        	// Cuts all 15 characters of " - not assessed", so the description
                        	// matches the answer description.
                        	description = description.substring(0,description.length()-15);
                        }
                        assDeter.setDescription(description);
                        name = null;
                        EList<Answer> answers = question.getAnswer();
                        for (int j = 0; j < answers.size(); j++) {
                            Answer answer = (Answer) answers.get(j);
                            if (answer.getDescription().equals(description)) {
                                name = answer.getName();
                                j = answers.size();
                            }
                        }
                        // When nothing matched, name is null here and becomes "null|NA".
                        if ( light[i].isNotAssessed() ) {
                            name = name+"|NA";
                        }
                        assDeter.setName(name);

                        AssessmentDetermination[] ada = adByForm.get(questionCode);
                        if (ada != null) {
                            AssessmentDetermination[] newada = new AssessmentDetermination[ada.length + 1];
                            for (int j = 0; j < ada.length; j++) {
                                newada[j] = ada[j];
                            }
                            newada[ada.length] = assDeter;
                            ada = newada;
                        } else {
                            AssessmentDetermination[] newada = new AssessmentDetermination[] { assDeter };
                            ada = newada;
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
                        LogUtils.log("ERROR name is null for " + questionCode + " - " + description,"KH");
                    }
                    assDeter.setName(name);
                    assDeter.setDescription(description);
                    AssessmentDetermination[] ada = { assDeter };

                    adByForm.put(questionCode, ada);
                }
            }
        }

        // Recalculates so that targetDate and the topic name match the saved answers.
        calcMeasureSet();
    }
	
	public Date getAssessmentDate() {
		return assessmentDate;
	}

	public void setAssessmentDate(Date assessmentDate) {
		this.assessmentDate = assessmentDate;
	}

	/**
	 * Calculates Target Date
	 */
	public Date calcTargetDate() {
		String date = "";
		String s11a = getVal("11a");
		
		boolean enabled16 = true;
		boolean enabled15 = true;
		boolean enabled10a = true;
		
		if (s11a.equals("00") || s11a.equals("06") || s11a.equals("07")
				|| s11a.equals("11") ) {
			enabled16 = false;
		}
		
		if (s11a.equals("00") || s11a.equals("09") || s11a.equals("11")) {
			enabled15 = false;
		}

		if (s11a.equals("06") || s11a.equals("07") || s11a.equals("09")) {
			enabled10a = false;
		}
		
		// 16 wins over 15, and when 10a is enabled it overrides both. Only 11a codes 06, 07 and 09
		// use 16 or 15 without being overridden.
		if ( enabled16 ) {
			date = getVal("16");
		} else if ( enabled15 ) {
			date = getVal("15");
		} 
		
		if ( enabled10a ) {
			date = getVal("10a");
		} 

		// Returns null when the chosen field is empty or is not in MM-dd-yyyy format.
		if ( date.equals("") ) {
			return null;
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	        try {
				Date targetDate = sdf.parse(date);
				return targetDate;
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

}
