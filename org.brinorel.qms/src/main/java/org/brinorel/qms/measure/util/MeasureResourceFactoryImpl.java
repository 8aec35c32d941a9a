/*
 * Registered for the measure extension by MeasureFactory's static block, it passes that factory's
 * single instance to the model resource factory.
 */
package org.brinorel.qms.measure.util;

import org.brinorel.qms.expression.util.ModelResourceFactory;
import org.brinorel.qms.measure.MeasureFactory;

/**
 * Reads and writes measure models.
 */
public class MeasureResourceFactoryImpl extends ModelResourceFactory {

	public MeasureResourceFactoryImpl() {
		super(MeasureFactory.eINSTANCE);
	}
}
