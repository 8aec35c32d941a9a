package org.brinorel.qms.database.util;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brinorel.qms.database.DatabaseInitializationException;
import org.brinorel.qms.database.DatabaseModelUtils;
import org.brinorel.qms.database.model.database.Database;
import org.brinorel.qms.database.model.database.Script;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes a new database from the model in a bundle (see {@link DatabaseModelUtils}): it runs the initialization
 * scripts, then inserts the rows of its data files:
 * 
 * <pre>
 * &lt;data&gt;
 *   &lt;row table="security_role"&gt; &lt;column name="id"&gt;7&lt;/column&gt; ... &lt;/row&gt;
 * &lt;/data&gt;
 * </pre>
 * 
 * A column without text, or with the attribute null="true", is inserted as NULL.
 */
public class XmlDatabaseInitializer {

	private final Connection con;

	private final Bundle bundle;

	/**
	 * @param con a connection to the new schema
	 * @param bundle the bundle that holds the model
	 */
	public XmlDatabaseInitializer(Connection con, Bundle bundle) {
		this.con = con;
		this.bundle = bundle;
	}

	/**
	 * @param perspectiveId the perspective whose database is made
	 * @throws DatabaseInitializationException when the model is not the perspective's, or a script or row fails
	 */
	public void initialize(String perspectiveId) throws DatabaseInitializationException {
		URL url = bundle.getEntry(DatabaseModelUtils.MODEL);
		if (url == null) {
			throw new DatabaseInitializationException("No database model in " + bundle.getSymbolicName()); //$NON-NLS-1$
		}
		Database model = DatabaseModelUtils.load(url);
		if (!perspectiveId.equals(model.getPerspective())) {
			throw new DatabaseInitializationException("The database model of " + bundle.getSymbolicName() //$NON-NLS-1$
					+ " is not for " + perspectiveId); //$NON-NLS-1$
		}
		// Holds the statement or data file being run, so the failure message names where
		// initialization stopped; it stays null if the failure comes before the first statement.
		String current = null;
		try {
			for (Script script : model.getInitializationOrUpgrade().getScript()) {
				for (String sql : DatabaseModelUtils.loadSQLResource(script.getLocation()).getStatement()) {
					current = sql;
					// Each statement gets its own Statement, closed before the next one runs.
					try (Statement statement = con.createStatement()) {
						statement.executeUpdate(sql);
					}
				}
			}
			// Data files load only after every script has run, so the tables they fill exist by
			// then.
			for (Script data : model.getInitializationOrUpgrade().getData()) {
				current = data.getLocation();
				insertRows(data.getLocation());
			}
		} catch (Exception e) {
			// Any failure, SQL or XML, ends initialization here; rows inserted before it are not
			// removed by this method.
			throw new DatabaseInitializationException("Unable to initialize the database at: " + current, e); //$NON-NLS-1$
		}
	}

	private void insertRows(String location) throws Exception {
		NodeList rows;
		try (InputStream in = new URL(location).openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rejecting any DOCTYPE makes a data file that has one fail to parse, so no DTD or
			// entity it names is read.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			// Finds row elements at any depth, in document order, not only the direct children of
			// data.
			rows = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("row"); //$NON-NLS-1$
		}
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			// Column elements nested anywhere inside the row count as well.
			NodeList columns = row.getElementsByTagName("column"); //$NON-NLS-1$
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<String> values = new ArrayList<String>();
			for (int j = 0; j < columns.getLength(); j++) {
				Element column = (Element) columns.item(j);
				names.append(j == 0 ? "" : ", ").append(identifier(column.getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				marks.append(j == 0 ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
				String text = column.getTextContent();
				// Only empty text becomes NULL; text of just spaces is inserted as it stands.
				values.add("true".equals(column.getAttribute("null")) || text.length() == 0 ? null : text); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// For example, table security_role with columns id and name gives INSERT INTO
			// `security_role` (`id`, `name`) VALUES (?, ?).
			String sql = "INSERT INTO " + identifier(row.getAttribute("table")) + " (" + names + ") VALUES (" + marks + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			try (PreparedStatement statement = con.prepareStatement(sql)) {
				for (int j = 0; j < values.size(); j++) {
					// Every value, numbers included, is bound as a string.
					statement.setString(j + 1, values.get(j));
				}
				statement.executeUpdate();
			}
		}
	}

	/**
	 * Only letters, digits and underscores pass, so a name cannot end the backquotes; an empty
	 * name fails as well.
	 */
	private static String identifier(String name) throws SQLException {
		if (!name.matches("\\w+")) { //$NON-NLS-1$
			throw new SQLException("Not a table or column name: " + name); //$NON-NLS-1$
		}
		return "`" + name + "`"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
