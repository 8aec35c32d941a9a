package org.brinorel.qms.expression.engine.operator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Expression;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 *         This operation evaluates every component of an expression whose
 *         mode is permitted by the context, without short-circuiting.
 * 
 */
public class ALLLogicOperator implements StatementOperator
{

	/**
	 * Evaluates every eligible child in document order and never stops early, so side effects of
	 * later children always run. Child results are discarded and the method always returns null.
	 */
	public Object execute(Statement statement, Context context) throws ExpressionEngineException
	{
		// from the statement get the list of contents
		List elements = statement.eContents();
		
		// loop through the contents and create the commands
		Iterator itr = elements.iterator();
		while (itr.hasNext())
		{
			// for each element create the adapter
			Object child = itr.next();
		
			// Children that are neither a Statement nor an Expression are skipped without being
			// evaluated.
			if (child instanceof Statement || child instanceof Expression)
			{
                // check to see if this statement should be executed, 
			    // the statement may have it's own mode.
                boolean doEvaluate = true;
                // Only a Statement carries its own mode; an Expression child is always evaluated.
                if ( child instanceof Statement ) {
                    Mode childMode = ((Statement)child).getMode();
                    doEvaluate = context.isPermissibleMode(childMode);
                }
                
                // If the child satisfies the mode then execute it.
			    if ( doEvaluate ) {
                    Command command = AdapterFactory.createAdapter((EObject) child);
                    command.evaluate(context);
			    }
			}
		}
        
        // Always return null
        return null;
	}
}
