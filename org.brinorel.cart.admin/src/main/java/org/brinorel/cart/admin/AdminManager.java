/*
 * Static access to the patient, provider and user managers, each fetched from the running
 * AdminPlugin's adapter cache, so repeated calls return the instance cached for that manager
 * class.
 */
package org.brinorel.cart.admin;

import com.eldano.jraven.admin.impl.PatientManager;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;

public class AdminManager 
{

	public static final String PROVIDER_PROPERTY = "PROVIDER";
	public static final String PATIENT_PROPERTY = "PATIENT";
	public static final String USER_PROPERTY = "USER";
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private AdminManager()
	{
		
	}
	
	public static PatientManager getPatientManager()
	{
		return (PatientManager) AdminPlugin.getDefault().getAdapter(PatientManager.class);
	}
	
	public static ProviderManager getProviderManager()
	{
		return (ProviderManager) AdminPlugin.getDefault().getAdapter(ProviderManager.class);
	}
	
	public static UserManager getUserManager()
	{
		return (UserManager) AdminPlugin.getDefault().getAdapter(UserManager.class);
	}
	
}
