/*
 * Enumerates the value types a Data object can report.
 */
package org.brinorel.qms.expression.engine.data;

public interface DataTypes {
	
	public enum Type {String,Number,Date,Time,DateTime,List,Boolean,Null,Range}
	

}
