package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An item of a form: how it is shown, the answers it offers and those selected. A question is required
 * unless it says otherwise, and enabled unless it says otherwise.
 */
public interface Question extends EObject {
	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	String getShortdescription();

	Display getDisplayType();

	/**
	 * TRUE when the attribute is absent; isSetRequired tells a given value from that default.
	 */
	Decision getRequired();

	/**
	 * @return whether the model gives the required attribute
	 */
	boolean isSetRequired();

	Decision getEnable();

	void setEnable(Decision value);

	/**
	 * Kept as the text the model gives, not as a number.
	 */
	String getMaxLength();

	/**
	 * @return the lookup table of the answers, if any
	 */
	String getLookup();

	/**
	 * @return the answers offered
	 */
	EList<Answer> getAnswer();

	/**
	 * @return the answers given
	 */
	EList<Answer> getSelected();

	/**
	 * Makes the answer the only answer given.
	 */
	void setSelected(Answer answer);

	/**
	 * @return the answers given in the rows of a grid question
	 */
	EList<Row> getRow();
}
