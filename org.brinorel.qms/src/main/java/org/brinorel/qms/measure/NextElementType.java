package org.brinorel.qms.measure;

import org.eclipse.emf.ecore.EObject;

/**
 * The measure statement that follows an outcome of the type.
 */
public interface NextElementType extends EObject {
	/**
	 * The statement result this branch is taken for; the adapter takes the first element whose
	 * type equals that result.
	 */
	boolean isType();

	MeasurestatementType getMeasurestatement();
}
