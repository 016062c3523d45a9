/*
 * Immutable options holder whose only state is a PbStore of options, created through the nested
 * Builder and turned back into a PbStore by store. restore deletes every address named in the
 * Values and Stores enums and keeps the rest as unknown options. Neither enum declares a constant,
 * so the whole input store survives. The lazily cached hash field is read by both hashCode and
 * equals.
 */
package de.galberex.xzwo.cs.module;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrtsipModuleConfig
{
	/**
	 * Never null: the builder starts it at the empty store, and setUnknownOptions rejects null
	 * before assigning.
	 */
	private final PbStore unknownOptions;

	public static final class Builder
	{
		@Nonnull public static Builder newInstance()
		{
			return new Builder();
		}

		@Nonnull public static Builder copyOf(@Nonnull final UsrtsipModuleConfig source)
		{
			return new Builder(source);
		}

		/**
		 * Rejects a null store, then copies it into a builder and deletes each known value and
		 * sub-store address. Whatever remains becomes the unknown options.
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

		@Nonnull private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder()
		{
			// do nothing here
		}

		/**
		 * Takes the source's PbStore reference as it is, so building at once gives an instance
		 * equal to the source.
		 */
		private Builder(@Nonnull final UsrtsipModuleConfig source)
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

		@Nonnull public UsrtsipModuleConfig build()
		{
			return new UsrtsipModuleConfig(this);
		}

		@Nonnull public PbStore store()
		{
			return build().store();
		}

		/**
		 * Builds a fresh instance per call, so no hash stays cached between calls on a builder.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		/**
		 * Builders compare by the instances they would build, so two builders holding equal
		 * options are equal.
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

	/**
	 * Addresses of known scalar values that restore removes; with no constants the removal loop
	 * never runs.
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

	@Nonnull private static final UsrtsipModuleConfig DEFAULT_INSTANCE = UsrtsipModuleConfig.Builder
			.newInstance()
				.build();
	/**
	 * Cached result of hashCode; 0 means not yet computed.
	 */
	private int hash;

	@Nonnull public static UsrtsipModuleConfig getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	@Nonnull public static UsrtsipModuleConfig restore(@Nonnull final PbStore store)
	{
		return UsrtsipModuleConfig.Builder.restore(store).build();
	}

	private UsrtsipModuleConfig(@Nonnull final UsrtsipModuleConfig.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		unknownOptions = builder.unknownOptions;
	}

	@Nonnull public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	@Nonnull public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	@Nonnull public UsrtsipModuleConfig.Builder newBuilder()
	{
		return UsrtsipModuleConfig.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Result is 31 * 1 + unknownOptions.hashCode(), with int overflow wrapping; an options
		// hash of 5 gives 36. A sum of 0, from an options hash of -31, is never cached and is
		// recomputed on each call.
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
		if (!(obj instanceof UsrtsipModuleConfig)) return false;
		final UsrtsipModuleConfig other = (UsrtsipModuleConfig)obj;
		// Exits early only when both sides have cached a nonzero hash and those hashes differ;
		// otherwise the options decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;
		return true;
	}

	@Override
	@Nonnull public String toString()
	{
		// Builds a new PbStore via store on every call and prints it.
		return store().toString();
	}
}
