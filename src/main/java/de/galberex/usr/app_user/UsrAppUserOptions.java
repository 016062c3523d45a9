/*
 * Holds the options for an app user under the type tag USR_APP_USER_OPTIONS and converts them to
 * and from a PbStore. store() fills a fresh store builder through the storeImpl chain, and
 * restore() reads a store into a Builder before building it. The class declares no fields of its
 * own, so storing, restoring, hashing and equality all defer to UsrCustomOrAppUserOptions.
 * _startup registers RESTORE_FACTORY under TYPE so stores of this type can be restored by name,
 * and _shutdown removes the same key.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrCustomOrAppUserOptions;
import de.galberex.usr.UsrUserOptions;
import de.galberex.usr.UsrUserPluginOptionsMap;

public final class UsrAppUserOptions
		extends
		UsrCustomOrAppUserOptions
{
	/**
	 * Built from a Builder with nothing set, so this shared instance carries only what a new
	 * parent builder starts with.
	 */
	private static final UsrAppUserOptions DEFAULT_INSTANCE = new UsrAppUserOptions(UsrAppUserOptions.Builder
			.newInstance());

	public static UsrAppUserOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Adapts Builder.restore to the factory interface and returns the Builder unbuilt, so the
	 * caller decides when to call build().
	 */
	public static final PbRestoreThrowableFactory<UsrAppUserOptions.Builder> RESTORE_FACTORY = (store, options) ->
	{
		return UsrAppUserOptions.Builder.restore(store, options);
	};

	// --------------------------------------------------------------------------------------------------------------------
	public static final String TYPE = "USR_APP_USER_OPTIONS";

	// --------------------------------------------------------------------------------------------------------------------
	private static enum Values
		implements
		PbStoreField
	{
		/**
		 * No constants are declared, so this level defines no value addresses and the constructor
		 * below never runs.
		 */
		;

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

	// --------------------------------------------------------------------------------------------------------------------
	private static enum Stores
		implements
		PbStoreField
	{
		/**
		 * Also empty: no nested stores are addressed at this level.
		 */
		;

		private final PbStoreAddress address;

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

	// --------------------------------------------------------------------------------------------------------------------
	public static UsrAppUserOptions restore(
		PbStore store,
		PbRestoreOptions options)
			throws
			PbRestorationException
	{
		// Restores and builds in one step; a PbRestorationException from the restore chain passes
		// straight to the caller.
		return UsrAppUserOptions.Builder.restore(store, options).build();
	}

	// --------------------------------------------------------------------------------------------------------------------
	public static void _startup()
	{
		// Keyed by TYPE, the same key that _shutdown passes to deregisterRestoreFactory, so a
		// startup and shutdown pair leaves no entry behind.
		UsrUserOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
	}

	// --------------------------------------------------------------------------------------------------------------------
	public static void _shutdown()
	{
		deregisterRestoreFactory(TYPE);
	}

	// --------------------------------------------------------------------------------------------------------------------
	private int hash;

	// --------------------------------------------------------------------------------------------------------------------
	private UsrAppUserOptions(
		Builder builder)
	{
		// Java requires the super call first, so a null builder reaches the parent constructor
		// before the null check below runs.
		super(builder);
		PbArguments.checkNotNull(builder, "builder");
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public String getType()
	{
		return TYPE;
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public PbStore store(
		PbStoreOptions options)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// storeImpl is the overridable chain; each level adds its own fields to the shared builder
		// before the store is built once.
		storeImpl(storeBuilder, options);

		return storeBuilder.build();
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public UsrAppUserOptions.Builder newBuilder()
	{
		return UsrAppUserOptions.Builder.copyOf(this);
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	protected void storeImpl(
		PbStore.Builder storeBuilder,
		PbStoreOptions options)
	{
		// Only the parent's fields are written, because this type has none.
		super.storeImpl(storeBuilder, options);
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public int hashCode()
	{
		// Reads the field once into a local, so the zero test and the returned value use the same
		// value.
		int result = hash;

		if (result == 0)
		{
			final int prime = 31;

			result = 1;

			// Starts from 1 with prime 31 and folds in each level's fields through hashCodeImpl,
			// then caches the result.
			result = hashCodeImpl(prime, result);

			hash = result;
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------------------
	protected int hashCodeImpl(
		int prime,
		int result)
	{
		result = super.hashCodeImpl(prime, result);

		return result;
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean equals(
		Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// instanceof is false for null, so equals(null) returns false here.
		if ((obj instanceof UsrAppUserOptions) == false)
		{
			return false;
		}

		UsrAppUserOptions other = (UsrAppUserOptions) obj;

		// Quick reject: only when both hashes are already cached and differ can the objects not be
		// equal; if either is still 0, the full comparison decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
		{
			return false;
		}

		// Compares the parent's fields, since equalsImpl adds no fields at this level.
		if (equalsImpl(other) == false)
		{
			return false;
		}

		return true;
	}

	// --------------------------------------------------------------------------------------------------------------------
	protected boolean equalsImpl(
		UsrAppUserOptions other)
	{
		if (super.equalsImpl(other) == false)
		{
			return false;
		}

		return true;
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// Renders the store produced with the TO_STRING_INSTANCE options, so the text follows the
		// stored field layout.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// ====================================================================================================================
	public static final class Builder
		extends
		UsrCustomOrAppUserOptions.Builder
	{
		public static UsrAppUserOptions.Builder newInstance()
		{
			return new UsrAppUserOptions.Builder();
		}

		// ------------------------------------------------------------------------------------------------------------
		public static UsrAppUserOptions.Builder copyOf(
			UsrAppUserOptions source)
		{
			// This type has no fields of its own; the parent builder copies its state from the
			// source.
			return new UsrAppUserOptions.Builder(source);
		}

		// ------------------------------------------------------------------------------------------------------------
		public static UsrAppUserOptions.Builder restore(
			PbStore store,
			PbRestoreOptions options)
				throws
				PbRestorationException
		{
			// Only the store is null-checked here; options are passed on unchecked.
			PbArguments.checkNotNull(store, "store");

			UsrAppUserOptions.Builder builder = UsrAppUserOptions.Builder.newInstance();
			// The parent's static restoreImpl reads the inherited fields from the store into this
			// builder.
			restoreImpl(builder, store, options);

			return builder;
		}

		// ------------------------------------------------------------------------------------------------------------
		protected static void restoreImpl(
			UsrAppUserOptions.Builder builder,
			PbStore store,
			PbRestoreOptions options)
				throws
				PbRestorationException
		{
			// Delegates entirely to the parent, because this type has no addresses of its own to
			// read.
			UsrCustomOrAppUserOptions.Builder.restoreImpl(builder, store, options);
		}

		// ------------------------------------------------------------------------------------------------------------
		private Builder()
		{
		}

		// ------------------------------------------------------------------------------------------------------------
		private Builder(
			UsrAppUserOptions source)
		{
			// As in the outer constructor, super(source) runs before the null check.
			super(source);
			PbArguments.checkNotNull(source, "source");
		}

		// ------------------------------------------------------------------------------------------------------------
		@Override
		public String getType()
		{
			return UsrAppUserOptions.TYPE;
		}

		// ------------------------------------------------------------------------------------------------------------
		@Override
		public UsrAppUserOptions.Builder setConfig(
			UsrUserPluginOptionsMap config)
		{
			// Narrows the parent's return type so that chained calls stay on this builder; the
			// cast throws if the parent returns a builder of another class.
			return (UsrAppUserOptions.Builder) super.setConfig(config);
		}

		// ------------------------------------------------------------------------------------------------------------
		@Override
		public UsrAppUserOptions build()
		{
			// Each call creates a new options object from the builder's current state.
			return new UsrAppUserOptions(this);
		}
	}
}
