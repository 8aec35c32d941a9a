package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Interface for expression engine helper methods.
 * 
 * 
 */
public interface IMethod {
    /**
     * Implements helper method logic.
     * @param context All expression engine helper methods have access to the expression engine context
     */
    Object execute(Context context) throws ExpressionEngineException;

    /**
     * Inputs hold the parsed expression nodes and arguments their resolved values; both lists are
     * indexed by the same position.
     */
    public void addInput(Object input);
    public void addArgument(Object argument);
    
    public List getArguments();
    public List getInput();
}
