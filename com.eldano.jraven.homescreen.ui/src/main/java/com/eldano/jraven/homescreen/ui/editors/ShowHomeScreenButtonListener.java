/*
 * Saves the opt-out check box to the logged-in user's show-home-screen flag on each selection
 * event: a ticked box stores false, an unticked one true.
 */
package com.eldano.jraven.homescreen.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.util.LogUtils;

public class ShowHomeScreenButtonListener implements Listener {

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.Selection:
			Object obj = event.widget;
			if (obj instanceof Button) {
				UserDAO userDao = new UserDAO();
				// A user must be logged in, since the flag is set on it without a null check.
				User user = AdminManager.getUserManager().getLoggedInUser();
				if (((Button)obj).getSelection()) {
					user.setShowHomescreen(false);
				} else {
					user.setShowHomescreen(true);
				}
				// A failed save is only logged; the user object keeps the new value.
				try {
					userDao.save(user);
				} catch (PersistenceException e) {
					LogUtils.log("Unable to set user's show home screen setting.", getClass().getName(), e);
				}
			}

			break;
		}

	}

}
