package org.brinorel.qms.skip;

import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.Result;
import org.brinorel.qms.expression.Statement;
import org.eclipse.emf.common.util.EList;

/**
 * Enables and disables questions; a nested statement or fragment link runs after that.
 */
public interface SkipResult extends Result {
	EList<Enable> getEnable();

	EList<Disable> getDisable();

	/**
	 * When a statement is set, the fragment link is never evaluated.
	 */
	Statement getStatement();

	FragmentLink getFragmentLink();
}
