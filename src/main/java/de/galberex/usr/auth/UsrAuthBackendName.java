package de.galberex.usr.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;

/**
 * Represents a authenticator backend name. The name is used as a prefix for user names.
 */
public final class UsrAuthBackendName implements Comparable<UsrAuthBackendName>
{
	/**
	 * Creates a new instance from the authenticator backend name string. The string contents are validated.
	 * If the string is not a valid authenticator backend name the method throws an exception.
	 */
	public static UsrAuthBackendName newInstance(String authenticatorBackendName)
	{
		// Unlike fromString, an invalid name here throws an unchecked IllegalArgumentException
		// rather than returning an empty result.
		if (isOk(authenticatorBackendName) == false)
		{
			throw new IllegalArgumentException("Invalid authenticator backend name: " + authenticatorBackendName);
		}

		return new UsrAuthBackendName(authenticatorBackendName);
	}

	/**
	 * Creates a new instance from the authenticator backend name string. If the string is not a valid
	 * authenticator backend name the method returns {@code PbOptional.empty()}.
	 */
	public static PbOptional<UsrAuthBackendName> fromString(String authenticatorBackendName)
	{
		PbArguments.checkNotNull(authenticatorBackendName, "authenticatorBackendName");

		if (isOk(authenticatorBackendName))
		{
			return PbOptional.of(new UsrAuthBackendName(authenticatorBackendName));
		}
		else
		{
			return PbOptional.empty();
		}
	}

	/**
	 * Creates a new instance from the optional authenticator backend name string. If the string is not a valid
	 * authenticator backend name the method returns {@code PbOptional.empty()}.
	 */
	public static PbOptional<UsrAuthBackendName> fromString(PbOptional<String> authenticatorBackendName)
	{
		PbArguments.checkNotNull(authenticatorBackendName, "authenticatorBackendName");

		if (authenticatorBackendName.isPresent())
		{
			return fromString(authenticatorBackendName.get());
		}
		else
		{
			return PbOptional.empty();
		}
	}

	/**
	 * Creates a new instance from the authenticator backend name string. If the string is invalid the method
	 * fails with an exception.
	 */
	public static PbExpected<UsrAuthBackendName> fromStringOrFail(String authenticatorBackendName)
	{
		// Reports an invalid name as an exception inside the PbExpected instead of throwing it.
		if (isOk(authenticatorBackendName))
		{
			return PbExpected.of(new UsrAuthBackendName(authenticatorBackendName));
		}

		return PbExpected.ofException(UsrAuthBackendNameInvalidException.newInstance(authenticatorBackendName));
	}

	/**
	 * Creates a new instance from the optional authenticator backend name string. If the string is invalid the
	 * method fails with an exception.
	 */
	public static PbExpected<PbOptional<UsrAuthBackendName>> fromStringOrFail(
			PbOptional<String> authenticatorBackendName)
	{
		PbArguments.checkNotNull(authenticatorBackendName, "authenticatorBackendName");

		// An absent input is a valid result, an empty optional, and not a failure.
		if (authenticatorBackendName.isPresent() == false)
		{
			return PbExpected.of(PbOptional.empty());
		}

		if (isOk(authenticatorBackendName.get()))
		{
			return PbExpected.of(PbOptional.of(new UsrAuthBackendName(authenticatorBackendName.get())));
		}

		return PbExpected.ofException(UsrAuthBackendNameInvalidException.newInstance(authenticatorBackendName.get()));
	}

	/**
	 * Tells wether the string conforms the requirements of an authenticator backend name. The string is not
	 * normalized.
	 */
	public static boolean isOk(String authenticatorBackendName)
	{
		PbArguments.checkNotNull(authenticatorBackendName, "authenticatorBackendName");

		if (authenticatorBackendName.length() < 1)
		{
			return false;
		}

		for (int i = 0; i < authenticatorBackendName.length(); ++i)
		{
			final char c = authenticatorBackendName.charAt(i);

			if (c == '\\')
			{
				return false;
			}
		}

		return true;
	}

	private final String authenticatorBackendName;

	private UsrAuthBackendName(String authenticatorBackendName)
	{
		this.authenticatorBackendName = authenticatorBackendName;
	}

	@Override
	public int hashCode()
	{
		return authenticatorBackendName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj instanceof UsrAuthBackendName == false)
		{
			return false;
		}
		final UsrAuthBackendName other = (UsrAuthBackendName)obj;

		if (authenticatorBackendName.equals(other.authenticatorBackendName) == false)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return authenticatorBackendName;
	}

	/**
	 * Comparision is case sensitive.
	 */
	@Override
	public int compareTo(UsrAuthBackendName other)
	{
		// Names are compared by their raw string with no case folding, so "Ldap" and "ldap" are
		// different backends.
		return authenticatorBackendName.compareTo(other.authenticatorBackendName);
	}
}
