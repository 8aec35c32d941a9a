package org.brinorel.qms.edit;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * An edit error; its message is its text, or the data of the elements it holds.
 */
public interface Error extends EObject {
	String getCode();

	/**
	 * FATAL when the model gives no severity.
	 */
	Severity getSeverity();

	/**
	 * @return the text and elements of the message, in document order
	 */
	FeatureMap getMixed();
}
