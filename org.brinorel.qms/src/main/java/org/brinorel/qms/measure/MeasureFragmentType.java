package org.brinorel.qms.measure;

import org.brinorel.qms.expression.Fragment;

/**
 * A named measure statement that results link to.
 */
public interface MeasureFragmentType extends Fragment {
	/**
	 * The single measurestatement element that build gives the fragment.
	 */
	MeasurestatementType getMeasurestatement();
}
