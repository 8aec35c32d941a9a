/*
 * Wraps one value together with its DataTypes type, both null until set. setValue copies value and
 * type out of another Data or out of the first Data in a collection, and values() exposes the
 * object as a list holding itself, so it flattens like a DataList. Equality compares type and
 * value.
 */
package org.brinorel.qms.expression.engine.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class SingleData implements Data {

	private Object dataValue = null;
	private DataTypes.Type dataType = null;

	public SingleData(){
		
	}
	public SingleData(Object val, DataTypes.Type type) {

		dataValue = val;
		dataType = type;

	}

	@Override
	public Object getValue() {

		return dataValue;
	}

	@Override
	public void setValue(Object value) {

		// A non-empty collection contributes its first element only; an empty collection, or an
		// argument that is neither a collection nor a Data, such as a bare String, leaves value
		// and type unchanged.
		if (value instanceof Collection) {
			
			if(((Collection) value).size()>0){
			
			Data temp = new ArrayList<Data>((Collection<? extends Data>) value).get(0);

			dataValue = temp.getValue();
			dataType = temp.getType();
			
			}

		} else if( value instanceof Data ){
			
			dataValue = ((Data) value).getValue();
			dataType = ((Data) value).getType();
			
		}

	}

	@Override
	public DataTypes.Type getType() {

		return dataType;

	}

	@Override
	public void setType(DataTypes.Type type) {

		dataType = type;

	}


	@Override
	public List<Data> values() {
		
		List<Data> temp = new ArrayList<Data>();
		
		// A null value yields an empty list, so DataConverter.addData skips SingleData objects
		// that hold nothing.
		if(dataValue!=null){
			
			temp.add(this);
			
		}
		
		return temp;
		
	}

	@Override
	public void clear() {

		dataValue = null;
		dataType = null;

	}

	@Override
	public int size(){
		
		return 1;
		
	}
	
	@Override
	public boolean equals(Object obj){
		
		// A null type or value is equal only to a null type or value.
		if(!(obj instanceof SingleData)) return false;
		
		SingleData temp = (SingleData)obj;
		if (Objects.equals(temp.getType(), this.getType()) && Objects.equals(temp.getValue(), this.getValue())) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getFormattedContent(){
	
		return getValue().toString();
	}
	
	@Override
	public String toString(){
		
		// Prints type then value, for example "Number : 5" for new SingleData(5,
		// DataTypes.Type.Number).
		return getType() +" : "+ getValue();
		
	}
	
	@Override
	public int hashCode(){
		
		return super.hashCode();
		
	}
}
