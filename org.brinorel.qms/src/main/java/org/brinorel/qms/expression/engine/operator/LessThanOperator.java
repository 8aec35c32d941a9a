package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.rcp.util.ProductUtil;

/**
 * Less Than Operator 
 *
 */
public class LessThanOperator extends ComparisonOperator { 	
	
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
		
		/*
		 * if any operand is empty (in case of "Laser" products) and any one of
		 * the operands is equal sign then the expression should return false
		 */
		if (ProductUtil.getActiveProduct().trim().equalsIgnoreCase("LASER")
				&& ((lhd.getValue().toString().equals("=") && !rhd.getValue().toString()
						.equals("-")) || (rhd.getValue().toString().equals("=") && !lhd
						.getValue().toString().equals("-")))) {
			return new Boolean(false);
		}
		
		// The superclass returns an Integer comparison result; a negative value means the left
		// operand sorts before the right.
		int retValue = ((Integer)super.internalExecute(lhd, rhd)).intValue();
		return retValue < 0 ? new Boolean(true) : new Boolean(false);		
	}	
}
