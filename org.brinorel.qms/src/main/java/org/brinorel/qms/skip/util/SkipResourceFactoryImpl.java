/*
 * Ties the shared model resource handling to the skip model by passing SkipFactory.eINSTANCE to
 * its superclass.
 */
package org.brinorel.qms.skip.util;

import org.brinorel.qms.expression.util.ModelResourceFactory;
import org.brinorel.qms.skip.SkipFactory;

/**
 * Reads and writes skip models.
 */
public class SkipResourceFactoryImpl extends ModelResourceFactory {

	public SkipResourceFactoryImpl() {
		super(SkipFactory.eINSTANCE);
	}
}
