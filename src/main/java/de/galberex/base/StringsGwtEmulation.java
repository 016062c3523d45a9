/*
 * Static string helpers for whitespace splitting and formatting, both delegating to the JDK.
 */
package de.galberex.base;

public class StringsGwtEmulation {

	/**
	 * Splits at each single whitespace character, so "a  b" gives ["a", "", "b"].
	 */
	public static String[] splitWhitspace(final String str) {
		return str.split("\\p{javaWhitespace}");
	}

	public static String format(final String format, final Object... args) {
		return String.format(format, args);
	}

	private StringsGwtEmulation() { }

}
