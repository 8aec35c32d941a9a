package org.brinorel.qms.expression.engine.operator;

import java.util.Collection;

import org.brinorel.qms.expression.engine.data.Data;

/**
 * This is a null or empty check
 * 
 */
public class EmptyCheckOperator extends AbstractOperator {
	
    /**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) {
		// An empty check ignores the right-hand side entirely.
		if (lhd == null ||
				lhd.getValue() == null ||
				lhd.getValue().toString().trim().length() == 0) {
			return true;
		}
		if (lhd.getValue() instanceof Collection) {
			if (((Collection)lhd.getValue()).isEmpty()) {
				return true;
			}
			
		}
		return false;
	}

    /**
     * Any data, including null, is valid for an empty check.
     */
    @Override
    public boolean isValidData(Data lhd, Data rhd)
    {
        // Overridden so that operate never rejects null values before the empty check runs.
        return true;
    }
}
