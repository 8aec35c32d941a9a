/*
 * Holds at most one skip engine, one edit engine and one measures engine, and routes each run
 * request to the matching engine. setResource must be called for a type before its run method;
 * otherwise the run throws a WARN-severity ExpressionEngineException. Each run puts the execution
 * type on the context and then delegates. shutdown asks each created engine to shut down but
 * leaves the fields set, so isRunning still reports true for those types afterwards.
 */
package org.brinorel.qms.expression.core.engine;

import java.util.List;

import org.brinorel.qms.edit.engine.EditEngine;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.QMSTopic;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.measure.Measures;
import org.brinorel.qms.measures.engine.MeasuresEngine;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.skip.Topic;
import org.brinorel.qms.skip.engine.SkipEngine;
import org.brinorel.qms.skip.engine.SkipResult;

/*
 * ExpressionService is responsible for coordinating and delagating to assigned expression services.
 * 
 * Use of this relies only on the Context being passed in that represents the state of the user
 * session and all data post-data entry.
 */
public class ExpressionService {
	
	/**
	 * Formvalidator and Expression have no engine here, so setResource ignores them and isRunning
	 * returns false for them.
	 */
	public enum Type {Skip, Edit, Measure, Formvalidator, Expression}

	private SkipEngine skipEngine = null;
	private EditEngine editEngine = null;
	private MeasuresEngine measuresEngine = null;
	
	public ExpressionService() {
		/* noops */
	}

	// Execute 'skipItem'.
	public SkipResult runSkip(Context ctx, String skipItem) throws ExpressionEngineException {
		if (skipEngine == null) {
			throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "Skip model has not been set and an attempt has been made to run skip engine.");
		}
		ctx.setExecutionType(Type.Skip);
		
		return skipEngine.execute(ctx, skipItem);
	}

	// Execute 'editItem'.
	public EditResult runEdits(Context ctx, String editItem, Mode mode) throws ExpressionEngineException {
		if (editEngine == null) {
			throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "Edit model has not been set and an attempt has been made to run edit engine.");
		}
		ctx.setExecutionType(Type.Edit);
		
		// Returns null when no edit errors were collected, as EditEngine does.
		return editEngine.execute(ctx, editItem, mode);
	}

	public MeasureResult runMeasures(Context ctx, String measureItem) throws ExpressionEngineException {
		if (measuresEngine == null) {
			throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "Measures model has not been set and an attempt has been made to run measures engine.");
		}
		ctx.setExecutionType(Type.Measure);
		
		return measuresEngine.execute(ctx, measureItem);
	}

	/**
	 * A single call covers several measure items, and the execution type is set once for all of
	 * them.
	 */
	public List<MeasureResult> runMeasures(Context ctx, List<String> item) throws ExpressionEngineException {
		if (measuresEngine == null) {
			throw new ExpressionEngineException(ExpressionEngineException.Severity.WARN, "Measures model has not been set and an attempt has been made to run measures engine.");
		}
		ctx.setExecutionType(Type.Measure);
		
		return measuresEngine.execute(ctx, item);
	}

	/*
	 * Set execution based on type. If the type is already set, its engine is replaced
	 * by a new one for the given model.
	 */
	public void setResource(Type modelType, QMSTopic model) {
		// Since the Type values are distinct, at most one of these branches runs. A null modelType
		// throws NullPointerException, and a model of the wrong subtype for its type fails the
		// cast.
		if (modelType.equals(Type.Skip)) {
			skipEngine = new SkipEngine((Topic) model);
		}
		if (modelType.equals(Type.Edit)) {
			// Creating the engine registers the edit adapter factory again, and any engine it
			// replaces is not shut down.
			editEngine = new EditEngine((org.brinorel.qms.edit.Topic) model);
		}
		if (modelType.equals(Type.Measure)) {
			measuresEngine = new MeasuresEngine((Measures) model);
		}
	}

	/*
	 * Un-load models.
	 */
	public void shutdown() {
		if (skipEngine != null)
			skipEngine.shutdown();

		if (editEngine != null)
			editEngine.shutdown();

		if (measuresEngine != null)
			measuresEngine.shutdown();
	}

	//query running state of effector...
	public boolean isRunning(Type serviceType) {
		// The comparison is written as Type.X.equals(serviceType), so a null argument returns
		// false instead of throwing.
		if (Type.Skip.equals(serviceType) && skipEngine != null) {
			return true;
		}
		if (Type.Edit.equals(serviceType) && editEngine != null) {
			return true;
		}
		if (Type.Measure.equals(serviceType) && measuresEngine != null) {
			return true;
		}
		return false;
	}	
}
