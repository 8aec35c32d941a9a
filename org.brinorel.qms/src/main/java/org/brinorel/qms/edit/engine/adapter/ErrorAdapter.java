/*
 * Converts an edit Error node into a ValidationError carrying the node's code, its severity value,
 * a rendered message and the code of the nearest enclosing Item. The message is the node's mixed
 * text when that is one non-blank string. Otherwise the node's children are evaluated through
 * AdapterUtil and their formatted content is used. Any exception while filling the fields is
 * rethrown as ExpressionEngineException with only its message.
 */
package org.brinorel.qms.edit.engine.adapter;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class ErrorAdapter extends AbstractExpressionEngineAdapter implements Command {

	public ErrorAdapter() { /*noop*/ }

	@Override
	public Object evaluate(Context ctx) throws ExpressionEngineException {
		org.brinorel.qms.edit.Error error = (org.brinorel.qms.edit.Error) target;
		
		ValidationError errorObj = new ValidationError(error.getCode());
		try {
			errorObj.setSeverity(error.getSeverity().getValue());
			errorObj.setMessage(renderMessageFromChildContents(ctx, error));
			
			Item item = findItem(error);
			if (item != null)
				errorObj.setItem(item.getCode());
		}
		catch (Exception e) {
			throw new ExpressionEngineException(e.getMessage());
		}
		
		return errorObj;
	}

	// Walks up the containment chain to the nearest enclosing Item
	private Item findItem(EObject object) {
		EObject temp = object;
		
		// The check starts at the node itself and returns null when no ancestor is an Item.
		while ((temp != null) && (! (temp instanceof Item)))
			temp = temp.eContainer();
		
		return (Item) temp;
	}
	
	private String renderMessageFromChildContents(Context ctx, org.brinorel.qms.edit.Error err) throws Exception {
		// Missing or empty mixed content gives a null message.
		if ((err.getMixed() == null) || (err.getMixed().isEmpty()))
			return null;
		else {
			if (err.getMixed().getValue(0) instanceof String) {
				// A single blank entry such as "  ", or more than one entry, falls through to
				// child evaluation.
				if (err.getMixed().size() == 1) {
					String errMsg = (String) err.getMixed().getValue(0);
					if (errMsg != null && errMsg.trim().length() > 0)
						return errMsg;
				}
			}

			Data data = AdapterUtil.evaluateChildrenForEObject(ctx, err);
			
			return data.getFormattedContent();
		}
	}
}
