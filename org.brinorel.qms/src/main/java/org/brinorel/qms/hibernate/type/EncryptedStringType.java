package org.brinorel.qms.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.brinorel.qms.util.EncryptionUtil;
import org.hibernate.usertype.UserType;

/**
 * A text property stored encrypted with {@link EncryptionUtil}. Restrictions on the property compare the encrypted
 * values, so equality works in the database while ordering and "like" must be done in memory.
 */
public class EncryptedStringType implements UserType {

	/**
	 * One VARCHAR column holds the encrypted text.
	 */
	private static final int[] SQL_TYPES = { Types.VARCHAR };

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return String.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
		return decrypt(rs.getString(names[0]));
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
		st.setString(index, encrypt(value));
	}

	/**
	 * @param value the stored text
	 * @return the plain value
	 */
	protected Object decrypt(String value) {
		return EncryptionUtil.de(value);
	}

	/**
	 * @param value the plain value
	 * @return the text to store
	 */
	protected String encrypt(Object value) {
		// Null is stored as SQL NULL, not encrypted.
		return value == null ? null : EncryptionUtil.en(value.toString());
	}

	public boolean equals(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object x) {
		return x == null ? 0 : x.hashCode();
	}

	/**
	 * Strings are immutable, so a value serves as its own copy; EncryptedDateType overrides this
	 * and isMutable for its mutable dates.
	 */
	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	/**
	 * Disassembling, assembling and replacing all go through deepCopy, so a subclass's copy also
	 * applies to caching and merging.
	 */
	public Serializable disassemble(Object value) {
		return (Serializable) deepCopy(value);
	}

	public Object assemble(Serializable cached, Object owner) {
		return deepCopy(cached);
	}

	public Object replace(Object original, Object target, Object owner) {
		return deepCopy(original);
	}
}
