package com.eldano.qutf.admin.model.patient;

/**
 * A patient that knows the resident's room number.
 */
public interface IPatientRoomNumberProvider {

	String getRoomNumber();
}
