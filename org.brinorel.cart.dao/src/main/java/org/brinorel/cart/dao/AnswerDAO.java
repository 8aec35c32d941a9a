package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.Answer;

/**
 * Manages instances of {@link Answer} objects in the database using 
 * Hibernate.
 */
public class AnswerDAO
	extends CARTGenericDAO<Answer, String>
{
}
