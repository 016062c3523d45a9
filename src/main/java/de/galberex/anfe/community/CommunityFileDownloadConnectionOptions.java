/*
 * Holds two limits for a file download connection, a maximum download size and a buffer size, as
 * positive-number wrappers in an immutable value built through the nested Builder. The Builder
 * starts from defaults of 1073741824 and 65536. restore reads each number from a PbStore and keeps
 * the default unless the wrapper conversion yields a value. store() always writes both numbers.
 * The Builder compares, hashes and prints by building a fresh instance and delegating to it.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CommunityFileDownloadConnectionOptions
{
	private static final CommunityFileDownloadConnectionOptions DEFAULT_INSTANCE = new CommunityFileDownloadConnectionOptions(Builder.newInstance());

	public static CommunityFileDownloadConnectionOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static CommunityFileDownloadConnectionOptions restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbLongPositive maxDownloadSize;
	private final PbIntPositive   bufferSize;
	/**
	 * Cached hash code, where 0 means not computed yet; it is filled lazily by hashCode.
	 */
	private       int         hash;

	private CommunityFileDownloadConnectionOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.maxDownloadSize = builder.maxDownloadSize;
		this.bufferSize      = builder.bufferSize;
	}

	public PbLongPositive getMaxDownloadSize()
	{
		return this.maxDownloadSize;
	}

	public PbIntPositive getBufferSize()
	{
		return this.bufferSize;
	}

	/**
	 * maxDownloadSize is written with setValueLong and bufferSize with setValueInt, and restore
	 * reads them back with the matching getValueLong and getValueInt.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueLong(Values.MAX_DOWNLOAD_SIZE.getAddress(), this.maxDownloadSize.longValue());
		storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), this.bufferSize.intValue());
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
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.maxDownloadSize.hashCode();
			result = prime * result + this.bufferSize.hashCode();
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
		if (!(obj instanceof CommunityFileDownloadConnectionOptions))
		{
			return false;
		}
		final CommunityFileDownloadConnectionOptions other = (CommunityFileDownloadConnectionOptions)obj;
		// Cached hashes only short-circuit when both are computed and differ; otherwise the two
		// fields decide equality.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		if (!this.maxDownloadSize.equals(other.maxDownloadSize))
		{
			return false;
		}
		if (!this.bufferSize.equals(other.bufferSize))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return this.store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final CommunityFileDownloadConnectionOptions source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The stored entry goes through PbLongPositive.fromLong, and only a present result
			// replaces the default, so a store without this entry keeps 1073741824.
			final PbOptional<PbLongPositive> maxDownloadSize = PbLongPositive.fromLong(store.getValueLong(Values.MAX_DOWNLOAD_SIZE.getAddress()));
			if (maxDownloadSize.isPresent())
			{
				builder.setMaxDownloadSize(maxDownloadSize.get());
			}

			// Same pattern for the buffer size: when no value comes back, the builder keeps 65536.
			final PbOptional<PbIntPositive> bufferSize = PbIntPositive.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
			if (bufferSize.isPresent())
			{
				builder.setBufferSize(bufferSize.get());
			}

			return builder;
		}

		/**
		 * 1024*1024*1024 is evaluated in int arithmetic to 1073741824, which is below
		 * Integer.MAX_VALUE and so fits before being widened for valueOf; 64*1024 gives 65536.
		 */
		private PbLongPositive maxDownloadSize = PbLongPositive.valueOf(1024 * 1024 * 1024);
		private PbIntPositive   bufferSize      = PbIntPositive.valueOf(64 * 1024);

		private Builder()
		{
		}

		private Builder(final CommunityFileDownloadConnectionOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.maxDownloadSize = source.maxDownloadSize;
			this.bufferSize      = source.bufferSize;
		}

		public PbLongPositive getMaxDownloadSize()
		{
			return this.maxDownloadSize;
		}

		public Builder setMaxDownloadSize(final PbLongPositive maxDownloadSize)
		{
			PbArguments.checkNotNull(maxDownloadSize, "maxDownloadSize");

			this.maxDownloadSize = maxDownloadSize;
			return this;
		}

		public Builder setMaxDownloadSize(final long maxDownloadSize)
		{
			// Convenience overload that wraps the raw long with PbLongPositive.valueOf, so
			// whatever valueOf does with a non-positive number applies here as well.
			return this.setMaxDownloadSize(PbLongPositive.valueOf(maxDownloadSize));
		}

		public PbIntPositive getBufferSize()
		{
			return this.bufferSize;
		}

		public Builder setBufferSize(final PbIntPositive bufferSize)
		{
			PbArguments.checkNotNull(bufferSize, "bufferSize");

			this.bufferSize = bufferSize;
			return this;
		}

		public Builder setBufferSize(final int bufferSize)
		{
			// Same as the long overload, with PbIntPositive.valueOf deciding how the raw int is
			// handled.
			return this.setBufferSize(PbIntPositive.valueOf(bufferSize));
		}

		public CommunityFileDownloadConnectionOptions build()
		{
			return new CommunityFileDownloadConnectionOptions(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		@Override
		public int hashCode()
		{
			// Builds a fresh instance per call, so the builder's hash follows its current fields
			// and is never cached.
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
			final Builder other = (Builder)obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}

	}

	/**
	 * The address strings are the persisted keys for the two numbers, shared by store and restore.
	 */
	private enum Values implements PbStoreField
	{
		MAX_DOWNLOAD_SIZE("maxDownloadSize"),
		BUFFER_SIZE("bufferSize");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
