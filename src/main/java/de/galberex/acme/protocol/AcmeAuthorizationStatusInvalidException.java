/*
 * Reports a string that names no ACME authorization status, keeping that string for getValue and
 * in the message. The null check sits inside the super call because Java allows no statement
 * before super.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

@SuppressWarnings("serial")
public class AcmeAuthorizationStatusInvalidException extends PbConversionException
{
	private final String value;

	public AcmeAuthorizationStatusInvalidException(final String value)
	{
		super(PbStrings.format("The ACME authorization status is invalid. Status: %s", PbArguments.checkNotNull(value, "value")));

		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
