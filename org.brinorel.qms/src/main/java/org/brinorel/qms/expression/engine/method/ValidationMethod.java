package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.adapter.Context;

// Base for generic validation steps that return TRUE, FALSE, or MISSING_DATA.

public class ValidationMethod extends Method {
    /**
     * These are string values, not Boolean, so callers must compare with equals against these
     * constants.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String MISSING_DATA = "missing_data";

    @Override
    protected Object internalExecute(Context context) {
        // This base returns null. Subclasses supply the real result.
        return null;
    }
}
