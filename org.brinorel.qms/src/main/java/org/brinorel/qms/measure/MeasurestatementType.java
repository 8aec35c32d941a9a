package org.brinorel.qms.measure;

import org.brinorel.qms.expression.Statement;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Runs its statement; the measure result or next element of the statement's outcome follows.
 */
public interface MeasurestatementType extends EObject {
	Statement getStatement();

	/**
	 * Lists because build marks these two elements many-valued, while the statement is single.
	 */
	EList<MeasureResult> getMeasureResult();

	EList<NextElementType> getNextElement();
}
