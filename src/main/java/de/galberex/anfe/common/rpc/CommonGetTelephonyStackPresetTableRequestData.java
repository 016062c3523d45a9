package de.galberex.anfe.common.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * {@link CommonGetTelephonyStackPresetTableRequestData}.
 */
public final class CommonGetTelephonyStackPresetTableRequestData {

	/** Store field. */
	private static enum Values implements PbStoreField {

		/**
		 * Include predefined table.
		 */
		INCLUDE_PREDEFINED_TABLE("includePredefinedTable");

		/** The address of the field. */
		private final PbStoreAddress address;

		/**
		 * Instantiates a new {@link Values}.
		 * 
		 * @param address
		 *            the address of the field
		 */
		private Values(String address) {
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
	 * Restores a {@link CommonGetTelephonyStackPresetTableRequestData} instance.
	 * 
	 * @param store
	 *            the store
	 * 
	 * @return the restored {@link CommonGetTelephonyStackPresetTableRequestData}
	 */
	public static CommonGetTelephonyStackPresetTableRequestData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/** Attribute includePredefinedTable. */
	private final boolean includePredefinedTable;

	/** The hash code value for this {@link CommonGetTelephonyStackPresetTableRequestData}. */
	private int hash;

	/**
	 * Instantiates a new {@link CommonGetTelephonyStackPresetTableRequestData}.
	 * 
	 * @param builder
	 *            the builder
	 */
	private CommonGetTelephonyStackPresetTableRequestData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.includePredefinedTable = builder.includePredefinedTable;
	}

	/**
	 * Gets the attribute includePredefinedTable.
	 * 
	 * Include the predefined table.
	 * 
	 * @return The attribute includePredefinedTable
	 */
	public boolean isIncludePredefinedTable() {
		return this.includePredefinedTable;
	}

	/**
	 * Stores this {@link CommonGetTelephonyStackPresetTableRequestData} into a {@link Store}.
	 * 
	 * @return The {@link Store} where this {@link CommonGetTelephonyStackPresetTableRequestData} is stored
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The flag is always written, even when false, unlike the optional fields in the response
		// data.
		storeBuilder.setValueBool(Values.INCLUDE_PREDEFINED_TABLE.getAddress(), this.includePredefinedTable);
		return storeBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} with the values of this class instance.
	 * 
	 * @return A new builder with the value of this class instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Zero marks the hash as not yet cached; the first call stores it in a field that is not
		// final.
		if (this.hash == 0) {
			final int prime = 31;
			int result = 1;
			// Attribute: includePredefinedTable
			result = prime * result + Booleans.hashCode(this.includePredefinedTable);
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
		if (!(obj instanceof CommonGetTelephonyStackPresetTableRequestData)) {
			return false;
		}
		CommonGetTelephonyStackPresetTableRequestData other = (CommonGetTelephonyStackPresetTableRequestData) obj;
		// Fast path: hashCode
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		// Check includePredefinedTable
		if (this.includePredefinedTable != other.includePredefinedTable) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Prints the stored form, for example a store holding includePredefinedTable set to true.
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
		 * Creates a new {@link Builder} instance from another {@link CommonGetTelephonyStackPresetTableRequestData} as reference.
		 * 
		 * @param source
		 *            the {@link CommonGetTelephonyStackPresetTableRequestData} whose value is used as base to instantiate the new builder
		 * 
		 * @return the {@link Builder} instantiated with the values of source
		 */
		public static Builder copyOf(CommonGetTelephonyStackPresetTableRequestData source) {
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
			// Name: includePredefinedTable
			PbOptional<Boolean> includePredefinedTable = store.getValueBool(Values.INCLUDE_PREDEFINED_TABLE.getAddress());
			// A store without the field restores as false, the same value as a new builder.
			if (includePredefinedTable.isPresent()) {
				builder.setIncludePredefinedTable(includePredefinedTable.get());
			}
			return builder;
		}

		/** Attribute includePredefinedTable. */
		private boolean includePredefinedTable;

		/**
		 * Instantiates a new empty {@link Builder}.
		 */
		private Builder() {
			super();
			// False is the default both for new builders and for stores that lack the field.
			this.includePredefinedTable = false;
		}

		/**
		 * Instantiates a new {@link Builder} with the values of another {@link CommonGetTelephonyStackPresetTableRequestData}.
		 * 
		 * @param source
		 *            the source {@link CommonGetTelephonyStackPresetTableRequestData} whose values are used to initialize this {@link Builder}
		 */
		private Builder(CommonGetTelephonyStackPresetTableRequestData source) {
			PbArguments.checkNotNull(source, "source");
			// Attribute: includePredefinedTable
			this.includePredefinedTable = source.includePredefinedTable;
		}

		/**
		 * Gets the attribute includePredefinedTable.
		 * 
		 * Include the predefined table.
		 * 
		 * @return The attribute includePredefinedTable
		 */
		public boolean isIncludePredefinedTable() {
			return this.includePredefinedTable;
		}

		/**
		 * Set the attribute includePredefinedTable.
		 * 
		 * Include the predefined table.
		 * 
		 * @param includePredefinedTable
		 *            the new attribute includePredefinedTable
		 * 
		 * @return The {@link Builder} whose attribute includePredefinedTable has been set
		 */
		public Builder setIncludePredefinedTable(boolean includePredefinedTable) {
			this.includePredefinedTable = includePredefinedTable;
			return this;
		}

		/**
		 * Builds a new {@link CommonGetTelephonyStackPresetTableRequestData} with the values currently set in this {@link Builder}.
		 * 
		 * @return The newly created {@link CommonGetTelephonyStackPresetTableRequestData}
		 */
		public CommonGetTelephonyStackPresetTableRequestData build() {
			return new CommonGetTelephonyStackPresetTableRequestData(this);
		}

		/**
		 * Stores the values currently set in this {@link Builder} into a {@link Store}.
		 * 
		 * @return The {@link Store} with the values of this {@link Builder}
		 */
		public PbStore store() {
			return this.build().store();
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// Hash and equality are worked out from a freshly built instance, so two builders with
			// the same flag are equal.
			return this.build().hashCode();
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			// Two builders are equal exactly when the instances built from them are equal.
			return this.build().equals(other.build());
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
