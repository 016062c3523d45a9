/*
 * ACME protocol versions whose names match the constant names. The fromString overloads search all
 * values through Enums.fromString and return an optional instead of throwing.
 */
package de.galberex.acme.protocol;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeVersion {

	VERSION_1("VERSION_1"),
	VERSION_2("VERSION_2");

	private final String name;

	private AcmeVersion(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static PbOptional<AcmeVersion> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<AcmeVersion> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
