/*
 * Reads boolean JVM system properties.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;

public final class SystemProperties {

	/**
	 * Returns true only when the property equals "true" ignoring case; a missing property or any
	 * other value gives false.
	 */
	public static boolean getBoolean(final String name) {
		PbArguments.checkNotNull(name, "name");
		return Boolean.getBoolean(name);
	}

	/**
	 * Values other than true or false, such as "yes" or "1", give defaultValue.
	 */
	public static boolean getBoolean(final String name, final boolean defaultValue) {
		PbArguments.checkNotNull(name, "name");
		final String property = System.getProperty(name);
		if (property == null) {
			return defaultValue;
		}
		if (property.equalsIgnoreCase("true")) {
			return true;
		}
		if (property.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultValue;
	}

	private SystemProperties() { }

}
