/*
 * Ordered list of Data elements whose type is always List, whatever setType receives. getValue and
 * values both hand out the live internal list, so changing that list changes this object.
 */
package org.brinorel.qms.expression.engine.data;

import java.util.ArrayList;
import java.util.List;

public class DataList implements Data {

	private List<Data> dataElems = null;

	public DataList(){
		
		dataElems = new ArrayList<Data>();
		
	}
	
	public void addData(Data data){
		
		dataElems.add(data);
		
	}

	@Override
	public List<Data> getValue() {

		return dataElems;
		
	}

	@Override
	public List<Data> values() {
		
		return dataElems;
		
	}
	

	@Override
	public void setValue(Object data) {
		
		// Expects a List of Data; its contents are copied into a fresh ArrayList, so later changes
		// to the caller's list are not seen here.
		dataElems = new ArrayList<Data>((List<Data>)data);
		
	}

	@Override
	public DataTypes.Type getType() {

		return DataTypes.Type.List;
		
	}

	@Override
	public void setType(DataTypes.Type type) {

		
		
	}

	@Override
	public void clear() {
		dataElems.clear();
		
	}

	@Override
	public int size() {
		
		return dataElems.size();
		
	}

	@Override
	public String getFormattedContent() {

		StringBuffer strBuf = new StringBuffer();
		
		for(Data d: dataElems){
		
			// Each element is preceded by a space, so elements formatting as "a" and "b" give " a
			// b".
			strBuf.append(new StringBuilder(" ").append(d.getFormattedContent()).toString());
			
		}
		
		return strBuf.toString();
		
	}
	
	@Override
	public String toString(){
		
		StringBuffer strBuf = new StringBuffer();
		
		for(Data d: dataElems){
		
			strBuf.append(new StringBuilder(" ").append(d.toString()).toString());
			
		}
		
		return strBuf.toString();
		
	}

}
