package de.galberex.pb;

public final class PbSystemProperties {

    private PbSystemProperties() {
    }

	/**
	 * True only when the property exists and equals "true", ignoring case; any other value or
	 * absence gives false.
	 */
	public static boolean getBoolean(final String name) {
		PbArguments.checkNotNull(name, "name");
		return Boolean.getBoolean(name);
	}

	// "true" and "false" (case insensitively) are supported.
	// All other values or absent system properties will give the default.
	public static boolean getBoolean(final String name, final boolean defaultValue) {
		PbArguments.checkNotNull(name, "name");
		final String property = System.getProperty(name);

		if (property == null)
			return defaultValue;

		if (property.equalsIgnoreCase("true"))
			return true;

		if (property.equalsIgnoreCase("false"))
			return false;

		return defaultValue;
	}

}
