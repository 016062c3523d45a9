/*
 * Pairs a system identifier with an SMTP client record table and serializes the pair as a store
 * holding a "systemIdentifier" value and a "data" sub-store. restore reads both parts back and
 * throws PbRestorationException naming the first address it finds missing. store writes both parts
 * and passes its flags on to the table. Instances are immutable apart from a lazily cached hash
 * that hashCode fills in and equals consults.
 */
package de.galberex.anfe.smtp_clients;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class SmtpClientRecordTableSystemData {
	// Private Constants
	
	private enum Values implements PbStoreField {
		/**
		 * Store address of the system identifier value.
		 */
		SYSTEM_IDENTIFIER("systemIdentifier");
		
		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}
	
	private enum Stores implements PbStoreField {
		/**
		 * Store address of the sub-store holding the serialized table.
		 */
		DATA("data");
		
		private final PbStoreAddress address;
		
		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}
	
	// Public Static Methods
	
	public static SmtpClientRecordTableSystemData newInstance(
		PbIdentifier systemIdentifier
		, SmtpClientRecordTable data
	) {
		return new SmtpClientRecordTableSystemData(systemIdentifier, data);
	}
	
	public static SmtpClientRecordTableSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// If fromString yields no identifier, restoration fails with a missing-address exception
		// for this field before the data store is read.
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(
			store.getValue(Values.SYSTEM_IDENTIFIER.getAddress())
		);
		
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}
		
		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}
		
		// The table's restore builds the table through its builder, so an empty data store gives
		// the shared empty table.
		return newInstance(systemIdentifier.get(), SmtpClientRecordTable.restore(dataStore.get()));
	}
	
	// Private Members
	
	private final PbIdentifier systemIdentifier;
	private final SmtpClientRecordTable data;
	
	/**
	 * Zero means the hash has not been computed yet. The field is written only by hashCode.
	 */
	private int hash;
	
	// Private Constructor
	
	private SmtpClientRecordTableSystemData(
		PbIdentifier systemIdentifier
		, SmtpClientRecordTable data
	) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		
		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}
	
	// Public Methods
	
	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}
	
	public SmtpClientRecordTable getData() {
		return data;
	}
	
	public PbStore store(
		boolean includeDefaults
		, boolean includePrivateData
	) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store(includeDefaults, includePrivateData));
		
		return storeBuilder.build();
	}
	
	// Overridden Methods
	
	@Override
	public int hashCode() {
		int result = this.hash;
		
		// A computed hash of zero is never distinguishable from "not cached", so in that case it
		// is recomputed on every call and still gives the same value.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Combines both fields with the usual multiplier of 31, starting from 1.
			result = prime * result + this.systemIdentifier.hashCode();
			result = prime * result + this.data.hashCode();
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof SmtpClientRecordTableSystemData)) {
			return false;
		}
			
		SmtpClientRecordTableSystemData other = (SmtpClientRecordTableSystemData)obj;
		
		// Cached hashes are compared only when both have been computed. Different values prove the
		// objects are unequal, while equal values still fall through to the field comparison.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		
		if (!this.systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}
		
		if (!this.data.equals(other.data)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Text comes from store without defaults or private data, so it matches the table's own
		// toString form nested under "data".
		return this.store(false, false).toString();
	}

}
