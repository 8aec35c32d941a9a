package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.rcp.util.ProductUtil;

/**
 * Not Equal Operator 
 *
 */
public class NotEqualOperator extends ComparisonOperator {
	
	/**
	 * Executes this operator instance for the given datas.
	 * <p>
	 * @param lhd The left-hand side data on the binary operator.
	 * @param rhd The right-hand side data on the binary operator.
	 * 
	 * @return Resulting data from the execution.
	 */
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
		
		// Any non-zero comparison result means not equal. The LASER "=" rule above also makes this
		// false, not true.
		int retValue = ((Integer)super.internalExecute(lhd, rhd)).intValue();
		
		return (retValue != 0 ? new Boolean(true) : new Boolean(false));
	}
}
