package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One rule: the statement run for a question code and the results of the item itself.
 */
public interface Item extends EObject {
	/**
	 * Matched ignoring case by findQuestionByQuestionCd; a null code makes that search throw.
	 */
	String getCode();

	void setCode(String value);

	Statement getStatement();

	EList<Result> getResult();
}
