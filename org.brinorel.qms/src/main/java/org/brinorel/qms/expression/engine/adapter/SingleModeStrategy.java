package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.operator.Operator;

/**
 * SingleModeStrategy is Operator assigned Comparator as part of statement on which operation will
 * be executed for evaluation.
 *
 */
public class SingleModeStrategy implements ModeStrategy {
	
	private Operator op = null;
	
	@Override
	public void setOperator(Operator op) throws ExpressionEngineException {
		this.op = op;
	}

	@Override
	public Object execute(Data lhd, Data rhd) throws ExpressionEngineException {
		// This fails fast when setOperator was never called.
		if (op == null) {
			throw new ExpressionEngineException("An operator must be set before SingleModeStrategy is invoked.");
		}
		return op.operate(lhd, rhd);
	}
}
