package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Handles the less than equal operator
 * 
 */
public class LessThanEqualOperator extends ComparisonOperator {
	/**
     * The left hand data < right hand data
     */
	private Operator lessThanOp = null;
	/**
     * The left hand data == right hand data
     */
	private Operator equalOp = null;

	public LessThanEqualOperator() throws Exception {
		// Factory names are case-sensitive strings that must match the registered operator names.
		this.lessThanOp = OperatorFactory.createOperator("Less_Than");
		this.equalOp	   = OperatorFactory.createOperator("Equal");
	}

	/**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
		// get the less than
		ComparisonOperator cmpLessThanOp = (ComparisonOperator)lessThanOp;
		// get the equal
		ComparisonOperator cmpEqualOpAbs = (ComparisonOperator)equalOp;    // the equal check
		
        // First check less than
        Boolean retBool =  ((Boolean)cmpLessThanOp.internalExecute(lhd, rhd)).booleanValue();
		// Less-than is tried first; equality runs only when it is false, mirroring the
		// greater-than-or-equal operator.
		if (retBool)
		{
			// is less than so return true
            return new Boolean(true);
		}
		else
		{
			// is not less than so check for equality
            retBool =  ((Boolean)cmpEqualOpAbs.internalExecute(lhd, rhd)).booleanValue();
            if ( retBool) {
                return new Boolean(true);
            } else {
			    return new Boolean(false);
            }
		}
	}
}
