package org.brinorel.qms.form.validation;

import org.brinorel.qms.edit.DocumentRoot;
import org.brinorel.qms.edit.util.EditResourceFactoryImpl;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.util.SessionUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Makes the validators of the application's forms. The rules of a validator are the edit rules
 * <code>validation/</code><i>name</i><code>.edit</code> among the project artifacts.
 */
public class FormValidatorFactory {

	private static final String FOLDER = "validation/"; //$NON-NLS-1$

	private FormValidatorFactory() {
	}

	/**
	 * @param name the validator, such as "patient", "provider", "user", "demographic" or "topic"
	 * @return the validator
	 * @throws ExpressionEngineException when its rules cannot be read
	 */
	public static FormValidator createValidator(String name) throws ExpressionEngineException {
		// The artifacts location must end with a separator, since the folder is appended directly:
		// <artifacts>validation/patient.edit.
		String artifacts = SessionUtils.getProjectArtifactsURL();
		if (artifacts == null) {
			// Reported as a warning rather than an error.
			throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "No project artifacts for the validator " + name); //$NON-NLS-1$
		}
		// createFileURI: the artifacts location is read as a file path.
		Resource resource = new EditResourceFactoryImpl().createResource(URI.createFileURI(artifacts + FOLDER + name + ".edit")); //$NON-NLS-1$
		try {
			resource.load(null);
		} catch (Exception e) {
			// Any load failure comes back as ExpressionEngineException, naming the validator.
			throw new ExpressionEngineException("Unable to read the rules of the validator " + name, e); //$NON-NLS-1$
		}
		// The first content object is the document root, and its topic holds the rules.
		return new FormValidator(((DocumentRoot) resource.getContents().get(0)).getTopic());
	}
}
