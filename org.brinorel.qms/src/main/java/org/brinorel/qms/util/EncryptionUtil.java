package org.brinorel.qms.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the protected columns (names, numbers, birth dates). The cipher is AES with the key of the
 * setting <code>ENCRYPTION_KEY</code> (Base64, see {@link PropertiesUtil}); when the setting is absent a new key is
 * made and stored there. The same text always gives the same cipher text, so a column can be matched against
 * <code>en(value)</code> in SQL; the cipher text is Base64.
 */
public class EncryptionUtil {

	/**
	 * The setting that holds the key.
	 */
	public static final String KEY_PROPERTY = "ENCRYPTION_KEY"; //$NON-NLS-1$

	private static final String ALGORITHM = "AES"; //$NON-NLS-1$

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * Made or read once, then kept for the life of the class.
	 */
	private static SecretKeySpec key;

	private EncryptionUtil() {
	}

	/**
	 * @param plain the text
	 * @return its cipher text, or null for null
	 */
	public static String en(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			// A new Cipher on each call, since Cipher instances are not thread-safe.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// UTF-8 on both sides lets any text survive the round trip.
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt.", e); //$NON-NLS-1$
		}
	}

	/**
	 * @param cipherText a text made by {@link #en(String)}
	 * @return the plain text, or null for null
	 * @throws IllegalArgumentException when the text is not cipher text of this key (for instance plain text)
	 */
	public static String de(String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			// Text that is not Base64 throws IllegalArgumentException from the decoder, as
			// documented above.
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("The value is not encrypted with this key.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Synchronized so that two first callers can't each make and store a different key. Text
	 * encrypted under one would then not decrypt under the other.
	 */
	private static synchronized SecretKeySpec getKey() throws GeneralSecurityException {
		if (key == null) {
			String stored = PropertiesUtil.getProperty(KEY_PROPERTY, null);
			byte[] bytes;
			if (stored == null || stored.trim().length() == 0) {
				KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
				// New keys are 128 bits. A stored key of a length AES rejects fails at cipher
				// init, so en throws IllegalStateException and de IllegalArgumentException.
				generator.init(128);
				bytes = generator.generateKey().getEncoded();
				// Stored in the setting before first use, so later key lookups find this key
				// instead of making another.
				PropertiesUtil.setProperty(KEY_PROPERTY, Base64.getEncoder().encodeToString(bytes));
			} else {
				// Whitespace around the stored value is dropped before decoding.
				bytes = Base64.getDecoder().decode(stored.trim());
			}
			key = new SecretKeySpec(bytes, ALGORITHM);
		}
		return key;
	}
}
