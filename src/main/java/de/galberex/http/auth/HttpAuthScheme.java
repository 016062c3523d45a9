/*
 * Lists the supported HTTP authentication schemes, each of which keeps an upper-case name that
 * toString returns. Parsing from text goes through the shared Enums.fromString helper.
 */
package de.galberex.http.auth;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum HttpAuthScheme {

	BASIC("BASIC"),
	DIGEST("DIGEST");

	private final String name;

	private HttpAuthScheme(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<HttpAuthScheme> fromString(String value) {
		// Both overloads delegate to Enums.fromString over all constants, so they follow its
		// matching rules.
		return Enums.fromString(value, values());
	}

	public static PbOptional<HttpAuthScheme> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
