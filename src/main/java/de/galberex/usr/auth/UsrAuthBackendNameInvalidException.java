/*
 * Conversion exception for an invalid authenticator backend name; it requires the rejected string
 * to be non-null, keeps it for getValue, and puts it in the message.
 */
package de.galberex.usr.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class UsrAuthBackendNameInvalidException extends PbConversionException
{
	public static UsrAuthBackendNameInvalidException newInstance(String value)
	{
		return new UsrAuthBackendNameInvalidException(value);
	}

	private final String value;

	private UsrAuthBackendNameInvalidException(String value)
	{
		super(PbStrings.format("The authenticator backend name is invalid. Value: %s",
				PbArguments.checkNotNull(value, "value")));

		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
