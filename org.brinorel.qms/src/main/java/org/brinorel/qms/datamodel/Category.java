/*
 * Exposes a form section's name, description and questions, which DatamodelFactory.CategoryImpl
 * reads by feature name.
 */
package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A section of questions.
 */
public interface Category extends EObject {
	String getName();

	String getDescription();

	EList<Question> getQuestion();
}
