package org.brinorel.qms.view.handlers.formvalidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.IExternalDataResolver;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.resource.manager.IResourceManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.SessionUtils;

/**
 * Validates form data with the edit rules of a form of the project, such as "Resident" or an assessment
 * determination form. Data applied once stay for every later validation until the adapter is closed; until then
 * they also serve the rules of topics, as the data of the module that the form names
 * ({@link #getDataResolver()}).
 */
public class FormValidationAdapter {

	/**
	 * The adapters not closed yet, by the name of their form, the last opened last: closing it gives the form back
	 * the data of the one opened before.
	 */
	private static final Map<String, List<FormValidationAdapter>> OPEN = new HashMap<String, List<FormValidationAdapter>>();

	private final String modelName;

	private final Map<String, FormData> applied = new HashMap<String, FormData>();

	private FormValidator validator;

	private final ArrayList<String> errorFields = new ArrayList<String>();

	/**
	 * @param modelName the name of the form in the project
	 */
	public FormValidationAdapter(String modelName) {
		this.modelName = modelName;
		synchronized (OPEN) {
			if (!OPEN.containsKey(modelName)) {
				OPEN.put(modelName, new ArrayList<FormValidationAdapter>());
			}
			// Every adapter stays registered until close, so one not closed keeps serving its data
			// to getData and the resolver.
			OPEN.get(modelName).add(this);
		}
	}

	public void applyData(Map<String, FormData> data) {
		// A field applied again replaces the earlier value. Applied data stay until close.
		applied.putAll(data);
	}

	/**
	 * @return the errors the form's rules find in the applied data and the given data
	 */
	public List<ValidationError> doValidate(Map<String, FormData> data) throws ExpressionEngineException {
		// The given data override applied data of the same field, but they are not kept for the
		// next validation.
		Map<String, FormData> all = new HashMap<String, FormData>(applied);
		all.putAll(data);
		List<ValidationError> errors = getValidator().validate(all);
		// Each field is listed once, in the order of its first error. When validate throws, the
		// fields of the previous validation stay.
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
		// The list itself, not a copy: the next doValidate changes it.
		return errorFields;
	}

	public void close() {
		synchronized (OPEN) {
			List<FormValidationAdapter> open = OPEN.get(modelName);
			if (open != null) {
				// Removes only this adapter. Closing again changes nothing more.
				open.remove(this);
			}
		}
		if (validator != null) {
			validator.close();
			validator = null;
		}
		// A closed adapter can still validate, since the validator is built again. Its data no
		// longer reach getData, though.
		applied.clear();
	}

	/**
	 * @return the data applied to the adapter of the form opened last and not closed, none when there is no such adapter
	 */
	public static Map<String, FormData> getData(String modelName) {
		synchronized (OPEN) {
			List<FormValidationAdapter> open = OPEN.get(modelName);
			// A list emptied by closing stays in the map, so an empty list counts as no adapter.
			// The copy keeps callers from changing the adapter's data.
			return open == null || open.isEmpty() ? new HashMap<String, FormData>()
					: new HashMap<String, FormData>(open.get(open.size() - 1).applied);
		}
	}

	/**
	 * @return the resolver of the variables of a module that is the form of an open adapter
	 */
	public static IExternalDataResolver getDataResolver() {
		return new IExternalDataResolver() {
			public Object resloveData(String moduleId, String varName, Mode mode) throws MethodException {
				FormData field = getData(moduleId).get(varName);
				// A missing variable is an error when its value is asked for, while resloveType
				// gives null for it.
				if (field == null) {
					throw new MethodException("No data " + varName + " of " + moduleId); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return field.getData().getValue();
			}

			public DataTypes.Type resloveType(String moduleId, String varName) {
				FormData field = getData(moduleId).get(varName);
				return field == null ? null : field.getData().getType();
			}
		};
	}

	private FormValidator getValidator() throws ExpressionEngineException {
		// Built once per adapter. A failed load isn't kept, so the next validation tries again.
		if (validator == null) {
			IResourceManager manager = SessionUtils.getResourceManager();
			QMSProjectResources resources = null;
			try {
				// A missing resource manager and a load failure both end in the same WARN
				// exception below.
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
