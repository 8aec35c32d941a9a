package org.brinorel.qms.search.ui.util;

import java.util.Collection;

/**
 * Runs the searches of a search form and shows their results.
 */
public interface SearchListener {

	/**
	 * Runs a search.
	 * @param event holds the criteria the user entered
	 */
	void searchPerformed(SearchEvent event);

	/**
	 * Shows another page of the results of the last search.
	 * @param results the records of the page
	 */
	void refreshResults(Collection<?> results);
}
