/*
 * Turns the shared comparison result into a boolean, where zero means equal.
 */
package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Uses the ComparisonOperator to do the comparison to the component
 * 
 */
public class EqualOperator extends ComparisonOperator {

	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
        // When no comparator fits, the values are compared as strings ignoring case, so "ABC"
        // equals "abc".
        int retValue = ((Integer)super.internalExecute(lhd, rhd)).intValue();
        return  (retValue == 0) ? new Boolean(true) : new Boolean(false);
	}
}
