/*
 * SWT listener for a home screen button: on selection it resolves its message key and opens the
 * editor that the resolved text names. handleEvent looks up the key through Messages on every
 * event. openEditor maps the text, ignoring case, to one of eight choices, initializes the chosen
 * action with the active workbench window and runs it. Export and Import further choose between
 * mds2 and mds3 action classes from the logged-in user's getMds20Support value.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.datatransfer.ui.actions.mds2.ExportEditorAction;
import com.eldano.jraven.datatransfer.ui.actions.mds2.ImportEditorAction;
import com.eldano.jraven.homescreen.ui.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.actions.PatientEditorAction;
import org.brinorel.cart.admin.ui.actions.ProviderEditorAction;
import org.brinorel.cart.admin.ui.actions.UserEditorAction;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.report.action.AssessmentDataEntryByStatusAction;
import org.brinorel.cart.report.action.EventTrackingAction;
import org.brinorel.cart.topic.ui.actions.AbstractionSearchEditorAction;

public class HomeScreenDefaultButtonListener implements Listener {

	/**
	 * This is a key into the messages bundle, not the label itself; it is resolved only when an
	 * event arrives.
	 */
	private String messagesLookupKey = null;
	
	public HomeScreenDefaultButtonListener(final String key) {
		this.messagesLookupKey = key;
	}
	
	public void handleEvent(Event event) {
		//if it was a widgetSelect event, open the appropriate editor.
		switch (event.type) {
			// Every event type other than Selection is ignored.
			case SWT.Selection:
				// A missing key resolves to "!key!", which matches no branch, so nothing opens.
				openEditor(Messages.getString(this.messagesLookupKey));
			break;
		}
	}
	
	private void openEditor(final String editor) {
		// Fetched on every call, though only the Export and Import branches use it.
		final UserManager userManager = AdminManager.getUserManager();
		final IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Comparisons ignore case, so a resolved value of "resident" opens the same editor as
		// "Resident". An unmatched or null value falls through every branch and opens nothing.
		if (StringUtils.equalsIgnoreCase("Assessment", editor)) {
			//AbstractionSearchEditorAction open
			AbstractionSearchEditorAction asea = new AbstractionSearchEditorAction();
			asea.init(ww);
			// run receives a null IAction argument here and in the other branches that take one.
			asea.run(null);
		} else if (StringUtils.equalsIgnoreCase("Resident", editor)) {
			//PatientEditorAction open
			PatientEditorAction pea = new PatientEditorAction();
			pea.init(ww);
			pea.run(null);
		} else if (StringUtils.equalsIgnoreCase("Export", editor)) {
			//if user is MDS 2.0, run ExportEditorAction, else run mds3.ExportEditorAction
			final User user = userManager.getLoggedInUser();
			// Only the exact string "1" selects the mds2 classes. Any other value, including null,
			// selects the mds3 classes of the same simple name, which are written with their full
			// name to avoid clashing with the imports.
			if (StringUtils.equals("1", user.getMds20Support())) {
				//run v2 export editor action
				ExportEditorAction e2ea = new ExportEditorAction();
				e2ea.init(ww);
				e2ea.run(null);
			} else {
				//run v3 export editor action
				com.eldano.jraven.datatransfer.ui.actions.mds3.ExportEditorAction e3ea = new com.eldano.jraven.datatransfer.ui.actions.mds3.ExportEditorAction();
				e3ea.init(ww);
				e3ea.run(null);
			}
		} else if (StringUtils.equalsIgnoreCase("EventReport", editor)) {
			//EventTrackingAction
			EventTrackingAction eta = new EventTrackingAction();
			eta.init(ww);
			// These two report actions are started through their no-argument run().
			eta.run();
		} else if (StringUtils.equalsIgnoreCase("StatusReport", editor)) {
			//AssessmentDataEntryByStatusAction
			AssessmentDataEntryByStatusAction adebsa = new AssessmentDataEntryByStatusAction();
			adebsa.init(ww);
			adebsa.run();
		} else if (StringUtils.equalsIgnoreCase("Import", editor)) {
			//if user is MDS 2.0, run ImportEditorAction, else run mds3.ImportEditorAction
			final User user = userManager.getLoggedInUser();
			// Same "1" rule as the Export branch.
			if (StringUtils.equals("1", user.getMds20Support())) {
				//run v2 import editor action
				ImportEditorAction i2ea = new ImportEditorAction();
				i2ea.init(ww);
				i2ea.run(null);
			} else {
				//run v3 import editor action
				com.eldano.jraven.datatransfer.ui.actions.mds3.ImportEditorAction i3ea = new com.eldano.jraven.datatransfer.ui.actions.mds3.ImportEditorAction();
				i3ea.init(ww);
				i3ea.run(null);
			}
		} else if (StringUtils.equalsIgnoreCase("Facility", editor)) {
			//ProviderEditorAction open
			ProviderEditorAction pea = new ProviderEditorAction();
			pea.init(ww);
			pea.run(null);
		} else if (StringUtils.equalsIgnoreCase("User", editor)) {
			//UserEditorAction open
			UserEditorAction uea = new UserEditorAction();
			uea.init(ww);
			uea.run(null);
		}
	}

}
