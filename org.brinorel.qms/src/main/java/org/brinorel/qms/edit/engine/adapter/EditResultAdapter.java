/*
 * Evaluates one EditResult model node. The node's Error child is turned into a ValidationError by
 * its adapter, and that error is appended to the EDITERRORS list in the OUTPUT context, which is
 * created on first use. The node's statement, if present, is then evaluated against the same
 * context.
 */
package org.brinorel.qms.edit.engine.adapter;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.edit.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class EditResultAdapter extends AbstractExpressionEngineAdapter implements Command {

	public EditResultAdapter() { /*noop*/ }

	/*
	 * Evaluate errors and statement. Errors are added to the output context.
	 */
	@Override
	public Object evaluate(Context ctx) throws ExpressionEngineException {
		List errors = new ArrayList();
		
		EditResult editResult = (EditResult) target;
		
		org.brinorel.qms.edit.Error error = editResult.getError();
		// The element comes from whatever the Error node's adapter returns, normally an
		// ErrorAdapter producing a ValidationError.
		ValidationError valError = (ValidationError) executeAdapter(error, ctx);
		errors.add(valError);
			
		//stick errors on context
		if (!errors.isEmpty()) {
			Object errorsInCtx = ctx.lookup(Context.Type.OUTPUT, "EDITERRORS");
			// Appending to an existing list keeps errors from results evaluated earlier in the
			// same run.
			if (errorsInCtx != null)
				((List) errorsInCtx).addAll(errors);
			else
				ctx.assign(Context.Type.OUTPUT, "EDITERRORS", errors);
		}

		Statement stmt = editResult.getStatement();
		if (stmt != null)
			executeAdapter(stmt, ctx);

		return null;
	}
}
