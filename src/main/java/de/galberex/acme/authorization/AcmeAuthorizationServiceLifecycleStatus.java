/*
 * Lists the lifecycle statuses of an authorization service, from IDLE through PENDING and VALID to
 * the end states DEACTIVATED, EXPIRED and REVOKED. Each constant carries the string that toString
 * returns and that the lookups match. The fromString helpers give an optional result, while
 * fromStringOrFail throws AcmeAuthorizationStatusInvalidException built from the rejected string.
 */
package de.galberex.acme.authorization;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAuthorizationServiceLifecycleStatus {
	/**
	 * Each constant's stored name matches its constant name, so renaming one changes what stored
	 * data restores to.
	 */
	IDLE("IDLE"),
	PENDING("PENDING"),
	VALID("VALID"),
	DEACTIVATED("DEACTIVATED"),
	EXPIRED("EXPIRED"),
	REVOKED("REVOKED");

	private final String name;

	private AcmeAuthorizationServiceLifecycleStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static PbOptional<AcmeAuthorizationServiceLifecycleStatus> fromString(String value) {
		return Enums.fromString(value, values());
	}
	
	/**
	 * Optional-input overload, used by the OrError wrapper's restore on the raw store lookup.
	 */
	public static PbOptional<AcmeAuthorizationServiceLifecycleStatus> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * The lambda receives the string that matched no constant and wraps it in the thrown
	 * exception.
	 */
	public static AcmeAuthorizationServiceLifecycleStatus fromStringOrFail(String value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}

	public static PbOptional<AcmeAuthorizationServiceLifecycleStatus> fromStringOrFail(PbOptional<String> value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}
}
