/*
 * Binds the model resource factory base to EditFactory's single instance, passed once at
 * construction.
 */
package org.brinorel.qms.edit.util;

import org.brinorel.qms.edit.EditFactory;
import org.brinorel.qms.expression.util.ModelResourceFactory;

/**
 * Reads and writes edit models.
 */
public class EditResourceFactoryImpl extends ModelResourceFactory {

	public EditResourceFactoryImpl() {
		super(EditFactory.eINSTANCE);
	}
}
