/*
 * Wraps the skip run's output map, keyed by "ENABLED" and "DISABLED" for question-code lists and
 * by question code for default answer lists.
 */
package org.brinorel.qms.skip.engine;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.engine.data.Result;

public class SkipResult implements Result {

    private Map skipResultQuestions = null;

    public SkipResult( Map skipResultQuestions ) {
        this.skipResultQuestions = skipResultQuestions;
    }

    public List<String> getEnabledQuestions() {
        return getQuestions( "ENABLED" );
    }

    public List<String> getDisabledQuestions() {
        return getQuestions( "DISABLED" );
    }

    /**
     * An absent key yields an immutable empty list instead of null.
     */
    private List getQuestions( String type ) {
        List result = (List) skipResultQuestions.get( type );
        return ( result == null ? Collections.EMPTY_LIST : result );
    }

    public Object getData() {
        return skipResultQuestions;
    }

    /**
     * Returns null when no default answers were assigned for the question.
     */
    public List<String> getDefaultAnswers( String question ) {
        return (List) skipResultQuestions.get( question );
    }

}
