/*
 * Checks whether a string is a valid name in either UPPER_CASE or camelCase form, where a private
 * name may also contain one triple-underscore separator if acceptPrivateName is set. isNameOk
 * accepts a string that passes either form. The check methods turn a failure into
 * IllegalArgumentException and the assert methods turn it into AssertionError. isPrivateName first
 * requires a name that is valid with private names allowed, and then reports whether it is valid
 * only because of that allowance.
 */
package de.galberex.pb;

public final class PbNames {

	public static boolean isNameOk(String value, boolean acceptPrivateName) {

		return isUpperCaseNameOk(value, acceptPrivateName) || isCamelCaseNameOk(value, acceptPrivateName);
	}

	/**
	 * Uppercase letters may appear anywhere, and digits may appear anywhere except first. A single
	 * underscore may appear between characters but never first, last or twice in a row, so "A__B"
	 * fails.
	 */
	public static boolean isUpperCaseNameOk(String value, boolean acceptPrivateName) {

		PbArguments.checkNotNull(value, "value");

		if (value.length() == 0) {
			return false;
		}

		boolean lowLine = false;
		int lowLines = 0;

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			if (c >= 'A' && c <= 'Z') {
				lowLine = false;
			} else if (c >= '0' && c <= '9' && i > 0) {
				lowLine = false;
			} else if (c == '_' && (!lowLine) && (i > 0) && (i < value.length() - 1)) {

				if (lowLines < 2) {
					// Only the first two separators may be triple underscores. In "AB___CD" the
					// underscore at position 2 jumps ahead to position 4 and the name passes, but
					// without acceptPrivateName the second underscore fails. In "A_B_C___D" the
					// third group is not skipped and fails.
					if (acceptPrivateName && i < value.length() - 3 && value.charAt(i + 1) == '_' && value.charAt(i + 2) == '_') {
						i += 2; // skip the two low lines
					}
				}

				lowLines++;
				lowLine = true;
			} else {
				return false;
			}
		}
		return true;
	}

	public static void checkArgCamelCaseOk(String arg, String argName, boolean acceptPrivateName) {
		if (!isCamelCaseNameOk(arg, acceptPrivateName)) {
			throw new IllegalArgumentException("The argument is not PbNameCamelCaseOk(" + PbObjects.variableToString(arg, argName) + ", " + acceptPrivateName + ").");
		}
	}

	/**
	 * A name must start with a lowercase letter, and a single underscore always fails. A triple
	 * underscore is allowed at most once, only when at most one capital came before it and at
	 * least one character follows it.
	 */
	public static boolean isCamelCaseNameOk(String value, boolean acceptPrivateName) {

		PbArguments.checkNotNull(value, "value");

		if (value.length() == 0) {
			return false;
		}

		int capitals = 0;
		boolean hadLowLine = false;

		boolean lowLine = false;

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			// Right after a triple underscore lowLine is set, so only an uppercase letter may
			// follow: "foo___Bar" passes and "foo___bar" fails.
			if (c >= 'a' && c <= 'z' && (!lowLine)) {
				// ok
			} else if (c >= 'A' && c <= 'Z' && i > 0) {
				capitals++;
				lowLine = false;
			} else if (c >= '0' && c <= '9' && i > 0 && (!lowLine)) {
				// ok
			} else if (acceptPrivateName && c == '_' && i < value.length() - 3 && value.charAt(i + 1) == '_' && value.charAt(i + 2) == '_' && (!hadLowLine) && capitals <= 1) {
				// The loop's own increment then moves past the third underscore. Before that,
				// "fooBarBaz___Qux" is already rejected because two capitals precede the
				// separator.
				i += 2; // skip the two low lines
				hadLowLine = true;
				lowLine = true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Throws IllegalArgumentException for any name that is invalid even with private names
	 * allowed. It returns true only when the name is valid with the allowance and invalid without
	 * it.
	 */
	public static boolean isPrivateName(String value) {
		checkNameOk(value, true);
		return !isNameOk(value, false);
	}

	public static void checkNameOk(String value, boolean acceptPrivateName) {

		if (!isNameOk(value, acceptPrivateName)) {
			throw new IllegalArgumentException("Invalid name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	public static void checkNameUpperCaseOk(String value, boolean acceptPrivateName) {

		if (!isUpperCaseNameOk(value, acceptPrivateName)) {
			throw new IllegalArgumentException("Invalid upper case name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	public static void checkCamelCaseOk(String value, boolean acceptPrivateName) {

		if (!isCamelCaseNameOk(value, acceptPrivateName)) {
			throw new IllegalArgumentException("Invalid camel case name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	public static void assertNameOk(String value, boolean acceptPrivateName) {

		if (!isNameOk(value, acceptPrivateName)) {
			throw new AssertionError("Invalid name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	public static void assertNameUpperCaseOk(String value, boolean acceptPrivateName) {

		if (!isUpperCaseNameOk(value, acceptPrivateName)) {
			throw new AssertionError("Invalid upper case name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	public static void assertCamelCaseOk(String value, boolean acceptPrivateName) {

		if (!isCamelCaseNameOk(value, acceptPrivateName)) {
			throw new AssertionError("Invalid camel case name (acceptPrivateName: " + acceptPrivateName + "): " + value);
		}
	}

	private PbNames() {
	}
}
