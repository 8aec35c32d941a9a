package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * This is an IfOperator that is used for the conditional statements of expressions.
 * 
 */
public interface IfOperator
{
    
    /**
     * These literals are matched against the selected logical operator names of If statements.
     */
    public static final String OR_LITERAL = "or";
    public static final String AND_LITERAL = "and";

    /**
     * Executes the If-Then-Else condition.
     * 
     * @param condition the condition to execute.
     * @param context the evaluation context.
     * @return true if the decision expression returns true or false if not.
     */
    public Boolean execute(If condition, Context context) throws ExpressionEngineException;

}
