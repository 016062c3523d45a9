/*
 * Holds the user settings shared by custom and app users as an immutable object built through its
 * nested Builder: an enabled flag, a display name, an optional email, block and login timestamps,
 * a failed login count, optional local credentials and a role set. Data comes from a PbStore
 * through Builder.restoreImpl into the builder fields. The protected constructor then copies those
 * fields into final fields, and storeImpl writes them back under the addresses held by the Values
 * and Stores enums. Each step calls the UsrUserOptions version first, so inherited settings are
 * read, written, hashed and compared before the ones here. A new setting must be added to the
 * builder fields, both constructors, restore, store, hashing and equality.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.local.UsrLocalCredentials;

public abstract class UsrCustomOrAppUserOptions extends UsrUserOptions
{
	public static abstract class Builder extends UsrUserOptions.Builder
	{
		/**
		 * Reads each setting from its own address on its own and changes the builder only when a
		 * value is found and parses, so a missing or unparseable key leaves the builder's current
		 * value. On a fresh builder that is the field default. For example, a store with no
		 * failedLogins key leaves the count at zero, which matches storeImpl leaving out a zero
		 * count. The superclass restore runs first, so inherited settings are filled in before
		 * these.
		 */
		protected static void restoreImpl(final UsrCustomOrAppUserOptions.Builder builder, final PbStore store,
			final PbRestoreOptions options)
			throws PbRestorationException
		{
			UsrUserOptions.Builder.restoreImpl(builder, store, options);
			PbOptional<Boolean> enabledStore =
				store.getValueBool(UsrCustomOrAppUserOptions.Values.ENABLED.getAddress());
			if(enabledStore.isPresent())
				builder.setEnabled(enabledStore.get());
			PbOptional<UsrUserDisplayName> displayNameStore =
				UsrUserDisplayName.fromString(store.getValue(UsrCustomOrAppUserOptions.Values.DISPLAY_NAME.getAddress()));
			if(displayNameStore.isPresent())
				builder.setDisplayName(displayNameStore.get());
			PbOptional<PbEmailAddress> emailAddressStore =
				PbEmailAddress.fromString(store.getValue(UsrCustomOrAppUserOptions.Values.EMAIL_ADDRESS.getAddress()));
			if(emailAddressStore.isPresent())
				builder.setEmailAddress(emailAddressStore);
			PbOptional<DateTime> blockedUntilStore =
				DateTime.fromString(store.getValue(UsrCustomOrAppUserOptions.Values.BLOCKED_UNTIL.getAddress()));
			if(blockedUntilStore.isPresent())
				builder.setBlockedUntil(blockedUntilStore);
			PbOptional<DateTime> lastLoginStore =
				DateTime.fromString(store.getValue(UsrCustomOrAppUserOptions.Values.LAST_LOGIN.getAddress()));
			if(lastLoginStore.isPresent())
				builder.setLastLogin(lastLoginStore);
			PbOptional<DateTime> lastFailedLoginStore =
				DateTime.fromString(store.getValue(UsrCustomOrAppUserOptions.Values.LAST_FAILED_LOGIN.getAddress()));
			if(lastFailedLoginStore.isPresent())
				builder.setLastFailedLogin(lastFailedLoginStore);
			// Only a present result from PbIntUnsigned.fromInt reaches the builder; otherwise the
			// count keeps its current value.
			PbOptional<PbIntUnsigned> failedLoginsStore =
				PbIntUnsigned.fromInt(store.getValueInt(UsrCustomOrAppUserOptions.Values.FAILED_LOGINS.getAddress()));
			if(failedLoginsStore.isPresent())
				builder.setFailedLogins(failedLoginsStore.get());
			// Local credentials are a nested store restored with the same restore options, while
			// the roles store below is restored without any options.
			PbOptional<PbStore> localCredentialsStore =
				store.getStore(UsrCustomOrAppUserOptions.Stores.LOCAL_CREDENTIALS.getAddress());
			if(localCredentialsStore.isPresent())
				builder.setLocalCredentials(UsrLocalCredentials.restore(localCredentialsStore.get(), options));
			PbOptional<PbStore> rolesStore =
				store.getStore(UsrCustomOrAppUserOptions.Stores.ROLES.getAddress());
			if(rolesStore.isPresent())
				builder.setRoles(PbIdentifierSet.restore(rolesStore.get()));
		}

		/**
		 * Builder defaults are used for any setting a restore does not find or the caller does not
		 * set: enabled, no email, no timestamps, zero failed logins, no local credentials and the
		 * empty role set.
		 */
		private boolean enabled = true;

		private UsrUserDisplayName displayName = UsrUserDisplayName.newInstance("");

		private PbOptional<PbEmailAddress> emailAddress = PbOptional.empty();

		private PbOptional<DateTime> blockedUntil = PbOptional.empty();

		private PbOptional<DateTime> lastLogin = PbOptional.empty();

		private PbOptional<DateTime> lastFailedLogin = PbOptional.empty();

		private PbIntUnsigned failedLogins = PbIntUnsigned.valueOf(0);

		private PbOptional<UsrLocalCredentials> localCredentials = PbOptional.empty();

		private PbIdentifierSet roles = PbIdentifierSet.getEmptyInstance();

		protected Builder()
		{
			super();
		}

		/**
		 * Starts from an existing options object so a caller can change a few settings and build
		 * again; the fields are shared by reference with the source, not deep-copied.
		 */
		protected Builder(final UsrCustomOrAppUserOptions source)
		{
			super(source);
			PbArguments.checkNotNull(source, "source");
			enabled = source.enabled;
			displayName = source.displayName;
			emailAddress = source.emailAddress;
			blockedUntil = source.blockedUntil;
			lastLogin = source.lastLogin;
			lastFailedLogin = source.lastFailedLogin;
			failedLogins = source.failedLogins;
			localCredentials = source.localCredentials;
			roles = source.roles;
		}

		/**
		 * Narrows the return type so chained calls stay on this builder type; the cast relies on
		 * the superclass setter returning this same builder.
		 */
		@Override
		public UsrCustomOrAppUserOptions.Builder setConfig(final UsrUserPluginOptionsMap config)
		{
			return (Builder)super.setConfig(config);
		}

		public final boolean isEnabled()
		{
			return enabled;
		}

		public final UsrCustomOrAppUserOptions.Builder setEnabled(final boolean enabled)
		{
			PbArguments.checkNotNull(enabled, "enabled");
			this.enabled = enabled;
			return this;
		}

		public final UsrUserDisplayName getDisplayName()
		{
			return displayName;
		}

		public final UsrCustomOrAppUserOptions.Builder setDisplayName(final UsrUserDisplayName displayName)
		{
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		/**
		 * Wraps the string through UsrUserDisplayName.newInstance and then goes through the same
		 * null check as the typed setter.
		 */
		public final UsrCustomOrAppUserOptions.Builder setDisplayName(final String displayName)
		{
			return setDisplayName(UsrUserDisplayName.newInstance(displayName));
		}

		public final PbOptional<PbEmailAddress> getEmailAddress()
		{
			return emailAddress;
		}

		public final UsrCustomOrAppUserOptions.Builder setEmailAddress(final PbOptional<PbEmailAddress> emailAddress)
		{
			PbArguments.checkNotNull(emailAddress, "emailAddress");
			this.emailAddress = emailAddress;
			return this;
		}

		/**
		 * Each plain-value overload wraps its argument with PbOptional.of; to clear a setting,
		 * pass PbOptional.empty() to the optional overload instead.
		 */
		public final UsrCustomOrAppUserOptions.Builder setEmailAddress(final PbEmailAddress emailAddress)
		{
			return setEmailAddress(PbOptional.of(emailAddress));
		}

		public final PbOptional<DateTime> getBlockedUntil()
		{
			return blockedUntil;
		}

		public final UsrCustomOrAppUserOptions.Builder setBlockedUntil(final PbOptional<DateTime> blockedUntil)
		{
			PbArguments.checkNotNull(blockedUntil, "blockedUntil");
			this.blockedUntil = blockedUntil;
			return this;
		}

		public final UsrCustomOrAppUserOptions.Builder setBlockedUntil(final DateTime blockedUntil)
		{
			return setBlockedUntil(PbOptional.of(blockedUntil));
		}

		public final PbOptional<DateTime> getLastLogin()
		{
			return lastLogin;
		}

		/**
		 * Unlike the other setters this one is not final, so a subclass may override it, and the
		 * DateTime overload below goes through it too.
		 */
		public UsrCustomOrAppUserOptions.Builder setLastLogin(final PbOptional<DateTime> lastLogin)
		{
			PbArguments.checkNotNull(lastLogin, "lastLogin");
			this.lastLogin = lastLogin;
			return this;
		}

		public final UsrCustomOrAppUserOptions.Builder setLastLogin(final DateTime lastLogin)
		{
			return setLastLogin(PbOptional.of(lastLogin));
		}

		public final PbOptional<DateTime> getLastFailedLogin()
		{
			return lastFailedLogin;
		}

		public final UsrCustomOrAppUserOptions.Builder setLastFailedLogin(final PbOptional<DateTime> lastFailedLogin)
		{
			PbArguments.checkNotNull(lastFailedLogin, "lastFailedLogin");
			this.lastFailedLogin = lastFailedLogin;
			return this;
		}

		public final UsrCustomOrAppUserOptions.Builder setLastFailedLogin(final DateTime lastFailedLogin)
		{
			return setLastFailedLogin(PbOptional.of(lastFailedLogin));
		}

		public final PbIntUnsigned getFailedLogins()
		{
			return failedLogins;
		}

		public final UsrCustomOrAppUserOptions.Builder setFailedLogins(final PbIntUnsigned failedLogins)
		{
			PbArguments.checkNotNull(failedLogins, "failedLogins");
			this.failedLogins = failedLogins;
			return this;
		}

		/**
		 * Converts through PbIntUnsigned.valueOf and then uses the null-checked setter.
		 */
		public final UsrCustomOrAppUserOptions.Builder setFailedLogins(final int failedLogins)
		{
			return setFailedLogins(PbIntUnsigned.valueOf(failedLogins));
		}

		public final PbOptional<UsrLocalCredentials> getLocalCredentials()
		{
			return localCredentials;
		}

		public final UsrCustomOrAppUserOptions.Builder
			setLocalCredentials(final PbOptional<UsrLocalCredentials> localCredentials)
		{
			PbArguments.checkNotNull(localCredentials, "localCredentials");
			this.localCredentials = localCredentials;
			return this;
		}

		public final UsrCustomOrAppUserOptions.Builder setLocalCredentials(final UsrLocalCredentials localCredentials)
		{
			return setLocalCredentials(PbOptional.of(localCredentials));
		}

		public final PbIdentifierSet getRoles()
		{
			return roles;
		}

		public final UsrCustomOrAppUserOptions.Builder setRoles(final PbIdentifierSet roles)
		{
			PbArguments.checkNotNull(roles, "roles");
			this.roles = roles;
			return this;
		}
	}

	private final boolean enabled;

	private final UsrUserDisplayName displayName;

	private final PbOptional<PbEmailAddress> emailAddress;

	private final PbOptional<DateTime> blockedUntil;

	private final PbOptional<DateTime> lastLogin;

	private final PbOptional<DateTime> lastFailedLogin;

	private final PbIntUnsigned failedLogins;

	private final PbOptional<UsrLocalCredentials> localCredentials;

	private final PbIdentifierSet roles;

	/**
	 * Copies the builder state after the superclass constructor has taken its own settings; later
	 * setter calls on the builder only reassign the builder's fields, so they do not reach this
	 * object.
	 */
	protected UsrCustomOrAppUserOptions(final UsrCustomOrAppUserOptions.Builder builder)
	{
		super(builder);
		PbArguments.checkNotNull(builder, "builder");
		enabled = builder.enabled;
		displayName = builder.displayName;
		emailAddress = builder.emailAddress;
		blockedUntil = builder.blockedUntil;
		lastLogin = builder.lastLogin;
		lastFailedLogin = builder.lastFailedLogin;
		failedLogins = builder.failedLogins;
		localCredentials = builder.localCredentials;
		roles = builder.roles;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final UsrUserDisplayName getDisplayName()
	{
		return displayName;
	}

	public final PbOptional<PbEmailAddress> getEmailAddress()
	{
		return emailAddress;
	}

	public final PbOptional<DateTime> getBlockedUntil()
	{
		return blockedUntil;
	}

	public final PbOptional<DateTime> getLastLogin()
	{
		return lastLogin;
	}

	public final PbOptional<DateTime> getLastFailedLogin()
	{
		return lastFailedLogin;
	}

	public final PbIntUnsigned getFailedLogins()
	{
		return failedLogins;
	}

	public final PbOptional<UsrLocalCredentials> getLocalCredentials()
	{
		return localCredentials;
	}

	public final PbIdentifierSet getRoles()
	{
		return roles;
	}

	/**
	 * Writes enabled, display name and roles every time, but email, timestamps and local
	 * credentials only when present, and the failed login count only when nonzero. An absent key
	 * therefore restores to the builder default in restoreImpl.
	 */
	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options)
	{
		super.storeImpl(storeBuilder, options);
		storeBuilder.setValueBool(UsrCustomOrAppUserOptions.Values.ENABLED.getAddress(), enabled);
		storeBuilder.setValue(UsrCustomOrAppUserOptions.Values.DISPLAY_NAME.getAddress(), displayName.toString());
		if(emailAddress.isPresent())
			storeBuilder.setValue(UsrCustomOrAppUserOptions.Values.EMAIL_ADDRESS.getAddress(), emailAddress.get()
				.toString());
		if(blockedUntil.isPresent())
			storeBuilder.setValue(UsrCustomOrAppUserOptions.Values.BLOCKED_UNTIL.getAddress(), blockedUntil.get()
				.toString());
		if(lastLogin.isPresent())
			storeBuilder.setValue(UsrCustomOrAppUserOptions.Values.LAST_LOGIN.getAddress(), lastLogin.get().toString());
		if(lastFailedLogin.isPresent())
			storeBuilder.setValue(UsrCustomOrAppUserOptions.Values.LAST_FAILED_LOGIN.getAddress(), lastFailedLogin.get()
				.toString());
		// A zero count is left out, and restoreImpl then keeps the builder default of zero.
		if(failedLogins.intValue() != 0)
			storeBuilder.setValueInt(UsrCustomOrAppUserOptions.Values.FAILED_LOGINS.getAddress(), failedLogins.intValue());
		// Local credentials are stored as a nested store with the same store options passed to
		// this method.
		if(localCredentials.isPresent())
			storeBuilder.setStore(UsrCustomOrAppUserOptions.Stores.LOCAL_CREDENTIALS.getAddress(), localCredentials.get()
				.store(options));
		storeBuilder.setStore(UsrCustomOrAppUserOptions.Stores.ROLES.getAddress(), roles.store());
	}

	/**
	 * Extends the superclass hash with each field in turn as result = prime * result + fieldHash.
	 * For example, with prime 31, a superclass result of 1 and enabled hashing to h, the next
	 * result is 31 + h. The nine fields hashed here are the same nine compared in equalsImpl, so
	 * equal objects hash alike.
	 */
	@Override
	protected int hashCodeImpl(final int prime, int result)
	{
		result = super.hashCodeImpl(prime, result);
		result = prime * result + Booleans.hashCode(enabled);
		result = prime * result + displayName.hashCode();
		result = prime * result + emailAddress.hashCode();
		result = prime * result + blockedUntil.hashCode();
		result = prime * result + lastLogin.hashCode();
		result = prime * result + lastFailedLogin.hashCode();
		result = prime * result + failedLogins.hashCode();
		result = prime * result + localCredentials.hashCode();
		result = prime * result + roles.hashCode();
		return result;
	}

	/**
	 * Checks the superclass settings first, then each field with equals, and stops at the first
	 * difference.
	 */
	protected boolean equalsImpl(final UsrCustomOrAppUserOptions other)
	{
		if(!super.equalsImpl(other))
			return false;
		if(enabled != other.enabled)
			return false;
		if(!displayName.equals(other.displayName))
			return false;
		if(!emailAddress.equals(other.emailAddress))
			return false;
		if(!blockedUntil.equals(other.blockedUntil))
			return false;
		if(!lastLogin.equals(other.lastLogin))
			return false;
		if(!lastFailedLogin.equals(other.lastFailedLogin))
			return false;
		if(!failedLogins.equals(other.failedLogins))
			return false;
		if(!localCredentials.equals(other.localCredentials))
			return false;
		if(!roles.equals(other.roles))
			return false;
		return true;
	}

	/**
	 * Store keys for scalar values; restore reads by these addresses, so changing a string here
	 * means data written under the old key is no longer read.
	 */
	private static enum Values implements PbStoreField
	{
		ENABLED("enabled"),
		DISPLAY_NAME("displayName"),
		EMAIL_ADDRESS("emailAddress"),
		BLOCKED_UNTIL("blockedUntil"),
		LAST_LOGIN("lastLogin"),
		LAST_FAILED_LOGIN("lastFailedLogin"),
		FAILED_LOGINS("failedLogins");

		private final PbStoreAddress	address;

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

	/**
	 * Addresses of nested stores, kept apart from scalar values because they are read with
	 * getStore and written with setStore.
	 */
	private static enum Stores implements PbStoreField
	{
		LOCAL_CREDENTIALS("localCredentials"),
		ROLES("roles");

		private final PbStoreAddress	address;

		private Stores(String address)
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
