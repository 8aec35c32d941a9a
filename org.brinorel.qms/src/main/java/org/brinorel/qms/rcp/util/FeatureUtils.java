package org.brinorel.qms.rcp.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brinorel.qms.util.LogUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.w3c.dom.Element;

/**
 * Reads the features installed with the application: <code>features/&lt;id&gt;_&lt;version&gt;/feature.xml</code> in
 * the install location, whose root element gives <code>id</code>, <code>version</code> and <code>display</code>.
 */
public class FeatureUtils {

	private FeatureUtils() {
	}

	/**
	 * @return the installed features by id, in the order of their folders; empty when the application runs without
	 *         features
	 */
	public static Map<String, AppFeatureInfo> getXMLFeatureInfo() {
		Map<String, AppFeatureInfo> features = new LinkedHashMap<String, AppFeatureInfo>();
		// Outside a running platform, as on a plain class path, there is no install location and
		// the result is empty.
		Location install = Platform.isRunning() ? Platform.getInstallLocation() : null;
		// listFiles gives null when the features folder is missing or isn't a directory, which
		// also yields the empty map.
		File[] folders = install == null || install.getURL() == null ? null
				: new File(install.getURL().getFile(), "features").listFiles(); //$NON-NLS-1$
		if (folders == null) {
			return features;
		}
		// listFiles has no set order, so sorting by name gives the same order on every run.
		java.util.Arrays.sort(folders);
		for (File folder : folders) {
			File xml = new File(folder, "feature.xml"); //$NON-NLS-1$
			if (xml.isFile()) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
					// A root without an id is keyed by the empty string. Two features with the
					// same id keep the later folder in sort order.
					features.put(root.getAttribute("id"), new AppFeatureInfo(root.getAttribute("id"), //$NON-NLS-1$ //$NON-NLS-2$
							root.getAttribute("version"), root.getAttribute("display"))); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Exception e) {
					// An unreadable file is logged and skipped; the other features are still read.
					LogUtils.log("Unable to read " + xml + ".", FeatureUtils.class.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return features;
	}
}
