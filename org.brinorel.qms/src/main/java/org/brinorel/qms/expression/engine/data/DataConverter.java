package org.brinorel.qms.expression.engine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the values of several Data objects and wraps them in a single Data.
 */
public class DataConverter {

	private List<Data> data=null;
	
	public DataConverter(){
		
		data=new ArrayList<Data>();
		
	}
	
	/**
	 * Flattens the argument: a DataList adds each of its elements, a SingleData adds itself only
	 * when its value is non-null, and an InvalidData adds nothing.
	 */
	public void addData(Data obj){
		
		getData().addAll(obj.values());
		
	}
	
	public Data getDataObject() throws Exception{
		
		Data dataObj=createDataObjectFromAddedData();
		if(data!=null){
		dataObj.setValue(data);
		}
		return dataObj;
	}
	
	/**
	 * Zero or one collected value gives a SingleData, unless that one value is itself a DataList.
	 * More than one gives a DataList.
	 */
	private Data createDataObjectFromAddedData() throws Exception {
		
		Data dataObj=null;
		
		if(getData().size()<=1 && !isGridAnswersPresent()){
			
			dataObj= new SingleData();
		
		}else{
		
			dataObj=new DataList();
		
		}
		
		return dataObj;
		
	}

	/**
	 * True when the only collected value is a DataList, which must stay a list.
	 */
	private boolean isGridAnswersPresent(){
		
		if(getData().size()==1 && getData().get(0) instanceof DataList)return true;
		
		return false;
		
	}
	
	
	private List getData() {
		
		return data;
		
	}
	
	
}
