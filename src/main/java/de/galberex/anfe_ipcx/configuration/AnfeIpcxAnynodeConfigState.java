/*
 * Holds, as an optional boolean, whether a configuration is committed, in an immutable state
 * object with a mutable Builder. The Builder is filled directly, copied from a state, or restored
 * from a PbStore, and build() passes it to the constructor, which copies its single field. store
 * writes the value under the committed address only when it is present, so an absent value
 * round-trips as absent. The hash is computed lazily and cached, and equals uses cached hashes to
 * reject unequal objects early.
 */
package de.galberex.anfe_ipcx.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxAnynodeConfigState implements PbToStoreConvertible
{
	/**
	 * Built from an empty builder, so committed is absent in the default state.
	 */
	private static final AnfeIpcxAnynodeConfigState DEFAULT_INSTANCE = new AnfeIpcxAnynodeConfigState(Builder.newInstance());

	public static AnfeIpcxAnynodeConfigState getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxAnynodeConfigState restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<Boolean> committed;

	/**
	 * Cached hash, where 0 means not yet computed. A hash that itself works out to 0 is recomputed
	 * on every call.
	 */
	private int hash;

	public AnfeIpcxAnynodeConfigState(final Builder builder)
	{
		checkNotNull(builder, "builder");
		committed = builder.committed;
	}

	public PbOptional<Boolean> getCommitted()
	{
		return committed;
	}

	@Override
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// committed
		if (committed.isPresent())
		{
			storeBuilder.setValueBool(Values.COMMITTED.getAddress(), committed.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		int result = this.hash;

		// Worked through: result = 31 * 1 + committed.hashCode(), which is stored in hash after
		// the first call.
		if (result == 0)
		{
			final int prime = 31;

			result = 1;
			result = prime * result + committed.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof AnfeIpcxAnynodeConfigState))
		{
			return false;
		}

		final AnfeIpcxAnynodeConfigState other = (AnfeIpcxAnynodeConfigState) obj;

		// Two objects whose cached hashes differ cannot be equal, so the field comparison is
		// skipped. This check applies only once both hashes have been computed.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}

		// committed
		if (!committed.equals(other.committed))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxAnynodeConfigState source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			checkNotNull(store, "store");

			final Builder builder = newInstance();

			// committed
			final PbOptional<Boolean> committed = store.getValueBool(Values.COMMITTED.getAddress());
			// When the store holds no committed value, the builder keeps its empty default.
			if (committed.isPresent())
			{
				builder.setCommitted(committed.get());
			}

			return builder;
		}

		private PbOptional<Boolean> committed;

		private Builder()
		{
			this.committed = PbOptional.empty();
		}

		private Builder(final AnfeIpcxAnynodeConfigState source)
		{
			checkNotNull(source, "source");
			this.committed = source.committed;
		}

		public PbOptional<Boolean> getCommitted()
		{
			return committed;
		}

		public Builder setCommitted(final PbOptional<Boolean> committed)
		{
			checkNotNull(committed, "committed");
			this.committed = committed;
			return this;
		}

		public Builder setCommitted(final Boolean committed)
		{
			return this.setCommitted(PbOptional.of(committed));
		}

		public AnfeIpcxAnynodeConfigState build()
		{
			return new AnfeIpcxAnynodeConfigState(this);
		}

		public PbStore store(final PbStoreOptions options)
		{
			return this.build().store(options);
		}

		/**
		 * Builds a state on each call, so a Builder hashes and compares like the state it would
		 * produce. Changing the builder changes these results.
		 */
		@Override
		public int hashCode()
		{
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			if (!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}

	/**
	 * Store field addresses. Each constant names one field and turns its string into a
	 * PbStoreAddress once, when the enum initializes.
	 */
	private enum Values implements PbStoreField
	{
		COMMITTED("committed");

		private final PbStoreAddress address;

		Values(final String address)
		{
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
