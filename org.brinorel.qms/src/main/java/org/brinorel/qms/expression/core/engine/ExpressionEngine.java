package org.brinorel.qms.expression.core.engine;

import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.QMSTopic;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.adapter.ExpressionAdapterFactory;
import org.brinorel.qms.expression.engine.data.Result;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/*
 * Base engine for skip, edit and measures interpretation.
 * 
 * The engine is initialized with a topic model and executes a single question
 * of that model at a time.
 */
public class ExpressionEngine implements IExpressionEngine {

	private QMSTopic topic = null;	

	public ExpressionEngine() { 
		AdapterFactory.registerFactory(ExpressionService.Type.Expression, ExpressionAdapterFactory.getInstance());
	}
	
	public ExpressionEngine(QMSTopic topic) {
		this();
		
		this.topic = topic;
	}

	/*
	 * Execute 'item'. Clears previous output, then runs against the data on the context.
	 */
	@Override
	public Result execute(Context ctx, String questionCode) throws ExpressionEngineException {
		// Output and grid indicators are cleared first so results from an earlier question do not
		// leak in.
		resetOldResults(ctx);

		ctx.setCurrentExpressionModel(topic);

		executeWithExistingOutput(ctx, questionCode);
		
		// Always returns null; subclasses build their own result from the context.
		return null;
	}
	
	private void resetOldResults(Context ctx) {
		ctx.reset(Context.Type.OUTPUT);
		ctx.clearAllGridInactivateIndicators();
	}

	private void executeWithExistingOutput(Context ctx, String questionCode)
			throws ExpressionEngineException {
		// An unknown question code is silently ignored and leaves the output empty.
		Item question = AdapterUtil.findQuestionByQuestionCd(topic, questionCode);
		if (question != null) {
			runExpression(ctx, question);
		}
	}
	
	private void runExpression(Context ctx, Item question) throws ExpressionEngineException {
		Command command = AdapterFactory.createAdapter(question);
		
		command.evaluate(ctx);
	}

	/*
	 * Un-initialize...
	 */
	public void shutdown() {
		if (topic != null) {
			topic.eAdapters().clear();
			topic = null;
		}
	}
}
