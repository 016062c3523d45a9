/*
 * Represents one point of a system's resource history: a timestamp paired with a resource status.
 * The nested Builder creates entries from both parts, from an existing entry or from a store.
 * store and restore map the timestamp to a long under one address and the status to a nested store
 * under another. Hash codes are cached on first use, and equals compares both fields.
 */
package de.galberex.anfe_ipcx.system_resources.agg;

import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSystemResourcesHistoryEntry
		implements
			PbToStoreConvertible {
	
	// ---------------------------------------- BASIC DEFINITIONS ----------------------------------------
	
	private final PbTimestamp timestamp;
	private final AnfeIpcxSystemResourceStatus value;
	/**
	 * Cached hash code where zero means not yet computed.
	 */
	private int hash;
	
	// ---------------------------------------- BASIC INTERFACE ----------------------------------------
	
	public static AnfeIpcxSystemResourcesHistoryEntry restore(final PbStore store) throws PbRestorationException {
		// Both the time and the status must be present in the store, otherwise
		// PbRestorationException is thrown.
		return Builder.restore(store).build();
	}
	
	public AnfeIpcxSystemResourcesHistoryEntry(final AnfeIpcxSystemResourcesHistoryEntry.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// The builder keeps the time in a field named lastUpdate, which becomes this entry's
		// timestamp.
		this.timestamp = builder.lastUpdate;
		this.value = builder.value;
	}
	
	public PbTimestamp getTimestamp() {
		return this.timestamp;
	}
	
	public AnfeIpcxSystemResourceStatus getValue() {
		return this.value;
	}
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The entry time is written under the address named lastUpdate, the same address name the
		// record class uses for its own last update.
		storeBuilder.setValueLong(Values.LAST_UPDATE.getAddress(), this.timestamp.getValue());
		storeBuilder.setStore(Stores.VALUE.getAddress(), this.value.store(storeOptions));
		return storeBuilder.build();
	}
	
	public AnfeIpcxSystemResourcesHistoryEntry.Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Same caching scheme as the record class: 31-based over timestamp and status, recomputed
		// on each call while the result is zero.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.timestamp.hashCode();
			result = prime * result + this.value.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxSystemResourcesHistoryEntry)) {
			return false;
		}
		final AnfeIpcxSystemResourcesHistoryEntry other = (AnfeIpcxSystemResourcesHistoryEntry) obj;
		// Differing cached hashes rule out equality before any field is compared.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.timestamp.equals(other.timestamp)) {
			return false;
		}
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The text form is the serialization store rendered as a string.
		return this.store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
	}
	
	// ---------------------------------------- BUILDER ----------------------------------------
	
	public static final class Builder {
		
		// ---------------------------------------- BASIC INTERFACE ----------------------------------------
		
		public static Builder newInstance(final PbTimestamp lastUpdate, final AnfeIpcxSystemResourceStatus value) {
			// The history code passes the snapshot time together with a status built for that same
			// time.
			return new Builder(lastUpdate, value);
		}
		
		public static Builder copyOf(final AnfeIpcxSystemResourcesHistoryEntry source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// The time is read first and then the nested status store; the first one absent fails
			// with a missing-address exception, and the status itself is restored by its own
			// class.
			final PbOptional<Long> lastUpdateLong = store.getValueLong(Values.LAST_UPDATE.getAddress());
			if (!lastUpdateLong.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.LAST_UPDATE.getAddress());
			}
			final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (!valueStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}
			return newInstance(PbTimestamp.newInstance(lastUpdateLong.get()), AnfeIpcxSystemResourceStatus.restore(valueStore.get()));
		}
		
		// ---------------------------------------- BUILDER DEFINITIONS ----------------------------------------
		
		private PbTimestamp lastUpdate;
		private AnfeIpcxSystemResourceStatus value;
		
		private Builder(final PbTimestamp lastUpdate, final AnfeIpcxSystemResourceStatus value) {
			this.lastUpdate = lastUpdate;
			this.value = value;
		}
		
		/**
		 * Copies both references from an existing entry, so calling build on an untouched copy
		 * returns an equal entry.
		 */
		private Builder(final AnfeIpcxSystemResourcesHistoryEntry source) {
			PbArguments.checkNotNull(source, "source");
			this.lastUpdate = source.timestamp;
			this.value = source.value;
		}
		
		// ---------------------------------------- BUILDER ATTRIBUTE METHODS ----------------------------------------
		
		public PbTimestamp getTimestamp() {
			return this.lastUpdate;
		}
		
		public AnfeIpcxSystemResourcesHistoryEntry.Builder setTimestamp(final PbTimestamp lastUpdate) {
			PbArguments.checkNotNull(lastUpdate, "lastUpdate");
			this.lastUpdate = lastUpdate;
			return this;
		}
		
		public AnfeIpcxSystemResourceStatus getValue() {
			return this.value;
		}
		
		public AnfeIpcxSystemResourcesHistoryEntry.Builder setValue(final AnfeIpcxSystemResourceStatus value) {
			PbArguments.checkNotNull(value, "value");
			this.value = value;
			return this;
		}
		
		// ---------------------------------------- BUILD METHODS ----------------------------------------
		
		public AnfeIpcxSystemResourcesHistoryEntry build() {
			return new AnfeIpcxSystemResourcesHistoryEntry(this);
		}
		
		public PbStore store(final PbStoreOptions storeOptions) {
			return this.build().store(storeOptions);
		}
		
		// ---------------------------------------- OBJECT OVERRIDE ----------------------------------------
		
		@Override
		public int hashCode() {
			// Builds on each call, so builder hashes and equality follow the current fields and
			// are never cached.
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AnfeIpcxSystemResourcesHistoryEntry.Builder)) {
				return false;
			}
			final AnfeIpcxSystemResourcesHistoryEntry.Builder other = (AnfeIpcxSystemResourcesHistoryEntry.Builder) obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Address of the entry time, stored as a long.
	 */
	private enum Values implements PbStoreField {
		LAST_UPDATE("lastUpdate");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	/**
	 * Address of the nested status store.
	 */
	private enum Stores implements PbStoreField {
		VALUE("value");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
