/*
 * Common contract for engine values, either one typed value or a list of them, with a flattened
 * view through values() and a display string.
 */
package org.brinorel.qms.expression.engine.data;

import java.util.Collection;

public interface Data {

	public abstract Object getValue();
	
	public abstract void setValue(Object data);
	
	public abstract DataTypes.Type getType();
	
	public abstract void setType(DataTypes.Type type );

	public abstract Collection values();
	
	public abstract void clear();
	
	public abstract int size();
	
	public abstract String getFormattedContent();
	
}
