/*
 * Logs application start and stop with a version string and, on shutdown, tears down the session
 * bound to the current perspective and ends the login timeout. startUp works out the version once
 * and keeps it in appVersion, so shutdown on the same instance logs the same value.
 */
package org.brinorel.cart;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.brinorel.qms.lifecycle.ILifeCycleListener;
import org.brinorel.qms.lifecycle.LifeCycleException;
import org.brinorel.qms.rcp.util.AppFeatureInfo;
import org.brinorel.qms.rcp.util.FeatureUtils;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class LifeCycleListener implements ILifeCycleListener {


	/**
	 * Stays null until startUp finds a displayed feature; both log messages then fall back to the
	 * bundle version header returned by CARTPlugin.getVersion().
	 */
	private String appVersion = null;
	
	/**
	 * // Log start up
     */
	public void startUp(IProgressMonitor monitor) throws LifeCycleException {

	   Map<String, AppFeatureInfo> listOfFeatureInfo = FeatureUtils.getXMLFeatureInfo();
       Set<String> keys = listOfFeatureInfo.keySet();
       AppFeatureInfo featureInfo = null;
       
       // Takes the version of the first entry, in the map's iteration order, whose display flag
       // equals "yes" in any case, such as "YES"; a null flag never matches.
       for (String key : keys) {
           featureInfo = listOfFeatureInfo.get(key);
           if (StringUtils.equalsIgnoreCase("yes", featureInfo.getDisplayFlag())) {
        	   appVersion = featureInfo.getFeatureVersion();
               break;
           }
       }
       
       String message = MessageFormat.format("Starting jRaven version {0}.", (appVersion != null) ? appVersion : CARTPlugin.getVersion());
	   LogUtils.log(message, CARTPlugin.pluginId(), IStatus.INFO);
       System.out.println(message);
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.lifecycle.ILifeCycleListener#shutdown()
	 */
	public Integer shutdown() throws LifeCycleException {
	
		// Looked up before removeSession so the session can still be invalidated; when none
		// exists, only the removal by perspective id happens.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if ( session != null) {
			session.invalidate();
		}
		SessionManager.newInstance().removeSession(PerspectiveUtils.getCurrentPerspectiveId());
		LoginTimeOutManager.newInstance().end();
		
		
		String message = MessageFormat.format("Stopping jRaven version {0}.", (appVersion != null) ? appVersion : CARTPlugin.getVersion());
		LogUtils.log(message, CARTPlugin.pluginId(), IStatus.INFO);
		System.out.println(message);
		
		return null;
	}
	

}
