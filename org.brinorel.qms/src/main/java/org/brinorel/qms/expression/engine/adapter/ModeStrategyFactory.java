package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Mode;

/**
 * Factory to Create Mode of Comparator instances(SingleModeStrategy,GridModeStrategy) 
 *
 */
public class ModeStrategyFactory {

	/**
	 * creates SingleModeStrategy or GridModeStrategy based on Mode.
	 * Returns null for any other mode.
	 */
	public static ModeStrategy createStrategy(Mode mode) {
		// SINGLE, ANY and ITERATEGRIDROWS all share the single strategy. Of the other modes, only
		// the one whose value is 1 gets a grid strategy, and any other returns null.
		if ((!mode.equals(Mode.SINGLE)) && (!mode.equals(Mode.ANY)) && !mode.equals(Mode.ITERATEGRIDROWS)) {
			if (mode.getValue() == 1) {
				return new GridModeStrategy();
			}
			else {
				return null;
			}
		}	
		return new SingleModeStrategy();
	}
}
