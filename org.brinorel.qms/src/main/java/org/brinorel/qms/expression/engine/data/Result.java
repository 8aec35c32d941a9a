package org.brinorel.qms.expression.engine.data;

/**
 * The result of an engine run.
 */
public interface Result {
    
    /**
     * @return what the run produced
     */
    Object getData();
}
