/*
 * Immutable info value that keeps nothing but a PbStore of unrecognised options, built through its
 * nested Builder and written back out by store. Restoring from a store copies it, deletes each
 * address listed in the Values and Stores enums, and keeps the remainder. Because both enums have
 * no constants, every entry is kept. hashCode fills the hash field on first use, and equals reads
 * it to skip full comparisons.
 */
package de.galberex.xzwo.cs.module;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrtsipModuleInfo
{
	private final PbStore unknownOptions;

	public static final class Builder
	{
		@Nonnull public static Builder newInstance()
		{
			return new Builder();
		}

		@Nonnull public static Builder copyOf(@Nonnull final UsrtsipModuleInfo source)
		{
			return new Builder(source);
		}

		/**
		 * Fails through PbArguments on a null store. The deletions run on the builder returned by
		 * store.newBuilder, and its result becomes the unknown options.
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
		 * Begins as the empty store, so newInstance().build() holds the same options as the
		 * default instance.
		 */
		@Nonnull private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder()
		{
			// do nothing here
		}

		/**
		 * Reuses the source's PbStore object as is, so build right away yields an instance equal
		 * to the source.
		 */
		private Builder(@Nonnull final UsrtsipModuleInfo source)
		{
			PbArguments.checkNotNull(source, "source");
			this.unknownOptions = source.unknownOptions;
		}

		@Nonnull public PbStore getUnknownOptions()
		{
			return unknownOptions;
		}

		@Nonnull public Builder setUnknownOptions(@Nonnull final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		@Nonnull public UsrtsipModuleInfo build()
		{
			return new UsrtsipModuleInfo(this);
		}

		@Nonnull public PbStore store()
		{
			return build().store();
		}

		/**
		 * Delegates to a freshly built instance, so each call recomputes the hash.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		/**
		 * Two builders are equal exactly when the instances they would build are equal.
		 */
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

	/**
	 * Addresses of known nested stores that restore would delete; none are declared.
	 */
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

	@Nonnull private static final UsrtsipModuleInfo DEFAULT_INSTANCE = UsrtsipModuleInfo.Builder.newInstance().build();
	private int hash;

	@Nonnull public static UsrtsipModuleInfo getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	@Nonnull public static UsrtsipModuleInfo restore(@Nonnull final PbStore store)
	{
		return UsrtsipModuleInfo.Builder.restore(store).build();
	}

	private UsrtsipModuleInfo(@Nonnull final UsrtsipModuleInfo.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	@Nonnull public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	/**
	 * Returns a new PbStore on every call, made by merging the unknown options into an empty
	 * builder.
	 */
	@Nonnull public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	@Nonnull public UsrtsipModuleInfo.Builder newBuilder()
	{
		return UsrtsipModuleInfo.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Lazily computes 31 * 1 plus the options hash; an options hash of 10 gives 41. When the
		// result is 0, for example with an options hash of -31, the field stays 0 and the work
		// repeats on the next call.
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
		if (!(obj instanceof UsrtsipModuleInfo)) return false;
		final UsrtsipModuleInfo other = (UsrtsipModuleInfo)obj;
		// Differing cached hashes prove inequality, but a 0 on either side means uncached, so that
		// case falls through to comparing options.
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
