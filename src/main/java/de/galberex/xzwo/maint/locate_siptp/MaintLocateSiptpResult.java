package de.galberex.xzwo.maint.locate_siptp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.siptp.SiptpAddressList;

/**
 * The IP addresses of the discovered {@link de.galberex.xzwo.siptp
 * .SiptpTransmitter transmitters} for the specified request URI.
 */
public final class MaintLocateSiptpResult
{


	/**
	 * Returns the default instance.
	 */
	public static MaintLocateSiptpResult getDefaultInstance()
	{

		return DEFAULT_INSTANCE;

	}//getDefaultInstance


	/**
	 * Restores the instance from the specified store.
	 *
	 * @param store The store previously produced by
	 *              {@link #store() store()}.
	 */
	public static MaintLocateSiptpResult restore(final PbStore store)
	{

		// A store without an addresses entry restores to the empty list.
		return Builder.restore(store).build();

	}//restore


	/**
	 * Creates a new instance of {@link MaintLocateSiptpResult
	 * MaintLocateSiptpResult}.
	 *
	 * @param builder Builder containing the instance's values.
	 */
	private MaintLocateSiptpResult(final Builder builder)
	{

		PbArguments.checkNotNull(builder, "builder");

		// The address list is shared with the builder, not copied.
		this.addresses = builder.addresses;

	}//MaintLocateSiptpResult


	/**
	 * The IP addresses of the discovered {@link de.galberex.xzwo.siptp
	 * .SiptpTransmitter transmitters} for the specified request URI.
	 */
	public SiptpAddressList getAddresses()
	{

		return this.addresses;

	}//getAddresses


	/**
	 * Stores the instance.
	 */
	public PbStore store()
	{

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Unlike the optional fields elsewhere, the addresses are always written, even when the
		// list is empty. Stores of default and non-default results therefore have the same shape.
		storeBuilder.setStore(Stores.ADDRESSES.getAddress(),
				this.addresses.store());

		return storeBuilder.build();

	}//store


	/**
	 * Returns a new instance of {@link Builder Builder} based upon this
	 * instance.
	 */
	public Builder newBuilder()
	{

		return Builder.copyOf(this);

	}//newBuilder


	@Override
	public int hashCode()
	{

		// The cached value is 0 until computed. A real hash of 0 is simply recomputed on every
		// call.
		int result = this.hash;

		if (result == 0) {

			final int prime = 31;

			result = 1;
			// With a single field, the result is 31 plus the list hash. For example, a list hash
			// of 5 gives 36.
			result = prime * result + this.addresses.hashCode();

			// A racy recomputation stores the same value. The field is final and an int write is
			// atomic.
			this.hash = result;

		}

		return result;

	}//hashCode


	@Override
	public boolean equals(final Object obj)
	{

		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MaintLocateSiptpResult)) {
			return false;
		}

		final MaintLocateSiptpResult other = (MaintLocateSiptpResult) obj;

		// The shortcut applies only when both sides have cached a hash. Equal hashes still require
		// comparing the lists.
		if ((this.hash != 0 && other.hash != 0) &&
				(this.hash != other.hash))
		{
			return false;
		}
		else if (!this.addresses.equals(other.addresses)) {
			return false;
		}

		return true;

	}//equals


	@Override
	public String toString()
	{

		// An empty result still shows an addresses entry, because store() always writes it.
		return store().toString();

	}//toString


	/**
	 * Builder for {@link MaintLocateSiptpResult MaintLocateSiptpResult}.
	 */
	public static final class Builder
	{


		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		public static Builder newInstance()
		{

			return new Builder();

		}//newInstance


		/**
		 * Creates a new instance of {@link Builder Builder} based upon
		 * the specified {@link MaintLocateSiptpResult
		 * MaintLocateSiptpResult}'s fields.
		 *
		 * @param source Instance containing the values to copy.
		 */
		public static Builder copyOf(final MaintLocateSiptpResult source)
		{

			return new Builder(source);

		}//copyOf


		/**
		 * Restores a new instance of {@link Builder Builder} from the
		 * store previously produced by
		 * {@link MaintLocateSiptpResult#store store()}.
		 *
		 * @param store The store produced by the
		 *              {@link MaintLocateSiptpResult#store store()} call.
		 */
		public static Builder restore(final PbStore store)
		{

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> addressesStore = store.getStore(
					Stores.ADDRESSES.getAddress());
			// Restoring tolerates a missing entry even though store() always writes one. The list
			// then stays empty.
			if (addressesStore.isPresent()) {
				builder.setAddresses(SiptpAddressList.restore(
						addressesStore.get()));
			}

			return builder;

		}//restore


		/**
		 * The IP addresses of the discovered {@link de.galberex.xzwo.siptp
		 * .SiptpTransmitter transmitters} for the specified request URI.
		 */
		private SiptpAddressList addresses =
				SiptpAddressList.getEmptyInstance();


		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		private Builder()
		{

			super();

		}//Builder


		/**
		 * Creates a new instance of {@link Builder Builder} using
		 * the values from the specified {@link MaintLocateSiptpResult
		 * MaintLocateSiptpResult}.
		 *
		 * @param source Instance containing the values to set.
		 */
		private Builder(final MaintLocateSiptpResult source)
		{

			super();

			PbArguments.checkNotNull(source, "source");

			// The list object is shared with the source instance.
			this.addresses = source.addresses;

		}//Builder


		/**
		 * The IP addresses of the discovered {@link de.galberex.xzwo.siptp
		 * .SiptpTransmitter transmitters} for the specified request URI.
		 */
		public SiptpAddressList getAddresses()
		{

			return this.addresses;

		}//getAddresses


		/**
		 * Sets the {@link #getAddresses transmitter IP addresses}.
		 *
		 * @param addresses New transmitter IP addresses.
		 *
		 * @see #getAddresses
		 */
		public Builder setAddresses(final SiptpAddressList addresses)
		{

			PbArguments.checkNotNull(addresses, "addresses");

			// Null is rejected. An empty list is expressed with
			// SiptpAddressList.getEmptyInstance() instead.
			this.addresses = addresses;

			return this;

		}//setAddresses


		/**
		 * Builds an instance of {@link MaintLocateSiptpResult
		 * MaintLocateSiptpResult} from this builder's values.
		 *
		 * @see MaintLocateSiptpResult#MaintLocateSiptpResult
		 */
		public MaintLocateSiptpResult build()
		{

			return new MaintLocateSiptpResult(this);

		}//build


		/**
		 * Stores this builder's values.
		 *
		 * @see #build
		 * @see MaintLocateSiptpResult#store
		 */
		public PbStore store()
		{

			return build().store();

		}//store


		@Override
		public int hashCode()
		{

			// The hash is recomputed through a new instance on each call and is never cached,
			// because the builder can change.
			return build().hashCode();

		}//hashCode


		@Override
		public boolean equals(final Object obj)
		{

			if (this == obj) {
				return true;
			}
			else if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Builders compare by the results they would build.
			return build().equals(other.build());

		}//equals


		@Override
		public String toString()
		{

			return build().toString();

		}//toString


	}//Builder


	/**
	 * Declares all store stores this class has.
	 */
	private static enum Stores
			implements PbStoreField
	{


		/** Defines the store field "addresses". */
		ADDRESSES("addresses");


		/**
		 * @param address Name of the store value as it appears in the
		 *                store itself.
		 */
		private Stores(final String address)
		{

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);

		}//Stores


		@Override
		public PbStoreAddress getAddress()
		{

			return this.address;

		}//getAddress


		private final PbStoreAddress address;

	}//Stores


	/**
	 * This holds the empty address list. restore() of a store without addresses yields an equal
	 * value.
	 */
	private static final MaintLocateSiptpResult DEFAULT_INSTANCE =
			new MaintLocateSiptpResult(Builder.newInstance());


	/**
	 * The IP addresses of the discovered {@link de.galberex.xzwo.siptp
	 * .SiptpTransmitter transmitters} for the specified request URI.
	 */
	private final SiptpAddressList addresses;


	/** Memorized hash code; 0 (zero) means it has not been computed yet.
	 */
	private int hash;


}//MaintLocateSiptpResult
