package org.brinorel.qms.hibernate.type;

import java.util.Date;

import org.brinorel.qms.util.EncryptionUtil;

/**
 * A date property stored encrypted with {@link EncryptionUtil}: the encrypted text of its time in milliseconds.
 */
public class EncryptedDateType extends EncryptedStringType {

	@SuppressWarnings("rawtypes")
	@Override
	public Class returnedClass() {
		return Date.class;
	}

	@Override
	protected Object decrypt(String value) {
		// Stored as the decimal text of the milliseconds, e.g. a date 1000 ms past the epoch is
		// encrypted from "1000".
		return value == null ? null : new Date(Long.parseLong(EncryptionUtil.de(value)));
	}

	@Override
	protected String encrypt(Object value) {
		return value == null ? null : EncryptionUtil.en(Long.toString(((Date) value).getTime()));
	}

	@Override
	public Object deepCopy(Object value) {
		// Dates are mutable, so Hibernate's snapshot must be a separate copy for a change to the
		// entity's date to be seen.
		return value == null ? null : new Date(((Date) value).getTime());
	}

	@Override
	public boolean isMutable() {
		return true;
	}
}
