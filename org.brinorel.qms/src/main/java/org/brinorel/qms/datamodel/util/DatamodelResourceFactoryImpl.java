/*
 * Binds data model resources to the shared DatamodelFactory instance.
 */
package org.brinorel.qms.datamodel.util;

import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.expression.util.ModelResourceFactory;

/**
 * Reads and writes data models.
 */
public class DatamodelResourceFactoryImpl extends ModelResourceFactory {

	public DatamodelResourceFactoryImpl() {
		// When DatamodelFactory's static block creates this, eINSTANCE is already assigned.
		super(DatamodelFactory.eINSTANCE);
	}
}
