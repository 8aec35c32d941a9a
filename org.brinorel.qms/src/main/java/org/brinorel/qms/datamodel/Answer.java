package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An answer of a question; the answer that opens a grid holds the grid's questions.
 */
public interface Answer extends EObject {
	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	boolean isSelected();

	void setSelected(boolean value);

	/**
	 * Kept apart from the selected flag; both are plain booleans.
	 */
	boolean isNotAssessed();

	void setNotAssessed(boolean value);

	/**
	 * The questions of the grid this answer opens.
	 */
	EList<Question> getQuestion();
}
