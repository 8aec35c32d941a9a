package org.brinorel.qms.expression.engine.utils;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * Gives the engine the values of variables that another module holds (a variable with a module id).
 */
public interface IExternalDataResolver {

	/**
	 * @return the value of the variable in the module, a list in grid mode
	 */
	Object resloveData(String moduleId, String varName, Mode mode) throws MethodException;

	/**
	 * The type the engine gives the module's variable.
	 */
	DataTypes.Type resloveType(String moduleId, String varName);
}
