/*
 * Wraps a string value used in HTTP authentication headers and writes it either quoted or
 * unquoted. newInstance throws for a string that isOk rejects, while fromString returns an empty
 * optional instead. Equality, hashing and ordering all use the raw, unescaped string.
 */
package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.coding.rfc.RfcAbnf;

public final class HttpAuthQuotableString implements Comparable<HttpAuthQuotableString> {

	public static HttpAuthQuotableString newInstance(String quotableString) {
		return new HttpAuthQuotableString(quotableString);
	}

	public static PbOptional<HttpAuthQuotableString> fromString(String quotableString) {
		PbArguments.checkNotNull(quotableString, "quotableString");

		if (isOk(quotableString)) {
			return PbOptional.of(HttpAuthQuotableString.newInstance(quotableString));
		}

		// Reached only when isOk returns false, which lets callers test a value without catching
		// an exception.
		return PbOptional.empty();
	}

	public static PbOptional<HttpAuthQuotableString> fromString(PbOptional<String> quotableString) {
		PbArguments.checkNotNull(quotableString, "quotableString");

		if (quotableString.isPresent()) {
			return fromString(quotableString.get());
		}

		// An absent input passes through as an absent result.
		return PbOptional.empty();
	}

	public static boolean isOk(String quotableString) {
		PbArguments.checkNotNull(quotableString, "quotableString");

		return true;
	}

	private final String quotableString;

	private HttpAuthQuotableString(String quotableString) {

		if (isOk(quotableString) == false) {
			throw new IllegalArgumentException("Invalid quotableString: " + quotableString);
		}

		this.quotableString = quotableString;
	}

	@Override
	public int hashCode() {
		return quotableString.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if ((obj instanceof HttpAuthQuotableString) == false) {
			return false;
		}

		HttpAuthQuotableString other = (HttpAuthQuotableString) obj;

		if (this.quotableString.equals(other.quotableString) == false) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return quotableString;
	}

	@Override
	public int compareTo(HttpAuthQuotableString other) {
		// Natural order is the plain String order of the raw values, not of the encoded form.
		return this.quotableString.compareTo(other.quotableString);
	}

	public String encode() {
		// Wraps the escaped text in double quotes.
		return "\"" + encodeUnq() + "\"";
	}

	public String encodeUnq() {
		// Escapes control characters, quotes and backslashes, and every
		// space or tab that directly follows another one.

		StringBuilder sb = new StringBuilder();
		// Set while the previous character was a space or tab, so in "a   b" (three spaces) only
		// the second and third spaces are preceded by a backslash.
		boolean space = false;

		for (int i=0; i<quotableString.length(); i++) {

			final char c = quotableString.charAt(i);

			if (c == ' ' || c == '\t') {
				if (space) {
					sb.append('\\');
				}
				sb.append(c);
				space = true;
				continue;
			}
			// Any other character ends a whitespace run, so the next space is written without a
			// backslash again.
			space = false;

			if (RfcAbnf.isCtl(c) || c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}

		return sb.toString();
	}
}
