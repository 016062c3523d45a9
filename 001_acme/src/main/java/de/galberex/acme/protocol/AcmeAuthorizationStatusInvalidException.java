package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

@SuppressWarnings("serial")
public class AcmeAuthorizationStatusInvalidException extends ConversionException
{
	private final String value;

	public AcmeAuthorizationStatusInvalidException(final String value)
	{
		// Keeps the rejected status text in the message and in getValue so callers can report it;
		// null text is rejected.
		super(Strings.format("The ACME authorization status is invalid. Status: %s", Arguments.checkNotNull(value, "value")));

		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
