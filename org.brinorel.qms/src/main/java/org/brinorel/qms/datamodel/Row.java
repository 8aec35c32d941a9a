package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The answers given in one row of a grid question.
 */
public interface Row extends EObject {
	/**
	 * The answers picked in this row.
	 */
	EList<Answer> getSelected();
}
