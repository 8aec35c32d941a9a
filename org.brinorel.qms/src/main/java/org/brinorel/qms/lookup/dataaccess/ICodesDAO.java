package org.brinorel.qms.lookup.dataaccess;

import org.brinorel.qms.lookup.data.objects.Code;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;

/**
 * The codes of a lookup table.
 */
public interface ICodesDAO {

	/**
	 * @return the code, or null when the table has none such
	 */
	Code get(String code) throws QMSLookupException;
}
