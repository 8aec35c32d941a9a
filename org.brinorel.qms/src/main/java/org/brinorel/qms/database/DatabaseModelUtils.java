package org.brinorel.qms.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.brinorel.qms.database.model.database.Database;
import org.brinorel.qms.database.model.database.InitializationOrUpgrade;
import org.brinorel.qms.database.model.database.Script;
import org.brinorel.qms.database.model.database.Upgrade;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the model of a database, the file <code>database/database.xml</code> beside the classes of its
 * {@link IDatabase}:
 * 
 * <pre>
 * &lt;database perspective="..."&gt;
 *   &lt;initializationOrUpgrade currentAppVersion="1.0.0"&gt;
 *     &lt;script location="schema.sql"/&gt; &lt;data location="data.xml"/&gt;
 *   &lt;/initializationOrUpgrade&gt;
 *   &lt;upgrade version="1.1.0"&gt; &lt;upgradeFile location="upgrade-1.1.0.sql"/&gt; &lt;/upgrade&gt;
 * &lt;/database&gt;
 * </pre>
 * 
 * Locations are relative to the model file; the model hands them on as URLs.
 */
public class DatabaseModelUtils {

	/**
	 * The path of the model in the bundle (or jar) of the database.
	 */
	public static final String MODEL = "database/database.xml"; //$NON-NLS-1$

	/**
	 * Only static methods; there are no instances.
	 */
	private DatabaseModelUtils() {
	}

	/**
	 * @param perspectiveId the perspective
	 * @return the model of its database
	 * @throws DatabaseInitializationException when there is no database or model for the perspective
	 */
	public static Database getDatabase(String perspectiveId) throws DatabaseInitializationException {
		IDatabase database = DatabasePlugin.getDefault().getDatabase(perspectiveId);
		// The leading "/" looks the model up from the root of the database class's loader, not
		// beside its package. A missing database and a missing model give the same exception.
		URL url = database == null ? null : database.getClass().getResource("/" + MODEL); //$NON-NLS-1$
		if (url == null) {
			throw new DatabaseInitializationException("No database model for " + perspectiveId); //$NON-NLS-1$
		}
		return load(url);
	}

	/**
	 * @param url the model file
	 * @return the model, its locations made URLs
	 * @throws DatabaseInitializationException when the file can't be read
	 */
	public static Database load(URL url) throws DatabaseInitializationException {
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is refused, so a model holding one fails to load instead of reading
			// entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			Element root = document.getDocumentElement();
			// Only the first such element, searched among all descendants, is read. When there is
			// none, the catch below reports the model as unreadable.
			Element init = (Element) root.getElementsByTagName("initializationOrUpgrade").item(0); //$NON-NLS-1$
			InitializationOrUpgrade initialization = new InitializationOrUpgrade(init.getAttribute("currentAppVersion")); //$NON-NLS-1$
			addScripts(url, init, "script", initialization.getScript()); //$NON-NLS-1$
			addScripts(url, init, "data", initialization.getData()); //$NON-NLS-1$
			Database database = new Database(root.getAttribute("perspective"), initialization); //$NON-NLS-1$
			// Upgrades are kept in document order, so the file must list them oldest first.
			NodeList upgrades = root.getElementsByTagName("upgrade"); //$NON-NLS-1$
			for (int i = 0; i < upgrades.getLength(); i++) {
				Element element = (Element) upgrades.item(i);
				Upgrade upgrade = new Upgrade(element.getAttribute("version")); //$NON-NLS-1$
				addScripts(url, element, "upgradeFile", upgrade.getUpgradeFile()); //$NON-NLS-1$
				database.getUpgrade().add(upgrade);
			}
			return database;
		} catch (Exception e) {
			throw new DatabaseInitializationException("Unable to read the database model " + url, e); //$NON-NLS-1$
		}
	}

	private static void addScripts(URL base, Element parent, String tag, List<Script> scripts) throws IOException {
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			// The location is resolved against the model, so "schema.sql" beside
			// ".../database/database.xml" becomes ".../database/schema.sql". An absolute URL is
			// kept as it is.
			scripts.add(new Script(new URL(base, ((Element) nodes.item(i)).getAttribute("location")).toString())); //$NON-NLS-1$
		}
	}

	/**
	 * @param location the URL of an SQL script
	 * @return its statements
	 * @throws IOException when it can't be read
	 */
	public static SqlResource loadSQLResource(String location) throws IOException {
		// The location must be an absolute URL. A malformed one throws MalformedURLException,
		// which is an IOException.
		try (InputStream in = new URL(location).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The whole file is read before it is split; read returns -1 at the end.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			// Bytes are decoded as UTF-8, and malformed sequences are replaced rather than
			// rejected.
			return new SqlResource(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
	}
}
