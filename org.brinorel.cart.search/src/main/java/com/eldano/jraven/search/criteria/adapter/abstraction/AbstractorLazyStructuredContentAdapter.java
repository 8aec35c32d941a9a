/*
 * Supplies a lazily loaded structured-content adapter with the abstractor IDs that the logged-in
 * user may see, chosen from that user's permissions each time elements are requested.
 */
package com.eldano.jraven.search.criteria.adapter.abstraction;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.impl.AssessmentManager;

import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;

@SuppressWarnings("unused")
public class AbstractorLazyStructuredContentAdapter extends LazyStructuredContentAdapter {

	/**
	 * All three collaborators are fetched once, when the adapter is built, and reused by every
	 * call to getElementsRaw.
	 */
	private final UserManager userAdapter = AdminManager.getUserManager();
	private final PermissionsManager permMan = new PermissionsManager();
	private final IAssessmentManager am = AssessmentManager.getInstance();

	public AbstractorLazyStructuredContentAdapter() {
		super();
	}
	
	@Override
	protected Object[] getElementsRaw(Object inputElement) {

		User loggedInUser = userAdapter.getLoggedInUser();
		// Permissions are tested from broadest to narrowest, so a user holding several gets the
		// widest list: every abstractor ID, then the provider's IDs, then only the user's own ID,
		// else an empty array.
		if (permMan.userHasSystemAdminPermission(loggedInUser) == Boolean.TRUE)  {
			return am.getAllCARTAbstractorIDs().toArray();
		} else if (permMan.userHasPermission(loggedInUser,PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE) {
			return am.getAbstractorIDsForTheProvider(loggedInUser.getProvider().getId()).toArray();
		} else if (permMan.userHasPermission(loggedInUser,PermissionsManager.Permission.ABSTRACTOR_PERMISSION) == Boolean.TRUE) {
			return new String[] {loggedInUser.getId()};
		} else {
			return new String[] {};
		}
		
	}

}
