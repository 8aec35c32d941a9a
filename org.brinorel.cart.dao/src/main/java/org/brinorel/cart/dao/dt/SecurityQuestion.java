/*
 * Holds one hint question and its answer for the ISecurityQuestion contract, each stored and
 * returned exactly as set, both null until set.
 */
package org.brinorel.cart.dao.dt;

import org.brinorel.qms.security.dao.ISecurityQuestion;

public class SecurityQuestion implements ISecurityQuestion {

    private String hintQuestion;

    /**
     * The answer is kept as plain text with no hashing, trimming or case folding, and no
     * comparison is done in this class.
     */
    private String hintAnswer;

    /**
     * @see org.brinorel.qms.security.dao.ISecurityQuestion#getHintAnswer()
     */
    public String getHintAnswer() {
        return this.hintAnswer;
    }

    /**
     * @see org.brinorel.qms.security.dao.ISecurityQuestion#getHintQuestion()
     */
    public String getHintQuestion() {
        return this.hintQuestion;
    }

    /**
     * @see org.brinorel.qms.security.dao.ISecurityQuestion#setHintAnswer(java.lang.String)
     */
    public void setHintAnswer(final String hintAnswer) {
        this.hintAnswer = hintAnswer;
    }

    /**
     * @see org.brinorel.qms.security.dao.ISecurityQuestion#setHintQuestion(java.lang.String)
     */
    public void setHintQuestion(final String hintQuestion) {
        this.hintQuestion = hintQuestion;
    }

}
