package de.galberex.pb.deprecated;

import de.galberex.pb.PbArguments;

public final class PbDeprecatedStringUtils {

	private PbDeprecatedStringUtils() {
		// intended for static use
	}
	public static String capitalizeFirstLetter(String original) {
		PbArguments.checkNotNull(original, "original");
		if (original.length() == 0) {
			return original;
		}
		// Uses the default-locale toUpperCase on the first char only; the rest of the string is
		// unchanged.
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}

	/**
	 * Count the number of occurrences of the character dest in the source string src
	 *
	 * @param src  the source string
	 * @param dest the destination character
	 *
	 * @return the number of matches
	 */
	public static int countMatches(String src, char dest) {
		PbArguments.checkNotNull(src, "src");
		int matches = 0;
		// Compares single char units, so a supplementary character is never matched as one unit.
		final int l = src.length();
		for (int i = 0; i < l; i++) {
			if (src.charAt(i) == dest) {
				matches++;
			}
		}
		return matches;
	}

}
