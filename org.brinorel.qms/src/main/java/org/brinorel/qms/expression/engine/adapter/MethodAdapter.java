/*
 * Runs a named user method from an expression tree and records its result in the evaluation
 * context. evaluate looks up the method by its type name in the configuration's registered
 * factory, evaluates each child node into an argument, and works out the parent grid question from
 * the first variable child that has one. It then executes the method and stores the result under
 * the trimmed method type at INPUT scope. For grid methods whose Metainfo annotation declares a
 * LIST result, it also writes the result row by row against the parent grid question. returnData
 * wraps the result with a Null data type.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Method;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Variable;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.InvalidData;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.GridMethod;
import org.brinorel.qms.expression.engine.method.IMethod;

/**
 * Adapter to handle Evaluating a method and assigning its
 * return value to the Context.
 *
 */
public class MethodAdapter extends AbstractDataAdapter {
	
	/**
	 * Answers true only when asked for this exact class.
	 */
	@SuppressWarnings("rawtypes")
    public boolean isAdapterForType(Object type) {
		if (type == MethodAdapter.class) {
			return true;
		}	
		return false;
	}
	
    /*
     * Get the method from the factory registered in the context's configuration,
     * loop through its children and pass all the input to the Method.
     */
	@Override
	public Object evaluate(Context context) throws ExpressionEngineException {
		// Stays null unless some Variable argument maps to a parent grid question; grid methods
		// then receive null.
		String parentQ = null;
		Object retobj = null;
		Method method = (Method)target;
		String mType =method.getType();
		logMessage(context,"\t\tMethod: "+mType);
		IMethod userMethod = context.getConfiguration().getRegisteredMethodFactory().createMethod(mType);
		// Each child is one argument, evaluated in document order, so argument order matches child
		// order.
		Iterator argListIter = method.eContents().listIterator();
		while(argListIter.hasNext()){
			EObject eObj = (EObject)argListIter.next();
			Object obj = executeAdapter(eObj, context);
			// Both the evaluated value, copied if it is a String or List, and the raw node are
			// handed over, so the method can use either.
			userMethod.addArgument(getClonedObject(obj));
			userMethod.addInput(eObj);
			// The null check keeps the first Variable that resolves to a parent question; later
			// variables are not looked up.
			if (eObj instanceof Variable && parentQ == null) {
				String temp = context.getParentQuestionNameFromStoredData(((Variable) eObj).getValue());
				if (temp != null) {
					parentQ = temp;
				}
			}
		}
		// Only grid methods take a parent question, and it is set before execute so the method can
		// use it.
		if (userMethod instanceof GridMethod) {
			((GridMethod)userMethod).setParentQuestion(parentQ);
		}
		retobj = userMethod.execute(context);
		// The result is stored before it is logged and returned, so later nodes can read it from
		// the context.
		setMethodResultAtContextInput(context, retobj, method, parentQ, userMethod);
		logMessage(context,"\t\tMethod result is :"+retobj);
		return retobj;
	}
	
	/*
	 * Stores the result at INPUT scope. For grid methods returning a list, the result is
	 * also stored per row with the parent grid question:
	 * 
	 * ITERATEGRIDROWS - store the result at the current row #
	 * GRID - 
	 *     if parentQ != null - store the results row by row, with invalid data for rows without a result
	 */
	private void setMethodResultAtContextInput(Context ctx, Object result, Method mthdObj, String grdInputName, IMethod method){
		 Mode m = AdapterUtil.getModeOfOperation(mthdObj);
		 Metainfo mInfo =  method.getClass().getAnnotation(Metainfo.class);
		 // Both conditions must hold: a missing annotation or a non-LIST result type disables the
		 // per-row storage below.
		 boolean listReturn = mInfo != null && mInfo.result()!=null &&  mInfo.result().equals(Metainfo.Type.LIST);
		 listReturn = listReturn && method instanceof GridMethod;
		 // The whole result is always stored under the method type, whatever the mode or return
		 // kind.
		 ctx.assign(Context.Type.INPUT, mthdObj.getType().trim(), result); 
		 if (listReturn) {
			 if (m.equals(Mode.ITERATEGRIDROWS)) {
				 // Earlier rows are filled with invalid data first, so the current row's answer
				 // follows a complete run of preceding rows.
				 insertInactiveRowsDataFillerBeforeThisRow(mthdObj, grdInputName, ctx);
				 ctx.setMethodAnswer(mthdObj.getType().trim(), grdInputName, result, ctx.getCurrentIteratingGridRowIndex(), false);
			 }
			 else if (m.equals(Mode.GRID)) {
				 // Lists the row indexes the grid method gave no result for; the result list
				 // leaves these rows out.
				 List<Integer> rowsWithNoResult = ((GridMethod)method).getIndeterminateResultRows();
				 // With no parent grid question there is nothing to assign rows against, so only
				 // the INPUT value is kept.
				 if (grdInputName != null) { 
					 ctx.clearPreviousMethodResultRows(mthdObj.getType());
					 int gridDataSize = ctx.getEnteredGridRows(grdInputName);
					 // A single non-list result becomes a one-element list, so it fills the first
					 // row that has a result.
					 List gridDataList = adjustDataObjectInterfaceToList(result);
					 // Counts the rows without a result seen so far, which moves the read position
					 // in the result list back. Example: 4 rows, row 1 without a result, result
					 // list [a,b,c]: row 0 gets a, row 1 invalid data, row 2 gets get(1)=b, row 3
					 // gets get(2)=c.
					 int inactiveCount = 0;
					 for (int i = 0; i < gridDataSize; i++) {
						 
						 if (!rowsWithNoResult.contains(new Integer(i))) {
							 ctx.setMethodAnswer(mthdObj.getType().trim(), grdInputName, gridDataList.get(i-inactiveCount), i, false);
						 }
						 else {
							 // The last argument records whether the grid row itself is
							 // inactivated.
							 ctx.setMethodAnswer(mthdObj.getType().trim(), grdInputName, new InvalidData(), i, ctx.isGridRowInactivated(grdInputName, i));
							 inactiveCount++;
						 }
					 }
				 }
			 }
		 }
		 // Resets the stored data type for the method name to Null after every call.
		 ctx.assign(Context.Type.DATATYPE, mthdObj.getType().trim(), DataTypes.Type.Null);
	}
	
	
	/**
	 * Pads rows before the current iterating row with invalid data flagged true. Padding starts
	 * after the rows already stored; if more rows are stored than the current index, the stored
	 * grid data is removed and padding restarts at row 0. Example: current row 3, 1 stored row, so
	 * rows 1 and 2 are padded; with 5 stored rows, the data is removed and rows 0 to 2 are padded.
	 */
	private void insertInactiveRowsDataFillerBeforeThisRow(Method mthdObj, String gridParentQ, Context ctx) {
		int currentSize = ctx.getGridDataSize(Context.getMethodParentNameSpace(mthdObj.getType().trim()));
		int index = 0;
		if (currentSize > 0) {
			index = currentSize;
		}
		if (index > ctx.getCurrentIteratingGridRowIndex()) {
			index = 0;
			ctx.remove(Context.Type.GRIDINPUT, Context.getMethodParentNameSpace(mthdObj.getType().trim()));
		}
		for (int i = index; i < ctx.getCurrentIteratingGridRowIndex(); i++) {
			ctx.setMethodAnswer(mthdObj.getType().trim(), gridParentQ, new InvalidData(), i, true);
		}
	}
	
	/**
	 * Turns a non-list result into a one-element list so callers can index it the same way.
	 */
	@SuppressWarnings("rawtypes")
	private List adjustDataObjectInterfaceToList(Object retobj) {
		if (retobj instanceof List) {
			return (List)retobj;
		}
		else {
			List temp = new ArrayList();
			temp.add(retobj);
			return temp;
		}
	}
	
	//Copies strings and lists so the method gets its own instance of the argument
	private Object getClonedObject(Object obj) {
		if (obj instanceof String) {
			// Copies Strings and Lists; any other object is passed on as the same instance. The
			// list copy is shallow, so its elements are shared.
			return new String((String)obj);
		}
		else if (obj instanceof List) {
			return new ArrayList((List)obj);
		}
		else {
			return obj;
		}
	}
	
	/**
	 * Each list element becomes its own SingleData inside a DataList, and nested lists are not
	 * unpacked. Every item gets the Null data type.
	 */
	@Override
	public Data returnData(Context context, Object o) {
		if (o instanceof List) {
			List temp = (List)o;
			DataList dList = new DataList();
			Iterator iter = temp.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				SingleData sd = new SingleData(obj, DataTypes.Type.Null);
				dList.addData(sd);
			}
			return dList;
		}
		else {
			return new SingleData(o,DataTypes.Type.Null);
		}
		
	}


}
