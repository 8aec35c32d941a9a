/*
 * Intro action whose run passes the site and parameters unchanged to ShowLoginIntroAction.
 */
package org.brinorel.cart.actions;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.brinorel.qms.security.ui.action.ShowLoginIntroAction;

public class ShowApplicationAction extends ShowLoginIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		
		super.run(site, params);
	}

}
