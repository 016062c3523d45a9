/*
 * Holds the resource history of one system user: its identifier, an optional time of the last
 * update, and a list of history entries that each pair a timestamp with a CPU, disk and RAM
 * status. Records are made through the nested Builder, which starts from an identifier, from a
 * single status snapshot, from a copy or from a store. store and restore map the three fields to
 * the addresses declared in the two private enums. The Builder's appendValues merges a later
 * record for the same identifier and caps the history length.
 */
package de.galberex.anfe_ipcx.system_resources.agg;

import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceStatus;
import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceSystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSystemResourcesData
		implements
			PbToStoreConvertible {
	
	// ---------------------------------------- BASIC DEFINITIONS ----------------------------------------
	
	private final PbIdentifier systemUserIdentifier;
	/**
	 * Empty when no update time is known; fromStatus sets it to the snapshot time, and the
	 * Builder's appendValues replaces it with the incoming record's value, even an empty one.
	 */
	private final PbOptional<PbTimestamp> lastUpdate;
	/**
	 * Never null when set through the Builder, since setValue rejects null and the Builder's
	 * default is the shared empty history list.
	 */
	private final AnfeIpcxSystemResourcesHistoryList value;
	/**
	 * Cached hash code where zero means not yet computed, so a record whose real hash is zero is
	 * recomputed on each call.
	 */
	private int hash;
	
	// ---------------------------------------- BASIC INTERFACE ----------------------------------------
	
	public static AnfeIpcxSystemResourcesData fromStatus(final AnfeIpcxSystemResourceSystemStatus statusData) {
		// Builds a record with a one-entry history: the snapshot's timestamp serves as the last
		// update, as the entry time and as the status time, so all three agree.
		final Builder builder = Builder.newInstance(statusData.getSystemUserIdentifier());
		builder.setLastUpdate(statusData.getTimestamp());
		final AnfeIpcxSystemResourcesHistoryList.Builder valueBuilder = AnfeIpcxSystemResourcesHistoryList.Builder.newInstance();
		valueBuilder.add(AnfeIpcxSystemResourcesHistoryEntry.Builder
				.newInstance(statusData.getTimestamp(), AnfeIpcxSystemResourceStatus.Builder.newInstance(statusData.getTimestamp())
						.setCpu(statusData.getCpu()).setDisk(statusData.getDisk()).setRam(statusData.getRam()).build())
				.build());
		builder.setValue(valueBuilder.build());
		return builder.build();
	}
	
	/**
	 * Throws PbRestorationException when no identifier can be read; a missing last update or
	 * history restores as empty.
	 */
	public static AnfeIpcxSystemResourcesData restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	public AnfeIpcxSystemResourcesData(final AnfeIpcxSystemResourcesData.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		systemUserIdentifier = builder.systemUserIdentifier;
		lastUpdate = builder.lastUpdate;
		value = builder.value;
	}
	
	public PbIdentifier getSystemUserIdentifier() {
		return this.systemUserIdentifier;
	}
	
	public PbOptional<PbTimestamp> getLastUpdate() {
		return this.lastUpdate;
	}
	
	public AnfeIpcxSystemResourcesHistoryList getValue() {
		return this.value;
	}
	
	/**
	 * Writes the identifier in its string form, the last update as a long only when present, and
	 * the history as a nested store; restore reverses each step, so an absent last update comes
	 * back as empty.
	 */
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemUserIdentifier.toString());
		if (this.lastUpdate.isPresent()) {
			storeBuilder.setValueLong(Values.LAST_UPDATE.getAddress(), this.lastUpdate.get().getValue());
		}
		storeBuilder.setStore(Stores.VALUE.getAddress(), this.value.store(storeOptions));
		return storeBuilder.build();
	}
	
	public AnfeIpcxSystemResourcesData.Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		// Computed once with the usual 31-based scheme over the three final fields and then cached
		// in hash.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.systemUserIdentifier.hashCode();
			result = prime * result + this.lastUpdate.hashCode();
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
		if (!(obj instanceof AnfeIpcxSystemResourcesData)) {
			return false;
		}
		final AnfeIpcxSystemResourcesData other = (AnfeIpcxSystemResourcesData) obj;
		// Two records whose hashes are both cached and differ cannot be equal, so the field
		// comparison is skipped; an uncached hash of zero never takes this shortcut.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.systemUserIdentifier.equals(other.systemUserIdentifier)) {
			return false;
		}
		if (!this.lastUpdate.equals(other.lastUpdate)) {
			return false;
		}
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Renders the record through its store with serialization options, so the text shows the same
	 * addresses that store writes.
	 */
	@Override
	public String toString() {
		return this.store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
	}
	
	// ---------------------------------------- BUILDER ----------------------------------------
	
	public static final class Builder {
		
		// ---------------------------------------- BASIC INTERFACE ----------------------------------------
		
		public static Builder newInstance(final PbIdentifier systemUserIdentifier) {
			// Starts with no last update and the shared empty history.
			return new Builder(systemUserIdentifier);
		}
		
		public static Builder copyOf(final AnfeIpcxSystemResourcesData source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// The identifier is parsed back from the string that store wrote; if the parse yields
			// no identifier, restoring aborts with a missing-address exception.
			final PbOptional<PbIdentifier> connectionIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
			if (!connectionIdentifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
			}
			
			final Builder builder = Builder.newInstance(connectionIdentifier.get());
			
			// Last update and history are optional in the store; when either is absent, the
			// builder keeps its default of empty or the shared empty list.
			final PbOptional<Long> lastUpdateLong = store.getValueLong(Values.LAST_UPDATE.getAddress());
			if (lastUpdateLong.isPresent()) {
				builder.setLastUpdate(PbTimestamp.newInstance(lastUpdateLong.get()));
			}
			final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (valueStore.isPresent()) {
				builder.setValue(AnfeIpcxSystemResourcesHistoryList.restore(valueStore.get()));
			}
			
			return builder;
		}
		
		// ---------------------------------------- BUILDER DEFINITIONS ----------------------------------------
		
		private PbIdentifier systemUserIdentifier;
		private PbOptional<PbTimestamp> lastUpdate = PbOptional.empty();
		private AnfeIpcxSystemResourcesHistoryList value = AnfeIpcxSystemResourcesHistoryList.getEmptyInstance();
		
		private Builder(final PbIdentifier systemUserIdentifier) {
			this.systemUserIdentifier = systemUserIdentifier;
		}
		
		/**
		 * Merges a later record for the same identifier into this builder; data for any other
		 * identifier is ignored and leaves the builder unchanged.
		 */
		public void appendValues(final AnfeIpcxSystemResourcesData data, final int maxEntries) {
			PbArguments.checkNotNull(data, "data");
			if (!this.systemUserIdentifier.equals(data.systemUserIdentifier)) {
				return;
			}
			
			// The incoming last update replaces the current one outright, even when the incoming
			// value is empty.
			this.lastUpdate = data.lastUpdate;
			
			final AnfeIpcxSystemResourcesHistoryList.Builder valueBuilder = this.value.newBuilder();
			// Incoming entries go after the existing ones before trimming. Example: 3 existing
			// plus 2 incoming with maxEntries 4 gives 5 entries, and one poll brings that down to
			// 4; a negative maxEntries counts as 0 and removes every entry.
			valueBuilder.addAll(data.value);
			// keep only the newest maxEntries entries
			while (valueBuilder.size() > Math.max(maxEntries, 0)) {
				valueBuilder.poll();
			}
			this.value = valueBuilder.build();
		}
		
		/**
		 * Copies the field references of an existing record, so calling newBuilder and then build
		 * yields an equal record.
		 */
		private Builder(final AnfeIpcxSystemResourcesData source) {
			PbArguments.checkNotNull(source, "source");
			this.systemUserIdentifier = source.systemUserIdentifier;
			this.lastUpdate = source.lastUpdate;
			this.value = source.value;
		}
		
		// ---------------------------------------- BUILDER ATTRIBUTE METHODS ----------------------------------------
		
		public PbIdentifier getSystemUserIdentifier() {
			return this.systemUserIdentifier;
		}
		
		public AnfeIpcxSystemResourcesData.Builder setSystemUserIdentifier(final PbIdentifier systemUserIdentifier) {
			PbArguments.checkNotNull(systemUserIdentifier, "systemUserIdentifier");
			this.systemUserIdentifier = systemUserIdentifier;
			return this;
		}
		
		public PbOptional<PbTimestamp> getLastUpdate() {
			return this.lastUpdate;
		}
		
		public AnfeIpcxSystemResourcesData.Builder setLastUpdate(final PbOptional<PbTimestamp> lastUpdate) {
			PbArguments.checkNotNull(lastUpdate, "lastUpdate");
			this.lastUpdate = lastUpdate;
			return this;
		}
		
		/**
		 * Wraps the timestamp with PbOptional.of and passes it to the null-checked overload.
		 */
		public AnfeIpcxSystemResourcesData.Builder setLastUpdate(final PbTimestamp lastUpdate) {
			return this.setLastUpdate(PbOptional.of(lastUpdate));
		}
		
		public AnfeIpcxSystemResourcesHistoryList getValue() {
			return this.value;
		}
		
		public AnfeIpcxSystemResourcesData.Builder setValue(final AnfeIpcxSystemResourcesHistoryList value) {
			PbArguments.checkNotNull(value, "value");
			this.value = value;
			return this;
		}
		
		// ---------------------------------------- BUILD METHODS ----------------------------------------
		
		public AnfeIpcxSystemResourcesData build() {
			return new AnfeIpcxSystemResourcesData(this);
		}
		
		public PbStore store(final PbStoreOptions storeOptions) {
			return this.build().store(storeOptions);
		}
		
		// ---------------------------------------- OBJECT OVERRIDE ----------------------------------------
		
		@Override
		public int hashCode() {
			// Builds a fresh record on each call, so the builder's hash is never cached and
			// follows its current fields.
			return this.build().hashCode();
		}
		
		/**
		 * Two builders are equal when the records they would build are equal.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AnfeIpcxSystemResourcesData.Builder)) {
				return false;
			}
			final AnfeIpcxSystemResourcesData.Builder other = (AnfeIpcxSystemResourcesData.Builder) obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Store addresses of the plain values: the identifier as a string and the last update as a
	 * long.
	 */
	private enum Values implements PbStoreField {
		SYSTEM_IDENTIFIER("systemIdentifier"),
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
	 * Store address of the nested history store.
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
