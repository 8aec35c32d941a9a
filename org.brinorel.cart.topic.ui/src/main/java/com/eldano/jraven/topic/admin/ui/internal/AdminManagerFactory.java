/*
 * Hands out a new patient or provider manager on each call; none is cached.
 */
package com.eldano.jraven.topic.admin.ui.internal;

public class AdminManagerFactory {

	public static PatientManager getPatientManager() {
		return new PatientManager();
	}

	public static ProviderManager getProviderManager() {
		return new ProviderManager();
	}
}
