package de.galberex.usr.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserName;
import de.galberex.usr.local.UsrLocalAuthBackendName;

public final class UsrAuthBackendNameAndUserName
{
	public static UsrAuthBackendNameAndUserName newInstance(UsrAuthBackendName authBackendName,
			UsrUserName userName)
	{
		return new UsrAuthBackendNameAndUserName(authBackendName, userName);
	}

	public static UsrAuthBackendNameAndUserName parse(String authBackendNameAndUserName)
			throws PbParsingException
	{
		PbArguments.checkNotNull(authBackendNameAndUserName, "authBackendNameAndUserName");

		try
		{
			// Splits at the first backslash only, since backend names cannot contain one. For
			// "corp\alice" the delimiter is at 4, giving backend "corp" and user "alice"; "alice"
			// has no delimiter and uses the local backend.
			int posDelimiter = authBackendNameAndUserName.indexOf('\\');
			if (posDelimiter == -1)
			{
				return newInstance(UsrLocalAuthBackendName.getInstance(),
						UsrUserName.fromStringOrFail(authBackendNameAndUserName).getOrThrow());
			}
			else
			{
				final UsrAuthBackendName authBackendName = UsrAuthBackendName
						.fromStringOrFail(authBackendNameAndUserName.substring(0, posDelimiter)).getOrThrow();
				final UsrUserName userName = UsrUserName
						.fromStringOrFail(authBackendNameAndUserName.substring(posDelimiter + 1)).getOrThrow();

				return newInstance(authBackendName, userName);
			}
		}
		catch (PbException e)
		{
			// Wraps a PbException thrown while validating either part into a parsing exception
			// that quotes the whole input.
			throw PbParsingException.newInstance(
					"The backend and user name string \"" + authBackendNameAndUserName + "\"is invalid.", e);
		}
	}

	public static UsrAuthBackendNameAndUserName restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");

		// A missing value and an invalid one both leave fromString empty, so either case is
		// reported as a missing address.
		final PbOptional<UsrAuthBackendName> fixValueBackendName =
				UsrAuthBackendName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
		if (fixValueBackendName.isPresent() == false)
		{
			throw PbRestorationException
					.newMissingAddressInstance(Values.BACKEND_NAME.getAddress());
		}

		final PbOptional<UsrUserName> fixValueUserName =
				UsrUserName.fromString(store.getValue(Values.USER_NAME.getAddress()));
		if (fixValueUserName.isPresent() == false)
		{
			throw PbRestorationException
					.newMissingAddressInstance(Values.USER_NAME.getAddress());
		}

		return newInstance(fixValueBackendName.get(), fixValueUserName.get());
	}

	private final UsrAuthBackendName backendName;
	private final UsrUserName userName;

	/**
	 * Cached hash code where zero means not yet computed, so a pair whose hash really is zero
	 * recomputes it on every call.
	 */
	private int hash;

	private UsrAuthBackendNameAndUserName(UsrAuthBackendName authBackendName, UsrUserName userName)
	{
		PbArguments.checkNotNull(authBackendName, "authBackendName");
		PbArguments.checkNotNull(userName, "userName");

		this.backendName = authBackendName;
		this.userName = userName;
	}

	/**
	 * Returns the account's authenticator backend.
	 */
	public UsrAuthBackendName getBackendName()
	{
		return backendName;
	}

	/**
	 * Returns the account's user name.
	 */
	public UsrUserName getUserName()
	{
		return userName;
	}

	public PbStore store(PbStoreOptions options)
	{
		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.toString());
		storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.toString());

		return storeBuilder.build();
	}

	@Override
	public int hashCode()
	{
		if (hash == 0)
		{
			final int prime = 31;

			int result = 1;

			result = prime * result + backendName.hashCode();
			result = prime * result + userName.hashCode();

			hash = result;
		}

		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj instanceof UsrAuthBackendNameAndUserName == false)
		{
			return false;
		}
		UsrAuthBackendNameAndUserName other = (UsrAuthBackendNameAndUserName)obj;

		// Cached hashes serve only as a quick reject when both sides have computed one; otherwise
		// the two fields decide.
		if (this.hash != 0 && other.hash != 0)
		{
			if (this.hash != other.hash)
			{
				return false;
			}
		}

		if (backendName.equals(other.backendName) == false)
		{
			return false;
		}
		if (userName.equals(other.userName) == false)
		{
			return false;
		}

		return true;
	}

	/**
	 * Print the backend and user name string. By default no local backend is printed.
	 */
	public String print(boolean skipLocal)
	{
		// With skipLocal, a local-backend pair prints as the bare user name, e.g. "alice", which
		// parse maps back to the local backend; other pairs print as "corp\alice".
		if (skipLocal && backendName.equals(UsrLocalAuthBackendName.getInstance()))
		{
			return userName.toString();
		}
		else
		{
			return backendName.toString() + "\\" + userName.toString();
		}
	}

	public String print()
	{
		final boolean skipLocal = true;

		return print(skipLocal);
	}

	@Override
	public String toString()
	{
		// Renders the stored fields; store only null-checks its options, so the text shows the
		// same two fields as a normal store.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// -----------------------------------------------------------------------------------------------------

	private enum Values implements PbStoreField
	{
		/**
		 * Store addresses shared by store and restore; renaming one stops restore from reading
		 * stores written under the old address.
		 */
		BACKEND_NAME("backendName"),
		USER_NAME("userName");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}
