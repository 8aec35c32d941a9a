package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Handles the disjunction for greater than and equal to s
 * 
 */
public class GreaterThanEqualOperator extends ComparisonOperator {
	/**
     * The left hand data > right hand data
     */
	private Operator greaterThanOp = null;
	/**
     * The left hand data == right hand data
     */
	private Operator equalOp = null;

	public GreaterThanEqualOperator() throws Exception {
		// Delegate operators are built once per instance; construction fails if the factory cannot
		// create them.
		this.greaterThanOp = OperatorFactory.createOperator("Greater_Than");
		this.equalOp	   = OperatorFactory.createOperator("Equal");
	}

	/**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
		// get the greater than
		ComparisonOperator cmpGreaterThanOp = (ComparisonOperator)greaterThanOp;
		// get the equal
		ComparisonOperator cmpEqualOpAbs = (ComparisonOperator)equalOp;    // the equal check
		
        // First check greater than
        Boolean retBool =  ((Boolean)cmpGreaterThanOp.internalExecute(lhd, rhd)).booleanValue();
		// The equality check runs only when the greater-than check is false.
		if (retBool)
		{
			// is greater than so return true
            return new Boolean(true);
		}
		else
		{
			// is not greater than so check for equality
            retBool =  ((Boolean)cmpEqualOpAbs.internalExecute(lhd, rhd)).booleanValue();
            if ( retBool) {
                return new Boolean(true);
            } else {
			    return new Boolean(false);
            }
		}
	}
}
