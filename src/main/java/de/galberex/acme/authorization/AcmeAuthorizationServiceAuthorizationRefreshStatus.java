/*
 * Lists the two refresh statuses, IDLE and REFRESHING, each carrying the string that toString
 * returns. The fromString helpers pass that string to Enums together with values(). The
 * fromStringOrFail variants build an AcmeAuthorizationStatusInvalidException from the string that
 * did not match.
 */
package de.galberex.acme.authorization;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAuthorizationServiceAuthorizationRefreshStatus {

	IDLE("IDLE"),
	REFRESHING("REFRESHING");

	/**
	 * The external name used for lookups and storage. Each constant's name is identical to its
	 * constant name.
	 */
	private final String name;

	private AcmeAuthorizationServiceAuthorizationRefreshStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static PbOptional<AcmeAuthorizationServiceAuthorizationRefreshStatus> fromString(String value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Takes an optional string, such as the result of a store lookup, as used by the refresh
	 * state's Builder.restore.
	 */
	public static PbOptional<AcmeAuthorizationServiceAuthorizationRefreshStatus> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Returns the constant directly. The failure lambda turns the rejected string into the thrown
	 * exception.
	 */
	public static AcmeAuthorizationServiceAuthorizationRefreshStatus fromStringOrFail(String value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}

	/**
	 * Optional-in, optional-out form of the failing lookup, for values that may be absent.
	 */
	public static PbOptional<AcmeAuthorizationServiceAuthorizationRefreshStatus> fromStringOrFail(PbOptional<String> value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}
}
