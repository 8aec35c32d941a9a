/*
 * Serves as the base for the case wizard pages. Each page reaches the shared topic request through
 * its ICaseWizard and runs init once, on first entry. validateFields checks a map of field values:
 * it uses a form validator whose configuration name depends on the MDS version and the swing-bed
 * page type, and then a demographic validator. All errors are joined into one message string, and
 * null means there are no errors. The error and warning dialogs follow the session's accessibility
 * setting. Subclasses override validatePage, save and updatePageOnBackBtnClick, which
 * CaseWizardDialog calls when the user moves between pages.
 */
package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.util.LazyWizardPage;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Base of all wizard pages - used to hook the page into the model
 */
public abstract class CaseWizardPage extends LazyWizardPage
{
	/**
	 * Validator configuration names picked by getAssessmentDeterminationXMLName.
	 */
	private static final String assessmentDeterminationXML20SB = "Assessment 2.0 SB";
	private static final String assessmentDeterminationXML20 = "Assessment 2.0";
	private static final String assessmentDeterminationXML30 = "Assessment";
	/**
	 * Set after the first init call so later entries to the page skip it.
	 */
	boolean initialized = false;
	/**
	 * Starts true; CaseWizardDialog will not finish while it is false.
	 */
	protected boolean topicValidated = true; 
	/**
	 * Exists only during one validateFields call; it is created there and closed and cleared in
	 * its finally block.
	 */
	private FormValidationAdapter fva = null;

	/**
	 * @param pageName
	 */
	protected CaseWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Return the topic request being edited by this wizard
	 */
	protected JRAVENTopicRequest getModel() 
	{
		// The page's wizard must implement ICaseWizard, or this cast fails.
		ICaseWizard wizard = (ICaseWizard) getWizard();
		return wizard.getJRAVENTopicRequest();
	}

	/**
	 * Hook called when page is entered
	 */
	@Override
	protected void onEnterPage() 
	{
		// init runs before super.onEnterPage, and only on the first entry.
		if (!initialized) {
			init();
			initialized = true;
		}
		super.onEnterPage();
	}

	/**
	 * Hook method to initialize a page, just in time
	 */
	protected void init() 
	{
		// for subclasses to override
	}
	
	/**
	 * single field validation
	 * 
	 * @param fieldName
	 * @param value
	 * @return
	 */
	protected String validate(String fieldName, FormData value){
		
		// A single field is checked by wrapping it in a one-entry map for validateFields.
		Map<String,FormData> valueMap = new HashMap<String, FormData>();
		valueMap.put(fieldName, value);
		
		return validateFields(valueMap);

	}

	/**
	 * multiple field validation
	 * 
	 * @param fieldMap
	 * @return
	 */
	protected String validateFields(Map<String,FormData> fieldMap){

		try{
			boolean swingBed = false;
			String mdsVersion = "3.0";
			String assessment = "Assessment";
			
			// The two type checks are independent. A CaseInfoPage20SB gives version 2.0 with swing
			// bed, a CaseInfoPage20 gives 2.0, and any other page keeps 3.0.
			if (this instanceof CaseInfoPage20SB) {
				mdsVersion = "2.0";
				swingBed = true;
			} 
			if (this instanceof CaseInfoPage20) {
				mdsVersion = "2.0";
			}
			assessment = getAssessmentDeterminationXMLName(mdsVersion, swingBed);
			// Because the finally block clears fva, every call builds a new adapter.
			if(fva == null) initializeValidator(assessment);

			List<ValidationError> errors = fva.doValidate(fieldMap);
			
			//Get Demographic Validation
			FormValidator validator = FormValidatorFactory.createValidator("demographic");
			// Demographic errors are appended after the form errors.
			errors.addAll(validator.validate(fieldMap));
			String replaceMsg = "{0} {1}";
			// For example, errors with codes E1 and E2 and messages m1 and m2 give "E1 m1\r\nE2
			// m2", with no separator after the last one.
			if(errors.size() > 0){
				StringBuffer sb = new StringBuffer(0);
				for(int i=0;i<errors.size();i++){
					ValidationError error = errors.get(i);
					sb.append(MessageFormat.format(replaceMsg,error.getCode(),error.getMessage()));
					if(i != (errors.size()-1)) sb.append("\r\n");
				}
				LogUtils.log(MessageFormat.format("errors: {0}", sb.toString()), this.getClass().getName());
				return sb.toString();
			}
		} catch(ExpressionEngineException e){
			// INFO-severity exceptions are not reported, others are. Either way the method falls
			// through to return null, so the caller sees no errors.
			if (!e.getSeverity().equals(ExpressionEngineException.Severity.INFO)) {
				ExceptionHandler.handleException(e, false);
			}
		} finally{
			if(fva != null){
				fva.close();
				fva = null;
			}
		}

		return null;
	}
	
	private void initializeValidator(String assessment){
		fva = new FormValidationAdapter(assessment);
	}
	
	/**
	 * Open error message dialog
	 * @param msg
	 * @return
	 */
	public int openError(String msg){
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// When enable508features is "true", the dialog is shown without an icon.
		boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		String mdTitle = Messages.getString("CaseWizardPage.validationError.MessageDialog.title");
		String mdMsg = MessageFormat.format(Messages.getString("CaseWizardPage.validationError.MessageDialog.message"), msg);
		// A single OK button at index 0, which is also the default.
		MessageDialog md = new MessageDialog(getShell(),mdTitle, null, mdMsg, enableAccessibility?MessageDialog.NONE:MessageDialog.ERROR,
				new String[] {JFaceResources.getString("ok")}, 0);
		
		return md.open();
	}
	
	/**
	 * Open warning message dialog
	 * @param msg
	 * @return
	 */
	public int openWarning(String msg){
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		String mdTitle = Messages.getString("CaseWizardPage.validationWarning.MessageDialog.title");
		String mdMsg = MessageFormat.format(Messages.getString("CaseWizardPage.validationWarning.MessageDialog.message"), msg);
		// OK is at index 0 and Cancel at index 1; open returns the index of the pressed button.
		MessageDialog md = new MessageDialog(getShell(),mdTitle, null, mdMsg, enableAccessibility?MessageDialog.NONE: MessageDialog.WARNING,
				JFaceResources.getStrings(new String[]{"ok","cancel"}), 0);
		
		return md.open();
	}	

	/**
	 * Set an error message
	 * @param newMessage
	 */
	public void setMessage(String newMessage) 
	{
		// Every message set through this one-argument overload is shown as an error.
		super.setMessage(newMessage, IMessageProvider.ERROR);
	}
	
	/**
	 * Return whether this page is the container's current page.
	 */
	public boolean isCurrentPage() 
	{
		// True only when the page has a container and that container is showing this page.
		if ((this.getContainer() != null) && (this.getContainer().getCurrentPage() == this) ) 
			return true;
		else
			return false;
	}
	
	/**
	 * Override to validate Page
	 * Return error message if error exists.
	 */
	public String validatePage(){
		// Null means valid. CaseWizardDialog treats "WARN" as invalid without opening a dialog,
		// and shows any other string as an error.
		return null;
	}
	
	/**
	 * Return whether the topic is validated.
	 */
	public boolean isTopicValidated() {
		return topicValidated;
	}

	/**
	 * set whether the topic is validated or not.
	 *
	 * @param topicValidated
	 */
	public void setTopicValidated(boolean topicValidated) {
		this.topicValidated = topicValidated;
	}	
	
	/**
	 * For example, ("2.0", true) gives "Assessment 2.0 SB" and ("2.0", false) gives "Assessment
	 * 2.0"; any other version, including null, gives "Assessment".
	 */
	public static String getAssessmentDeterminationXMLName(String mdsVersion, boolean isSwingBed) {
		String assessmentXML = "";
		if (StringUtils.equals(mdsVersion, "2.0")) {
			if(isSwingBed) {
				assessmentXML = assessmentDeterminationXML20SB;
			}else {
				assessmentXML = assessmentDeterminationXML20;
			}
		} else {
			assessmentXML = assessmentDeterminationXML30;
		}
		return assessmentXML;
	}

	/**
	 * Called to save.
	 */
	public void save() {
			
	}
	
	/**
	 * Called when back button is clicked.
	 */
	public void updatePageOnBackBtnClick() {
			
	}
}
