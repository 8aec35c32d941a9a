/*
 * Singleton factory, used through INSTANCE since the constructor is private, that wraps a range
 * string in a new handler on each call.
 */
package org.brinorel.qms.expression.engine.operator;

public class RangeHandlerFactory {

	public static RangeHandlerFactory INSTANCE = new RangeHandlerFactory();	
	
	private RangeHandlerFactory() {}
	
	public RangeHandler createNumberRangeHandler(String str) {
		return new NumberRangeHandler(str);		
	}
	
	public RangeHandler createCharRangeHandler(String str) {
		return new CharRangeHandler(str);
	}
}
