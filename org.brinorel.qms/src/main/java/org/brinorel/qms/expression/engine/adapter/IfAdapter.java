/*
 * Evaluates an ignore-row condition for the current grid row. It builds an IfOperator from the
 * condition's operator name and runs it, logging the row index, operator, usage and result. A
 * MethodException or ComparatorException, both logged as missing data, yields null instead of an
 * error, and IterateGridRowsStrategy treats null as "not ignored". Other engine exceptions are
 * rethrown unchanged, and any other exception is wrapped in ExpressionEngineException.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.Usage;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.operator.IfOperator;
import org.brinorel.qms.expression.engine.operator.IfOperatorFactory;

public class IfAdapter extends AbstractExpressionEngineAdapter implements
		Command {

	/*
	 * 
	 * @see
	 * org.brinorel.qms.expression.engine.adapter.Command#evaluate(org.brinorel.qms.
	 * expression.engine.adapter.Context)
	 */
	@Override
	public Object evaluate(Context context) throws ExpressionEngineException {
		Boolean retVal = Boolean.FALSE;
		If condition = (If) target;
		try {
			logMessage(context,
					"\n-------------------------------------------------------");
			logMessage(
					context,
					"Evaluate Ignore Row If :  Operator :"
							+ condition.getOperator().toString() + " Usage :"
							+ condition.getUsage().toString() + " Row Index: "
							+ context.getCurrentIteratingGridRowIndex());
			// Null is returned in the catch clauses below, so callers can tell "could not be
			// decided" apart from false.
			retVal = evaluateConditionWithOperator(condition, context);
		} catch (MethodException e) {
			logMessage(context, "method data missing \n");
			// skip adapter execution and exit - return null to the caller.
			return null;
		} catch (ComparatorException e) {
			logMessage(context, "comparator data missing \n");
			// skip adapter execution and exit - return null to the caller.
			return null;
		} catch (ExpressionEngineException eee) {
			throw eee;
		} catch (Exception e) {
			throw new ExpressionEngineException("Exception occured in If Operator", e);
		}
		logMessage(context, " ,Result : " + retVal + " ,Status : Normal Exit.");
		// The usage only changes the log text here. Acting on a true result, such as inactivating
		// the row for USE_FOR_FURTHER_PROCESSING, is left to the caller.
		if (retVal != null && retVal == true
				&& condition.getUsage().equals(Usage.USE_FOR_FURTHER_PROCESSING)) {
			logMessage(context, "This row should be inactivated For further Processing.");
		}
		if (retVal != null && retVal == true
				&& condition.getUsage().equals(Usage.USE_FOR_THIS_CONDITION)) {
			logMessage(context, "This row should be ignored.");
		}
		logMessage(context, "-------------------------------------------------------");
		return retVal;
	}

	/*
	 * Helper method.
	 */
	private Boolean evaluateConditionWithOperator(If cond, Context ctx)
			throws Exception {
		// A new operator is looked up by name on every evaluation, so a condition whose operator
		// name IfOperatorFactory does not handle fails here.
		IfOperator ifo = IfOperatorFactory.createOperator(cond.getOperator()
				.getName());
		return ifo.execute(cond, ctx);
	}
}
