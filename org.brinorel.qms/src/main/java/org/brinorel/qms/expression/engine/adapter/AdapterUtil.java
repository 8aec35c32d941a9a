package org.brinorel.qms.expression.engine.adapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.brinorel.qms.expression.Fragment;
import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.QMSTopic;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataAdapter;
import org.brinorel.qms.expression.engine.data.DataConverter;
import org.brinorel.qms.expression.engine.data.Result;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class AdapterUtil {
	
	/**
	 * finds the Item from the Topic which has the Question Code same as the 
	 * input QuestionCd
	 */
	public static Item findQuestionByQuestionCd(QMSTopic topic, String questionCd)
	{
		// Linear scan; the first item whose code matches ignoring case wins, and an item with a
		// null code throws.
		List QuestionList = topic.getItem();
		Iterator itr = QuestionList.iterator();
		while(itr.hasNext())
		{
			Item question = (Item) itr.next();
			if(question.getCode().equalsIgnoreCase(questionCd))
			{
				return question;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Iterates through a List and executes the Command Adapter associated with that
	 * type of Link 
	 * 
	 * @param results
	 * @param which whether you are looking for a Success Link or a Failure Link
	 * @param ctx
	 * @return Result object which is once either a Success Link or a Failure Link or null
	 * @throws ExpressionEngineException
	 */
	public static Result handleResult(List results,boolean which,Context ctx) throws ExpressionEngineException
	{
		if (results != null) {
			Object item;
			Iterator itr  = results.iterator();
			while(itr.hasNext()){
				item = itr.next();
			
				// Each element is cast to the model Result; only the first one whose type flag
				// equals which is evaluated.
				if (((org.brinorel.qms.expression.Result)item).isType() == which) {
					Command resultCmd = AdapterFactory.createAdapter((EObject)item);
					Result result = (Result) resultCmd.evaluate(ctx);
					return result;
				}
			}	
		}
		// Null both for a null list and when no element has the requested type.
		return null;
	}
	
	
	
	/**
	 * converts the property value to the correct format based on the data type
	 * @param data
	 * @return
	 */
	public static String convertToReqdFormat(Object data){
		
		if (data == null) {
			return "";
		} else if (data instanceof Date) {
			// Dates are rendered as month-day-year, e.g. March 5 2020 becomes "03-05-2020"; other
			// values are trimmed strings.
			return new SimpleDateFormat("MM-dd-yyyy").format((Date)data);
		} else {
			return data.toString().trim();
		}
		
	}

	public String getTextNodeValue(FeatureMap enableData) {    
        Iterator data = enableData.iterator();    
        while (data.hasNext()) {      
        	FeatureMap.Entry obj  = (FeatureMap.Entry)data.next();      
        	// Returns only the first text entry of the mixed content, or null if there is none.
        	if(FeatureMapUtil.isText(obj)){        
        		String rv = (String) obj.getValue();        
        		return rv;      
        	}    
        }    
        
        return null;  
	}
	
	public void setTextNodeValue(FeatureMap mixedData, String textVal) {
		FeatureMapUtil.addText(mixedData, textVal);
	}
	
	/**
	 * evaluates all the children for this element
	 * accumulates the results and returns a Data object to be used in ResultData or Output
	 * @throws Exception 
	 * 
	 */
	public static Data evaluateChildrenForEObject(Context ctx,EObject eObj) throws Exception {
		DataConverter converter = new DataConverter();
		Data data;
		// Only direct children are evaluated, in containment order; each result is folded into one
		// Data by the converter.
		List<EObject> children = eObj.eContents();
		
		for(EObject child: children){
			data = evaluateContent(child,ctx);
			converter.addData(data);
		}
		return converter.getDataObject();
		
	}
	
	/**
	 * evaluates all the objects for this element
	 * accumulates the results and returns a Data object to be used in ResultData or Output
	 * @throws Exception 
	 * 
	 */
	public static Data evaluateChildrenForEObject(Context ctx,List<EObject> eObjs) throws Exception {
		DataConverter converter = new DataConverter();
		Data data;
		
		for(EObject child: eObjs){
			data = evaluateContent(child,ctx);
			converter.addData(data);
		}
		return converter.getDataObject();
		
	}
	/**
	 * does the generic logic of evaluating the contents of an element
	 * @param eObj
	 * @param ctx
	 * @return
	 * @throws ExpressionEngineException 
	 */
	private static Data evaluateContent(EObject eObj, Context ctx) throws ExpressionEngineException {
		DataAdapter adapter;
		// Assumes every child is adapted to a DataAdapter; a non-data adapter gives a
		// ClassCastException and no adapter gives a NullPointerException.
		adapter= (DataAdapter) AdapterFactory.createAdapter(eObj);
		Data data = adapter.evaluateData(ctx);
		return data;
	}
	
	/**
	 * finds a fragment by their name from the Topic
	 */
	public static Fragment findFragmentByName(QMSTopic topic, String name)
	{
		List<Fragment> fragmentList = topic.getFragment();
		Iterator iterator = fragmentList.iterator();
		while(iterator.hasNext())
		{
			Fragment frag = (Fragment) iterator.next();
			// First fragment whose name matches ignoring case is returned.
			if(frag.getName().equalsIgnoreCase(name))
			{
				return frag;
			}
		}
		
		return null;
	}

	public static Mode getModeOfOperation(EObject eobj){
		// walk up the containers until the enclosing Statement or If is reached
		while(eobj != null){
			// Walks up the containment chain until a Statement or If, or the top of the model.
			eobj = eobj.eContainer();
			if(eobj instanceof Statement){
				break;
			}
			if(eobj instanceof If){
				break;
			}
		}
		
		// An enclosing If always forces grid-row iteration, regardless of any mode set elsewhere.
		if(eobj instanceof If){
			return Mode.ITERATEGRIDROWS;
		}
		if(eobj instanceof Statement){
			return (((Statement)eobj).getMode());
		}

		// Data outside any Statement or If, such as a measure's composite result, is read singly.
		return Mode.SINGLE;
	}
	
	
}
