package org.brinorel.qms.skip;

import org.eclipse.emf.ecore.EObject;

/**
 * A question to enable, with the answers it takes by default.
 */
public interface Enable extends EObject {
	/**
	 * @return the question code
	 */
	String getValue();

	/**
	 * @return the measures, comma separated, of which one must be loaded for this entry to count; null for any
	 */
	String getMeasure();

	/**
	 * @return the default answers, comma separated
	 */
	String getSelectAnswer();
}
