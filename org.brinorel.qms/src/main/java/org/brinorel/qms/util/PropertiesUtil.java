package org.brinorel.qms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Reads and writes the program's settings. They are kept in the file <code>qms.properties</code> in the workspace
 * (the instance area); the system property <code>org.brinorel.qms.properties</code> names another file, and outside
 * a running platform the file is taken from the working directory.
 */
public class PropertiesUtil {

	private static final String FILE_NAME = "qms.properties"; //$NON-NLS-1$

	private static final String FILE_PROPERTY = "org.brinorel.qms.properties"; //$NON-NLS-1$

	private PropertiesUtil() {
	}

	/**
	 * @param key the name of the setting
	 * @param defaultValue the value returned when the setting is absent
	 * @return the setting's value, or the default
	 */
	public static synchronized String getProperty(String key, String defaultValue) {
		// Every call reads the file again, so changes made to it outside the program are seen at
		// once. Null means the file exists but could not be read.
		Properties properties = load();
		return properties == null ? defaultValue : properties.getProperty(key, defaultValue);
	}

	/**
	 * @param key the name of the setting
	 * @return the setting's value, or null when it is absent
	 */
	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * Stores the setting at once.
	 * @param key the name of the setting
	 * @param value its new value
	 */
	public static synchronized void setProperty(String key, String value) {
		Properties properties = load();
		// When the existing file can't be read, nothing is written, so one new setting never
		// replaces all the others in it.
		if (properties == null) {
			return;
		}
		properties.setProperty(key, value);
		File file = getFile();
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The whole set is written again and replaces the file.
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			LogUtils.log("Unable to save the settings to " + file, PropertiesUtil.class.getName(), e); //$NON-NLS-1$
		}
	}

	private static Properties load() {
		Properties properties = new Properties();
		File file = getFile();
		// A missing file gives an empty set, not null, so the first setProperty creates the file.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				LogUtils.log("Unable to read the settings from " + file, PropertiesUtil.class.getName(), e); //$NON-NLS-1$
				return null;
			}
		}
		return properties;
	}

	/**
	 * @return the file that holds the settings
	 */
	public static File getFile() {
		String name = System.getProperty(FILE_PROPERTY);
		// An empty value counts as not set.
		if (name != null && name.length() > 0) {
			return new File(name);
		}
		Location instance = Platform.isRunning() ? Platform.getInstanceLocation() : null;
		URL url = instance == null ? null : instance.getURL();
		// A workspace that isn't a local file gives the file in the working directory instead.
		if (url != null && "file".equals(url.getProtocol())) { //$NON-NLS-1$
			return new File(url.getPath(), FILE_NAME);
		}
		return new File(FILE_NAME);
	}
}
