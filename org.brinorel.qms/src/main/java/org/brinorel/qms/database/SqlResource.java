package org.brinorel.qms.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements of one SQL script.
 */
public class SqlResource {

	private final List<String> statement = new ArrayList<String>();

	/**
	 * Splits the script at each ";" that ends a line; lines that start with "--" are comments.
	 * @param text the script
	 */
	public SqlResource(String text) {
		StringBuilder current = new StringBuilder();
		// Lines end with LF or CRLF.
		for (String line : text.split("\r?\n")) { //$NON-NLS-1$
			String trimmed = line.trim();
			if (trimmed.startsWith("--")) { //$NON-NLS-1$
				continue;
			}
			if (trimmed.endsWith(";")) { //$NON-NLS-1$
				// The ";" is dropped. Only a ";" that ends a line splits, so "a; b;" on one line
				// gives a single statement, "a; b".
				current.append(trimmed, 0, trimmed.length() - 1);
				add(current);
			} else {
				// Lines that don't end a statement are kept untrimmed, with their newline.
				current.append(line).append('\n');
			}
		}
		// Text after the last ";" becomes the last statement. Blank statements are dropped in add.
		add(current);
	}

	private void add(StringBuilder current) {
		String sql = current.toString().trim();
		if (sql.length() > 0) {
			statement.add(sql);
		}
		current.setLength(0);
	}

	/**
	 * @return the statements, in the order they stand
	 */
	public List<String> getStatement() {
		return statement;
	}
}
