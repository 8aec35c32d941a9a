/*
 * Backs the question page of the abstraction master/detail editor, from page creation through save
 * and full validation of one assessment topic. On creation it restores the abstraction timer and
 * shows the topic status; for topics whose version is exactly 2.0.0 it also compares answers on
 * the form with the resident and facility records and posts mismatches as warnings in the edit
 * table. doSave can run edits and status rules, then clear answers hidden by skip logic and stamp
 * the abstractor and elapsed time. It then computes the PDPM OBRA flag, tags checkbox answers,
 * syncs Reason for Assessment records and persists the topic. doSaveAndValidate wraps two such
 * saves around an optional RUG calculation, reads the validation results file, derives the final
 * status and persists it again. errorMap is shared by the warning, validation and display steps,
 * and parentPart, cartTVH and topicManager are assigned only by the two-argument constructor.
 */
package org.brinorel.cart.topic.ui.master.detail;

import com.eldano.grouper.code.RugsCalculator;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.grouper.pdpm.PdpmObraFlagCalculator;
import com.eldano.jraven.commons.mds3.topic.AssessmentIsOutOfDateCalculator;
import com.eldano.jraven.topic.AbstractAssessmentIsOutOfDateCalculator;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.jraven.topic.state.StateEngineException;
import com.eldano.jraven.topic.ui.i18n.internal.Messages;
import com.eldano.jraven.topic.ui.master.detail.events.AbstractionAuditUpdateSafeRunnable;
import com.eldano.qutf.model.listeners.GridFieldEditorTableResizeListener;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AssessmentDeterminationDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.state.CARTTopicViewHandler;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.editors.AbstractionPage;
import org.brinorel.qms.topic.ui.editors.TopicEditor;
import org.brinorel.qms.topic.ui.forms.TopicDetailForm;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapter;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.topic.util.DemographicModelUtil;
import org.brinorel.qms.ui.dialog.MessageDialog;
import org.brinorel.qms.ui.forms.IFormContainer;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.brinorel.qms.view.handlers.IQMSViewHandler;
import org.brinorel.qms.view.handlers.ModelContext;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class QuestionPage extends AbstractionPage {
	/**
	 * Owning editor, cast from the IEditorPart given to the constructor; it supplies the edit
	 * table, the abstraction timer, the status display and the shell for dialogs.
	 */
	private AbstractionMasterDetailEditor parentPart;
	/**
	 * Wraps the page's handler; it runs validation and status rules and holds the flag for whether
	 * the export service has started.
	 */
	private CARTTopicViewHandler cartTVH = null;
	private Model model;
	private final UserManager userManager = AdminManager.getUserManager();
	/**
	 * Taken from the handler when the page is built; getTopicManager can instead return the
	 * session's current module, which may be a different manager.
	 */
	private TopicManager topicManager = null;
	/**
	 * True only while doSaveAndValidate's nested doSave calls run, so doSave does not show its own
	 * "data saved" message box in the middle of validation.
	 */
	private boolean saveAndValidate = false;
	/**
	 * Validation errors grouped by item name. Each filling step clears and rebuilds it, and
	 * populateWarningsToScreen or doSaveAndValidate copy it into an EditError for the edit table.
	 */
	private Map<String, List<ValidationError>> errorMap = new HashMap<String, List<ValidationError>>();
	/**
	 * Reason for Assessment View
	 **/
	private AssessmentDeterminationViewer assDeterViewer;
	/**
	 * Read from the "NoFuture" property in createPageControl; when true, messages about dates
	 * after today are dropped from both the edit errors and the validation results.
	 */
	private boolean allowFuture = Boolean.FALSE;
	/**
	 * The MDS 2 and MDS 3 calculators are used only in doSave, to fill a missing target date
	 * according to the topic's version.
	 */
	private final ReasonForAssessmentCalculator mds2Rfac = new ReasonForAssessmentCalculator();
	private final com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator mds3Rfac = new com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator();

	/**
	 * Leaves parentPart, cartTVH and topicManager null, so the create, save and validation methods
	 * need a page built with the other constructor.
	 */
	public QuestionPage(TopicEditor parent) {
		super(parent, false);
	}

	/**
	 * The handler must be a TopicViewHandler because it is cast twice. The viewer and handler are
	 * set before registerViewer runs.
	 */
	public QuestionPage(IEditorPart parentPart, IQMSViewHandler handler) {
		this.parentPart = (AbstractionMasterDetailEditor) parentPart;
		viewer = new QuestionViewer(parentPart);

		viewer.setHandler(handler);
		topicManager = (TopicManager) ((TopicViewHandler) handler)
				.getModuleManager();
		cartTVH = new CARTTopicViewHandler((TopicViewHandler) handler);
		registerViewer();
	}

	@Override
	public Composite createPageControl(Composite parent) {
		// Form controls must exist before hookupListeners walks the editors of the form container.
		Composite main = super.createPageControl(parent);
		hookupListeners();

		// A missing property defaults to "false", so future dates are rejected unless the property
		// is set to true.
		allowFuture = Boolean.parseBoolean(PropertiesUtil.getProperty(
				"NoFuture", Boolean.FALSE.toString()));

		try {
			// getModel returns the field set by setModel; the topic path runs only when that model
			// is a Topic, otherwise only the composite is returned.
			Object model = this.getModel();

			if (model instanceof Topic) {
				Topic topic = (Topic) this.getModel();

				DemographicModelUtil demoUtil = new DemographicModelUtil();
				// A topic with no stored TotalAbstractionTime starts its timer from zero; doSave
				// later writes the editor's running total back into the same property.
				BigInteger totalTime = (BigInteger) demoUtil
						.getDemographicProperty(topic, "TotalAbstractionTime");
				if (totalTime == null) {
					totalTime = new BigInteger("0");
				}

				// sort the Edit Table
				parentPart.getBlock().getEditViewer().getTableViewer()
						.setSorter(new ViewerSorter());

				// The timer continues from the stored total rather than restarting, so the time
				// accumulates across editing sessions.
				parentPart.setTotalTime(totalTime);
				parentPart.startTimer();

				updateStatus(topic.getStatus());

				// for MDS 2.0 topics, warn where resident and facility data
				// differ from the answers on the form
				Version mds2Version2 = new Version(2, 0, 0);
				Version topicVersion = new Version(topic.getVersion());
				// Only an exact 2.0.0 matches. A version string "2.0" parses to 2.0.0 and is
				// checked, while "2.0.1" is skipped.
				if (topicVersion.compareTo(mds2Version2) == 0) {
					GraphicalTopicViewer gtv = (GraphicalTopicViewer) this
							.getViewer();
					IFormContainer container = gtv
							.getContainer().getForm();
					TopicViewHandler tvh = new TopicViewHandler(topicManager);
					Model m = topicManager.getModel();
					org.brinorel.cart.dao.dt.Topic t = (org.brinorel.cart.dao.dt.Topic) tvh
							.getDbHandler().getTopicDAOFromModel(m);

					Provider currentProvider = (Provider) t.getPatient()
							.getProvider();
					String maritalStatus = t.getPatient().getMaritalStatusCode();
					String patientMedicareNumber = t.getPatient().getMedicareNumber();
					// Missing record values become empty strings, and isAnswerTheSame treats a
					// blank value as a match, so an absent record field never raises a warning
					// here.
					if (patientMedicareNumber == null) {
						patientMedicareNumber = "";
					}
					String patientMedicaidNumber = t.getPatient().getMedicaidNumber();
					if (patientMedicaidNumber == null) {
						patientMedicaidNumber = "";
					}
					String providerSpn = currentProvider.getFacilityStateProviderNumber();
					if (providerSpn == null) {
						providerSpn = "";
					}
					String providerCcn = currentProvider.getFacilityCmsCertificationNumber();
					if (providerCcn == null) {
						providerCcn = "";
					}
					int diffCtr = 0;
					// The map starts from the edit table's current errors so the warnings are
					// shown beside them; addWarning then replaces the list for any item it flags.
					errorMap.clear();
					List<ValidationError> current = parentPart.getBlock()
							.getEditViewer().getEditErrors();
					for (ValidationError ve : current) {
						List<ValidationError> errs = errorMap.get(ve.getItem());
						if (errs == null) {
							errs = new ArrayList<ValidationError>();
							errorMap.put(ve.getItem(), errs);
						}
						errs.add(ve);
					}

					// Visits every editor on every form. "A5" and "4" are matched
					// case-sensitively, while the other item names are matched ignoring case.
					for (int i = 0; i < container.size(); i++) {
						for (PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()) {
							Question question = (Question) editor.getInput().getModelObject();
							if ((question.getName().equals("A5")) || 
								(question.getName().equals("4"))) {
								boolean matched = isAnswerTheSame(question.getSelected(), maritalStatus);
								if (!matched) {
									addWarning(question.getName(), "Resident marital status does not match " + question.getName() + " (marital status)");
									diffCtr++;
								}
							} else if (question.getName().equalsIgnoreCase("7b")) {
								boolean matched = isAnswerTheSame(question.getSelected(), patientMedicareNumber);
								if (!matched) {
									addWarning("7b", "Resident Medicare number does not match 7b (Medicare number)");
									diffCtr++;
								}
							} else if (question.getName().equalsIgnoreCase("8")) {
								boolean matched = isAnswerTheSame(question.getSelected(), patientMedicaidNumber);
								if (!matched) {
									addWarning("8", "Resident Medicaid Number does not match 8 (Medicaid Number)");
									diffCtr++;
								}
							} else  if (question.getName().equalsIgnoreCase("9a")) {
								boolean matched = isAnswerTheSame(question.getSelected(), providerSpn);
								if (!matched) {
									addWarning("9a", "Facility Provider No. -  State No. (AA6a) does not match 9a (Facility Provider No. -  State No)");
									diffCtr++;
								}
							} else  if (question.getName().equalsIgnoreCase("9b")) {
								boolean matched = isAnswerTheSame(question.getSelected(), providerCcn);
								if (!matched) {
									addWarning("9b", "Facility Provider No. -  Federal No. does not match 9b (Facility Provider No. -  Federal No.)");
									diffCtr++;
								}
							} 
							if (diffCtr > 0) {
								populateWarningsToScreen();
							}
						}
					}

				}

				// Fired once the timer, status and any mismatch warnings are in place.
				this.getViewer().fireInitPropertyChange();
			}
		} catch (Exception see) {
			// Any failure while preparing the page is reported, and the composite built by super
			// is still returned.
			ExceptionHandler.handleException(see, true);
		}

		return main;
	}

	/**
	 * Saves with edits and status rules, and recomputes RUG fields unless the topic measure
	 * excludes it. It saves again and runs callTheVUT, then merges the XML results with the edit
	 * errors. The resulting status is persisted, and a summary dialog is shown when accessibility
	 * is on.
	 */
	public void doSaveAndValidate() {
		TopicViewHandler tvh = new TopicViewHandler(topicManager);
		Model m = topicManager.getModel();
		// The persistent topic is fetched once, before the first save, and the same reference is
		// used for the RUG step, the status and the final persist.
		org.brinorel.cart.dao.dt.Topic topicPojo = (org.brinorel.cart.dao.dt.Topic) tvh.getDbHandler().getTopicDAOFromModel(m);

		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		// A missing session attribute gives false, because BooleanUtils.toBoolean returns false
		// for null.
		boolean enableAccessibility = BooleanUtils.toBoolean((String) session
				.getAttribute("enable508features"));

		try {
			// The flag brackets the save so doSave skips its accessibility message; passing true
			// lets doSave run edits and status rules when the export service has started.
			saveAndValidate = true;
			this.doSave(true, enableAccessibility);
			saveAndValidate = false;

			// A null measure becomes "", which is not one of the five excluded codes, so the RUG
			// step runs for it.
			String isc = topicPojo.getTopicMeasure() == null ? ""
					: topicPojo.getTopicMeasure();

			// The RUG step is skipped only when the measure equals one of these five codes,
			// compared ignoring case.
			if ((!StringUtils.equalsIgnoreCase(isc, "ND"))
					&& (!StringUtils.equalsIgnoreCase(isc, "NT"))
					&& (!StringUtils.equalsIgnoreCase(isc, "SD"))
					&& (!StringUtils.equalsIgnoreCase(isc, "ST"))
					&& (!StringUtils.equalsIgnoreCase(isc, "XX"))) {
				try {
					// clear out Section Z fields
					GraphicalTopicViewer gtv = (GraphicalTopicViewer) this
							.getViewer();
					IFormContainer container = gtv
							.getContainer().getForm();
					Question questionModel = null;

					// These eight Section Z fields are emptied on every form before the
					// calculation. A field that the result then leaves unset stays empty instead
					// of keeping an old value.
					String[] rugsSectionZFieldLabels = { "Z0100A", "Z0100B",
							"Z0150A", "Z0150B", "Z0200A", "Z0200B", "Z0250A", "Z0250B" };
					for (int i = 0; i < rugsSectionZFieldLabels.length; i++) {
						for (int j = 0; j < container.size(); j++) {
							for (PropertyEditor editor : ((TopicDetailForm) container.get(j))
									.getFormEditors()) {
								questionModel = (Question) editor.getInput()
										.getModelObject();

								if ((questionModel != null)
										&& StringUtils
												.equalsIgnoreCase(
														questionModel.getName(),
														rugsSectionZFieldLabels[i])) {
									editor.setValue("");
								}
							}
						}
					}

					questionModel = null;

					// The calculated RUG items are cleared on the persistent topic and that state
					// is saved before calculateRug is called.
					MDS3AdaptersManager.getAnswerAdapter()
							.clearRUGSCalculatedItems(topicPojo);

					MDS3AdaptersManager.getAssessmentAdapter()
							.save(new org.brinorel.cart.dao.dt.Topic[] { topicPojo });

					Properties prop = RugsCalculator.calculateRug(topicPojo,
							"", parentPart.getEditorSite().getShell());

					// A null result leaves the Section Z fields empty, as cleared above.
					if (prop != null) {

						for (int i = 0; i < container.size(); i++) {
							for (PropertyEditor editor : ((TopicDetailForm) container.get(i))
									.getFormEditors()) {
								questionModel = (Question) editor.getInput()
										.getModelObject();

								// Z0100C is shown as an answer description. If the stored value
								// equals an answer's name, that answer's description is used;
								// otherwise the raw value, or "" when absent, is set.
								if (StringUtils.equalsIgnoreCase(
										questionModel.getName(), "Z0100C")) {
									String z0100C = prop.getProperty("Z0100C", "");
									EList<Answer> ans = questionModel
											.getAnswer();
									Iterator<Answer> iAnswer = ans.iterator();
									while (iAnswer.hasNext()) {
										Answer answer = iAnswer.next();
										if (answer.getName().equals(z0100C)) {
											z0100C = answer.getDescription();
											break;
										}
									}
									editor.setValue(z0100C);
								} else {
									// Other fields are set only when the result has a key that
									// exactly equals the question name, because Properties lookups
									// are case-sensitive.
									String field = prop.getProperty(questionModel
											.getName());
									if (field != null) {
										LogUtils.log(MessageFormat.format(
												"set RUG field: {0} to {1}.", 
												questionModel.getName(), field), 
												getClass().getPackage().getName());
										editor.setValue(field);
									}
								}
								questionModel = null;
							}
						}
					}

				} catch (Exception e1) {
					MessageBox messageBox = new MessageBox(parentPart
							.getEditorSite().getShell(), SWT.ICON_INFORMATION);
					messageBox.setMessage("RUGs call failed " + e1.toString());
					messageBox.open();
				}
			}

			// Second save with no status rules and no message, so the RUG values written into the
			// editors are persisted before validation.
			saveAndValidate = true;
			this.doSave(false, false);
			saveAndValidate = false;

			RugsCalculator.callTheVUT(
					topicPojo.getId(), 
					topicPojo.getVersion(), 
					parentPart.getSite().getShell());

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			// Resolved against the working directory and deleted after processing. If it cannot be
			// read, the IOException skips the status update and is reported by the handler at the
			// end.
			Document doc = docBuilder.parse(new File("Assessment_results.xml"));
			// normalize text representation
			doc.getDocumentElement().normalize();
			System.out.println(MessageFormat.format(
				"Root element of the doc is {0}.",
				doc.getDocumentElement().getNodeName()));

			// Each results element must contain error_id, severity, text and item elements, each
			// with a text child. item_value may be empty, which leaves value null.
			NodeList listOfErrors = doc.getElementsByTagName("results");
			boolean ib_fatal = false;
			boolean ib_complete = false;
			// The target date is read as the topic's MDS version holds it.
			boolean isTopicMds2 = (new Version(topicPojo.getVersion())).compareTo(ReasonForAssessmentCalculator.MDS2_MODDEV_VERSION) == 0;
			AbstractAssessmentIsOutOfDateCalculator aioodc = isTopicMds2
					? new com.eldano.jraven.commons.mds2.topic.AssessmentIsOutOfDateCalculator()
					: new AssessmentIsOutOfDateCalculator();
			// Worked out before the status is chosen, but it counts only when there is no fatal
			// error and no completion.
			boolean ib_outOfDate = aioodc.isOutOfDate(topicPojo);
			boolean hasMsgs = false;

			EditError error = new EditError();
			List<ValidationError> current = parentPart.getBlock()
					.getEditViewer().getEditErrors();
			// Current edit errors are copied into the result first. With allowFuture set, entries
			// whose message contains "after today" are dropped. Severity 2 marks the result fatal,
			// code "100013" marks it complete, and any kept entry sets hasMsgs.
			for (ValidationError ve2 : current) {
				if (!(StringUtils.contains(ve2.getMessage(), "after today") && allowFuture)) {
					if (ve2.getSeverity() == 2) {
						ib_fatal = true;
					}

					if (StringUtils.equals(ve2.getCode(), "100013")) {
						ib_complete = true;
					}

					List<ValidationError> errList = new ArrayList<ValidationError>();
					errList.add(ve2);
					error.add(ve2.getItem(), new EditResult(errList));
					hasMsgs = true;
				}
			}

			// Rebuilt only from the XML results; warnings from earlier steps that are not in the
			// edit table are not carried over.
			errorMap.clear();
			ValidationError ve = null;
			for (int s = 0; s < listOfErrors.getLength(); s++) {
				Node firstResultsNode = listOfErrors.item(s);
				if (firstResultsNode.getNodeType() == Node.ELEMENT_NODE) {

					Element firstResultsElement = (Element) firstResultsNode;

					NodeList errorIdList = firstResultsElement
							.getElementsByTagName("error_id");
					Element errorIdElement = (Element) errorIdList.item(0);

					NodeList textErrorIdList = errorIdElement.getChildNodes();
					String errorId = StringUtils
							.stripToEmpty(textErrorIdList.item(0)
									.getNodeValue());

					NodeList severityList = firstResultsElement
							.getElementsByTagName("severity");
					Element lastNameElement = (Element) severityList.item(0);

					NodeList textSeverityList = lastNameElement.getChildNodes();
					String severity = StringUtils
							.stripToEmpty(textSeverityList.item(0)
									.getNodeValue());

					NodeList textList = firstResultsElement
							.getElementsByTagName("text");
					Element textElement = (Element) textList.item(0);

					NodeList textTextList = textElement.getChildNodes();
					String text = StringUtils
							.stripToEmpty(textTextList.item(0)
									.getNodeValue());

					NodeList valueList = firstResultsElement
							.getElementsByTagName("item_value");
					Element valueElement = (Element) valueList.item(0);

					NodeList textValueList = valueElement.getChildNodes();
					Node node = textValueList.item(0);
					String value = null;
					if (node != null) {
						value = node.getNodeValue();
					}

					NodeList itemList = firstResultsElement
							.getElementsByTagName("item");
					Element itemElement = (Element) itemList.item(0);

					NodeList textItemList = itemElement.getChildNodes();
					String item = StringUtils
							.stripToEmpty(textItemList.item(0)
									.getNodeValue());

					List<ValidationError> errs = null;
					if (errorMap.containsKey(item)) {
						errs = errorMap.get(item);
					} else {
						errs = new ArrayList<ValidationError>();
					}
					ve = new ValidationError(errorId);

					// The item value is appended. For example, text "Invalid value for this item"
					// with value "9" becomes " Invalid value for this item [9]", with a leading
					// space.
					if (StringUtils.startsWithIgnoreCase(text,
							"Invalid value for this item")) {
						text = MessageFormat.format(" {0} [{1}]", text, value);

					}

					// "No errors were found" is dropped when the edit table already supplied
					// messages. Messages containing " TODAY" (matched case-sensitively) are
					// dropped when allowFuture is set.
					if ((StringUtils.startsWithIgnoreCase(text,
							"No errors were found for this assessment.")
							&& hasMsgs) || (StringUtils.contains(text, " TODAY") && allowFuture)) {
						continue;
					}

					ve.setMessage(text);
					ve.setItem(item);

					// FATAL and ERROR get severity 2, INFO gets 0 and anything else gets 1. Error
					// "-3707", and "-2134" on item SUB_REQ with value "0", mark the assessment
					// complete instead of fatal.
					if (StringUtils.equalsIgnoreCase(severity, "FATAL")
							|| StringUtils.equalsIgnoreCase(severity, "ERROR")) {

						if (StringUtils.equals(errorId, "-3707")) {
							ib_complete = true;
						} else if (StringUtils.equals(errorId, "-2134")
								&& StringUtils.equals(item, "SUB_REQ")
								&& StringUtils.equals("0", value)) {
							ib_complete = true;
						} else {
							ib_fatal = true;
						}
						ve.setSeverity(2);
					} else if (StringUtils.equals(severity, "INFO")) {
						ve.setSeverity(0);
					} else {
						ve.setSeverity(1);
					}

					// New lists enter the map only here, after their first error is added, so each
					// item maps to one growing list.
					errs.add(ve);

					if (!errorMap.containsKey(item)) {
						errorMap.put(item, errs);
					}
				} // end of if clause
			} // end of for loop with s var

			Set<String> keys = errorMap.keySet();
			for (String key : keys) {
				List<ValidationError> errs2 = errorMap.get(key);
				error.add(key, new EditResult(errs2));
			}

			doc = null;

			parentPart.getBlock().getEditViewer()
					.refresh(new EditError[] { error });
			// Precedence is fatal, then complete, then out of date, then export ready. An
			// assessment with both a fatal error and an out-of-date target becomes EDIT_ERRORS.
			AssessmentStatus status = AssessmentStatus.IN_USE;

			if (ib_fatal) {
				status = AssessmentStatus.EDIT_ERRORS;
			} else if (ib_complete) {
				status = AssessmentStatus.COMPLETE2;
			} else if (ib_outOfDate) {
				status = AssessmentStatus.OUT_OF_DATE;
			} else {
				status = AssessmentStatus.EXPORT_READY;
			}

			updateStatus(status.toString());

			// The status rules of the save above never find the assessment ready for export, which
			// only the validation decides, so its measures are computed, stored and shown here.
			if (AssessmentStatus.EXPORT_READY == status) {
				setMeasureResults();
				tvh.getDbHandler().getTopicDAOFromModel(m);
				parentPart.getBlock().getDetailPage().getDemoPage().getViewer().refresh();
			}

			// The status is set on the persistent topic, and the results file is removed before it
			// is persisted.
			topicPojo.setStatus(status.toString());

			java.nio.file.Files.deleteIfExists(FileSystems.getDefault().getPath("Assessment_results.xml"));
			super.doSave(topicPojo);

			AssessmentManager.getInstance().firePropertyChange(topicPojo);

			boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) session.getAttribute("forceAutoSaveAll"));

			// The summary dialog appears only when accessibility features are on and
			// forceAutoSaveAll is off.
			if ((!enableAccessibility) || (forceAutoSaveAll)) {
				return;
			}

			TableItem[] items = parentPart.getBlock().getEditViewer()
                    .getTableViewer().getTable().getItems();
			int count = 0;
			char type;
			// Counts edit-table rows whose text starts with '!' or '#'. Three such rows, for
			// example, give the "edits fired" message with "3" and the status.
			for (TableItem item : items) {
				type = item.getText().charAt(0);
				if ((type == '!') || (type == '#')) {
					count++;
				}
			}

			String msg = StringUtils.EMPTY;
			if (count > 0) {
				msg = MessageFormat.format(
						Messages.QuestionPage_editsFired_MessageDialog_message,
						String.valueOf(count),
						status.toString());
			} else {
				msg = MessageFormat.format(
						Messages.QuestionPage_allClear_MessageDialog_message,
						status.toString());
			}
			MessageDialog md = new MessageDialog(parentPart.getEditorSite().getShell(),
					Messages.QuestionPage_saveAndValidated_MessageDialog_title,
					null,
					msg,
					2,
					JFaceResources.getStrings(new String[] { "ok" }), 0);

			md.open();
		} catch (ParserConfigurationException | SAXException | IOException | ModuleException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), true);
		}
	}

	@Override
	public void doSave() {
		// The default save runs edits and status rules and may show the accessibility message.
		this.doSave(true, true);
	}

	/**
	 * updateStatus controls whether edits, status rules and the audit update run.
	 * assessibleMessage controls whether the "data saved" box may appear. Locked topics get an
	 * error dialog instead of a save.
	 */
	public void doSave(boolean updateStatus, boolean assessibleMessage) {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) session
				.getAttribute("forceAutoSaveAll"));

		// With forceAutoSaveAll on, a clean page is left untouched: no status rules, no
		// persistence and no change event.
		if ((forceAutoSaveAll) && !this.isDirty()) {
			return;
		}

		try {
			if (savable()) {

				// Order matters: validation runs first, then the skip flag is turned off, then the
				// status rules use those results.
				if (cartTVH.isExpSvcStarted() && updateStatus) {
					// execute edits
					checkEditErrors();

					// Turn off State flag now that edits have been done.
					cartTVH.setSkipRunFlagOff();
					// execute status rules
					setAbstractionStatus();
				}

				// clear the answers of the questions disabled by skip logic
				ModelContext mc = topicManager.getModelContext();
				// A null initial skip state means no answers are cleared.
				SkipState ss = mc.getInitState();

				if (ss != null) {
					GraphicalTopicViewer gtv = (GraphicalTopicViewer) this
							.getViewer();
					IFormContainer container = gtv
							.getContainer().getForm();

					// Stays empty unless the container is a TopicFormContainer, in which case no
					// disabled question is cleared.
					Map<String, PropertyEditor> allPropertyEditorsMap = new HashMap<String, PropertyEditor>();

					if (container instanceof TopicFormContainer) {
						allPropertyEditorsMap = ((TopicFormContainer) container)
								.getAllPropertyEditorsMap();
					}

					for (String questionName : ss.getDisabledQuestions()) {

						if (allPropertyEditorsMap.containsKey(questionName)) {
							IPropertyEditor ipe = allPropertyEditorsMap
									.get(questionName);

							if (ipe != null) {
								QMSFieldEditor fieldEditor = ipe
										.getFieldEditor(null);

								// Only enabled editors are reset to their empty value; combo boxes
								// also lose their visible selection.
								if (fieldEditor.isEnabled()) {
									FormEditorValueAdapter adapter = (FormEditorValueAdapter) ipe
											.getInput();
									adapter.setValue(adapter
											.defaultEmptyValue());

									if (fieldEditor instanceof ComboBoxFieldEditor) {
										((ComboBoxFieldEditor) fieldEditor)
												.getComboField()
												.clearSelection();
										((ComboBoxFieldEditor) fieldEditor)
												.getComboField().deselectAll();
									}
								}
							}
						}
					}
				}

				Topic topicModel = topicManager.getModel();
				JRAVENTopicRequest cartTopicRequest = (JRAVENTopicRequest) topicManager
						.getModuleRequest();

				DemographicModelUtil demoUtil = new DemographicModelUtil();

				// The abstractor id and running time are written to the model before the
				// persistent topic is derived from it.
				demoUtil.setDemographicProperty(topicModel, "Abstractor",
						userManager.getLoggedInUser().getId());

				demoUtil.setDemographicProperty(topicModel,
						"TotalAbstractionTime", parentPart.getTotalTime());
				TopicViewHandler tvh = new TopicViewHandler(topicManager);
				org.brinorel.cart.dao.dt.Topic topicPojo = (org.brinorel.cart.dao.dt.Topic) tvh
						.getDbHandler().getTopicDAOFromModel(topicModel);

				// calculate the STATE_PDPM_OBRA_CD flag

				addPdpmObraFlag(topicPojo);

				Provider currentProvider = ((Provider) topicPojo.getPatient()
						.getProvider());
				String maritalStatus = topicPojo.getPatient()
						.getMaritalStatusCode();
				// Unlike createPageControl, these values are not turned into "", so a null record
				// value makes isAnswerTheSame return false and adds a warning.
				String A0600B = topicPojo.getPatient().getMedicareNumber();
				String A0700 = topicPojo.getPatient().getMedicaidNumber();
				String A0100C = currentProvider.getFacilityStateProviderNumber();
				String A0100B = currentProvider.getFacilityCmsCertificationNumber();
				int diffCtr = 0;
				errorMap.clear();
				List<ValidationError> current = parentPart.getBlock()
						.getEditViewer().getEditErrors();
				for (ValidationError ve : current) {
					List<ValidationError> errs = errorMap.get(ve.getItem());
					if (errs == null) {
						errs = new ArrayList<ValidationError>();
						errorMap.put(ve.getItem(), errs);
					}
					errs.add(ve);
				}
				List<String> allQuestions = new ArrayList<String>();
				String dateOfEntry = "";
				boolean ab1Found = false;
				String questionField = "";
				boolean isTopicMds2 = (new Version(topicPojo.getVersion())).compareTo(ReasonForAssessmentCalculator.MDS2_MODDEV_VERSION) == 0;

				// The admit-date item depends on version and type. MDS 2 provider type "1" uses
				// AB1, or A4A for the reentry tracking form, and other types use "13", or "16" for
				// the SWB reentry form. Other versions use A2300 for names starting "IPA" and
				// A1600 otherwise.
				if (isTopicMds2) {
					if (currentProvider.getProviderType().equals("1")) {
						questionField = "AB1";
						if (topicPojo.getName().equals("MDS2.0_REENTRY TRACKING FORM")) {
							// IF NAME IS REENTRYTRACKING, set the field to
							// A4A, else set it to AB1.
							questionField = "A4A";
						}
					} else {
						questionField = "13";
						if (topicModel.getName()
								.equals("MDS2.0_SWB REENTRY")) {
							questionField = "16";
						}
					}
				} else {
					if (topicModel.getName().startsWith("IPA")) {
						questionField = "A2300";
					} else {
						questionField = "A1600";
					}
				}
				// Collects every question name for the Reason for Assessment sync and notes
				// whether the admit-date item is present. Questions with no selected answer
				// contribute only their name.
				for (Category cat : DataModelUtil.hideCategories(topicModel)) {
					for (Question question : DataModelUtil
							.hideQuestions(cat)) {
						if (question.getName().equalsIgnoreCase(questionField)) {
							ab1Found = true;
						}
						allQuestions.add(question.getName());

						for (Answer answer : question.getSelected()) {
							if (isTopicMds2) {
								if ((question.getName().equals("A5")) || 
									(question.getName().equals(("4")))) {
									boolean matched = isAnswerTheSame(question.getSelected(), maritalStatus);
									if (!matched) {
										addWarning(question.getName(), "Resident marital status does not match " + question.getName() + " (marital status)");
										diffCtr++;
									}
								} else if (question.getName().equalsIgnoreCase("7b")) {
									boolean matched = isAnswerTheSame(question.getSelected(), A0600B);
									if (!matched) {
										addWarning("7b", "Resident Medicare number does not match 7b (Medicare number)");
										diffCtr++;
									}
								} else if (question.getName().equalsIgnoreCase("8")) {
									boolean matched = isAnswerTheSame(question.getSelected(), A0700);
									if (!matched) {
										addWarning("8", "Resident Medicaid Number does not match 8 (Medicaid Number)");
										diffCtr++;
									}
								} else  if (question.getName().equalsIgnoreCase("9a")) {
									boolean matched = isAnswerTheSame(question.getSelected(), A0100C);
									if (!matched) {
										addWarning("9a", "Facility Provider No. -  State No. (AA6a) does not match 9a (Facility Provider No. -  State No)");
										diffCtr++;
									}
								} else if (question.getName().equalsIgnoreCase("9b")) {
									boolean matched = isAnswerTheSame(question.getSelected(), A0100B);
									if (!matched) {
										addWarning("9b", "Facility Provider No. -  Federal No. does not match 9b (Facility Provider No. -  Federal No.)");
										diffCtr++;
									}
								} 
								if (diffCtr > 0) {
									populateWarningsToScreen();
								}
							}
							// Checkbox answers get suffixes at most once. A not-assessed answer
							// gains "|NA" and an unselected one gains "|0", so "B" becomes
							// "B|NA|0", and repeated saves add nothing because of the contains
							// checks.
							if (question.getDisplayType() == Display.CHECKBOX) {
								if (answer.isNotAssessed()
										&& (!answer.getName().contains("|NA"))
										) {
									String answerValue = answer.getName();
									answerValue += "|NA";
									answer.setName(answerValue);
								}
								if (!answer.isSelected()
										&& (!answer.getName().contains("|0"))) {
									String answerValue = answer.getName();
									answerValue += "|0";
									answer.setName(answerValue);
								}
							} else {
								// For the admit-date item, the last selected answer's name is kept
								// as the date text.
								if (question.getName().equalsIgnoreCase(questionField)) {
									dateOfEntry = answer.getName();
								}
							}
						}

					}
				}

				if (topicPojo != null) {

					if (!isTopicMds2) {
						Map<String, AssessmentDetermination> assDeterMap = new HashMap<String, AssessmentDetermination>();
						Map<String, org.brinorel.cart.dao.dt.Answer> answerMap = new HashMap<String, org.brinorel.cart.dao.dt.Answer>();
						// Indexed by question code; if two records share a code, the later one
						// wins.
						for (AssessmentDetermination b : topicPojo
								.getAssessmentDetermination()) {
							assDeterMap.put(b.getQuestionCode(), b);
						}
						List<String> assDeterQuestions = getAssessmentDeterQuestions(topicPojo);

						for (org.brinorel.cart.dao.dt.Answer a : topicPojo
								.getAnswers()) {

							answerMap.put(a.getQuestionCode(), a);

							// Stored records whose code has an answer are updated in place to that
							// answer's name and description.
							if (assDeterMap.containsKey(a.getQuestionCode())) {
								AssessmentDetermination b = assDeterMap.get(a
										.getQuestionCode());
								if (b.getName().equals(a.getName())
										&& b.getDescription().equals(
												a.getDescription())) {

								} else {
									b.setName(a.getName());
									b.setDescription(a.getDescription());
								}
							}
						}
						Set<AssessmentDetermination> ads = new HashSet<AssessmentDetermination>();
						List<String> clearOutAssessmentDetermination = new ArrayList<String>();
						// Each code from the determination model is handled in one of four ways. A
						// stored record for a question on this form is rebuilt from its answer, or
						// queued for clearing when unanswered. A stored record for a question not
						// on the form is copied as is. A code with no record is created from its
						// answer, if there is one.
						for (String questionCode : assDeterQuestions) {
							if (assDeterMap.containsKey(questionCode)) {
								AssessmentDetermination ad = assDeterMap
										.get(questionCode);
								if ((allQuestions.contains(ad.getQuestionCode()))
										&& (assDeterQuestions.contains(ad
												.getQuestionCode()))) {
									if (!answerMap.containsKey(ad
											.getQuestionCode())) {
										clearOutAssessmentDetermination.add(ad
												.getQuestionCode());
										continue;
									}
									org.brinorel.cart.dao.dt.Answer a = answerMap
											.get(ad.getQuestionCode());
									AssessmentDetermination newAD = new AssessmentDetermination();
									newAD.setDescription(a.getDescription());
									newAD.setName(a.getName());
									newAD.setQuestionCode(ad.getQuestionCode());
									ads.add(newAD);
								} else {
									AssessmentDetermination newAD = new AssessmentDetermination();
									newAD.setDescription(ad.getDescription());
									newAD.setName(ad.getName());
									newAD.setQuestionCode(ad.getQuestionCode());
									ads.add(newAD);
								}
							} else {
								if (answerMap.containsKey(questionCode)) {
									org.brinorel.cart.dao.dt.Answer a = answerMap
											.get(questionCode);
									AssessmentDetermination newAD = new AssessmentDetermination();
									newAD.setDescription(a.getDescription());
									newAD.setName(a.getName());
									newAD.setQuestionCode(a.getQuestionCode());
									ads.add(newAD);
								}
							}
						}
						AssessmentDeterminationDAO adDao = new AssessmentDeterminationDAO();
						try {
							// Stored rows are deleted before the new set is assigned; a failed
							// delete is logged and the save continues.
							adDao.delete(topicPojo);
						} catch (PersistenceException e) {
							LogUtils.log(MessageFormat.format(
									"Unable to delete the Reason for Assessment items for topic id {0} with a target date of {1}.", 
									topicPojo.getId(), 
									topicPojo.getTargetDate() != null ? topicPojo.getTargetDate().toString() : ""), 
									getClass().getPackage().getName(), 
									e);
						}
						for (AssessmentDetermination b : ads) {
							// This exact blank pattern in a name or description is stored as an
							// empty string.
							if (b.getDescription().equals("  -  -    ")) {
								b.setDescription("");
							}
							if (b.getName().equals("  -  -    ")) {
								b.setName("");
							}
						}
						topicPojo.setAssessmentDetermination(ads);
						// assDeterViewer must have been set through setAssDeterViewer before a
						// non-MDS 2 topic is saved.
						assDeterViewer.refreshAssessmentDetermination(ads,
								clearOutAssessmentDetermination);
					}

					// The admit date is parsed as MM-dd-yyyy. An empty date text clears it, and
					// when the item is not on the form the admit date is left unchanged.
					if ((isTopicMds2) && (ab1Found)) {
						if ((dateOfEntry != null)
								&& (!dateOfEntry.equals(""))) {

							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM-dd-yyyy");// to
							// match
							// MDS
							// item
							// field
							// of
							// MM-DD-YYYY
							try {
								Date dateEntry = sdf.parse(dateOfEntry);

								topicPojo.setAdmitDate(dateEntry);
							} catch (ParseException e) {
								ExceptionHandler.handleException(e, this.getClass().getName(), false);
							}
						} else {
							topicPojo.setAdmitDate(null);
						}
					}
					
					// A topic without an original id takes its own id.
					if (topicPojo.getOrigId() == null) {
						topicPojo.setOrigId(topicPojo.getId());
					}
					
					if (topicPojo.getTargetDate() == null) {
						// Filled only when missing, by the calculator matching the topic's MDS
						// version.
						topicPojo.setTargetDate(
							isTopicMds2 ? 
								mds2Rfac.getTargetDate(topicPojo) : 
								mds3Rfac.getTargetDate(topicPojo));
					}
					
					super.doSave(topicPojo);
					
					// The audit update runs only for saves that also ran the status rules.
					if (updateStatus) {
						SafeRunner.run(
							new AbstractionAuditUpdateSafeRunnable(
								topicPojo.getId()));
					}
				} else {
					super.doSave();
				}

				// With no persistent topic from the model, the change event carries the request's
				// topic instead.
				if (topicPojo == null) {
					org.brinorel.cart.dao.dt.Topic topicDAO = (org.brinorel.cart.dao.dt.Topic) cartTopicRequest
							.getTopicPojo();

					AssessmentManager.getInstance().firePropertyChange(topicDAO);
				} else {
					AssessmentManager.getInstance()
							.firePropertyChange(topicPojo);
				}

				boolean enableAccessibility = BooleanUtils
						.toBoolean((String) session
								.getAttribute("enable508features"));

				// Shown only when accessibility is on, the save is not part of doSaveAndValidate,
				// and the caller asked for it.
				if ((enableAccessibility) && !saveAndValidate
						&& assessibleMessage) {
					MessageBox mb = new MessageBox(parentPart.getEditorSite()
							.getShell(), SWT.OK | SWT.ICON_INFORMATION);
					mb.setMessage("Assessment data saved.  Assessment status is "
							+ parentPart.getStatus());
					mb.setText("Save assessment information");
					mb.open();
				}
			} else {
				MessageDialog.openError(parentPart.getEditorSite().getShell(),
						"Save Abstraction",
						"This record is locked for Adjudication. Unable to save!");
			}
		} catch (StateEngineException | ParseException see) {
			ExceptionHandler.handleException(see, this.getClass().getName(),
					true);
		}
	}

	/**
	 * Check if Reabstraction completed, then don't allow save()
	 * 
	 * @return false if the reabstraction has been completed
	 */
	private boolean savable() {
		// Reads the topic through the session's current module, not the topicManager field, so a
		// topic produced by reabstraction is checked.
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		TopicManager moduleTopicManager = (TopicManager) ModuleManagerFactory
				.getInstance().getCurrentModuleManagerFor(
						(IModuleRequest) session
								.getAttribute("CURRENT_MODULE"));
		Topic topic = moduleTopicManager.getModel();

		DemographicModelUtil demoUtil = new DemographicModelUtil();

		Date reabCompleteDt = (Date) demoUtil.getDemographicProperty(topic,
				"ReabCompleteDate");

		if (reabCompleteDt != null) {
			return false;
		}

		return true;
	}

	private void checkEditErrors() throws StateEngineException {
		// The validation result goes to the viewer as an EDIT_EVENT, and then the state
		// synchronizer is notified with an empty array.
		EditError error = cartTVH.validateAll();
		getViewer().propertyChange(
				new PropertyChangeEvent(getViewer(), "EDIT_EVENT", null, error));
		TopicUIPlugin
				.getDefault()
				.getStateSynchronizer()
				.propertyChange(new PropertyChangeEvent(this.getViewer(), null, null, new Object[0]));
	}

	private void hookupListeners() {
		// Each grid editor's table gets its own resize listener; calling this twice would add a
		// second listener to each table.
		GraphicalTopicViewer viewer = (GraphicalTopicViewer) getViewer();
		IFormContainer container = viewer.getContainer()
				.getForm();
		GridFieldEditor gfe = null;
		Table gfeTable = null;

		for (int i = 0; i < container.size(); i++) {
			for (PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()) {
				if (editor.getFieldEditor(null) instanceof GridFieldEditor) {
					gfe = (GridFieldEditor) editor.getFieldEditor(null);

					gfeTable = gfe.getTableViewer().getTable();

					gfeTable.addListener(SWT.Resize,
							new GridFieldEditorTableResizeListener());
				}
			}
		}
	}

	/**
	 * This method applies the status rules and sets the resulting status.
	 */
	protected void setAbstractionStatus() throws StateEngineException {

		// allowFuture is passed through, so the status rules ignore future dates under the same
		// setting as validation.
		AssessmentStatus s = cartTVH.executeStatus(false, allowFuture);

		// The status is written to the session's current topic, which may differ from the
		// topicManager field after reabstraction.
		this.getTopicManager()
				.getModel()
				.setStatus(s.toString());

		updateStatus(s.toString());

		// set measure results if Export Ready or Exported
		if (AssessmentStatus.EXPORT_READY == s
				|| AssessmentStatus.EXPORTED == s) {

			try {
				setMeasureResults();

			} catch (ModuleException me) {
				// Wrapped so callers of the save path handle a single exception type.
				throw new StateEngineException(me);
			}
		}
	}

	/**
	 * Get the topic manager. NOTE: This method is used when current module may
	 * change because Reabstraction has generated a new one.
	 * 
	 * @return the Topic Manager of the current module in the session
	 */
	public TopicManager getTopicManager() {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		IModuleRequest mr = (IModuleRequest) session
				.getAttribute("CURRENT_MODULE");

		TopicManager manager = (TopicManager) ModuleManagerFactory.getInstance()
				.getCurrentModuleManagerFor(mr);

		return manager;

	}

	protected void updateStatus(String status) {
		// The status shown by the owning editor is the only status state this page keeps.
		parentPart.updateStatus(status);
	}

	protected void setMeasureResult(Rule rule, MeasureResult result) {
		// Each measure result is stored through cartTVH rather than on the page.
		cartTVH.setMeasureResult(rule, result);
	}

	@Override
	public void dispose() {
		// References are dropped before super disposes, so this page cannot be used afterwards.
		parentPart = null;
		cartTVH = null;
		model = null;
		topicManager = null;

		super.dispose();
	}

	private boolean promptForLock(Shell parentShell) {
		// Returns true only when the user answers yes to locking the completed record.
		return MessageDialog
				.openQuestion(
						parentShell,
						"Abstraction COMPLETE",
						"This abstraction is now COMPLETE. Do you wish to lock this record and mark it for adjudication?");
	}

	private boolean isComplete(Topic topicModel) {
		// Only EXPORT_READY and EXPORTED count as complete; any other status gives false.
		AssessmentStatus status = AssessmentStatus.get(topicModel.getStatus());

		if ((AssessmentStatus.EXPORT_READY == status)
				|| (AssessmentStatus.EXPORTED == status)) {
			return true;
		}

		return false;
	}

	private boolean isTopicLocked(Topic topicModel) {
		DemographicModelUtil demoUtil = new DemographicModelUtil();

		// Uses the same ReabCompleteDate test as savable, but on the topic given instead of the
		// session's.
		boolean isLocked = demoUtil.getDemographicProperty(topicModel,
				"ReabCompleteDate") != null;

		return isLocked;
	}

	private void lockTopic(Topic topicModel) {
		DemographicModelUtil demoUtil = new DemographicModelUtil();

		// Once this date is on the session's current topic, savable refuses every later save.
		demoUtil.setDemographicProperty(topicModel, "ReabCompleteDate",
				new Date());
	}

	private Model getModel() {
		// Null until setModel is called, in which case createPageControl skips its topic setup.
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
		// The viewer receives the same model so both stay in step.
		this.viewer.setModel(getModel());
	}

	public String removeNAFromAnswerValue(String text) {
		// Cuts everything from the first "|NA" and trims, so "B|NA|0" gives "B". Text without the
		// marker is returned unchanged, and null input throws.
		if (text.contains("|NA"))
		{

			int index = text.indexOf("|NA");
			String answerValue = text.substring(0, index);
			return answerValue.trim();
		}
		else
		{
			return text;
		}
	}

	public void setAssDeterViewer(AssessmentDeterminationViewer assDeterViewer) {
		this.assDeterViewer = assDeterViewer;
	}

	protected List<String> getAssessmentDeterQuestions(org.brinorel.cart.dao.dt.Topic t) {
		if (t != null) {

			Project p = ProjectUtils.getProject();

			EList<org.brinorel.qms.project.Model> m = p.getModel();
			Iterator<org.brinorel.qms.project.Model> iter = m.iterator();
			org.brinorel.qms.project.Model mod = null;
			String assessmentXML = "";
			Provider currentProvider = (Provider) t.getPatient().getProvider();

			// Provider type "2" selects the alternate determination model name; every other type
			// uses the default name for the topic version.
			if ("2".equals(currentProvider.getProviderType())) {
				assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(t.getVersion(), true);
			} else {
				assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(t.getVersion());
			}

			while (iter.hasNext()) {
				mod = iter.next();

				if (mod.getName().equals(assessmentXML)) {
					break;
				}
			}

			PluginResourceManager prm = new PluginResourceManager();

			// The loaded model's question names, across all categories, form the list. A null
			// topic gives null, and a null model gives an empty list.
			Model model = prm.loadModel(mod);

			List<String> assessmentDeterList = new ArrayList<String>();
			try {
				if (model != null) {
					for (Category cat : model.getCategory()) {

						for (Question qModel : cat.getQuestion()) {
							assessmentDeterList.add(qModel.getName());
						}
					}

					return assessmentDeterList;
				}
			} catch (Exception e) {
				// The failure is printed and the names gathered so far are returned.
				e.printStackTrace();
			}

			return assessmentDeterList;
		}
		return null;
	}

	private void addWarning(String item, String text) {
        // Each warning is code "101" with severity 1 and replaces whatever list errorMap held for
        // that item.
        EditError error = null;
        error = new EditError();
        List<ValidationError> errs = null;
        errs = new ArrayList<ValidationError>();
        ValidationError ve = new ValidationError("101");
        ve.setMessage(text);
        ve.setItem(item);
        ve.setSeverity(1);
        errs.add(ve);
        errorMap.put(item, errs);
	}
	
	private boolean isAnswerTheSame(EList<Answer> answers, String fieldValue) {
		// Null never matches, while a blank value or an empty answer list always matches.
		// Otherwise an answer name must equal the value exactly, so "5" does not match "05".
		if (fieldValue == null) return false;
		if (fieldValue.trim().equals("")) return true;
		if (answers.size() == 0) return true;
		for (Answer answer : answers) {
			if (answer.getName().equals(fieldValue)) {
				return true;
			}
		}
		return false;
	}

	private void populateWarningsToScreen() {
		// All items in errorMap are sent to the edit table together as one EditError.
		Set<String> keys = errorMap.keySet();
		EditError error = new EditError();
		
		for (String key : keys) {
			List<ValidationError> errs2 = errorMap.get(key);
			error.add(key, new EditResult(errs2));
		}

		EditError[] ee = { error };
		parentPart.getBlock().getEditViewer().refresh(ee);
	}
	
	public void addPdpmObraFlag(org.brinorel.cart.dao.dt.Topic topicPojo) {
		// calculate the STATE_PDPM_OBRA_CD flag
		if (topicPojo != null) {
			// iterate through to see which question in the form matches
			GraphicalTopicViewer gtv = (GraphicalTopicViewer) this.getViewer();
			IFormContainer container = gtv.getContainer()
					.getForm();
			Question questionModel = null;
			for (int i = 0; i < container.size(); i++) {
				for (PropertyEditor editor : ((TopicDetailForm) container.get(i)).getFormEditors()) {
					questionModel = (Question) editor.getInput()
							.getModelObject();

					// The search stops at the first editor named STATE_PDPM_OBRA_CD, ignoring
					// case, within a form; the break ends only that form's loop.
					if (StringUtils.equalsIgnoreCase(questionModel.getName(),
							"STATE_PDPM_OBRA_CD")) {
						if (topicPojo != null) {
							try {
								PdpmObraFlagCalculator pofc = new PdpmObraFlagCalculator();
								// A ParseException is printed and the editor still receives
								// whatever value the topic currently holds for the flag.
								pofc.calculatePDPMOBRAFlag(topicPojo);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							editor.setValue(topicPojo
									.getAnswerValue("STATE_PDPM_OBRA_CD"));

						}

						break;
					}
				}

			}
		}
		// end PDPM_OBRA_cd_flag
	}

}
