/*
 * Names the six states an ACME authorization can be in, each paired with a lowercase wire name
 * that toString returns. Parsing is delegated to Enums, which is given every constant through
 * values().
 */
package de.galberex.acme.protocol;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAuthorizationStatus
{
	PENDING("pending"), //$NON-NLS-1$
	VALID("valid"), //$NON-NLS-1$
	INVALID("invalid"), //$NON-NLS-1$
	DEACTIVATED("deactivated"), //$NON-NLS-1$
	EXPIRED("expired"), //$NON-NLS-1$
	REVOKED("revoked"); //$NON-NLS-1$

	private final String name;

	private AcmeAuthorizationStatus(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public static PbOptional<AcmeAuthorizationStatus> fromString(final String value)
	{
		return Enums.fromString(value, values());
	}

	public static PbOptional<AcmeAuthorizationStatus> fromString(final PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}

	public static AcmeAuthorizationStatus fromStringOrFail(final String value) throws AcmeAuthorizationStatusInvalidException
	{
		// The OrFail variants pass Enums a factory, so a rejected string surfaces as
		// AcmeAuthorizationStatusInvalidException holding that string; fromString instead reports
		// its result as a PbOptional.
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}

	public static PbOptional<AcmeAuthorizationStatus> fromStringOrFail(final PbOptional<String> value) throws AcmeAuthorizationStatusInvalidException
	{
		return Enums.fromStringOrFail(value, values(), valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
	}
}
