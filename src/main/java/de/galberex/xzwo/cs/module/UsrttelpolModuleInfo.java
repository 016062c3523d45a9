/*
 * Immutable info value used by UsrttelpolModule, consisting solely of a PbStore of options kept as
 * found. restore copies an incoming store, strips the addresses of the Values and Stores enum
 * constants, and builds an instance; there are no constants, so nothing is stripped. store merges
 * the options into a fresh PbStore for output. Builder equality, hashing and printing all build a
 * temporary instance and delegate to it, and each instance caches its hash in a field that equals
 * reads.
 */
package de.galberex.xzwo.cs.module;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrttelpolModuleInfo
{
	private final PbStore unknownOptions;

	public static final class Builder
	{
		@Nonnull public static Builder newInstance()
		{
			return new Builder();
		}

		@Nonnull public static Builder copyOf(@Nonnull final UsrttelpolModuleInfo source)
		{
			return new Builder(source);
		}

		/**
		 * Null is rejected before any work starts; the remaining entries of the copied store
		 * become the unknown options.
		 */
		@Nonnull public static Builder restore(@Nonnull final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());
			for (final Stores field : Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * Defaults to the empty store, which is also what DEFAULT_INSTANCE holds.
		 */
		@Nonnull private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder()
		{
			// do nothing here
		}

		/**
		 * Keeps the very PbStore object of the source.
		 */
		private Builder(@Nonnull final UsrttelpolModuleInfo source)
		{
			PbArguments.checkNotNull(source, "source");
			this.unknownOptions = source.unknownOptions;
		}

		@Nonnull public PbStore getUnknownOptions()
		{
			return unknownOptions;
		}

		/**
		 * Replaces the options wholesale; a null argument is rejected through PbArguments before
		 * assignment.
		 */
		@Nonnull public Builder setUnknownOptions(@Nonnull final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		@Nonnull public UsrttelpolModuleInfo build()
		{
			return new UsrttelpolModuleInfo(this);
		}

		@Nonnull public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		@Nonnull public String toString()
		{
			return build().toString();
		}
	}

	/**
	 * Known value addresses to delete during restore; the set is empty.
	 */
	public static enum Values implements PbStoreField
	{
		;

		private final PbStoreAddress address;

		@SuppressWarnings("unused")
		private Values(@Nonnull final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		@Nonnull public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	public static enum Stores implements PbStoreField
	{
		;

		private final PbStoreAddress address;

		@SuppressWarnings("unused")
		private Stores(@Nonnull final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		@Nonnull public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	@Nonnull private static final UsrttelpolModuleInfo DEFAULT_INSTANCE = UsrttelpolModuleInfo.Builder
			.newInstance()
				.build();
	/**
	 * Hash memo; 0 marks it as not yet computed.
	 */
	private int hash;

	@Nonnull public static UsrttelpolModuleInfo getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	@Nonnull public static UsrttelpolModuleInfo restore(@Nonnull final PbStore store)
	{
		return UsrttelpolModuleInfo.Builder.restore(store).build();
	}

	private UsrttelpolModuleInfo(@Nonnull final UsrttelpolModuleInfo.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	@Nonnull public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	/**
	 * Creates a new PbStore per call by merging the unknown options into an empty builder.
	 */
	@Nonnull public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	@Nonnull public UsrttelpolModuleInfo.Builder newBuilder()
	{
		return UsrttelpolModuleInfo.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Caches 31 + unknownOptions.hashCode() on first use; an options hash of 7 gives 38. A
		// result of 0, from an options hash of -31, looks uncached, so it is computed again on
		// each call.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof UsrttelpolModuleInfo)) return false;
		final UsrttelpolModuleInfo other = (UsrttelpolModuleInfo)obj;
		// Cached hashes settle inequality only when both are nonzero and differ; the options
		// comparison decides every other case.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;
		return true;
	}

	@Override
	@Nonnull public String toString()
	{
		return store().toString();
	}
}
