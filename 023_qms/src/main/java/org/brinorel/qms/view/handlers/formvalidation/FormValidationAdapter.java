package org.brinorel.qms.view.handlers.formvalidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.resource.manager.IResourceManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.SessionUtils;

/**
 * Validates form data with the edit rules of a form of the project, such as "Resident" or an assessment
 * determination form. Data applied once stay for every later validation until the adapter is closed.
 */
public class FormValidationAdapter {

	private final String modelName;

	private final Map<String, FormData> applied = new HashMap<String, FormData>();

	private FormValidator validator;

	private final ArrayList<String> errorFields = new ArrayList<String>();

	/**
	 * @param modelName the name of the form in the project
	 */
	public FormValidationAdapter(String modelName) {
		this.modelName = modelName;
	}

	public void applyData(Map<String, FormData> data) {
		applied.putAll(data);
	}

	/**
	 * @return the errors the form's rules find in the applied data and the given data
	 */
	public List<ValidationError> doValidate(Map<String, FormData> data) throws ExpressionEngineException {
		Map<String, FormData> all = new HashMap<String, FormData>(applied);
		all.putAll(data);
		List<ValidationError> errors = getValidator().validate(all);
		errorFields.clear();
		for (ValidationError error : errors) {
			if (!errorFields.contains(error.getItem())) {
				errorFields.add(error.getItem());
			}
		}
		return errors;
	}

	/**
	 * @return the fields that had errors in the last validation
	 */
	public ArrayList<String> getErrorFields() {
		return errorFields;
	}

	public void close() {
		if (validator != null) {
			validator.close();
			validator = null;
		}
		applied.clear();
	}

	private FormValidator getValidator() throws ExpressionEngineException {
		if (validator == null) {
			IResourceManager manager = SessionUtils.getResourceManager();
			QMSProjectResources resources = null;
			try {
				resources = manager != null ? manager.loadModelResources(modelName) : null;
			} catch (Exception e) {
				LogUtils.log("Unable to load the form " + modelName, FormValidationAdapter.class.getName(), e); //$NON-NLS-1$
			}
			if (resources == null || resources.getEdit() == null) {
				throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "The form " + modelName + " has no edit rules"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			validator = new FormValidator(resources.getEdit());
		}
		return validator;
	}
}
