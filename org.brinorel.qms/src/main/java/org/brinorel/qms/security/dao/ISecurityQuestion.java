package org.brinorel.qms.security.dao;

/**
 * A hint question and the answer that proves the user's identity.
 */
public interface ISecurityQuestion {

	/**
	 * The question shown to the user; the hint answer is what he must give back.
	 */
	String getHintQuestion();

	void setHintQuestion(String hintQuestion);

	String getHintAnswer();

	void setHintAnswer(String hintAnswer);
}
