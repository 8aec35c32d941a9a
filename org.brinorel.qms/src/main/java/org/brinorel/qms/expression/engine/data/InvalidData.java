package org.brinorel.qms.expression.engine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks a value that could not be used. It cannot be set or cleared, and it counts as one element.
 */
public class InvalidData implements Data {

	private Object dataValue = null;
	private DataTypes.Type dataType = null; 

	public InvalidData(Object val, DataTypes.Type type ) {
		
		dataValue=val;
		dataType=type;
		
	}

	public InvalidData() {

	}

	@Override
	public Object getValue() {
		
		return dataValue;
		
	}


	@Override
	public void setValue(Object value) {

		//such data can not be set 
		
	}


	@Override
	public DataTypes.Type getType() {

		return dataType;
		
	}

	@Override
	public void setType(DataTypes.Type type) {

		dataType=type;
		
	}

	@Override
	public List<Data> values() {

		// Returns an empty list, so callers can iterate the result without checking it.
		return new ArrayList<Data>();
		
	}


	@Override
	public void clear() {

		//such data can not be cleared;
		
	}
	
	@Override
	public int size(){
		
		return 1;
		
	}
	
	@Override
	public String toString(){
		
		return "Invalid data";
		
	}

	@Override
	public String getFormattedContent() {
		return toString();
	}
	
}
