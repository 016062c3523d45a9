package de.galberex.anfe.common.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ipc.access.IpcAccessData;

/**
 * {@link CommonGetLocalAnynodeucmaAccessDataResponseData}.
 */
public class CommonGetLocalAnynodeucmaAccessDataResponseData {

	/** Store field. */
	private static enum Stores implements PbStoreField {

		/**
		 * The access data.
		 */
		ACCESS_DATA("accessData");

		/** The address of the field. */
		private final PbStoreAddress address;

		/**
		 * Instantiates a new store field.
		 * 
		 * @param address
		 *            the address of the field
		 */
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Returns the address of the field.
		 * 
		 * @return The address of the field
		 */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * The default instance of {@link CommonGetLocalAnynodeucmaAccessDataResponseData}.
	 */
	private static final CommonGetLocalAnynodeucmaAccessDataResponseData DEFAULT_INSTANCE = new CommonGetLocalAnynodeucmaAccessDataResponseData(
			Builder.newInstance());

	/**
	 * Returns the default instance of {@link CommonGetLocalAnynodeucmaAccessDataResponseData}.
	 * 
	 * @return The default instance of {@link CommonGetLocalAnynodeucmaAccessDataResponseData}
	 */
	public static CommonGetLocalAnynodeucmaAccessDataResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores a {@link CommonGetLocalAnynodeucmaAccessDataResponseData} instance.
	 * 
	 * @param store
	 *            the store
	 * 
	 * @return the restored {@link CommonGetLocalAnynodeucmaAccessDataResponseData}
	 */
	public static CommonGetLocalAnynodeucmaAccessDataResponseData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/** {@code Optional} attribute accessData. */
	private final PbOptional<IpcAccessData> accessData;

	/** The hash code value for this {@link CommonGetLocalAnynodeucmaAccessDataResponseData}. */
	private int hash;

	/**
	 * Instantiates a new {@link CommonGetLocalAnynodeucmaAccessDataResponseData}.
	 * 
	 * @param builder
	 *            the builder
	 */
	private CommonGetLocalAnynodeucmaAccessDataResponseData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.accessData = builder.accessData;
	}

	/**
	 * Gets the {@code Optional} attribute accessData.
	 * 
	 * The access data.
	 * 
	 * @return The {@code Optional} attribute accessData
	 */
	public PbOptional<IpcAccessData> getAccessData() {
		return this.accessData;
	}

	/**
	 * Stores this {@link CommonGetLocalAnynodeucmaAccessDataResponseData} into a {@link Store}.
	 * 
	 * @return The {@link Store} where this {@link CommonGetLocalAnynodeucmaAccessDataResponseData} is stored
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.accessData.isPresent()) {
			// An absent value writes no field at all, so restore reads a missing field back as
			// empty and the round trip keeps presence.
			storeBuilder.setStore(Stores.ACCESS_DATA.getAddress(), this.accessData.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} with the values of this class instance.
	 * 
	 * @return A new builder with the value of this class instance
	 */
	public Builder newBuilder() {
		// The new builder starts from this instance's values; changing the builder does not change
		// this instance.
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Zero means not yet computed. A result that really is zero is recomputed on every call,
		// which costs time but never gives a wrong value.
		if (this.hash == 0) {
			final int prime = 31;
			int result = 1;
			// Optional attribute: accessData
			result = prime * result + this.accessData.hashCode();
			// Set result
			this.hash = result;
		}
		return this.hash;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CommonGetLocalAnynodeucmaAccessDataResponseData)) {
			return false;
		}
		CommonGetLocalAnynodeucmaAccessDataResponseData other = (CommonGetLocalAnynodeucmaAccessDataResponseData) obj;
		// Fast path: hashCode
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		// Check accessData
		if (!this.accessData.equals(other.accessData)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The text form is the stored form, so an empty response prints as an empty store.
		return this.store().toString();
	}

	/**
	 * {@link Builder}.
	 */
	public static final class Builder {

		/**
		 * Creates an empty {@link Builder} instance.
		 * 
		 * @return The empty {@link Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new {@link Builder} instance from another {@link CommonGetLocalAnynodeucmaAccessDataResponseData} as reference.
		 * 
		 * @param source
		 *            the {@link CommonGetLocalAnynodeucmaAccessDataResponseData} whose value is used as base to instantiate the new builder
		 * 
		 * @return the {@link Builder} instantiated with the values of source
		 */
		public static Builder copyOf(CommonGetLocalAnynodeucmaAccessDataResponseData source) {
			return new Builder(source);
		}

		/**
		 * Creates a {@link Builder} instance by restoring a {@link Builder} from a {@link Store}.
		 * 
		 * @param store
		 *            the {@link Store} to restore from
		 * 
		 * @return The {@link Builder} instance
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			// Name: accessData
			PbOptional<PbStore> accessData = store.getStore(Stores.ACCESS_DATA.getAddress());
			// A missing field leaves the builder's default empty value in place.
			if (accessData.isPresent()) {
				builder.setAccessData(IpcAccessData.restore(accessData.get()));
			}
			return builder;
		}

		/** {@code Optional} attribute accessData. */
		private PbOptional<IpcAccessData> accessData;

		/**
		 * Instantiates a new empty {@link Builder}.
		 */
		private Builder() {
			super();
			// Defaults to empty so that build() never holds a null; the setters reject null as
			// well.
			this.accessData = PbOptional.empty();
		}

		/**
		 * Instantiates a new {@link Builder} with the values of another {@link CommonGetLocalAnynodeucmaAccessDataResponseData}.
		 * 
		 * @param source
		 *            the source {@link CommonGetLocalAnynodeucmaAccessDataResponseData} whose values are used to initialize this {@link Builder}
		 */
		private Builder(CommonGetLocalAnynodeucmaAccessDataResponseData source) {
			PbArguments.checkNotNull(source, "source");
			// Optional attribute: accessData
			this.accessData = source.accessData;
		}

		/**
		 * Gets the {@code Optional} attribute accessData.
		 * 
		 * The access data.
		 * 
		 * @return The {@code Optional} attribute accessData
		 */
		public PbOptional<IpcAccessData> getAccessData() {
			return this.accessData;
		}

		/**
		 * Set the {@code Optional} attribute accessData.
		 * 
		 * The access data.
		 * 
		 * @param accessData
		 *            the new {@code Optional} attribute accessData
		 * 
		 * @return The {@link Builder} whose {@code Optional} attribute accessData has been set
		 */
		public Builder setAccessData(PbOptional<IpcAccessData> accessData) {
			PbArguments.checkNotNull(accessData, "accessData");
			this.accessData = accessData;
			return this;
		}

		/**
		 * Set the {@code Optional} attribute accessData.
		 * 
		 * The access data.
		 * 
		 * @param accessData
		 *            the new {@code Optional} attribute accessData
		 * 
		 * @return The {@link Builder} whose {@code Optional} attribute accessData has been set
		 */
		public Builder setAccessData(IpcAccessData accessData) {
			// Wraps the value in an Optional and then goes through the Optional setter, so its
			// null check applies here too.
			return this.setAccessData(PbOptional.of(accessData));
		}

		/**
		 * Builds a new {@link CommonGetLocalAnynodeucmaAccessDataResponseData} with the values currently set in this {@link Builder}.
		 * 
		 * @return The newly created {@link CommonGetLocalAnynodeucmaAccessDataResponseData}
		 */
		public CommonGetLocalAnynodeucmaAccessDataResponseData build() {
			return new CommonGetLocalAnynodeucmaAccessDataResponseData(this);
		}

		/**
		 * Stores the values currently set in this {@link Builder} into a {@link Store}.
		 * 
		 * @return The {@link Store} with the values of this {@link Builder}
		 */
		public final PbStore store() {
			return this.build().store();
		}

		/** {@inheritDoc} */
		@Override
		public final int hashCode() {
			// Builds an instance on each call, so a builder's hash and equality follow its current
			// values and change whenever a setter is used.
			return this.build().hashCode();
		}

		/** {@inheritDoc} */
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		/** {@inheritDoc} */
		@Override
		public final String toString() {
			return this.build().toString();
		}
	}
}
