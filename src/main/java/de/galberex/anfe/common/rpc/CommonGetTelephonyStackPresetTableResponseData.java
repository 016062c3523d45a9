package de.galberex.anfe.common.rpc;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Immutable response data for the telephony stack preset table; it converts to and from a Store
 * under the address "telephonyStackPresetTable".
 */
public class CommonGetTelephonyStackPresetTableResponseData
{

	/**
	 * Built from an unset builder, so it holds the empty preset table and not null.
	 */
	private static final CommonGetTelephonyStackPresetTableResponseData DEFAULT_INSTANCE = new CommonGetTelephonyStackPresetTableResponseData(
			Builder.newInstance());

	public static CommonGetTelephonyStackPresetTableResponseData getDefaultInstance()
	{

		return DEFAULT_INSTANCE;
	}

	/**
	 * A store without the table address restores to the empty table instead of failing, because
	 * Builder.restore leaves the default in place.
	 */
	public static CommonGetTelephonyStackPresetTableResponseData restore(PbStore store)
	{

		return Builder.restore(store).build();
	}

	private final TelephonyStackPresetTable telephonyStackPresetTable;

	private CommonGetTelephonyStackPresetTableResponseData(Builder builder)
	{

		PbArguments.checkNotNull(builder, "builder");
		// Never null: the builder starts with the empty table, and its setter rejects null.
		telephonyStackPresetTable = builder.telephonyStackPresetTable;
	}

	/**
	 * Table holding the telephony stack presets.
	 */
	public TelephonyStackPresetTable getTelephonyStackPresetTable()
	{

		return telephonyStackPresetTable;
	}

	/**
	 * Decompose this as a store.
	 */
	public PbStore store(PbStoreOptions storeOptions)
	{

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The table is written as a nested store, so restore has to read it back with getStore at
		// the same address.
		storeBuilder.setStore(Stores.TELEPHONY_STACK_PRESET_TABLE.getAddress(), telephonyStackPresetTable.store(storeOptions));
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

		final int prime = 31;
		int result = 1;
		// Unlike the other data classes here, the hash is not cached, so each call hashes the
		// whole table again.
		result = prime * result + telephonyStackPresetTable.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof CommonGetTelephonyStackPresetTableResponseData))
		{
			return false;
		}
		final CommonGetTelephonyStackPresetTableResponseData other = (CommonGetTelephonyStackPresetTableResponseData) obj;
		if (!telephonyStackPresetTable.equals(other.telephonyStackPresetTable))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{

		// Goes through store with the TO_STRING option, so the text follows the store layout and
		// not the field names.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Checked builder of {@link CommonGetTelephonyStackPresetTableResponseData}. All
	 * setters check their parameter for validity. A builder initialised from another
	 * object is created using {@link CommonGetTelephonyStackPresetTableResponseData#newBuilder()}.
	 */
	public static final class Builder
	{

		public static Builder newInstance()
		{

			return new Builder();
		}

		public static Builder copyOf(CommonGetTelephonyStackPresetTableResponseData source)
		{

			return new Builder(source);
		}

		/**
		 * Missing entries keep their defaults, so an empty store gives the same value as
		 * getDefaultInstance.
		 */
		public static Builder restore(PbStore store)
		{

			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> telephonyStackPresetTableStore = store.getStore(Stores.TELEPHONY_STACK_PRESET_TABLE.getAddress());
			if (telephonyStackPresetTableStore.isPresent())
			{
				builder.setTelephonyStackPresetTable(TelephonyStackPresetTable.restore(telephonyStackPresetTableStore.get()));
			}
			return builder;
		}

		private TelephonyStackPresetTable telephonyStackPresetTable = TelephonyStackPresetTable.getEmptyInstance();

		private Builder()
		{

		}

		private Builder(CommonGetTelephonyStackPresetTableResponseData source)
		{

			PbArguments.checkNotNull(source, "source");
			// Shares the source's table and does not copy it; this assumes the table is immutable.
			telephonyStackPresetTable = source.telephonyStackPresetTable;
		}

		/**
		 * Table holding the telephony stack presets.
		 */
		public TelephonyStackPresetTable getTelephonyStackPresetTable()
		{

			return telephonyStackPresetTable;
		}

		/**
		 * See {@link #getTelephonyStackPresetTable()} for details.
		 */
		public Builder setTelephonyStackPresetTable(TelephonyStackPresetTable telephonyStackPresetTable)
		{

			PbArguments.checkNotNull(telephonyStackPresetTable, "telephonyStackPresetTable");
			this.telephonyStackPresetTable = telephonyStackPresetTable;
			return this;
		}

		/**
		 * Create an immutable data object from this builder.
		 */
		public CommonGetTelephonyStackPresetTableResponseData build()
		{

			return new CommonGetTelephonyStackPresetTableResponseData(this);
		}

		/**
		 * Decompose this as a store.
		 */
		public final PbStore store(PbStoreOptions storeOptions)
		{

			// Each of these convenience methods builds a fresh instance, so calling them
			// repeatedly has a cost.
			return build().store(storeOptions);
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
			if (!(obj instanceof CommonGetTelephonyStackPresetTableResponseData.Builder))
			{
				return false;
			}
			final CommonGetTelephonyStackPresetTableResponseData.Builder other = (CommonGetTelephonyStackPresetTableResponseData.Builder) obj;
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

	private enum Stores implements PbStoreField
	{

		TELEPHONY_STACK_PRESET_TABLE("telephonyStackPresetTable");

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

}
