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
 *         This is a "And" operation implementation for an expression that will
 *         return "true" if and only if all of the components return true.
 * 
 */
public class ANDLogicOperator implements StatementOperator, IfOperator
{

	public Object execute(Statement statement, Context context) throws ExpressionEngineException
	{
        
        // With no eligible children the result stays FALSE, so an empty AND is false rather than
        // true.
        Boolean retVal = Boolean.FALSE;

		// from the statement get the list of contents
		List elements = statement.eContents();
		
		// loop through the contents and create the commands
		Iterator itr = elements.iterator();
		while (itr.hasNext())
		{
			// for each element create the adapter
			Object child = itr.next();
		
			if (child instanceof Statement || child instanceof Expression)
			{
                // check to see if this statement should be executed, 
			    // the statement may have it's own mode.
                boolean doEvaluate = true;
                if ( child instanceof Statement ) {
                    Mode childMode = ((Statement)child).getMode();
                    doEvaluate = context.isPermissibleMode(childMode);
                }
                
                // If the child satisfies the mode then execute it.
			    if ( doEvaluate ) {
                    Command command = AdapterFactory.createAdapter((EObject) child);
                    
                    // A child result that is not a Boolean fails this cast with a
                    // ClassCastException.
                    retVal = (Boolean)command.evaluate(context);
                                        
                    // Try to short-circuit the evaluation
                    if (retVal == null || ( retVal != null && retVal.booleanValue() == false )) {
                        // Stops at the first null or false result; later children are not
                        // evaluated and their side effects do not happen.
                        break;
                    }
			    }
			}
		}
        
        // Return the outputed result - which may be null
        return retVal;
	}

    /* (non-Javadoc)
     * @see org.brinorel.qms.expression.engine.operator.IfOperator#execute(org.brinorel.qms.expression.If, org.brinorel.qms.expression.engine.adapter.Context)
     */
    public Boolean execute(If condition, Context context) throws ExpressionEngineException
    {
        // Starts at FALSE, so a condition with no contents evaluates to false.
        Boolean retVal = Boolean.FALSE;
        
		// from the statement get the list of contents 
		List elements = ((EObject) condition).eContents();
		
		// loop through the contents and create the commands
		Iterator itr = elements.iterator();
		while (itr.hasNext())
		{
			// for each element create the adapter
			Object child = itr.next();
		
			{
                // Unlike the statement form, every content of the If is adapted and evaluated with
                // no type or mode check.
                Command command = AdapterFactory.createAdapter((EObject) child);
                retVal = (Boolean)command.evaluate(context);
                // Try to short-circuit the evaluation
                if (retVal == null || ( retVal != null && retVal.booleanValue() == false )) {
                    // A null result also stops the loop and is returned as null, so callers must
                    // handle a null Boolean.
                    break;
                }
			}
		}
        
        // Return the outputted result - which may be null
        return retVal;
        
    }
     
}
