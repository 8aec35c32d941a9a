package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows whether the resident needs an interpreter.
 */
public interface IPatientInterpreterNeededProvider {

	String getInterpreterNeeded();
}
