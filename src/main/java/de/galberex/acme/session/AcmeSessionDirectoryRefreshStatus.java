/*
 * A two-state refresh flag, IDLE or REFRESHING, whose text form is the constant's own label; every
 * lookup delegates to Enums over the full set of constants.
 */
package de.galberex.acme.session;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeSessionDirectoryRefreshStatus {
	IDLE("IDLE"),
	REFRESHING("REFRESHING"),
	;

	/**
	 * Label returned by toString; each constant's label equals its constant name.
	 */
	private final String name;

	private AcmeSessionDirectoryRefreshStatus(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<AcmeSessionDirectoryRefreshStatus> fromString(final String value) {
		return Enums.fromString(value, AcmeSessionDirectoryRefreshStatus.values());
	}

	public static PbOptional<AcmeSessionDirectoryRefreshStatus> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, AcmeSessionDirectoryRefreshStatus.values());
	}

	/**
	 * Unlike fromString, the OrFail variants report an unmatched value by throwing the exception
	 * that the lambda builds from the given text, instead of returning empty; the PbOptional
	 * overload takes an optional input.
	 */
	public static AcmeSessionDirectoryRefreshStatus fromStringOrFail(final String value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, AcmeSessionDirectoryRefreshStatus.values(), (valueStr) -> {
			return new AcmeAuthorizationStatusInvalidException(valueStr);
		});
	}

	public static PbOptional<AcmeSessionDirectoryRefreshStatus> fromStringOrFail(final PbOptional<String> value) throws AcmeAuthorizationStatusInvalidException {
		return Enums.fromStringOrFail(value, AcmeSessionDirectoryRefreshStatus.values(), (valueStr) -> {
			return new AcmeAuthorizationStatusInvalidException(valueStr);
		});
	}
}
