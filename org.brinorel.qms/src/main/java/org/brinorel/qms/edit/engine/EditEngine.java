/*
 * Runs an edit model against one item and wraps the errors gathered on the context in an
 * EditResult. The constructor passes the model to the base engine and registers the edit adapter
 * factory under the Edit type. execute puts the mode on the context, lets the base engine evaluate
 * the item, and then reads the EDITERRORS output entry.
 */
package org.brinorel.qms.edit.engine;

import java.util.List;

import org.brinorel.qms.edit.Topic;
import org.brinorel.qms.edit.engine.adapter.EditAdapterFactory;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.QMSTopic;
import org.brinorel.qms.expression.core.engine.ExpressionEngine;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class EditEngine extends ExpressionEngine{

	//EditEngine created w/Edit model; registers the edit adapter factory
	public EditEngine(Topic editModel) {
		super((QMSTopic) editModel);
		
		AdapterFactory.registerFactory(ExpressionService.Type.Edit, getAdapterFactory());
	}
	
	public EditResult execute(Context ctx, String item, Mode type)
			throws ExpressionEngineException {
		ctx.setMode(type);

		// The base run resets OUTPUT first, so EDITERRORS holds only the errors from this run.
		super.execute(ctx, item);
		
		return retrieveResult(ctx);
	}

	/**
	 * Returns null when no adapter stored an EDITERRORS list, so callers of execute must handle a
	 * null result.
	 */
	private EditResult retrieveResult(Context ctx) {
		EditResult result = null;
		
		if (ctx.lookup(Context.Type.OUTPUT, "EDITERRORS") != null) {
			result = new EditResult((List) ctx.lookup(Context.Type.OUTPUT, "EDITERRORS"));
		}

		return result;
	}

	public AdapterFactory getAdapterFactory() {
		return EditAdapterFactory.getInstance();
	}
}
