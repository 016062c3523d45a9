package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.base.Scanner;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.pb.unicode.PbUnicode;

/**
 * Skips corresponding JSON elements.
 */
public final class PbJsonSkip {
	/**
	 * Skips the JSON element {@code exp}.
	 *
	 * @param s
	 *            The scanner.
	 * @return Returns number of skipped characters, or 0 if nothing was skipped.
	 */
	public static int skipExp(Scanner s) {
		PbArguments.checkNotNull(s, "scanner");

		final int start = s.getPosition();

		// Exponent grammar: e or E, an optional sign, then at least one digit.
		if (!s.skipChar('e') && !s.skipChar('E')) {
			return 0;
		}
		if (!s.skipChar('-')) {
			s.skipChar('+');
		}

		final int digits = s.skipLatinDigits();
		if (digits == 0) {
			// Undo whatever we did
			s.setPosition(start);
			return 0;
		}

		return s.getProceededCount(start);
	}

	/**
	 * Skips the JSON element {@code frac}.
	 *
	 * @param s
	 *            The scanner.
	 * @return Returns number of skipped characters, or 0 if nothing was skipped.
	 */
	public static int skipFrac(Scanner s) {
		PbArguments.checkNotNull(s, "scanner");

		final int start = s.getPosition();

		if (!s.skipChar('.')) {
			return 0;
		}

		// A fraction needs at least one digit after the dot; "1." rewinds to before the dot.
		final int digits = s.skipLatinDigits();
		if (digits == 0) {
			// Undo whatever we did
			s.setPosition(start);
			return 0;
		}

		return s.getProceededCount(start);
	}

	/**
	 * Skips the JSON element {@code int}.
	 *
	 * @param s
	 *            The scanner.
	 * @return Returns number of skipped characters, or 0 if nothing was skipped.
	 */
	public static int skipInt(Scanner s) {
		PbArguments.checkNotNull(s, "scanner");

		final int start = s.getPosition();

		// A leading 0 ends the integer part, so "012" skips only "0" and the remaining digits make
		// the caller fail.
		if (s.skipChar('0')) {
			return s.getProceededCount(start);
		}

		s.skipLatinDigits();
		return s.getProceededCount(start);
	}

	/**
	 * Skips the JSON element {@code number}.
	 *
	 * @param s
	 *            The scanner.
	 * @return Returns number of skipped characters, or 0 if nothing was skipped.
	 */
	public static int skipNumber(Scanner s) {
		PbArguments.checkNotNull(s, "scanner");

		final int start = s.getPosition();

		s.skipChar('-');

		// Without integer digits the sign is rewound too, so "-" alone skips nothing.
		if (skipInt(s) == 0) {
			// Undo whatever we did
			s.setPosition(start);
			return 0;
		}
		// Fraction and exponent are optional; each restores the position itself when it does not
		// match.
		skipFrac(s);
		skipExp(s);

		return s.getProceededCount(start);
	}

	/**
	 * Skips the JSON element {@code ws}.
	 *
	 * @param s
	 *            The scanner.
	 * @param flags
	 *            The JSON flags.
	 * @return Returns number of skipped characters, or 0 if nothing was skipped.
	 */
	public static int skipWs(Scanner s, PbStrictFlagSet<PbJsonFlag> flags) {
		PbArguments.checkNotNull(s, "scanner");
		final int start = s.getPosition();
		while (s.hasChar()) {
			char c = s.getChar();
			// With DECODE_ACCEPT_ANY_WHITESPACE any Unicode whitespace counts; otherwise only
			// space, tab, newline and carriage return.
			if (flags.contains(PbJsonFlag.DECODE_ACCEPT_ANY_WHITESPACE) ? !PbUnicode.isWhiteSpace(c) //
				: ((c != ' ') //
					&& (c != '\t') //
					&& (c != '\n') //
					&& (c != '\r'))) {
				break;
			}
			s.proceed();
		}
		return s.getProceededCount(start);
	}

	private PbJsonSkip() {}
}
