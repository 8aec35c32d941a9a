/*
 * Runs the resident administration editor: a search area and results table on top, and below them
 * a stack of forms whose editors are built from the "Resident" model's categories, plus one form
 * of buttons for a new assessment, adding, deleting and unlocking a resident. Selecting a row
 * locks that record when running as a client, loads its stored data into the editors and remembers
 * its displayed birth date. doSave checks the screen against several validation rules, looks for
 * matching residents and detects a facility move, then saves through the patient manager and
 * updates the table model. The fields resident and originalPatient hold the selected row, while
 * each RightForm sets qForCat2 and detailType just before asking createRightFormEditors to build
 * its controls. Provider changes reach the editor through a listener added in init and removed in
 * dispose, which rebuilds the facility choices kept in facilityDisplay.
 */
package org.brinorel.cart.admin.ui.editors;

import com.eldano.jraven.admin.concurrency.impl.ResidentLockTableHandler;
import com.eldano.jraven.admin.impl.PatientManager;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.transformers.TopicStatusResidentMoveResultTransformer;
import com.eldano.jraven.admin.ui.editors.patient.events.NewAssessmentSelectionListener;
import com.eldano.jraven.admin.ui.editors.patient.events.PatientAuditUpdateSafeRunnable;
import com.eldano.jraven.admin.ui.editors.patient.events.PatientDeleteRunnableWithProgress;
import com.eldano.jraven.admin.ui.editors.patient.events.PatientDoubleClickListener;
import com.eldano.jraven.admin.ui.editors.patient.events.PatientPropertyEditorChangeListener;
import com.eldano.jraven.admin.ui.editors.patient.events.PatientSearchListener;
import com.eldano.jraven.admin.ui.i18n.internal.Messages;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.search.criteria.adapter.patient.PatientSearchResultAdapter;
import com.eldano.jraven.search.engine.PatientMoveQueryBuilder;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.patient.PatientFormat;
import com.eldano.qutf.admin.text.provider.ProviderFormat;
import com.eldano.qutf.residentmatch.checker.ResidentMatch;
import com.eldano.qutf.residentmatch.checker.ResidentMatchResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eldano.qutf.ui.forms.NonExpandableForm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.wizard.DeletePatientModel;
import org.brinorel.cart.admin.ui.wizard.DeletePatientWizard;
import org.brinorel.cart.admin.ui.wizard.PatientActionWizard;
import org.brinorel.cart.admin.ui.wizard.PatientModel;
import org.brinorel.cart.admin.util.ProviderContentAndLabelProvider;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.ResidentMap;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.cart.topic.ui.model.ComboValueDesc;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.project.Model;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.util.SearchException;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.forms.editors.ListValueAdapter;
import org.brinorel.qms.topic.ui.forms.editors.ListValueAdapter2d;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SSNFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.model.attribute.editor.StringEditor;
import org.brinorel.qms.ui.util.TableSorter;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Fields such as client, validationMap and validationListener are not declared in this class and
 * come from AbstractAdminEditor, which also supplies the table viewer, the dirty flag and the
 * editor lookup used through getEditor.
 */
public class PatientEditor extends AbstractAdminEditor {

	public static final String PATIENT_EDITOR_ID = "org.brinorel.cart.admin.ui.editors.patientEditor"; //$NON-NLS-1$
	private final ProviderFormat providerFormat = new ProviderFormat();
	private EList<Question> qForCat2;
	private String detailType;
	private SearchArea sa;
	/**
	 * Static, so one value is shared by every PatientEditor instance; it is set when a row is
	 * selected and when doSave sees a changed birth date, and doSave compares the screen's birth
	 * date against it.
	 */
	private static String originalBirthDate = ""; //$NON-NLS-1$
	private Button newAbs;
	private Button deletePatientButton;
	private Button addPatientButton;
	private Button unlockRecordButton;
	/**
	 * Handles record locks for the client case: locking the selected resident, unlocking on
	 * selection change or dispose, checking locks held by others and refreshing the Unlock Row
	 * button.
	 */
	private ResidentLockTableHandler rlth = new ResidentLockTableHandler();
	private AccessibleListener accessibleListener;
	private final PatientAdapter patientAdapter = MDS3AdaptersManager.getPatientAdapter();
	private final ProviderAdapter providerAdapter = MDS3AdaptersManager.getProviderAdapter();
	private final PatientManager patientManager = AdminManager.getPatientManager();
	private final ProviderManager providerManager = AdminManager.getProviderManager();
	private final UserManager userManager = AdminManager.getUserManager();
	private final PermissionsManager permMan = new PermissionsManager();
	private final PatientDAO resDao = new PatientDAO();
	final TopicDAO tDao = new TopicDAO();
	/**
	 * Both point to the same selected Patient after a selection change; resident is replaced by
	 * the saved copy after doSave or set to null by createNew, while originalPatient keeps the row
	 * as selected so its provider can be compared with the screen.
	 */
	private Patient resident;
	private Patient originalPatient;
	/**
	 * Formatted provider strings offered by the facility combo; filled by populateProviderList
	 * with every provider for a system administrator or only the logged-in user's provider
	 * otherwise, and read by ComboBoxAdapter.
	 */
	private String[] facilityDisplay = null;
	/**
	 * Every property editor built by createRightFormEditors, keyed by question name; the second
	 * pass there walks this map to apply maximum lengths, and getPropertyEditors hands it to other
	 * classes.
	 */
	private final Map<String, IPropertyEditor> cntrls = new HashMap<>();
	/**
	 * Created in createTopForm, so setTableViewerInput and the table model calls in doSave and
	 * deletePatient need createTopForm to have run first.
	 */
	private PatientSearchListener sl = null;
	private final PatientFormat pf = new PatientFormat();
	private final BirthdateFormat birthdateFormat = new BirthdateFormat();

	@Override
	public IForm createTopForm() {
		ProviderContentAndLabelProvider providerContentAndLabelProvider = new ProviderContentAndLabelProvider();

		// The search area layout and its provider choices come from ResidentMap; the search
		// listener is attached to the same search form so its results become the table's input.
		sa = ResidentMap.loadSearchArea(providerContentAndLabelProvider);

		sl = new PatientSearchListener(getSite().getShell(), this);
		sa.getSearchForm().addSearchListener(sl);

		return sa;
	}

	/**
	 * Builds the controls for one RightForm, relying on detailType and qForCat2 having just been
	 * set by that form: the action-detail form gets the button area, every other form gets one
	 * editor per question of its category in a two-column grid. Each editor gets a change
	 * listener, a validator and an entry in cntrls keyed by the question name.
	 */
	public Control createRightFormEditors(Composite parent, IWidgetSettings widgetSettings) {

		//Attempt to support 508 accessibility
		accessibleListener = new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event) {
				event.result = "Hello, this is the patient screeen";
			}
		};
		getSite().getShell().getAccessible().addAccessibleListener(accessibleListener);
		getSite().getPart().getSite().getShell().getAccessible().addAccessibleListener(accessibleListener);
		parent.getAccessible().addAccessibleListener(accessibleListener);

		Composite comp = new Composite(parent, widgetSettings.getStyle("Composite.Style")); //$NON-NLS-1$

		widgetSettings.setupControl(comp);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		comp.setLayout(gridLayout);

		User currentUser = userManager.getLoggedInUser();
		SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
		// Only the form whose heading starts with the action-detail title skips the question
		// editors; its heading is set in createBottomForm.
		if (!detailType.startsWith(Messages.PatientEditor_actionDetail_RightForm_title)) {
			try {
				Question ques;
				EList<Question> q;
				q = qForCat2;

				Iterator<Question> ques1 = q.iterator();
				while (ques1.hasNext()) {

					ques = ques1.next();

					// The Hide_Resident question gets no editor unless the user is a system
					// administrator, so getEditor("Hide_Resident") can return null, which
					// validateHideResident allows for.
					if (StringUtils.equalsIgnoreCase(ques.getName(), "Hide_Resident") //$NON-NLS-1$
							&& permMan.userHasSystemAdminPermission(currentUser) != Boolean.TRUE) {
						continue;
					}
					String questionName = ques.getName();
					// The label gets an asterisk when isSetRequired() returns false, and the
					// accessible text gets "(required field)" under the same condition; for
					// example a description "Last Name" gives the label "Last Name*".
					String labelText = ques.getDescription()
							+ (ques.isSetRequired() ? "" : "*"); //$NON-NLS-1$ //$NON-NLS-2$

					String accessibleText = ques.getDescription()
							+ (ques.isSetRequired() ? "" : "(required field)"); //$NON-NLS-1$ //$NON-NLS-2$

					Display display = ques.getDisplayType();
					// Questions without a display type cannot be mapped to an editor kind, so they
					// are left off the screen entirely.
					if (display == null) {
						continue;
					}

					EList<Answer> answers = ques.getAnswer();

					Iterator<Answer> ans = answers.iterator();
					// The answers become name and description pairs; this list is captured by the
					// combo adapter below, whose content provider returns it as the combo choices.
					List<ComboValueDesc> comboValues = new ArrayList<>();

					while (ans.hasNext()) {

						Answer answer = ans.next();
						String answerName = answer.getName();
						String answerDesc = answer.getDescription();
						comboValues.add(new ComboValueDesc(answerName, answerDesc));
					}

					@SuppressWarnings("unchecked")
					IModelPropertyEditorAdapter input;
					// Display values 1 and 15 get list adapters whose store is a no-op, so the
					// editor value is only read back by ResidentMap rather than written to the
					// question; both branches size the second returned control to a 72 pixel width
					// hint.
					if (display.getValue() == 1) {
						input = new ListValueAdapter() {
							@Override
							public void store() {
								//NOP
							}
						};
						input.setModelObject(ques);
						PropertyEditor pe = factory.createEditor(widgetSettings,
							display.getValue(),
							labelText,
							input,
							false,
							ques);
						pe.setRequired(
								!ques.isSetRequired());
						pe.setLabelText(labelText);
						Control[] peCtl = pe.getFieldEditor(comp).getControls(
								comp);

						GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
						gridData.widthHint = 72;
						peCtl[1].setLayoutData(gridData);
						pe.getInput().addValueChangeListener(
								new PropertyEditorChangeListener(this));
						registerValidator(questionName, pe,
								validationListener);
						cntrls.put(questionName, pe);
						continue;
					} else if (display.getValue() == 15) {
						input = new ListValueAdapter2d() {
							@Override
							public void store() {
								//NOP
							}
						};
						input.setModelObject(ques);
						PropertyEditor pe = factory.createEditor(widgetSettings,
							display.getValue(),
							labelText,
							input,
							false,
							ques);
						pe.setRequired(
								!ques.isSetRequired());
						pe.setLabelText(labelText);
						Control[] peCtl = pe.getFieldEditor(comp).getControls(
								comp);

						GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
						gridData.widthHint = 72;
						peCtl[1].setLayoutData(gridData);
						pe.getInput().addValueChangeListener(
								new PropertyEditorChangeListener(this));
						registerValidator(questionName, pe,
								validationListener);
						cntrls.put(questionName, pe);
						continue;
					}

					// Maps the combo's selection back to an answer name: a ComboValueDesc returns
					// its value, otherwise the text is matched against each answer description.
					// For example, with an answer named "1" described "Yes", a value of "Yes"
					// returns "1"; text matching no description is returned unchanged.
					input = new DefaultComboBoxValueAdapter() {

						@Override
						public Object getValue() {
							Object value = super.getValue();
							if (value instanceof ComboValueDesc) {
								ComboValueDesc comboDesc = (ComboValueDesc) value;
								if (comboDesc != null) {
									return comboDesc.getValue();
								}

							}

							Question q = getQuestion();
							if (q != null) {
								EList<Answer> a = q.getAnswer();
								Iterator<Answer> ans = a.iterator();
								while (ans.hasNext()) {
									Answer answer = ans.next();

									String answerName = answer.getName();
									String answerDesc = answer.getDescription();

									if (answerDesc.equals(value.toString())) {
										return answerName;
									}

								}
							}
							return value;
						}

						@Override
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

						@Override
						protected IListContentProvider createListContentProvider(Object object) {
							return new DefaultAttributeListContentProvider() {

								@Override
								public Object[] getElements(Object inputElement) {
									Object[] answerArray = comboValues.toArray();
									return answerArray;
								}

							};
						}

					};

					input.setModelObject(ques);

					// The facility question uses a ComboBoxEditor fed by
					// ComboBoxAdapter("Provider"), so its choices are the facilityDisplay strings
					// rather than the question's own answers.
					if (questionName.equals("RSDNT_FACILITY_ID")) { //$NON-NLS-1$
						ComboBoxEditor providerComboEditor = new ComboBoxEditor(widgetSettings);
						providerComboEditor.setQuestion(ques);
						providerComboEditor.setLabelText(labelText);
						providerComboEditor.setRequired(!ques.isSetRequired());
						providerComboEditor.setInput(new ComboBoxAdapter("Provider")); //$NON-NLS-1$
						ComboBoxFieldEditor providerComboFieldEditor = (ComboBoxFieldEditor) providerComboEditor.getFieldEditor(comp);
						// The combo is enabled only when the question's enable setting is
						// Decision.TRUE; unlike the other editors, its value change listener is
						// the inner PropertyEditorChangeListener.
						providerComboFieldEditor.setEnabled(ques.getEnable().equals(Decision.TRUE));
						providerComboFieldEditor.setDropDown(true);
						Control[] providerComboEditorCtl = providerComboFieldEditor.getControls(comp);
						GridData gridDataf = new GridData(GridData.FILL_HORIZONTAL);
						gridDataf.widthHint = 145;
						String accessibleDescription;
						accessibleDescription = StringUtils.stripToEmpty(ques.getDescription() + (Decision.TRUE.equals(ques.getRequired())
							? "(required field)" : "")); //$NON-NLS-1$ //$NON-NLS-2$
						providerComboEditorCtl[1].setLayoutData(gridDataf);

						AccessibleListener providerAccessibleListener = new AccessibleAdapter() {
							@Override
							public void getName(AccessibleEvent event) {
								event.result = accessibleDescription;
							}
						};
						providerComboFieldEditor
							.setAccessibleListener(providerAccessibleListener);
						providerComboFieldEditor.getAccessible().addAccessibleListener(
							providerAccessibleListener);

						Accessible accessible = providerComboEditorCtl[1].getAccessible();
						accessible.addAccessibleListener(new AccessibleAdapter() {
							@Override
							public void getName(AccessibleEvent e) {
								super.getName(e);
								e.result = accessibleText;
								System.out.println("Accessible: " + accessibleText); //$NON-NLS-1$
							}
						});

						// Registration of a dynamic listener to send notification anytime the combo model is updated
						providerComboEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));
						registerValidator(questionName, providerComboEditor, validationListener);
						cntrls.put(questionName, providerComboEditor);

						continue;
					}
					// All other questions get the editor kind chosen by the factory from the
					// display value, with required set from Decision.TRUE rather than from
					// isSetRequired as in the branches above.
					PropertyEditor pe = factory.createEditor(widgetSettings,
							display.getValue(),
							labelText,
							input,
							false,
							ques);
					pe.setRequired(Decision.TRUE.equals(ques.getRequired()));
					if (pe instanceof StringEditor) {
						StringEditor se = (StringEditor) pe;
						// Trimming is turned off for text editors so whitespace-only input reaches
						// validateMedicareNumber and validateMedicaidNumber, which treat such
						// values as invalid.
						se.setEnableTrim(false);
					}
					try {
						// The maximum length is applied only when the question's value is a
						// numeric integer string such as "10"; a blank or non-numeric value leaves
						// the editor unlimited. Any NullPointerException in this layout block is
						// swallowed, so the editor is still registered below.
						QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
						if (ques.getMaxLength() != null
								&& StringUtils.isNotBlank(ques.getMaxLength())
								&& NumberUtils.isNumericInteger(ques.getMaxLength())) {
							fieldEditor.setMaxLength(new Integer(ques.getMaxLength()));
						}
						if (fieldEditor instanceof ComboBoxFieldEditor) {
							ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
							combo.setDropDown(true);
						}
						Control[] peCtl = pe.getFieldEditor(comp).getControls(comp);
						GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
						// SSN editors get a slightly wider hint, 75 pixels against 72 for the
						// others.
						if (fieldEditor instanceof SSNFieldEditor) {
							gridData.widthHint = 75;
						} else {
							gridData.widthHint = 72;
						}
						peCtl[1].setLayoutData(gridData);

						Accessible accessible = peCtl[1].getAccessible();
						accessible.addAccessibleListener(new AccessibleAdapter() {
							@Override
							public void getName(AccessibleEvent e) {
								e.result = accessibleText;
							}
						});
					} catch (NullPointerException ex) {
						// ignored
					}
					pe.getInput().addValueChangeListener(new PatientPropertyEditorChangeListener(this));
					registerValidator(questionName, pe, validationListener);
					cntrls.put(questionName, pe);
				}

				// Apply each question's maximum length to its field editor.
				Set<String> keys = cntrls.keySet();
				Iterator<String> iterator = keys.iterator();

				while (iterator.hasNext()) {
					String questionName = iterator.next();
					PropertyEditor editor = (PropertyEditor) cntrls.get(questionName);
					QMSFieldEditor fieldlEditor = editor.getFieldEditor(null);
					Question question = editor.getQuestion();
					// Same rule as above, applied to every registered editor including the list
					// and facility editors, which did not get a maximum length when they were
					// built.
					if (question.getMaxLength() != null
							&& StringUtils.isNotBlank(question.getMaxLength())
							&& NumberUtils.isNumericInteger(question.getMaxLength())) {
						fieldlEditor.setMaxLength(new Integer(question
								.getMaxLength()));
					}
				}
			} catch (Exception e) {
				// Any failure while building the editors is reported, and the partly filled
				// composite is still returned.
				ExceptionHandler.handleException(e, true);
			}

		} else {
			createButtonArea(comp, widgetSettings);
		}
		return comp;
	}

	/**
	 * Builds the button column used in the action-detail form. Add Assessment and Add Patient are
	 * always created; Delete Patient is skipped for users holding the manager permission, and
	 * Unlock Row exists only for a client session run by a system administrator.
	 */
	public void createButtonArea(Composite parent, IWidgetSettings settings) {

		Composite buttonComp = new Composite(parent, settings.getStyle("Composite.Style")); //$NON-NLS-1$
		settings.setupControl(buttonComp);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		buttonComp.setLayout(gridLayout);
		GridData gd = new GridData(1);
		gd.horizontalIndent = -2;
		buttonComp.setLayoutData(gd);

		// One GridData instance is shared by all the buttons, giving each the same 100 pixel width
		// hint and indent.
		GridData gridData = new GridData(1);
		gridData.horizontalIndent = -2;
		gridData.widthHint = 100;

		newAbs = new Button(buttonComp, settings.getStyle("Button.Style")); //$NON-NLS-1$
		settings.setupControl(newAbs);
		newAbs.setText(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.AddAbstraction.label")); //$NON-NLS-1$
		newAbs.setLayoutData(gridData);

		// Stays disabled until refreshConsumerButtons sees exactly one selected row.
		newAbs.setEnabled(false);
		newAbs.addSelectionListener(new NewAssessmentSelectionListener(this));

		addPatientButton = new Button(buttonComp, settings.getStyle("Button.Style")); //$NON-NLS-1$
		settings.setupControl(addPatientButton);
		addPatientButton.setText(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.AddPatient.label")); //$NON-NLS-1$
		addPatientButton.setLayoutData(gridData);
		addPatientButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				createNew();
			}
		});

		//Do not want any delete features if the Manager should not or cannot have delete permission
		User currentUser = userManager.getLoggedInUser();
		// Returning here leaves deletePatientButton and unlockRecordButton null, which
		// refreshConsumerButtons and dispose check for.
		if (permMan.userHasPermission(currentUser, PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
			return;
		}

		deletePatientButton = new Button(buttonComp,
			settings.getStyle("Button.Style")); //$NON-NLS-1$
		settings.setupControl(deletePatientButton);
		deletePatientButton.setText(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.DeletePatient.label")); //$NON-NLS-1$
		deletePatientButton.setLayoutData(gridData);
		deletePatientButton.setEnabled(false);
		deletePatientButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				deletePatient();
			}
		});

		if (client && permMan.userHasSystemAdminPermission(currentUser) == Boolean.TRUE) {
			unlockRecordButton = new Button(buttonComp,
					settings.getStyle("Button.Style")); //$NON-NLS-1$
			settings.setupControl(unlockRecordButton);
			unlockRecordButton.setText(org.brinorel.cart.admin.ui.Messages
					.getString("PatientEditor.UnlockRow.Button.label")); //$NON-NLS-1$
			unlockRecordButton.setLayoutData(gridData);
			unlockRecordButton.setEnabled(false);
			unlockRecordButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Releases every lock held on this resident's records, then re-evaluates the
					// button so it reflects whether the selected row is still locked.
					rlth.doRecordsUnlock(new Patient[] { resident });

					// After unlocking all records associated with the resident, determine if the selected
					// resident record is unlocked so the Unlock Row button can be enabled.
					rlth.refreshUnlockRowButton(getTableViewer(),
							unlockRecordButton,
							resident);
				}
			});
		}
	}

	/**
	 * Deletes the single selected resident after several guards: session timeout, a completed
	 * re-abstraction, the optional 508 choice dialog and a lock held by another user. Residents
	 * with existing abstractions go to the DeletePatientWizard instead; others are confirmed and
	 * deleted under a progress dialog, after which the row is removed and the search rerun.
	 */
	private void deletePatient() {
		int rc2 = -1;
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// The session attribute is a string, so only values that BooleanUtils reads as true, such
		// as "true" or "yes", enable the accessible dialogs; a missing attribute gives false.
		boolean enableAccessibility = BooleanUtils.toBoolean((String) session.getAttribute("enable508features")); //$NON-NLS-1$

		if (LoginTimeOutManager.isSessionTimedOut()) {
			return;
		}

		try {

			// savable reports false when any abstraction of the resident has a re-abstraction
			// completion date, and then nothing is deleted.
			if (!savable()) {
				MessageDialog.openError(getSite().getShell(), "Delete Patient", "This record is locked for Adjudication. Unable to delete!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
			if (selection != null) {
				if (!selection.isEmpty()) {

					if (enableAccessibility) {
						// A result of 2 or -1 from the 508 dialog cancels the delete; 0 and 1
						// continue, and decide after the delete whether the window also closes.
						rc2 = delete508Dialog();

						if (rc2 == 2 || rc2 == -1) {
							return;
						}
					}

					Patient selectedPatient = (Patient) selection.getFirstElement();
					if (client && rlth.isLockedByOthers(getSite().getShell(), selectedPatient)) {
						return;
					}
					DeletePatientModel m = new DeletePatientModel();
					// assign DeletePatientModel's partially completed abstractions
					List<TopicLT> topicLTs = Collections.emptyList();
					// If the abstraction lookup fails, the error is reported and the list stays
					// empty, so the delete continues down the no-abstractions path.
					try {
						IQuery query;
						AbstractionQueryBuilder aqb;
						aqb = new AbstractionQueryBuilder();
						query = aqb.existingAbs(
								selectedPatient,
								null);
						TopicLTDAO tltdao = new TopicLTDAO();
						topicLTs = tltdao.find(query);
					} catch (Exception e) {
						ExceptionHandler.handleException(e, false);
					}
					// When abstractions exist, the wizard handles the whole delete and this method
					// returns without rerunning the search.
					if (!topicLTs.isEmpty()) {
						m.setTopicLT(topicLTs);
						m.setPatient(selectedPatient);

						DeletePatientWizard w = new DeletePatientWizard();
						w.setModel(m);
						WizardDialog d = new WizardDialog(getSite().getShell(), w);
						d.open();
						return;
					} else {

						if (!enableAccessibility) {

							// Shell close events are refused, so the dialog can only be ended
							// through its buttons; index 0 is "ok", which marks the model
							// confirmed.
							MessageDialog md = new MessageDialog(
									getSite().getShell(),
									Messages.PatientEditor_deletePatient_MessageDialog_title,
									null,
									Messages.PatientEditor_deletePatient_MessageDialog_message,
									MessageDialog.QUESTION,
									JFaceResources.getStrings(new String[] { "ok", "cancel" }),
									0) {
								@Override
								protected boolean canHandleShellCloseEvent() {
									return false;
								}
							};

							int rc = md.open();

							if (rc == 0) {
								m.setConfirmed(true);
							}
						} else {
							m.setConfirmed(true);
						}
						if (!m.isConfirmed()) {
							return;
						}
						// Run the delete in a progress monitor dialog
						try {
							ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
							// Runs on the UI thread with no fork and no cancel button, so the
							// delete finishes before the finally block refreshes the table.
							dialog.run(false, false, new PatientDeleteRunnableWithProgress(selectedPatient));
						} catch (InvocationTargetException | InterruptedException e) {
							ExceptionHandler.handleException(e, getClass().getSimpleName(), false);
						} finally {
							sl.getTableViewerModel().removeObject(selectedPatient);
							// the search runs again, so the table, its pages and their count hold the residents that remain
							sa.getSearchForm().search();
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);
			LogUtils.log(
					"Not able to delete data.", //$NON-NLS-1$
					"org.brinorel.qms.admin", //$NON-NLS-1$
					e);
			return;
		}

		// Only the 508 flow shows a completion message; choice 0 also closes the editor window.
		if (enableAccessibility) {
			if (rc2 == 0) {

				delete508Message();
				closeWindow();
			} else if (rc2 == 1) {
				delete508Message();
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		getFormPage().setTitle(
				org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.majorHeader.title")); //$NON-NLS-1$

		// Double clicks on a table row are handled by PatientDoubleClickListener with this site
		// and viewer.
		getTableViewer().addDoubleClickListener(
				new PatientDoubleClickListener(getSite(), getTableViewer()));
	}

	@Override
	public void refreshConsumerButtons() {
		// New assessment and delete are only possible with exactly one selected row; zero or
		// several rows disable both buttons.
		if (getTableViewer() != null) {
			StructuredSelection ss = (StructuredSelection) getTableViewer().getSelection();
			if (newAbs != null && !newAbs.isDisposed()) {
				newAbs.setEnabled(ss.size() == 1);
			}
			if (deletePatientButton != null && !deletePatientButton.isDisposed()) {
				deletePatientButton.setEnabled(ss.size() == 1);
			}
		}
	}

	@Override
	public void setTableViewerInput() {

		// Delegates to the search listener, which owns the table model.
		sl.setTableViewerInput();
	}

	@Override
	public String[] getTableColumnsNames() {

		return ResidentMap.getTableColumnNames();
	}

	@Override
	public String getTableColumnText(Object element, int columnIndex) {
		String result = ""; //$NON-NLS-1$
		Object o = null;

		Patient resident = (Patient) element;
		o = ResidentMap.getDesc(resident, columnIndex, true);
		if (o instanceof ChoiceLight[]) {
			ChoiceLight[] value = (ChoiceLight[]) o;

			boolean firstTime = true;

			// Not-assessed choices are skipped; for example choices A (assessed), B (not assessed)
			// and C (assessed) give "A,C", and an array of only not-assessed choices gives an
			// empty string.
			for (ChoiceLight c : value) {
				if (!c.isNotAssessed()) {
					if (!firstTime) {
						result += "," + c.getName(); //$NON-NLS-1$
					} else {
						result = c.getName();
					}
					firstTime = false;
				}

			}
			return result;
		} else if (columnIndex == 7) {
			// The text is read with the pattern MM-dd-yyyy and written with the display pattern
			// picked by the resident's birth date submit code; if parsing fails the cell stays
			// empty.
			try {
				result = birthdateFormat.getFormattedDateString(
						o.toString(),
						"MM-dd-yyyy", //$NON-NLS-1$
						birthdateFormat.getDisplayDatePattern(resident.getBirthDateSubmitCode()));
			} catch (ParseException e) { // ignore
			}
		} else {
			result = o.toString();
		}

		return result;
	}

	/**
	 * Copies the screen into the given Patient and saves it through the patient manager. Returns
	 * the saved object, or null after a failure, which doSave treats as the signal to cancel.
	 */
	public Patient save(Patient changedResident) {
		Patient savedResidentObj = null;
		try {
			// The id is read before the screen data is collected, so the manager receives the
			// identifier the record had before this save.
			String oldOtherPatientID = changedResident.getId();

			changedResident = collectUserEnteredData(changedResident);
			savedResidentObj = patientManager.save(changedResident, oldOtherPatientID);

		} catch (Exception e) {
			// Failures are always logged, but the error dialog is skipped while forceAutoSaveAll
			// is set so automatic saves are not interrupted.
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) session.getAttribute("forceAutoSaveAll")); //$NON-NLS-1$

			String msg = MessageFormat.format("{0} {1}.", //$NON-NLS-1$
					org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.UnableToSave.message"), //$NON-NLS-1$
					e.getLocalizedMessage());
			LogUtils.log(msg, this.getClass().getName(), e);
			if (!forceAutoSaveAll) {
				MessageDialog.openError(
						getSite().getShell(),
						org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientSave.message"), //$NON-NLS-1$
						msg);
			}
		}
		return savedResidentObj;
	}

	/**
	 * Validates the fields and drops any validation error with code 03980001.
	 */
	@Override
	protected List<ValidationError> doValidate(Map<String, FormData> fieldMap) throws ExpressionEngineException {
		List<ValidationError> errors = super.doValidate(fieldMap);
		List<ValidationError> removeErrors = new ArrayList<>();
		for (ValidationError error : errors) {
			if (error.getCode().equals("03980001")) {
				removeErrors.add(error);
			}
		}
		// Matching errors are collected first and removed after the loop, because removing from
		// the list while iterating it would throw a ConcurrentModificationException.
		errors.removeAll(removeErrors);
		return errors;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// A forceAutoSaveAll session cancels this save immediately, before any lock check,
		// validation or dialog.
		ISession forceAutoSaveAllSession = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) forceAutoSaveAllSession.getAttribute("forceAutoSaveAll")); //$NON-NLS-1$
		if (forceAutoSaveAll) {
			monitor.setCanceled(true);
			return;
		}
		boolean enableAccessibility = BooleanUtils.toBoolean((String) forceAutoSaveAllSession.getAttribute("enable508features")); //$NON-NLS-1$

		// If the record isn't locked by the current user, check whether its stored data
		// differs from what is on the screen before saving.
		if (client == true && resident != null) {
			if (rlth.isLockedByCurrentUser(resident) != true) {
				try {

					// When another user holds the lock, the stored record is reloaded and compared
					// with the screen; if any field differs the user is asked, and answering yes
					// (index 0) refreshes the editors with the stored data. Either way the save
					// stops here.
					Patient dbPatient = patientAdapter.find(
							resident != null ? resident.getId() : null);
					SortedMap<String, String[]> changedItems = patientAdapter.getChangedData(dbPatient, validationMap);

					if (changedItems.isEmpty() != true) {
						MessageDialog md = null;
						md = new MessageDialog(getSite().getShell(),
								org.brinorel.cart.admin.ui.Messages
										.getString("adminEditors.recordLockedByAnotherUser.MessageDialog.title"), //$NON-NLS-1$
								null,
								MessageFormat.format(org.brinorel.cart.admin.ui.Messages
										.getString("adminEditors.recordLockedByAnotherUser.MessageDialog.message"),
										ResidentLockTableHandler.PATIENT.getLiteral()),
								enableAccessibility == true ? MessageDialog.NONE : MessageDialog.QUESTION,
								JFaceResources.getStrings(new String[] { "yes", "no" }), //$NON-NLS-1$ //$NON-NLS-2$
								0);

						int rc = md.open();

						if (rc == 0) {
							refreshGUIWithSavedData(dbPatient);
						}
						return;

					}

				} catch (Exception e) {
					ExceptionHandler.handleException(e, getClass().getName(), true);
				}
			}
		}

		int rc = 0;
		// In 508 mode the user first chooses how to save: 2 cancels the monitor, -1 returns
		// silently, and 0 or 1 continue, where 0 later closes the window.
		if (enableAccessibility && forceAutoSaveAll == false) {
			rc = save508Dialog();
			if (rc == 2) {
				monitor.setCanceled(true);
				return;
			} else if (rc == -1) {
				return;
			}
		}

		boolean moveTheResident = false;
		try {

			// Records with a completed re-abstraction cannot be saved; the check is skipped for a
			// new resident.
			if (!savable()) {
				MessageDialog.openError(getSite().getShell(), "Save Patient", "This record is locked for Adjudication. Unable to save!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			setSaving(true);
			// setSaving(true) is set before the checks below and is not reset on the early
			// returns.
			String error = validateFields();
			StringBuilder sbErr = new StringBuilder();
			if (StringUtils.length(error) != 0) {
				sbErr.append(error);
			}

			Provider p = getSelectedProvider();
			String terminatedFacilityMessage =
					org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.TerminatedFacility.errorMessage"); //$NON-NLS-1$
			// A provider is checked for termination only when adding a resident or when the
			// selected provider's id differs from the original row's provider.
			if (resident == null) {
				if (p != null) {
					if (!validNewResidentProvider(getSelectedProvider())) {
						if (error != null) {
							sbErr.append(System.getProperty("line.separator")).append(terminatedFacilityMessage); //$NON-NLS-1$
						} else {
							sbErr.delete(0, sbErr.length());
							sbErr.append(terminatedFacilityMessage);
						}
					}

				}
			} else if (!StringUtils.equals(getSelectedProvider().getId(), originalPatient.getProvider().getId())) {
				if (p != null) {
					if (!validNewResidentProvider(getSelectedProvider())) {
						if (error != null) {
							sbErr.append(System.getProperty("line.separator")).append(terminatedFacilityMessage); //$NON-NLS-1$
						} else {
							sbErr.delete(0, sbErr.length());
							sbErr.append(terminatedFacilityMessage);
						}
					}
				}
			}

			// Each extra check adds its message to sbErr: after a line separator when
			// validateFields returned non-null, or otherwise by resetting the builder to that
			// message.
			if (!validatePreSpadeEthnicityRace()) {
				String raceMessage = Messages.PatientEditor_race_MessageDialog_message;
				if (error != null) {
					sbErr.append(System.getProperty("line.separator")).append(raceMessage); //$NON-NLS-1$
				} else {
					sbErr.delete(0, sbErr.length());
					sbErr.append(raceMessage);
				}
			}

			if (!validateHideResident()) {
				String hideResidentMessage = org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.HideResidentInvalid.errorMessage"); //$NON-NLS-1$

				if (error != null) {
					sbErr.append(System.getProperty("line.separator")).append(hideResidentMessage); //$NON-NLS-1$
				} else {
					sbErr.delete(0, sbErr.length());
					sbErr.append(hideResidentMessage);
				}
			}

			if (!validateMedicareNumber()) {
				String medicareMessage = org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.MedicareNumberInvalid.errorMessage"); //$NON-NLS-1$
				if (error != null) {
					sbErr.append(System.getProperty("line.separator")).append(medicareMessage); //$NON-NLS-1$
				} else {
					sbErr.delete(0, sbErr.length());
					sbErr.append(medicareMessage);
				}
			}

			if (!validateMedicaidNumber()) {
				String medicaidMessage = org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.MedicaidNumberInvalid.errorMessage"); //$NON-NLS-1$
				if (error != null) {
					sbErr.append(System.getProperty("line.separator")).append(medicaidMessage); //$NON-NLS-1$
				} else {
					sbErr.delete(0, sbErr.length());
					sbErr.append(medicaidMessage);
				}
			}

			// Any collected message stops the save and cancels the monitor; the dialog itself is
			// suppressed while forceAutoSaveAll is set.
			if (error != null || sbErr.length() != 0) {
				if (!forceAutoSaveAll) {
					openError(sbErr.toString());
				}
				monitor.setCanceled(true);
				return;
			}

			// The original birth date is updated and the resident's submit code recomputed only
			// when both the screen value and the remembered value are non-blank and differ.
			String newBirthDate = getStringValue(getEditor("A0900")); //$NON-NLS-1$

			if (StringUtils.isNotBlank(newBirthDate)
					&& StringUtils.isNotBlank(originalBirthDate)
					&& !newBirthDate.equals(originalBirthDate)) {
				setOriginalBirthDate(newBirthDate);
				if (resident != null) {
					resident.setBirthDateSubmitCode(getBirthSubmitCode());
				}
			}

			// A fresh Patient filled from the screen is used only for the duplicate and move
			// checks; it carries the existing id so the match lookup can tell the resident being
			// edited from others.
			Patient newRes = patientManager.createNewPatient();
			newRes = collectUserEnteredData(newRes);

			if (resident != null) {
				newRes.setId(resident.getId());
			}

			// New residents use the plain match criteria and existing ones the enhanced criteria;
			// any match shows a dialog and cancels the save.
			if (resident == null) {
				newRes.setBirthDateSubmitCode(getBirthSubmitCode());

				if (doResidentMatchCriteria(newRes, enableAccessibility, false)) {
					monitor.setCanceled(true);
					return;
				}
			} else {
				newRes.setBirthDateSubmitCode(getBirthSubmitCode());
				if (doResidentMatchCriteria(newRes, enableAccessibility, true)) {
					monitor.setCanceled(true);
					return;
				}
			}

			// Computed before saving, because the move query compares the screen values with what
			// is stored.
			if (patientWasMoved(newRes)) {
				moveTheResident = true;
			}

			// For a new resident an empty Patient is created here and save fills it from the
			// screen, so resident stays null if that save fails.
			if (resident == null) {
				resident = patientManager.createNewPatient();
				resident.setBirthDateSubmitCode(getBirthSubmitCode());
			}

			if (resident.getId() == null) {
				Patient savedResident = save(resident);
				if (savedResident == null) {
					resident = null;
					monitor.setCanceled(true);
					return;
				}
				resident = savedResident;
				sl.getTableViewerModel().addObject(resident);
				reselectRow(resident);
				sa.getSearchForm().getPagingForm().refreshPagingForm(false);
			} else {

				// Only system administrators go through the move confirmation; a refusal cancels
				// the save, clears the dirty flag and reselects the row.
				if (permMan.userHasSystemAdminPermission(userManager.getLoggedInUser()) == Boolean.TRUE) {
					boolean doSavePatientMoveAbstractionsConfirmed = getPatientMoveAbstractionsConfirmation(enableAccessibility);

					if (!doSavePatientMoveAbstractionsConfirmed) {
						monitor.setCanceled(true);
						setDirty(false);
						reselectRow(resident);
						return;
					}

					if (moveTheResident) {
						int assessmentCnt = 0;
						AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
						IQuery q = aqb.findAssessmentsByPatient(resident);
						assessmentCnt = tDao.count(q);
						// With at least one assessment, the resident is cloned with the newly
						// selected provider and saved as a separate row that is added to the
						// table; without assessments the existing record is saved in place and
						// audited.
						if (assessmentCnt > 0) {
							Patient clonedPatient = (Patient) resident.clone();
							clonedPatient.setProvider(getSelectedProvider());
							Patient savedResident = save(clonedPatient);
							if (savedResident == null) {
								monitor.setCanceled(true);
								return;
							}
							resident = savedResident;
							sl.getTableViewerModel().addObject(resident);
							// Sort the resident table by its first two columns.
							List<Integer> columnSorts = new ArrayList<>();
							columnSorts.add(0);
							columnSorts.add(1);
							((TableSorter) getTableViewer().getSorter()).doSort((ArrayList<Integer>) columnSorts, 0);
						} else {
							Patient savedResident = save(resident);
							if (savedResident == null) {
								monitor.setCanceled(true);
								return;
							}
							resident = savedResident;
							// SafeRunner runs the audit update so an exception inside it is logged
							// by the platform instead of ending the save.
							SafeRunner.run(new PatientAuditUpdateSafeRunnable(resident.getId()));
						}
						MessageDialog md = null;
						md = new MessageDialog(
								getSite().getShell(),
								org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.confirmPatientMove.title"),
								null,
								MessageFormat.format(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.patientMovedSuccess.message"), pf.format(newRes)),
								enableAccessibility
										? MessageDialog.NONE
										: MessageDialog.INFORMATION,
								new String[] { JFaceResources.getString("ok") },
								0);
						md.open();
					} else {
						Patient savedResident = save(resident);
						if (savedResident == null) {
							monitor.setCanceled(true);
							return;
						}
						resident = savedResident;
						SafeRunner.run(new PatientAuditUpdateSafeRunnable(resident.getId()));
					}
				} else {
					Patient savedResident = save(resident);
					if (savedResident == null) {
						monitor.setCanceled(true);
						return;
					}
					resident = savedResident;
					SafeRunner.run(new PatientAuditUpdateSafeRunnable(resident.getId()));
				}

				// Existing rows are updated in place in the table model and reselected so the
				// editors stay on the saved resident.
				sl.getTableViewerModel().objectChanged(resident);
				reselectRow(resident);
			}

			// Reached only when every step above succeeded; each failure path returns earlier,
			// leaving the editor dirty unless stated otherwise.
			setDirty(false);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this
					.getClass()
					.getName(), true);
			return;
		}

		// In 508 mode choice 0 closes the window after the save, and other choices show a saved
		// message unless the resident was moved, since the move already showed its own message.
		if (enableAccessibility && forceAutoSaveAll == false) {
			if (rc == 0) {
				closeWindow();
			} else {
				if (!moveTheResident) {
					save508Message();
				}
			}
		}
	}

	/**
	 * Reports a move when the facility-changed query, after the adapter applies the last and first
	 * name criteria to its results, still holds at least one resident; the list size is read only
	 * after that call.
	 */
	private boolean patientWasMoved(Patient newRes) throws HibernateException, SearchException {
		IQuery query = new PatientMoveQueryBuilder().residentMatchedFacilityChanged(newRes);
		List<Patient> movedResults = resDao.find(query);
		PatientSearchResultAdapter psra = new PatientSearchResultAdapter();
		psra.applyResidentMatchCriteriaLastAndFirstNames(newRes, movedResults);
		int numMatched = movedResults.size();
		if (numMatched > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True for a resident that is new or not yet saved; otherwise false as soon as any of the
	 * resident's abstractions has a re-abstraction completion date.
	 */
	private boolean savable() throws Exception {
		if (resident == null || resident.getId() == null) {
			return true;
		}

		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("patient.id", resident.getId())); //$NON-NLS-1$
		TopicLTDAO tLtDao = new TopicLTDAO();
		List<TopicLT> topicLts = tLtDao.find(q);
		for (TopicLT topicLt : topicLts) {
			Date reabCompleteDt = topicLt.getReabCompleteDate();
			if (reabCompleteDt != null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * This method check if a Resident exists in the Resident table and display appropriate Error Message using error codes.
	 * 
	 * @param newResident for the Resident in memory.
	 * @param enableAccessibility whether the 508 features are enabled.
	 * @param useResidentMatchCriteriaEnhanced whether to use the enhanced resident match criteria.
	 * @return true if a matching resident was found
	 */
	private boolean doResidentMatchCriteria(Patient newResident, boolean enableAccessibility, boolean useResidentMatchCriteriaEnhanced) {
		// Gathers candidate patients through the DAOs and runs the match criteria; when a match is
		// found its criteria set and description are looked up from the messages and shown in an
		// error dialog, and true is returned so the caller cancels the save.
		ResidentMatch rm = new ResidentMatch();
		PatientDAO patientDAO = new PatientDAO();
		ProviderDAO providerDAO = new ProviderDAO();
		Map<String, Set<IPatient>> patientMap = new HashMap<String, Set<IPatient>>();
		patientMap = rm.findPatientsForResidentMatch(patientDAO, providerDAO, newResident, patientMap, useResidentMatchCriteriaEnhanced);

		ResidentMatchResult result = rm.residentMatchCriteria(patientMap, newResident);

		StringBuilder matchedCriteria = new StringBuilder();

		if (result.isMatched()) {
			int residentMatchNumber = result.getResidentMatchNumber();
			// The message key is built from the match number; for example number 6 in enhanced
			// mode gives "PatientEditor.PatientExists.matchCriteria6.items", since numbers 1, 6
			// and 11 keep the plain ".items" suffix while other enhanced matches use
			// ".enhanced.items".
			String criteriaMessage = ".items"; //$NON-NLS-1$
			if (useResidentMatchCriteriaEnhanced) {
				criteriaMessage = ".enhanced.items"; //$NON-NLS-1$
				if (residentMatchNumber == 1) {
					criteriaMessage = ".items"; //$NON-NLS-1$
				} else if (residentMatchNumber == 6) {
					criteriaMessage = ".items"; //$NON-NLS-1$
				} else if (residentMatchNumber == 11) {
					criteriaMessage = ".items"; //$NON-NLS-1$
				}
			}
			populateResidentMatchMessage(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientExists.matchCriteria" + residentMatchNumber + ".criteriaSetNumber"),
					org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientExists.matchCriteria" + residentMatchNumber + criteriaMessage),
					matchedCriteria);

			MessageDialog md = null;
			md = new MessageDialog(
					getSite().getShell(),
					org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.DuplicatePatient.message"), //$NON-NLS-1$
					null,
					MessageFormat.format(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientExists.message"), //$NON-NLS-1$
							newResident.getFirstName(), newResident.getLastName(), matchedCriteria.toString()),
					enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
					new String[] { JFaceResources.getString("ok") },
					0);

			md.open();
			return true;
		}
		return false;
	}

	/**
	 * Produces a new matched resident message based on the two fragments.
	 *
	 * @param criteriaSetNumberFragment the resident match criteria set number localized fragment
	 * @param criteriaMatchMessageFragment the resident match criteria message localized fragment
	 * @param sb the StringBuilder in which to stow the composite result
	 */
	private void populateResidentMatchMessage(
			String criteriaSetNumberFragment,
			String criteriaMatchMessageFragment,
			StringBuilder sb) {
		// The builder is cleared first, so it holds exactly one result; for fragments "Set 2" and
		// "Name and birth date" it becomes "Set 2 Name and birth date".
		sb.delete(0, sb.length());
		sb
				.append(criteriaSetNumberFragment)
				.append(" ") //$NON-NLS-1$
				.append(criteriaMatchMessageFragment);
	}

	/**
	 * Decides whether a system administrator may save the selected resident. Returns true when
	 * nothing is selected, the resident has no assessments, either provider is null or the
	 * provider is unchanged; returns false when the provider type changes or any assessment is
	 * neither exported nor complete; otherwise returns the wizard's confirmation.
	 */
	private boolean getPatientMoveAbstractionsConfirmation(boolean enableAccessibility) {
		IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
		try {
			if (selection != null) {
				if (!selection.isEmpty()) {

					Patient patient = (Patient) selection.getFirstElement();

					PatientModel m = new PatientModel();
					m.setPatient(patient);

					AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
					IQuery q = aqb.findAssessmentsByPatient(patient);
					List<Topic> topics = tDao.find(q);
					tDao.find(
							q,
							new String[] {
									"id", "status" }, new TopicStatusResidentMoveResultTransformer()); //$NON-NLS-1$ //$NON-NLS-2$

					if (!topics.isEmpty()) {
						//Need to compare the original selected row for the patient vs what's currently on the screen to see provider has been changed
						Provider selectedProvider = getSelectedProvider();
						// The original row's provider is used because resident may already hold
						// screen changes.
						Provider patientProvider = (Provider) originalPatient.getProvider();
						if (selectedProvider != null && patientProvider != null) {
							MessageDialog md = null;

							// A change of provider type is refused outright for a resident with
							// assessments.
							if (!StringUtils.equals(selectedProvider.getProviderType(), patientProvider.getProviderType())) {
								md = new MessageDialog(getSite().getShell(),
										org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientHasAssessments.title"), //$NON-NLS-1$
										null,
										org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.CannotChangeTypeOfProvider.message"), //$NON-NLS-1$
										enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
										new String[] { JFaceResources.getString("ok") },
										0);
								md.open();
								return false;
							} else if (!StringUtils.equals(selectedProvider.getId(), patientProvider.getId())) {

								// Every assessment must be EXPORTED or COMPLETE2; the first other
								// status shows an error naming the current facility and refuses
								// the move.
								for (Topic topicPojo : topics) {
									AssessmentStatus assessmentStatus = AssessmentStatus.get(topicPojo.getStatus());
									if (AssessmentStatus.EXPORTED == assessmentStatus || AssessmentStatus.COMPLETE2 == assessmentStatus) {
										continue;
									} else {
										md = new MessageDialog(getSite().getShell(),
												org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientHasNonExportedOrIncompleteAssessments.title"), //$NON-NLS-1$
												null,
												MessageFormat.format(org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.PatientHasNonExportedOrIncompleteAssessments.message"), //$NON-NLS-1$
														patientProvider.getFacilityName()),
												enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
												new String[] { JFaceResources.getString("ok") },
												0);
										md.open();
										return false;
									}
								}

								// All assessments passed, so the user confirms the provider change
								// in a wizard and its model's confirmed flag is the result.
								PatientActionWizard w = new PatientActionWizard(
										org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.ConfirmSaveProvider.title"),
										org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.save_patient_provider.question"));
								w.setModel(m);
								WizardDialog d = new WizardDialog(getSite().getShell(), w);
								d.open();
								return m.isConfirmed();
							}
						}
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Errors are reported without a dialog flow and the method falls through to true,
			// letting the save continue.
			ExceptionHandler.handleException(e, false);
		}

		return true;
	}

	@Override
	public void dispose() {

		// Locks held by the logged-in user on the patient table are released before the editor is
		// torn down.
		if (client == true) {
			rlth.doRecordUnlockForLoggedInUser(ResidentLockTableHandler.PATIENT.getTableName());
		}
		super.dispose();
		// Removes the listener registered in init, so provider changes no longer reach a disposed
		// editor.
		providerManager.removeListener(providerComboBoxListener);
		if (unlockRecordButton != null && !unlockRecordButton.isDisposed()) {
			unlockRecordButton.dispose();
			unlockRecordButton = null;
		}
		if (deletePatientButton != null && !deletePatientButton.isDisposed()) {
			deletePatientButton.dispose();
			deletePatientButton = null;
		}
		if (addPatientButton != null && !addPatientButton.isDisposed()) {
			addPatientButton.dispose();
			addPatientButton = null;
		}
		if (newAbs != null && !newAbs.isDisposed()) {
			newAbs.dispose();
			newAbs = null;
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The provider list must be loaded before the forms are built, since the facility combo
		// reads facilityDisplay; any failure, including an Error, becomes a PartInitException.
		super.init(site, input);
		try {
			populateProviderList();
			providerManager.addListener(providerComboBoxListener);
		} catch (Throwable t) {
			PartInitException pie = new PartInitException("Unable to initialize Editor", t);
			throw pie;
		}

	}

	/**
	 * <p>
	 * Populate {@link #facilityDisplay} based on if user has System Admin permission
	 * or not.  User with System Admin permission should get all providers.  User without
	 * System Admin permission should get only providers that belong to the logged in User
	 * </p>
	 * 
	 * @throws HibernateException unspecified
	 */
	private void populateProviderList() throws HibernateException {
		//Before displaying the patients, test to see if the UI needs to allow the user
		//to make changes as a "system administrator" level.
		User loggedInUser = userManager.getLoggedInUser();

		if (loggedInUser != null) {
			if (permMan.userHasSystemAdminPermission(loggedInUser) == Boolean.TRUE) {
				facilityDisplay = providerAdapter.getFormattedProviderInfo();
			} else {
				User u = userManager.findByUserId(loggedInUser.getId());
				if (u != null) {

					//Get the login user provider data and compare against a fresh copy of its provider data
					Provider loggedInUserProv = loggedInUser.getProvider();
					Provider freshUserProvData = u.getProvider();
					// The cached and freshly loaded providers match only when they are equal,
					// their facility names are equal ignoring case and surrounding whitespace, and
					// both names are non-blank.
					boolean usersProvMatches = loggedInUserProv.equals(freshUserProvData)
							&& StringUtils.stripToEmpty(loggedInUserProv.getFacilityName())
									.equalsIgnoreCase(StringUtils.stripToEmpty(freshUserProvData.getFacilityName()))
							&& StringUtils.isNotBlank(loggedInUserProv.getFacilityName())
							&& StringUtils.isNotBlank(freshUserProvData.getFacilityName());

					//Detect the difference when the UI doesn't match what the data says, only if deeper testing determines loggedInUser to be equal
					if (loggedInUser.equals(u) && !usersProvMatches) {
						// When the user is the same but the provider data differs, the logged-in
						// user is replaced with the fresh copy so later permission and provider
						// lookups use current data.
						userManager.setLoggedInUser(u);
					}
					// Non-administrators see only their own provider, formatted from the fresh
					// copy.
					facilityDisplay = new String[] { providerFormat.format(freshUserProvData) };
				}
			}
		}
	}

	@Override
	public IForm createBottomForm() {
		// Builds the bottom area: one RightForm per category of the "Resident" model, then the
		// action-detail form with the buttons, added last so it sits below the question forms.
		super.createBottomForm();
		ScrolledFormContainer formContainer = new ScrolledFormContainer();
		getSplitFormContainer().setRightForm(formContainer);

		Project p = ProjectUtils.getProject();
		Model mod = null;
		RightForm rightForm1;
		ListIterator<Model> modIter = p.getModel().listIterator();

		// Stops at the model named "Resident"; if no model has that name the loop ends on the last
		// model, and an empty list leaves mod null.
		while (modIter.hasNext()) {
			mod = modIter.next();
			if (StringUtils.equals(mod.getName(), "Resident")) { //$NON-NLS-1$
				break;
			}
		}
		PluginResourceManager prm = new PluginResourceManager();
		org.brinorel.qms.datamodel.Model model = prm.loadModel(mod);
		rightForm1 = null;
		if (model != null) {
			for (Category cat : model.getCategory()) {

				rightForm1 = new RightForm(cat.getDescription(), cat.getQuestion());
				formContainer.addForm(rightForm1);
			}
		}
		rightForm1 = new RightForm(Messages.PatientEditor_actionDetail_RightForm_title, null);
		formContainer.addForm(rightForm1);
		// The RightForms only build their controls here, each through its createClientArea.
		createRightForms(formContainer);
		return getSplitFormContainer();
	}

	/**
	 * A form for one category; its questions are kept until createClientArea copies them to the
	 * editor's shared fields.
	 */
	public class RightForm extends NonExpandableForm {
		private EList<Question> qForCat;

		public RightForm(String headingText, EList<Question> q) {
			setHeadingText(headingText);
			qForCat = q;
		}

		@Override
		protected Control createClientArea(Composite parent, IWidgetSettings widgetSettings) {
			// detailType and qForCat2 are shared by all forms, so they must be set immediately
			// before createRightFormEditors reads them.
			detailType = getHeadingText();
			qForCat2 = qForCat;
			return createRightFormEditors(parent, widgetSettings);
		}
	}

	@Override
	public void refreshDataOnSelectionChanged(SelectionChangedEvent event) {

		// Before switching rows, a lock the current user holds on the previous row is released and
		// the Unlock Row button is refreshed for that row.
		if (client == true && originalPatient != null) {
			if (rlth.isLockedByCurrentUser(originalPatient) == true) {
				rlth.doRecordsUnlock(new Patient[] { originalPatient });
			}
			rlth.refreshUnlockRowButton(getTableViewer(),
					unlockRecordButton,
					originalPatient);
		}

		IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
		// Both fields take the same first selected element; an empty selection sets them to null.
		resident = (Patient) ssel.getFirstElement();
		originalPatient = (Patient) ssel.getFirstElement();

		if (client == true && resident != null) {

			// The new row is locked only when no one else holds it.
			if (rlth.isLockedByOthers(getSite().getShell(), resident) != true) {
				rlth.doRecordLockIfNotLocked(resident);
				rlth.refreshUnlockRowButton(getTableViewer(),
						unlockRecordButton,
						resident);
			}
		}

		StringBuilder displayBirthDate = null;
		try {
			// The displayed birth date becomes the remembered original; with no selection or an
			// unparsable date the error is logged and the previous value is kept.
			displayBirthDate =
					new StringBuilder(birthdateFormat.getDisplayFormattedDateString(
							resident.getBirthDate(),
							resident.getBirthDateSubmitCode()));
		} catch (ParseException | NullPointerException | IllegalArgumentException e) {
			LogUtils.log(
					MessageFormat.format("Unable to parse birthdate {0}.", resident != null ? resident.getBirthDate() : null),
					getClass().getPackage().getName(),
					e);
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
		if (displayBirthDate != null) {
			setOriginalBirthDate(displayBirthDate.toString());
		}

		refreshGUIWithSavedData(resident);
	}

	/**
	 * Refreshes the GUI with saved data.
	 *
	 * @param obj expects a {@link Patient} object
	 */
	@Override
	public void refreshGUIWithSavedData(Object obj) {
		Patient resident = (Patient) obj;
		// ResidentMap fills the editors from the patient; the dirty flag is cleared afterwards
		// because filling the editors counts as a change.
		ResidentMap.refreshGUIWithSavedData(resident, validationMap);
		setDirty(false);
	}

	/**
	 * Combo adapter whose choices depend on the field name: "Provider", in any case, gives
	 * facilityDisplay, any other name gives null.
	 */
	private class ComboBoxAdapter extends DefaultComboBoxValueAdapter {
		private String fieldName = null;

		public ComboBoxAdapter(String fieldName) {
			this.fieldName = fieldName;
		}

		@Override
		protected IListContentProvider createListContentProvider(Object object) {
			return new DefaultAttributeListContentProvider() {

				@Override
				public Object[] getElements(Object inputElement) {
					String[] items = null;
					if (StringUtils.equalsIgnoreCase(fieldName, "Provider")) {
						items = facilityDisplay;
					}
					return items;
				}

			};
		}

	}

	@Override
	public void createNew() {
		// Unsaved changes must be confirmed first; a refusal keeps the current resident on screen.
		if (isDirty() == true && dirtyConfirmation() != true) {
			return;
		}

		// The new flag is on only while the screen is cleared and the selection removed, then
		// switched off again.
		setNewFlag(true);
		closeValidator();
		clear();
		getTableViewer().getTable().deselectAll();
		getEditor("RSDNT_FACILITY_ID").getFieldEditor(null).setFocus(); //$NON-NLS-1$
		initializePersistanceObject();
		refreshConsumerButtons();
		setNewFlag(false);
	}

	@Override
	public void initializePersistanceObject() {
		// With resident null, the next doSave takes the new-resident path.
		resident = null;
	}

	/**
	 * Collects user entered data and sets it into the Pojo object.
	 *
	 * @param obj expects a {@link Patient} Pojo
	 * @return a {@link Patient} pojo object after all fields are collected
	 * @throws Exception if something untoward occurs during the collection process
	 */
	@Override
	public Patient collectUserEnteredData(Object obj) throws Exception {
		Patient resident = (Patient) obj;
		// ResidentMap copies the editor values, then the facility combo text is parsed into
		// provider name, facility id and state code, and the first provider found is set; when
		// none is found the provider becomes null.
		ResidentMap.collectUserEnteredData(resident, validationMap);
		String facDisplay = getStringValue(getEditor("RSDNT_FACILITY_ID")); //$NON-NLS-1$
		List<Provider> providers = providerAdapter.findProviderByProviderInfo(providerFormat.parseProviderName(facDisplay),
				providerFormat.parseProviderFacilityId(facDisplay),
				providerFormat.parseProviderStateCode(facDisplay));
		Provider p = null;
		if (providers != null && !providers.isEmpty()) {
			p = providers.listIterator().next();
		}
		resident.setProvider(p);
		return resident;
	}

	/**
	 * Reacts to provider changes from the provider manager. The old value is a provider database
	 * id: null means a new provider and refreshes the paging form, otherwise every table row with
	 * that provider id gets the new Provider and those rows are redrawn. The combo choices are
	 * then rebuilt while keeping the current selection.
	 */
	public PropertyChangeListener providerComboBoxListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Events named "PROVIDER" in any case, or events carrying a Provider, are handled;
			// others are ignored.
			if (StringUtils.equalsIgnoreCase("PROVIDER", event.getPropertyName()) || event.getNewValue() instanceof Provider) { //$NON-NLS-1$
				if (getTableViewer() == null) {
					return;
				}
				Provider p = (Provider) event.getNewValue();
				String provDbId = (String) event.getOldValue();
				if (provDbId == null) {
					sa.getSearchForm().getPagingForm().refreshPagingForm(false);
				}
				if (provDbId != null) {
					List<Patient> changedResidents = new ArrayList<>();
					Patient resident = null;
					for (int i = 0; i < getTableViewer().getTable().getItemCount(); i++) {
						resident = (Patient) getTableViewer().getElementAt(i);
						if (resident.getProvider() != null
								&& StringUtils.equalsIgnoreCase(resident.getProvider().getId(), provDbId)) {
							resident.setProvider(p);
							changedResidents.add(resident);
						}
					}
					getTableViewer().update(changedResidents.toArray(), null);
				}

				// The selected text is saved before populateProviderList replaces facilityDisplay,
				// so it can be restored after the combo items are reset.
				ComboBoxEditor pEditor = (ComboBoxEditor) getEditor("RSDNT_FACILITY_ID"); //$NON-NLS-1$
				String selItem = (String) pEditor.getValue();
				try {
					populateProviderList();
				} catch (Exception he) {
					ExceptionHandler.handleException(he, true);
				}
				// If the editor was clean before, it is set clean again, since changing the combo
				// value would otherwise mark it dirty.
				boolean checkIsDirtyReset = isDirty();
				ComboBoxFieldEditor providerComboFieldEditor = (ComboBoxFieldEditor) pEditor.getFieldEditor(null);
				providerComboFieldEditor.getComboField().setItems(providerComboFieldEditor.getItems());
				// When the changed provider is the one edited, the combo shows its newly formatted
				// text; otherwise the earlier selection is restored.
				if (provDbId != null && StringUtils.equalsIgnoreCase(provDbId, p.getId())) {
					pEditor.setValue(providerFormat.format(p));
				} else {
					pEditor.setValue(selItem);
				}
				if (!checkIsDirtyReset) {
					setDirty(checkIsDirtyReset);
				}
			}

		}

	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected FormValidator getFormvalidator() throws ExpressionEngineException {
		// Validation rules come from the factory under the name "patient".
		return FormValidatorFactory.createValidator("patient"); //$NON-NLS-1$
	}

	@Override
	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent) {
		// The question is attached before the controls are created, so the field editor's controls
		// are built with it.
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);

		fieldEditor.setQuestion(pe.getQuestion());
		fieldEditor.getControls(parent);
		return fieldEditor;
	}

	@Override
	public void delete() {
		//Do not want any delete features if the Manager should not or cannot have delete permission
		User currentUser = userManager.getLoggedInUser();
		if (permMan.userHasPermission(currentUser, PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
			return;
		}
		// A record locked by another user cannot be deleted; unsaved changes must be saved first.
		if (client && rlth.isLockedByOthers(getSite().getShell(), resident)) {
			return;
		}
		if (isDirty()) {
			MessageDialog.openError(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShell(),
					"Delete Patient", "This record is currently not saved.  Please save before deleting."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		deletePatient();
	}

	/**
	 * @return the resident
	 */
	public final Patient getResident() {
		return resident;
	}

	public SearchArea getSearchArea() {
		return sa;
	}

	/**
	 * @return the originalBirthDate
	 */
	public static String getOriginalBirthDate() {
		return originalBirthDate;
	}

	/**
	 * @param originalBirthDate the originalBirthDate to set
	 */
	public static void setOriginalBirthDate(String originalBirthDate) {
		PatientEditor.originalBirthDate = originalBirthDate;
	}

	private Provider getSelectedProvider() {
		// Uses the same parsing as collectUserEnteredData; a lookup error is reported and null is
		// returned, as it is when no provider matches.
		String facDisplay = getStringValue(getEditor("RSDNT_FACILITY_ID")); //$NON-NLS-1$
		List<Provider> providers = Collections.emptyList();
		try {
			providers = providerAdapter.findProviderByProviderInfo(providerFormat.parseProviderName(facDisplay),
					providerFormat.parseProviderFacilityId(facDisplay), providerFormat.parseProviderStateCode(facDisplay));
		} catch (HibernateException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
		Provider p = null;
		if (!providers.isEmpty()) {
			p = providers.listIterator().next();
		}
		return p;
	}

	/**
	 * Called when the Provider is changed for a resident or a new Resident is added. The Provider
	 * is valid if it is not null and either has no Termination Date or a Termination Date after
	 * the current date.
	 */
	private boolean validNewResidentProvider(Provider p) {
		// Valid when the provider exists and has no termination date or one later than now; for
		// example a termination date of yesterday, or exactly now, fails, and one of tomorrow
		// passes.
		if (p != null) {
			if (p.getTerminationDate() != null) {
				if (!p.getTerminationDate().after(new Date())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Validate pre-SPADE ethnicity race.
	 *
	 * When any "Not Assessed" value is present, the race values are only valid if their count
	 * equals the question's answer count and none of them is assessed.
	 *
	 * @return true if the Race value is valid, false otherwise
	 */
	private boolean validatePreSpadeEthnicityRace() {
		// For example, with five answers, five not-assessed values are valid, two not-assessed
		// values with one assessed value are not, and values without any not-assessed entry are
		// always valid.
		Object displayEthnicity = getEditor("A1000").getValue(); //$NON-NLS-1$
		Question question = getEditor("A1000").getQuestion(); //$NON-NLS-1$
		if (displayEthnicity instanceof ChoiceLight[]) {
			ChoiceLight[] raceValues = (ChoiceLight[]) displayEthnicity;
			boolean anyNA = false;
			boolean anyNotNA = false;
			for (ChoiceLight race : raceValues) {
				if (race.isNotAssessed()) {
					anyNA = true;
				} else {
					anyNotNA = true;
				}
			}
			if (anyNA) {
				if (question.getAnswer().size() == raceValues.length
						&& !anyNotNA) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate hide resident data.
	 *
	 * On the resident administrative screen, "Hide Resident" should not be set to "yes" when there is a non exported assessment for the chosen resident.
	 * @return false if the resident is set to be hidden while it has non-exported assessments, otherwise true.
	 */
	private boolean validateHideResident() {
		// New residents have no assessments and pass; if counting fails the error is logged and
		// the count stays 0, so the check passes.
		if (resident == null) {
			return true;
		}
		int nonExportedAssessments = 0;
		try {
			AbstractionQueryBuilder aqb =
					new AbstractionQueryBuilder();
			IQuery q = aqb.nonExported(resident);
			nonExportedAssessments = tDao.count(q);
		} catch (Exception e) {
			LogUtils.log(
					"Unable to get the number of non-exported assessments for the resident.",
					getClass().getPackage().getName(),
					e);
		}
		if (nonExportedAssessments == 0) {
			return true;
		}
		// Without a Hide_Resident editor, for example for a non-administrator, the check passes.
		if (getEditor("Hide_Resident") == null) {
			return true;
		}
		Object hideResident = getEditor("Hide_Resident").getValue(); //$NON-NLS-1$
		if (nonExportedAssessments > 0) {
			// With non-exported assessments, only the value "1" is refused.
			if (StringUtils.equals(hideResident.toString(), "1")) { //$NON-NLS-1$
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Validate the medicare number.
	 *
	 * A Medicare number that consists only of whitespace is invalid.
	 * 
	 * @return <code>true</code> if the Medicare number is <code>null</code>,
	 * of zero length, or not blank.
	 */
	private boolean validateMedicareNumber() {
		// For example "   " fails, while "" and "123" pass; an absent editor also passes.
		PropertyEditor medicareNumber = getEditor("A0600B"); //$NON-NLS-1$
		if (medicareNumber != null) {
			if (medicareNumber.getValue().toString().length() > 0) {
				if (medicareNumber.getValue().toString().trim().length() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Validate the Medicaid number.
	 *
	 * <p>
	 * A Medicaid number that consists only of whitespace is invalid.
	 * </p>
	 * 
	 * @return <code>true</code> if the Medicaid number is <code>null</code>,
	 * of zero length, or not blank.
	 */
	private boolean validateMedicaidNumber() {
		// Same rule as validateMedicareNumber, applied to the editor keyed "A0700".
		PropertyEditor medicaidNumber = getEditor("A0700"); //$NON-NLS-1$
		if (medicaidNumber != null) {
			if (medicaidNumber.getValue().toString().length() > 0) {
				if (medicaidNumber.getValue().toString().trim().length() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void accessiblelPopup() {
		// Shows the screen description from the messages in a modal box with an OK button.
		String screenText = org.brinorel.cart.admin.ui.Messages.getString("PatientEditor.508ScreenDescription"); //$NON-NLS-1$
		MessageBox mb = new MessageBox(getSite().getShell(), SWT.OK | SWT.ICON_QUESTION);
		mb.setMessage(screenText);
		mb.setText("Resident Administration Screen"); //$NON-NLS-1$
		mb.open();

	}

	public Button getAddAssessmentButton() {
		return newAbs;
	}

	/**
	 * <p>
	 * Gets the list of registered {@link PropertyEditor}s.
	 * </p>
	 * @return A list of the points of data editing for the Patient screen.
	 */
	public Map<String, IPropertyEditor> getPropertyEditors() {
		// Returns the live map, so changes made by callers affect the editors this class uses.
		return cntrls;
	}

}
