/*
 * Maps a statement mode to its execution strategy. ANY, GRID and SINGLE share the basic strategy,
 * ITERATEGRIDROWS gets its own, and any other mode gets null.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Mode;

public class StatementExecutionStrategyFactory {

	public static StatementExecutionStrategy createStrategy(Mode mode) {
		if ((mode.equals(Mode.ANY)) || (mode.equals(Mode.GRID)) || (mode.equals(Mode.SINGLE)))  {
			return new BasicStatementExecutionStrategy();
		}
		else if (mode.equals(Mode.ITERATEGRIDROWS)) {
			return	new IterateGridRowsStrategy();
		}
		return null;
	}

}
