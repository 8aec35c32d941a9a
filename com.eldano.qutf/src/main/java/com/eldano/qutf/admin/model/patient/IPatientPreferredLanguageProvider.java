package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the resident's preferred language.
 */
public interface IPatientPreferredLanguageProvider {

	String getPreferredLanguage();
}
