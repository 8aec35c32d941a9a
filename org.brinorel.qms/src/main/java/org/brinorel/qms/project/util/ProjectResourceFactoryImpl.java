/*
 * Reads and writes project documents through the single ProjectFactory instance.
 */
package org.brinorel.qms.project.util;

import org.brinorel.qms.expression.util.ModelResourceFactory;
import org.brinorel.qms.project.ProjectFactory;

/**
 * Reads and writes projects.
 */
public class ProjectResourceFactoryImpl extends ModelResourceFactory {

	public ProjectResourceFactoryImpl() {
		super(ProjectFactory.eINSTANCE);
	}
}
