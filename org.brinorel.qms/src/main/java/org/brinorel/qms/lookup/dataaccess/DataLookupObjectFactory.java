package org.brinorel.qms.lookup.dataaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.brinorel.qms.lookup.data.objects.Code;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;
import org.brinorel.qms.util.SessionUtils;

/**
 * Gives the lookup tables of the project: the table of a type is the file <code>lookup/</code><i>type</i>
 * <code>.properties</code> among the project artifacts, each line a code and its description.
 */
public class DataLookupObjectFactory {

	private DataLookupObjectFactory() {
	}

	/**
	 * @return the table of the type, or null when the project has none such
	 */
	public static ICodesDAO getCodesDAO(String lookupType) {
		String artifacts = SessionUtils.getProjectArtifactsURL();
		// The artifacts URL is used as a path prefix and must end with a separator, e.g. "/p/" and
		// "sex" give "/p/lookup/sex.properties".
		final File table = new File(artifacts + "lookup" + File.separator + lookupType + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		if (artifacts == null || !table.isFile()) {
			return null;
		}
		return new ICodesDAO() {
			public Code get(String code) throws QMSLookupException {
				// The file is read again on every lookup, so edits to it show at once.
				Properties codes = new Properties();
				try (InputStream in = new FileInputStream(table)) {
					codes.load(in);
				} catch (IOException e) {
					throw new QMSLookupException(e);
				}
				String description = codes.getProperty(code);
				return description == null ? null : new Code(code, description);
			}
		};
	}
}
