/*
 * Validates a single domain-name label and converts it to its ASCII-compatible form. Both
 * constructors reject any text that tryToAscii cannot convert. tryToAscii applies nameprep to a
 * label with non-ASCII characters and can apply the letter-digit-hyphen rules. It then
 * Punycode-encodes any remaining non-ASCII text behind an "xn--" prefix and enforces a length of 1
 * to 63. Instances keep the text they were given, not the converted form, and toAscii reruns the
 * conversion with default flags on each call. The empty label is one shared instance handed out by
 * getEmptyInstance.
 */
package de.galberex.in.dns;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.beginsWithChars;
import static de.galberex.pb.PbStrings.prependChars;

import de.galberex.in.dns.rfc.StringPrep;
import de.galberex.pb.PbOptional;

public final class IdnaLabel implements Comparable<IdnaLabel> {

	/**
	 * Built through the validating constructor with a non-empty text, because an empty one fails
	 * the final length check in tryToAscii; getEmptyInstance then sets its label to empty.
	 */
	private static final IdnaLabel EMPTY_INSTANCE;

	static {
		EMPTY_INSTANCE = new IdnaLabel("EMPTY_INSTANCE");
	}

	/**
	 * Delegates to fromString without checking that the input is ASCII, so Unicode labels that
	 * isOk accepts are returned too.
	 */
	public static PbOptional<IdnaLabel> fromAscii(final String asciiDomainName) {
		return fromString(asciiDomainName);
	}

	/**
	 * True when tryToAscii succeeds; allowUnassigned is passed on to nameprep, and
	 * useStd3AsciiRules adds the letter-digit-hyphen and no-leading-or-trailing-hyphen checks.
	 */
	public static boolean isOk(final String label, final boolean allowUnassigned, final boolean useStd3AsciiRules) {
		checkNotNull(label, "label");
		return tryToAscii(label, allowUnassigned, useStd3AsciiRules).isPresent();
	}

	/**
	 * Uses the defaults applied across this class: unassigned code points allowed, STD3 rules off.
	 * An empty label fails here because of the minimum length of one.
	 */
	public static boolean isOk(final String label) {
		return isOk(label, true, false);
	}

	/**
	 * The first call blanks the shared instance's label; later calls find it already empty and
	 * return it unchanged.
	 */
	public static IdnaLabel getEmptyInstance() {
		if (!EMPTY_INSTANCE.label.isEmpty()) {
			EMPTY_INSTANCE.label = "";
		}
		return EMPTY_INSTANCE;
	}

	/**
	 * Empty text yields the shared empty instance; any other text is validated with default flags
	 * by the constructor, which throws IllegalArgumentException if it fails.
	 */
	public static IdnaLabel newInstance(final String label) {
		checkNotNull(label, "label");
		if (label.isEmpty()) {
			return getEmptyInstance();
		}
		return new IdnaLabel(label);
	}

	public static IdnaLabel newInstance(final String label, final boolean allowUnassigned, final boolean useStd3AsciiRules) {
		checkNotNull(label, "label");
		if (label.isEmpty()) {
			return getEmptyInstance();
		}
		return new IdnaLabel(label, allowUnassigned, useStd3AsciiRules);
	}

	/**
	 * Returns an empty optional instead of throwing; empty text is rejected by isOk, so it never
	 * reaches the shared empty instance here.
	 */
	public static PbOptional<IdnaLabel> fromString(final String label) {
		checkNotNull(label, "label");
		if (isOk(label)) {
			return PbOptional.of(newInstance(label));
		}
		return PbOptional.empty();
	}

	public static PbOptional<IdnaLabel> fromString(final PbOptional<String> label) {
		checkNotNull(label, "label");
		if (label.isPresent()) {
			return fromString(label.get());
		}
		return PbOptional.empty();
	}

	/**
	 * Returns the ASCII form, or an empty optional on any failure. Example: "abc" passes both
	 * loops untouched and is returned as is, while a label with a non-ASCII character is
	 * normalized and then becomes "xn--" followed by its Punycode.
	 */
	private static PbOptional<String> tryToAscii(final String label, final boolean allowUnassigned, final boolean useStd3AsciiRules) {
		checkNotNull(label, "label");
		/* 1. If the label contains a non-ASCII character, perform [NAMEPREP] and fail if there is an error */
		String result = label;
		// Nameprep runs once over the whole label as soon as any character above 0x7F is found;
		// the break ends the scan after that.
		labelprep : for (int i = 0; i < result.length(); ++i) {
			if (result.charAt(i) <= 0x7F) {
				continue labelprep;
			}
			final PbOptional<String> profileNameprep = StringPrep.profileNameprep(result, allowUnassigned);
			if (!profileNameprep.isPresent()) {
				return PbOptional.empty();
			}
			result = profileNameprep.get();
			break;
		}

		if (useStd3AsciiRules) {
			/* 2. Verify that the label satisfies the definition of LDH Label */
			for (int i = 0; i < result.length(); ++i) {
				if (!isLdh(result.charAt(i))) {
					return PbOptional.empty();
				}
			}
			// The length guard keeps charAt in range when the result is empty.
			if ((result.length() > 0) && ((result.charAt(0) == '-') || (result.charAt(result.length() - 1 /* = len - 1 */) == '-'))) {
				return PbOptional.empty();
			}
		}

		/* 3. Only a label containing a non-ASCII character gets encoded */
		labelprep : for (int i = 0; i < result.length(); ++i) {
			if (result.charAt(i) <= 0x7F) {
				continue labelprep;
			}
			/* 4. Such a label must not already start with the ACE prefix "xn--" in any case */
			if (beginsWithChars(result, acePrefixCanonical) || //
					beginsWithChars(result, acePrefixAllCaps) || //
					beginsWithChars(result, acePrefixMixed1) || //
					beginsWithChars(result, acePrefixMixed2)) {
				// Checked only after normalization and only for labels still holding non-ASCII
				// text; the four prefix arrays cover every upper and lower case mix of "xn".
				return PbOptional.empty();
			}

			/* 5. Apply ToASCII */
			final PbOptional<String> punyCode = Punycode.tryEncode(result, 63 - acePrefixCanonical.length);
			// The encoder was given a limit of 59 characters, 63 minus the four-character prefix,
			// so the prefixed result can still fit in 63.
			if (!punyCode.isPresent()) {
				return PbOptional.empty();
			}
			result = punyCode.get();
			result = prependChars(result, acePrefixCanonical);
			break labelprep;
		}

		// Applies on every path, plain ASCII or encoded: a 64-character ASCII label fails here,
		// and so does an empty one.
		if ((result.length() < 1) || (result.length() > 63)) {
			return PbOptional.empty();
		}

		return PbOptional.of(result);
	}

	/**
	 * Accepts only '-', '0'-'9', 'A'-'Z' and 'a'-'z': anything at or below 0x2C fails, and the
	 * range test excludes 0x2E-0x2F, 0x3A-0x40, 0x5B-0x60 and 0x7B-0x7F; e.g. '_' (0x5F) is
	 * rejected.
	 */
	private static boolean isLdh(final char ch) {

		if (ch > 0x7F) {
			return false;
		}

		if ((ch > 0x2C) && (//
		(ch < 0x2E) || (ch > 0x2F)) && (//
		(ch < 0x3A) || (ch > 0x40)) && (//
		(ch < 0x5B) || (ch > 0x60)) && (//
		(ch < 0x7B) || (ch > 0x7F))) {
			return true;
		}

		return false;
	}

	private static final char[] acePrefixCanonical = new char[] { 'x', 'n', '-', '-' };

	private static final char[] acePrefixAllCaps = new char[] { 'X', 'N', '-', '-' };

	private static final char[] acePrefixMixed1 = new char[] { 'X', 'n', '-', '-' }; // U+0058 LATIN CAPITAL LETTER X

	private static final char[] acePrefixMixed2 = new char[] { 'x', 'N', '-', '-' }; // U+004E LATIN CAPITAL LETTER N

	/**
	 * Holds the text as given, not its converted form; after construction it is written only by
	 * getEmptyInstance.
	 */
	private String label;

	private IdnaLabel(final String label) {
		if (!isOk(label)) {
			throw new IllegalArgumentException("Illegal label: " + label);
		}
		this.label = label;
	}

	private IdnaLabel(final String label, final boolean allowUnassigned, final boolean useStd3AsciiRules) {
		if (!isOk(label, allowUnassigned, useStd3AsciiRules)) {
			throw new IllegalArgumentException("Illegal label: " + label);
		}
		this.label = label;
	}

	public boolean isEmpty() {
		return label.isEmpty();
	}

	/**
	 * Recomputes the conversion on each call with default flags, whatever flags were used at
	 * construction; the empty label is returned directly because tryToAscii rejects it.
	 */
	public String toAscii() {
		if (label.isEmpty()) {
			return label;
		}
		final PbOptional<String> result = tryToAscii(label, true, false);
        if (!result.isPresent()) {
            throw new IllegalArgumentException("Illegal label: " + label);
        }
		return result.get();
	}

	/**
	 * hashCode, equals and compareTo all use the raw stored text and are case-sensitive, so "Abc"
	 * and "abc" are different labels; compareToIgnoreCase is the only comparison that ignores
	 * case.
	 */
	@Override
	public int hashCode() {
		return label.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IdnaLabel)) {
			return false;
		}
		final IdnaLabel other = (IdnaLabel) obj;
		if (!label.equals(other.label)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public int compareTo(final IdnaLabel other) {
		return label.compareTo(other.label);
	}

	public int compareToIgnoreCase(final IdnaLabel other) {
		return label.compareToIgnoreCase(other.label);
	}

}
