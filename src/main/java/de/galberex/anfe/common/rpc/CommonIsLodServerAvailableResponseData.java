package de.galberex.anfe.common.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable one-flag response; when the flag is absent from a store it reads as false.
 */
public class CommonIsLodServerAvailableResponseData
{

	private static final CommonIsLodServerAvailableResponseData DEFAULT_INSTANCE = new CommonIsLodServerAvailableResponseData(
			Builder.newInstance());

	public static CommonIsLodServerAvailableResponseData getDefaultInstance()
	{

		return DEFAULT_INSTANCE;
	}

	public static CommonIsLodServerAvailableResponseData restore(PbStore store)
	{

		return Builder.restore(store).build();
	}

	/**
	 * Lazily cached hash. Zero means "not computed yet", so a hash that really is zero would be
	 * recomputed each time, but it would stay correct.
	 */
	private int hash;

	private final boolean available;

	private CommonIsLodServerAvailableResponseData(Builder builder)
	{

		PbArguments.checkNotNull(builder, "builder");
		available = builder.available;
	}

	/**
	 * True if the LOD server is available, false otherwise.
	 */
	public boolean isAvailable()
	{

		return available;
	}

	/**
	 * Decompose this as a store.
	 */
	public PbStore store()
	{

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.AVAILABLE.getAddress(), available);
		return storeBuilder.build();
	}

	/**
	 * Create a builder initialised from this object's state.
	 */
	public Builder newBuilder()
	{

		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{

		// This cache write is racy but harmless, since every thread computes the same value from a
		// final field.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// Example: true gives 31 * 1 + Booleans.hashCode(true).
			result = prime * result + Booleans.hashCode(available);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof CommonIsLodServerAvailableResponseData))
		{
			return false;
		}
		final CommonIsLodServerAvailableResponseData other = (CommonIsLodServerAvailableResponseData) obj;
		// A shortcut for speed: if both hashes are cached and they differ, the objects cannot be
		// equal. An uncached hash of 0 skips this test.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		if (available != other.available)
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{

		return store().toString();
	}

	/**
	 * Builder of {@link CommonIsLodServerAvailableResponseData}. A builder initialised
	 * from another object is created using
	 * {@link CommonIsLodServerAvailableResponseData#newBuilder()}.
	 */
	public static final class Builder
	{

		public static Builder newInstance()
		{

			return new Builder();
		}

		public static Builder copyOf(CommonIsLodServerAvailableResponseData source)
		{

			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{

			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A missing "available" entry leaves the builder default of false rather than
			// throwing.
			final PbOptional<Boolean> available = store.getValueBool(Values.AVAILABLE.getAddress());
			if (available.isPresent())
			{
				builder.setAvailable(available.get());
			}
			return builder;
		}

		private boolean available = false;

		private Builder()
		{

		}

		private Builder(CommonIsLodServerAvailableResponseData source)
		{

			PbArguments.checkNotNull(source, "source");
			available = source.available;
		}

		/**
		 * True if the LOD server is available, false otherwise.
		 */
		public boolean isAvailable()
		{

			return available;
		}

		/**
		 * See {@link #isAvailable()} for details.
		 */
		public Builder setAvailable(boolean available)
		{

			this.available = available;
			return this;
		}

		/**
		 * Create an immutable data object from this builder.
		 */
		public CommonIsLodServerAvailableResponseData build()
		{

			return new CommonIsLodServerAvailableResponseData(this);
		}

		/**
		 * Decompose this as a store.
		 */
		public final PbStore store()
		{

			return build().store();
		}

		/**
		 * Convenience method. Create an instance and forward the hash code request to
		 * that instance.
		 */
		@Override
		public final int hashCode()
		{

			return build().hashCode();
		}

		/**
		 * Convenience method. Create an instance and forward the equals request to
		 * that instance.
		 */
		@Override
		public final boolean equals(Object obj)
		{

			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof CommonIsLodServerAvailableResponseData.Builder))
			{
				return false;
			}
			final CommonIsLodServerAvailableResponseData.Builder other = (CommonIsLodServerAvailableResponseData.Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Convenience method. Create an instance and forward the toString request to
		 * that instance.
		 */
		@Override
		public final String toString()
		{

			return build().toString();
		}

	}

	private enum Values implements PbStoreField
	{

		AVAILABLE("available");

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
