/*
 * Resolves a fragment link by its reference name against the current expression model and runs the
 * fragment it finds. An unknown name is logged and skipped without error. The result is always
 * false.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Fragment;
import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class FragmentLinkAdapter extends AbstractExpressionEngineAdapter
		implements Command {

	@Override
	public Boolean evaluate(Context context) throws ExpressionEngineException {
		FragmentLink fragLink = (FragmentLink) target;
		String fragName = fragLink.getReference();
		logMessage(context, "\n Fragment Link: " + fragName);
		Fragment frag = org.brinorel.qms.expression.engine.adapter.AdapterUtil.findFragmentByName(
				context.getCurrentExpressionModel(), fragName);
		if (frag != null) {
			executeAdapter(frag, context);
		}
		return Boolean.FALSE;
	}

}
