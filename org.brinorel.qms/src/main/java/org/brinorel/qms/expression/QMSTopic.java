package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A rule model: the items, each run by its code, and the fragments they link to.
 */
public interface QMSTopic extends EObject {
	String getCode();

	void setCode(String value);

	String getVersion();

	void setVersion(String value);

	/**
	 * Searched in list order; the first code that matches ignoring case wins.
	 */
	EList<Item> getItem();

	EList<Fragment> getFragment();
}
