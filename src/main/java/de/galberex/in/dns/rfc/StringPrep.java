package de.galberex.in.dns.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.net.IDN;

/**
 * Stringprep (RFC 3454) profiles.
 */
public final class StringPrep {

	/**
	 * The Nameprep profile (RFC 3491) applied to one label: mapping, NFKC normalization,
	 * prohibited output and bidi checks. Empty if the label fails the profile (or holds a label
	 * separator). With allowUnassigned, code points unassigned in Unicode 3.2 are let through.
	 * <p>
	 * Done with the JDK's IDNA implementation: ToASCII runs Nameprep before Punycode, and
	 * ToUnicode of that result gives back the prepared label.
	 * </p>
	 */
	public static PbOptional<String> profileNameprep(final String label, final boolean allowUnassigned) {
		PbArguments.checkNotNull(label, "label");
		// IDN splits at these separators and prepares each part. Rejecting them keeps the result a
		// single label.
		for (int i = 0; i < label.length(); i++) {
			final char c = label.charAt(i);
			if (c == '.' || c == '\u3002' || c == '\uFF0E' || c == '\uFF61') {
				return PbOptional.empty();
			}
		}
		final int flags = allowUnassigned ? IDN.ALLOW_UNASSIGNED : 0;
		try {
			// ToASCII runs Nameprep only on labels with non-ASCII code points. An all-ASCII label
			// would keep its upper case, so that case mapping is done here beforehand.
			final String ascii = IDN.toASCII(toLowerAscii(label), flags);
			return PbOptional.of(IDN.toUnicode(ascii, flags));
		} catch (final IllegalArgumentException e) {
			return PbOptional.empty();
		}
	}

	private static String toLowerAscii(final String s) {
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 'A' && chars[i] <= 'Z') {
				chars[i] = (char) (chars[i] + ('a' - 'A'));
			}
		}
		return new String(chars);
	}

	private StringPrep() {
	}
}
