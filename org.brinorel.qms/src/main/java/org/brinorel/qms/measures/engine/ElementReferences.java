package org.brinorel.qms.measures.engine;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.expression.Statement;

/**
 * Per-run cache of statement results keyed by Statement, so a statement reached again through
 * another path is not re-evaluated.
 */
public class ElementReferences {
	
	
	private Map<Statement, Boolean> resultsOfStatements = new HashMap<Statement, Boolean>();

	/**
	 * Description::::We stored each statement result evaluated by engine so next time if we encountered it again
	 * we reuse the stored result
	 * @param st
	 * @param result
	 */
	public void addResultInCache(Statement st, Boolean result) {
		this.resultsOfStatements.put(st, result);
	}

	public void clearResultFromCache() {
		resultsOfStatements.clear();
	}

	public Boolean getResultFromCache(Statement st) {
		// Returns null both for an unseen statement and for one whose cached result was null, so a
		// null result is evaluated again each time.
		return resultsOfStatements.get(st);
	}
	


	public Map<Statement, Boolean> getAllResults() {
		return resultsOfStatements;
	}

	
	

	
}
