/*
 * Wraps String.split and String.format behind two static string helpers.
 */
package de.galberex.pb;

class PbStringsGwtEmulation {

    private PbStringsGwtEmulation() {
    }

	/**
	 * Splits on each single whitespace character, so "a  b" yields "a", "", "b". String.split
	 * drops trailing empty strings.
	 */
	public static String[] splitWhitspace(final String str) {
		return str.split("\\p{javaWhitespace}");
	}

	public static String format(final String format, final Object... args) {
		return String.format(format, args);
	}

}
