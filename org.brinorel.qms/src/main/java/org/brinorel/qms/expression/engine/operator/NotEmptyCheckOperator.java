package org.brinorel.qms.expression.engine.operator;

import java.util.Collection;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * Not Empty Check Operator 
 *
 */
public class NotEmptyCheckOperator extends AbstractOperator {

	/**
	 * Executes this operator instance for the given datas.
	 * <p>
	 * @param lhd The left-hand side data on the binary operator.
	 * @param rhd The right-hand side data on the binary operator.
	 * 
	 * @return Resulting data from the execution.
	 */
	public Object internalExecute(Data lhd, Data rhd) {
		
		if (lhd.getValue() != null) {
			// A collection counts as present only when it is not empty; other values are
			// checked by their string form.
			if(lhd.getValue() instanceof Collection)
				return !(((Collection)(lhd).getValue()).isEmpty());
			else if (lhd.getValue().toString().trim().length() > 0) {
				return true;
			}
		}
	
		return false;
	}
}
