/*
 * Kinds of ACME directory URLs, each paired with its wire name, which toString returns. The
 * fromString overloads look up a constant through Enums.fromString over all values and return an
 * optional.
 */
package de.galberex.acme.protocol;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeUrlType {

	NEW_NONCE("newNonce"),
	NEW_ACCOUNT("newAccount"),
	NEW_ORDER("newOrder"),
	NEW_AUTHORIZATION("newAuthz"),
	REVOKE_CERTIFICATE("revokeCert"),
	KEY_CHANGE("keyChange");

	private final String name;

	private AcmeUrlType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static PbOptional<AcmeUrlType> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<AcmeUrlType> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
