/*
 * Marker type with no methods, implemented by NumberRangeHandler and returned by
 * RangeHandlerFactory.
 */
package org.brinorel.qms.expression.engine.operator;

public interface RangeHandler {
}
