package org.brinorel.qms.expression.engine.data;

/**
 * Marker interface with no members.
 */
public interface Result {
    
}
