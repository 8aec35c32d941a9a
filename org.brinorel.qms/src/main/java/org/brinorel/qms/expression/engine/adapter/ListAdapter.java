/*
 * Evaluates a model list by building an adapter for each child object in content order and
 * collecting the results. When the list sits inside a Method, each child is evaluated with
 * evaluate. Elsewhere each child's adapter is cast to DataAdapter and evaluateData is used
 * instead. returnData then copies the collected items into a DataList, casting the input to a list
 * of Data.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Method;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataAdapter;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * List adapter class.
 */
public class ListAdapter extends AbstractDataAdapter {

	/**
	 * Matches only the ListAdapter class itself, because the comparison is by identity; subclasses
	 * do not match.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == ListAdapter.class) {
			return true;
		}
		return false;
	}

	/**
	 * List data is a List containing objects
	 * 
	 * @see org.brinorel.qms.expression.engine.adapter.Command#evaluate(org.brinorel.qms.expression.engine.adapter.Context)
	 */
	@Override
	public List<Object> evaluate(Context context)
			throws ExpressionEngineException {
		// Evaluate each element of the list
		org.brinorel.qms.expression.List list = (org.brinorel.qms.expression.List) target;
		ArrayList<Object> listContents = new ArrayList<Object>();
		Iterator<EObject> listContentsIter = list.eContents().iterator();
		while (listContentsIter.hasNext()) {
			EObject eObj = listContentsIter.next();
			Object obj = null;
			Command command = createAdapter(eObj);
			// A child outside a Method must have a DataAdapter, or the cast below throws
			// ClassCastException.
			if (list.eContainer() instanceof Method) {
				obj = command.evaluate(context);
			} else {
				obj = ((DataAdapter) command).evaluateData(context);
			}
			listContents.add(obj);
		}
		return listContents;
	}

	/**
	 * Returns a Data List to the caller.
	 */
	@Override
	public Data returnData(Context context, Object obj) {
		@SuppressWarnings("rawtypes")
		DataList list = new DataList();
		@SuppressWarnings("unchecked")
		List<Data> data = (List) obj;
		// The DataList keeps the order in which the children were evaluated.
		for (int i = 0; i < data.size(); i++) {
			list.addData(data.get(i));
		}
		return list;
	}
}
