/*
 * Evaluates the children of a Statement or an If as a logical OR and stops at the first true
 * result. For each child it asks AdapterFactory for a Command and calls evaluate with the shared
 * Context. The Statement form also skips any child statement whose mode the context does not
 * permit. An empty child list returns FALSE.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Expression;
import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * OR Logic Operator. 
 *
 */
public class ORLogicOperator implements StatementOperator, IfOperator {

	public Object execute(Statement statement, Context context)
			throws ExpressionEngineException {
		
		Boolean retVal = Boolean.FALSE;
		List<EObject> elements = statement.eContents();
		Iterator itr = elements.iterator();
		
		while(itr.hasNext()) {
			Object child = itr.next();

			// Children of any other type are ignored and do not change the result.
			if (child instanceof Statement || child instanceof Expression) {

				boolean doEvaluate = true;
				if (child instanceof Statement) {
					Mode childMode = ((Statement)child).getMode();
					// Whether this child runs depends on the context's permitted modes.
					doEvaluate = context.isPermissibleMode(childMode);
				}
				// A skipped child leaves retVal unchanged, so the value carried forward is the one
				// from the last evaluated child.
				if (doEvaluate) {
					Command command = AdapterFactory.createAdapter((EObject)child);			
					retVal = (Boolean)command.evaluate(context);
				}
				
				// A null result does not stop the loop, so the next child is still evaluated.
				if (retVal != null && retVal.booleanValue()) 
					break;
			}
		}
		
		return retVal;
	}

	public Boolean execute(If condition, Context context)
			throws ExpressionEngineException {
		Boolean retVal = Boolean.FALSE;
		List<EObject> elements = condition.eContents();
		Iterator itr = elements.iterator();
		
		while(itr.hasNext()) {
			Object child = itr.next();
			// Unlike the Statement form, every child here is cast to EObject and evaluated, with
			// no type or mode filter.
			Command command = AdapterFactory.createAdapter((EObject)child);			
			retVal = (Boolean)command.evaluate(context);			
			if (retVal != null && retVal.booleanValue()) 
				break;
		}
		
		return retVal;
	}
}
