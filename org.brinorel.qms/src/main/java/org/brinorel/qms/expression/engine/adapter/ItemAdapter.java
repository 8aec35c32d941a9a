/*
 * Logs the item code and runs the item's statement if it has one. It then passes a copy of the
 * item's result list to AdapterUtil.handleResult with true, so the statement's effects are in
 * place first. It always returns false.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class ItemAdapter extends AbstractExpressionEngineAdapter implements
		Command {

	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		Item item = (Item) target;
		logMessage(context, "\n Item : " + item.getCode());
		Statement stmt = ((Item) target).getStatement();
		List resultList = new ArrayList<Object>();

		if (stmt != null) {
			executeAdapter(stmt, context);
		}
		if (item.getResult() != null) {
			resultList.addAll(item.getResult());
		}
		AdapterUtil.handleResult(resultList, true, context);

		return Boolean.FALSE;
	}

}
