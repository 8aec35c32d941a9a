/*
 * Compares every value on the left against values on the right with a preset operator and reduces
 * the results to one boolean by the operator's match type. setOperator must be called before
 * execute, which throws otherwise. For the four contains operators, all right values are wrapped
 * into one DataList, so each left value is tested once against the whole right set. Other
 * operators are applied pair by pair. The returned value is the outcome of the last comparison
 * made before the scan stops.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brinorel.qms.expression.MatchType;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.operator.ContainsAllOperator;
import org.brinorel.qms.expression.engine.operator.ContainsAnyOperator;
import org.brinorel.qms.expression.engine.operator.EmptyCheckOperator;
import org.brinorel.qms.expression.engine.operator.NotContainsAllOperator;
import org.brinorel.qms.expression.engine.operator.NotContainsAnyOperator;
import org.brinorel.qms.expression.engine.operator.NotEmptyCheckOperator;
import org.brinorel.qms.expression.engine.operator.Operator;
import org.brinorel.qms.expression.engine.operator.OperatorUtil;

/**
 * Grid Mode of Operation Strategy
 */
public class GridModeStrategy implements ModeStrategy {
	/**
	 * Kept across execute calls, and its match type controls early stopping.
	 */
	private Operator op = null;

	/*
	 * 
	 * @see
	 * org.brinorel.qms.expression.engine.adapter.ModeStrategy#setOperator(org.brinorel
	 * .qms.expression.engine.operator.Operator)
	 */
	@Override
	public void setOperator(Operator op) throws ExpressionEngineException {
		this.op = op;
	}

	/*
	 * Execute the strategy to compare the values on left and right.
	 * 
	 * @see
	 * org.brinorel.qms.expression.engine.adapter.ModeStrategy#execute(org.brinorel.qms
	 * .expression.engine.data.Data, org.brinorel.qms.expression.engine.data.Data)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object execute(Data lhd, Data rhd) throws ExpressionEngineException {
		boolean matchFound = false;
		boolean breakInd = false;
		// Operator not set
		if (op == null) {
			throw new ExpressionEngineException("An operator must be set before GridModeStrategy is invoked.");
		}
		List<Data> allValsOnLt = new ArrayList<Data>(((Collection<Data>) lhd
				.values()));
		List<Data> allValsOnRt = null;

		// Empty Check
		if (op instanceof EmptyCheckOperator) {
			if (allValsOnLt == null || allValsOnLt.isEmpty())
				return true;
		}
		if (op instanceof NotEmptyCheckOperator) {
			if (allValsOnLt == null || allValsOnLt.isEmpty())
				return false;
		}

		// Contains operators compare against all right values as one list
		if (op instanceof ContainsAnyOperator
				|| op instanceof ContainsAllOperator
				|| op instanceof NotContainsAnyOperator
				|| op instanceof NotContainsAllOperator) {
			allValsOnRt = new ArrayList<Data>();
			DataList temp = new DataList();
			temp.setValue((List) rhd.values());
			allValsOnRt.add(temp);
		} else {
			allValsOnRt = new ArrayList<Data>(((Collection<Data>) rhd.values()));
		}
		// Get all values on left and apply the comparison on each of the value
		// on right.
		for (int i = 0; i < allValsOnLt.size(); i++) {
			for (int j = 0; j < allValsOnRt.size(); j++) {
				Data ltData = (Data) OperatorUtil.extractData(Mode.GRID,
						allValsOnLt.get(i));
				Data rtData = (Data) OperatorUtil.extractData(Mode.GRID,
						allValsOnRt.get(j));
				if (((Boolean) (op.operate(ltData, rtData)))) {
					matchFound = true;
					if (matchAllData() == false) {
						breakInd = true;
						break;
					}
				} else {
					matchFound = false;
					if (matchAllData() == true) {
						breakInd = true;
						break;
					}
				}
			}
			if (breakInd == true)
				break;
		}
		return matchFound;
	}

	/**
	 * True only for ALLANSWERS; every other match type is handled as any-answer.
	 */
	private boolean matchAllData() {
		if (op.getMatch() == MatchType.ALLANSWERS) {
			return true;
		}
		return false;
	}
}
