/*
 * Lists the two refresh states an order can be in, each carrying the text returned as its string
 * form, and offers text-to-constant lookups through the shared Enums helper.
 */
package de.galberex.acme.order;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeOrderServiceOrderRefreshStatus {

	// Main Enum
	// @formatter:off
	IDLE("IDLE"),
	REFRESHING("REFRESHING");
	// @formatter:on

	private final String name;

	private AcmeOrderServiceOrderRefreshStatus(String name) {
		this.name = name;
	}

	/**
	 * Returns the name given at declaration, which here is the same as the constant's own name.
	 */
	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<AcmeOrderServiceOrderRefreshStatus> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<AcmeOrderServiceOrderRefreshStatus> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * The OrFail variants pass Enums a factory that builds the exception from the offending text,
	 * while the PbOptional overloads pass an optional input through.
	 */
	public static AcmeOrderServiceOrderRefreshStatus fromStringOrFail(String value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), (String valueStr) -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}

	public static PbOptional<AcmeOrderServiceOrderRefreshStatus> fromStringOrFail(PbOptional<String> value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), (String valueStr) -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}

}
