/*
 * Pairs a connection identifier with an optional last-update timestamp and a hot-standby status
 * list that may instead hold an exception. A Builder collects the three fields, and build copies
 * them into an instance whose fields are final. store writes the fields into a keyed PbStore, and
 * Builder.restore reads them back; only the identifier is required. The instance caches its hash
 * code lazily and uses the cached values as an early exit in equals. The Builder has no identity
 * of its own: its equals, hashCode and toString build a fresh instance on every call.
 */
package de.galberex.anfe_ipcx.hot_standby.status.updates;

import de.galberex.anfe_ipcx.AnfeIpcxValueNotInitializedException;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable status data for a single cross-connect.
 */
public class AnfeIpcxcConnectionHotStandbyStatusData
	implements PbToStoreConvertible
{
	/**
	 * Required; stored as its string form under "systemUserIdentifier" and parsed back with
	 * PbIdentifier.fromString during restore.
	 */
	private final PbIdentifier systemUserIdentifier;
	/**
	 * When empty, store writes no lastUpdate entry, and restore leaves it empty again.
	 */
	private final PbOptional<PbTimestamp> lastUpdate;
	/**
	 * Holds either the status list or an exception; store serializes only the list case.
	 */
	private final PbExpected<AnfeIpcxHotStandbyStatusList> value;
	
	//---------------------------------------------------------------------------
	
	private int hash;
	
	//== Constructors ===========================================================
	
	/**
	 * Restores this data from a {@link PbStore}.
	 */
	public static AnfeIpcxcConnectionHotStandbyStatusData restore(final PbStore store)
		throws PbRestorationException
	{
		// Throws PbRestorationException when the identifier entry is missing or cannot be parsed.
		return Builder.restore(store).build();
	}
	
	/**
	 * Creates a new instance of this data.
	 */
	public AnfeIpcxcConnectionHotStandbyStatusData(final Builder builder)
	{
		// The fields are copied by reference; the builder's setters replace their own references,
		// so changing the builder afterwards does not alter this instance.
		PbArguments.checkNotNull(builder, "builder");
		this.systemUserIdentifier = builder.systemUserIdentifier;
		this.lastUpdate = builder.lastUpdate;
		this.value = builder.value;
	}
	
	//== Data Accessors =========================================================
	
	/**
	 * Returns the identifier of this cross-connect at the interface.
	 */
	public PbIdentifier getSystemUserIdentifier()
	{
		return systemUserIdentifier;
	}
	
	/**
	 * The last update timestamp
	 */
	public PbOptional<PbTimestamp> getLastUpdate()
	{
		return this.lastUpdate;
	}
	
	/**
	 * The actual data of this data or an exception.
	 */
	public PbExpected<AnfeIpcxHotStandbyStatusList> getValue()
	{
		return value;
	}
	
	//== PbStore Functionality ==================================================
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Always written, because restore refuses a store without this entry.
		storeBuilder.setValue(Values.CONNECTION_IDENTIFIER.getAddress(), systemUserIdentifier.toString());
		
		if (lastUpdate.isPresent())
		{
			// The timestamp is stored as its raw long value, and restore rebuilds it with
			// PbTimestamp.newInstance.
			storeBuilder.setValueLong(Values.LAST_UPDATE.getAddress(), lastUpdate.get().getValue());
		}
		
		// When the value holds an exception, no value entry is written; restoring such a store
		// leaves the builder's default not-initialized exception in place of the original one.
		if (value.isPresent())
		{
			storeBuilder.setStore(Stores.VALUE.getAddress(), value.get().store(storeOptions));
		}
		
		return storeBuilder.build();
	}
	
	//== PbBuilder Functionality ================================================
	
	/**
	 * Creates a new builder from this data.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	//== Comparing ==============================================================
	
	@Override
	public int hashCode()
	{
		// CHECKSTYLE:OFF
		if (hash == 0)
		{
			// A hash of 0 means not yet computed; the cache stays valid because all fields are
			// final. With component hashes a, b and c the result is 29791 + 961a + 31b + c in
			// wrapping int arithmetic. If that sum is itself 0, it is recomputed on each call with
			// the same result.
			final int prime = 31;
			int result = 1;
			result = prime * result + systemUserIdentifier.hashCode();
			result = prime * result + lastUpdate.hashCode();
			result = prime * result + value.hashCode();
			hash = result;
		}
		// CHECKSTYLE:ON
		
		return hash;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof AnfeIpcxcConnectionHotStandbyStatusData))
		{
			return false;
		}
		
		final AnfeIpcxcConnectionHotStandbyStatusData other =
			(AnfeIpcxcConnectionHotStandbyStatusData)obj;
		// Equal objects always have equal hash codes, so two cached hashes that differ prove
		// inequality without comparing the fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
		{
			return false;
		}
		if (!systemUserIdentifier.equals(other.systemUserIdentifier))
		{
			return false;
		}
		
		if (!lastUpdate.equals(other.lastUpdate))
		{
			return false;
		}
		
		if (!value.equals(other.value))
		{
			return false;
		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------
	
	@Override
	public String toString()
	{
		// Uses the serialization options, so the text matches the persisted form, including the
		// nested list.
		return store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
	}
	
	//== Internal Helpers =======================================================
	
	private enum Values implements PbStoreField
	{
		/**
		 * Scalar entries written with setValue or setValueLong, as opposed to the nested store in
		 * Stores.
		 */
		CONNECTION_IDENTIFIER("systemUserIdentifier"),
		LAST_UPDATE("lastUpdate");
		
		private final PbStoreAddress address;
		
		private Values(final String address)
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
	
	/**
	 * Entries that hold a whole nested PbStore; here only the status list.
	 */
	private enum Stores implements PbStoreField
	{
		VALUE("value");
		
		private final PbStoreAddress address;
		
		private Stores(final String address)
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
	
	//== Builder ================================================================
	
	public static final class Builder
	{
		//== Constructors ===========================================================
		
		public static Builder newInstance(final PbIdentifier systemUserIdentifier)
		{
			return new Builder(systemUserIdentifier);
		}
		
		public static Builder copyOf(final AnfeIpcxcConnectionHotStandbyStatusData source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store)
			throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			
			final PbOptional<PbIdentifier> systemUserIdentifier =
				PbIdentifier.fromString(store.getValue(Values.CONNECTION_IDENTIFIER.getAddress()));
			
			if (!systemUserIdentifier.isPresent())
			{
				// This is reached both when the entry is absent and when its text does not parse
				// as an identifier.
				throw PbRestorationException.newMissingAddressInstance(Values.CONNECTION_IDENTIFIER.getAddress());
			}
			
			final Builder builder = newInstance(systemUserIdentifier.get());
			
			// An absent optional entry leaves the builder's default: an empty timestamp here, and
			// the not-initialized exception for the value.
			final PbOptional<Long> lastUpdateLong = store.getValueLong(Values.LAST_UPDATE.getAddress());
			if (lastUpdateLong.isPresent())
			{
				builder.setLastUpdate(PbTimestamp.newInstance(lastUpdateLong.get()));
			}
			
			final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (valueStore.isPresent())
			{
				builder.setValue(AnfeIpcxHotStandbyStatusList.restore(valueStore.get()));
			}
			
			return builder;
		}
		
		/**
		 * Unlike setSystemUserIdentifier, this constructor does not null-check; restore only calls
		 * it with a present identifier.
		 */
		private Builder(final PbIdentifier systemUserIdentifier)
		{
			this.systemUserIdentifier = systemUserIdentifier;
		}
		
		private Builder(final AnfeIpcxcConnectionHotStandbyStatusData source)
		{
			PbArguments.checkNotNull(source, "source");
			this.systemUserIdentifier = source.systemUserIdentifier;
			this.lastUpdate = source.lastUpdate;
			this.value = source.value;
		}
		
		//== Data Accessors =========================================================
		
		private PbIdentifier systemUserIdentifier;
		
		public PbIdentifier getSystemUserIdentifier()
		{
			return systemUserIdentifier;
		}
		
		public Builder setSystemUserIdentifier(final PbIdentifier systemUserIdentifier)
		{
			PbArguments.checkNotNull(systemUserIdentifier, "systemUserIdentifier");
			this.systemUserIdentifier = systemUserIdentifier;
			return this;
		}
		
		private PbOptional<PbTimestamp> lastUpdate = PbOptional.empty();
		
		public PbOptional<PbTimestamp> getLastUpdate()
		{
			return lastUpdate;
		}
		
		public Builder setLastUpdate(final PbOptional<PbTimestamp> lastUpdate)
		{
			PbArguments.checkNotNull(lastUpdate, "lastUpdate");
			this.lastUpdate = lastUpdate;
			return this;
		}
		
		public Builder setLastUpdate(final PbTimestamp lastUpdate)
		{
			return setLastUpdate(PbOptional.of(lastUpdate));
		}
		
		/**
		 * The default is an exception rather than an empty list, so data built without setValue
		 * reports that no value was ever set.
		 */
		private PbExpected<AnfeIpcxHotStandbyStatusList> value = PbExpected
			.ofException(AnfeIpcxValueNotInitializedException.newInstance());
		
		public PbExpected<AnfeIpcxHotStandbyStatusList> getValue()
		{
			return value;
		}
		
		public Builder setValue(final PbExpected<AnfeIpcxHotStandbyStatusList> value)
		{
			PbArguments.checkNotNull(value, "value");
			this.value = value;
			return this;
		}
		
		public Builder setValue(final AnfeIpcxHotStandbyStatusList value)
		{
			// Wraps a plain list as the successful case of PbExpected.
			return setValue(PbExpected.of(value));
		}
		
		//== PbBuilder Requirements =================================================
		
		public AnfeIpcxcConnectionHotStandbyStatusData build()
		{
			// Each call creates a new instance, so one builder can produce several snapshots as
			// its fields change.
			return new AnfeIpcxcConnectionHotStandbyStatusData(this);
		}
		
		public PbStore store(final PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}
		
		//== Comparing ==============================================================
		
		@Override
		public int hashCode()
		{
			// The result follows the current fields, so it changes whenever a setter changes them.
			return build().hashCode();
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
			// Two builders are equal exactly when the data they would build is equal.
			return build().equals(other.build());
		}
		
		//---------------------------------------------------------------------------
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
