/*
 * Expression-engine method that returns Boolean.TRUE when any measure in its list argument
 * matches, ignoring case, any measure stored under LOADED_MEASURES in the context's input, and
 * Boolean.FALSE otherwise.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "IsMeasuresSelected",
		core = true,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Checks if one the measures passed as parameters is selected on abstraction screen",
		arguments = @Argument(
				mask = "",
				description = "A List of measures to check if currently selected on abstraction screen.",
				type = Metainfo.Type.LIST),
				usage = "Example: IsMeasuresSelected({HF-1, HF-2})result = true")
public class IsMeasuresSelected extends Method {

	@Override
	protected Object internalExecute(final Context ctx) throws ExpressionEngineException {
		// get the arguments gans FROM THE METHOD
		List<String> measures = (List<String>) getArguments().get(0);

		//get the selected measures from the context
		List<String> selMeasures = (List<String>)ctx.lookup(Context.Type.INPUT, "LOADED_MEASURES");
		//TODO - May want to do check for null
		for(String aMeasure : measures) {
			// The nested scan stops at the first match: with measures {HF-1, HF-2} and loaded
			// [hf-2], the second outer pass finds hf-2 and returns TRUE. An empty list on either
			// side falls through to FALSE.
			for(String selMeasure : selMeasures) {
				if(selMeasure.equalsIgnoreCase(aMeasure)) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
}
