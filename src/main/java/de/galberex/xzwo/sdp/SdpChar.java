package de.galberex.xzwo.sdp;

/**
 * Character classes of the SDP grammar.
 * 
 */
public final class SdpChar {

	/**
	 * VCHAR : 0x21-0x7E
	 */
	public static boolean isVChar(final char ch) {
		return isVChar((int) ch);
	}

	/**
	 * VCHAR : 0x21-0x7E
	 */
	public static boolean isVChar(final int codepoint) {
		// Space (0x20) and DEL (0x7F) are outside this range, as is every non-ASCII character.
		return codepoint >= 0x21 && codepoint <= 0x7E;
	}

	/**
	 * DIGIT : [0-9]
	 */
	public static boolean isDigit(final char ch) {
		return isDigit((int) ch);
	}

	/**
	 * DIGIT : [0-9]
	 */
	public static boolean isDigit(final int codepoint) {
		return codepoint >= '0' && codepoint <= '9';
	}

	/**
	 * HEXDIG : DIGIT / "A" / "B" / "C" / "D" / "E" / "F"
	 */
	public static boolean isHexdig(final char ch) {
		return isHexdig((int) ch);
	}

	/**
	 * HEXDIG : DIGIT / "A" / "B" / "C" / "D" / "E" / "F"
	 */
	public static boolean isHexdig(final int codepoint) {
		// Only upper-case A-F count, so a session version such as "1a" is rejected while "1A" is
		// accepted.
		return codepoint >= '0' && codepoint <= '9' || codepoint >= 'A'
				&& codepoint <= 'F';
	}

	private SdpChar() {
	}
}
