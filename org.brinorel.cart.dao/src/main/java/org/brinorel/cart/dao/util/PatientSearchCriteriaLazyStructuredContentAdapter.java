/*
 * Feeds a fixed sorted set of strings, given at construction, to a lazy structured content
 * provider; getElementsRaw ignores its input and returns the set in its sort order.
 */
package org.brinorel.cart.dao.util;

import java.util.SortedSet;

import org.brinorel.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;

public class PatientSearchCriteriaLazyStructuredContentAdapter extends LazyStructuredContentAdapter {
	private SortedSet<String> choices = null;
	
	@SuppressWarnings("unused")
	private PatientSearchCriteriaLazyStructuredContentAdapter() {
	}
	
	public PatientSearchCriteriaLazyStructuredContentAdapter(SortedSet<String> options) {
		super ();
		choices = options;
	}

	@Override
	protected Object[] getElementsRaw(Object inputElement) {
		return choices.toArray(new String[0]);
	}

}
