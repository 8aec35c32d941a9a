package com.eldano.qutf.admin.model.provider;

import java.util.Date;

/**
 * A provider that knows the date it stopped taking part.
 */
public interface ITerminationDateProvider {

	Date getTerminationDate();
}
