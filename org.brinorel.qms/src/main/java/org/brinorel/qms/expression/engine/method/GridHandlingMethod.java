package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * 
 * Caters for a method impacted by a grid question and therefore must handle a lists.  The number of objects passed
 * into each position of the list may vary.
 * 
 *
 */
public abstract class GridHandlingMethod extends Method {
	
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Verifies that the grid method in question contains the appropriate arguments.
	 */
	public void handleParams() throws MethodException {
		// Base checks run first so getArguments is populated before it is indexed by the metainfo
		// argument count.
		super.handleParams();
		Metainfo m = this.getClass().getAnnotation(Metainfo.class);
		if(m != null) {
			// Throws IndexOutOfBoundsException if fewer arguments were supplied than the
			// annotation declares.
			for (int i = 0; i < m.arguments().length; i++ ) {
				Object param = getArguments().get(i);
				if(isNullList(param)) {
					throw createMethodException("Data is missing " + this.getClass().getName(),ExpressionEngineException.Severity.INFO);
				}			
			}
		} else {
			//no meta info so we can't really check
		}
	}
	
	
	
	

}// end class
