package org.brinorel.qms.search.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.hibernate.dao.PagingModel;

/**
 * Cuts the page asked for out of a result list.
 */
public final class SearchResultsUtil {

	private SearchResultsUtil() {
	}

	/**
	 * @param pagingModel the position of the first record and the page length
	 * @param results all the results
	 * @return the records of the page; fewer at the end of the list, none past it
	 */
	public static List<?> subRange(PagingModel pagingModel, List<?> results) {
		if (results == null) {
			return new ArrayList<Object>();
		}
		// Clamping start to 0..size keeps subList from throwing; e.g. size 10 and start 15 give
		// start 10 and an empty page.
		int start = Math.max(0, Math.min(pagingModel.getStart(), results.size()));
		// A max length of zero or less means no limit, so the page runs to the end of the list.
		int end = pagingModel.getMaxLength() > 0 ? Math.min(results.size(), start + pagingModel.getMaxLength())
				: results.size();
		// Copies the view so the page stays usable if the full list changes later.
		return new ArrayList<Object>(results.subList(start, end));
	}
}
