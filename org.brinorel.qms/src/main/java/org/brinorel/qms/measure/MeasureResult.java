package org.brinorel.qms.measure;

import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.Result;

/**
 * The outcome of a measure, or a link to the fragment that decides it.
 */
public interface MeasureResult extends Result {
	/**
	 * Both are single-valued elements of the measure result in build.
	 */
	Outcome getOutcome();

	FragmentLink getFragmentLink();
}
