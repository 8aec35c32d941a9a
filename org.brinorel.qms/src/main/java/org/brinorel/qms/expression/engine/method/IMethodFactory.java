package org.brinorel.qms.expression.engine.method;

/**
 * Interface for expression engine helper method factories.
 * 
 * 
 */
public interface IMethodFactory {
    /**
     * Creates an instance of a helper method.
     * @param name Name of the method
     */
    public IMethod createMethod(String name);
}
