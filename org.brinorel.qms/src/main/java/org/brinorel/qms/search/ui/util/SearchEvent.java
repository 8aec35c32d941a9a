package org.brinorel.qms.search.ui.util;

import java.util.EventObject;

import org.brinorel.qms.search.util.SearchCriteria;

/**
 * A search asked for by the user.
 */
public class SearchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final SearchCriteria[] searchCriteria;

	/**
	 * @param source the search form
	 * @param searchCriteria the criteria the user entered
	 */
	public SearchEvent(Object source, SearchCriteria[] searchCriteria) {
		super(source);
		// Kept as passed, not copied: changes to the array after construction show through
		// getSearchCriteria.
		this.searchCriteria = searchCriteria;
	}

	/**
	 * @return the criteria the user entered, each with its field, operator and value
	 */
	public SearchCriteria[] getSearchCriteria() {
		return searchCriteria;
	}
}
