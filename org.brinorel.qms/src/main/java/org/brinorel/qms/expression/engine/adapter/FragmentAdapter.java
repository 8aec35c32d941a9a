/*
 * Logs the fragment name, runs the fragment's statement through executeAdapter if it has one, and
 * always returns false; the effects of running the statement on the context are what matter.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Fragment;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class FragmentAdapter extends AbstractExpressionEngineAdapter implements
		Command {

	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		Fragment frag = (Fragment) target;
		logMessage(context, "\n Fragment : " + frag.getName());
		Statement stmt = frag.getStatement();
		if (stmt != null) {
			executeAdapter(stmt, context);
		}
		return Boolean.FALSE;
	}
}
