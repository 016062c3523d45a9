/*
 * Holds a snapshot of active sessions together with the time it was last updated, as an immutable
 * value built through its nested Builder. Builder.restore reads both from a PbStore, and store
 * writes them back to the same two addresses, so the two methods must stay in step. newBuilder
 * copies an instance into a Builder for changes. A shared empty instance with the default
 * timestamp stands for no data.
 */
package de.galberex.anfe.monitor.active_sessions;

import de.galberex.anynodemon.activecalls.ActiveSessionsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Defines a list of active sessions.
 */
public class MonitorActiveSessions {
	
	/**
	 * Address of the plain timestamp value in the store.
	 */
	private static enum Values implements PbStoreField {
		LAST_UPDATED("lastUpdated");
		
		private final PbStoreAddress address;
		
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Address of the nested store holding the session list, kept apart from Values because it is
	 * read with getStore rather than getValue.
	 */
	private static enum Stores implements PbStoreField {
		ACTIVE_SESSIONS("activeSessions");
		
		private final PbStoreAddress address;
		
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	public static final class Builder {
		
		public static Builder newInstance(DateTime lastUpdated) {
			return new Builder(lastUpdated);
		}
		
		
		public static Builder copyOf(MonitorActiveSessions source) {
			return new Builder(source);
		}
		
		
		/**
		 * Throws when no timestamp comes back from the stored value. When the session sub-store is
		 * missing, the session list is simply left unset, so a store holding only a timestamp
		 * still restores.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			
			PbOptional<DateTime> lastUpdated = DateTime.fromString(store.getValue(Values.LAST_UPDATED.getAddress()));
			if (!lastUpdated.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.LAST_UPDATED.getAddress());
			}
			
			Builder builder = newInstance(lastUpdated.get());
			
			PbOptional<PbStore> activeSessionsStore = store.getStore(Stores.ACTIVE_SESSIONS.getAddress());
			if (activeSessionsStore.isPresent()) {
				builder.setActiveSessions(ActiveSessionsEntryList.restore(activeSessionsStore.get()));
			}
			return builder;
		}
		
		
		private DateTime              lastUpdated;
		private ActiveSessionsEntryList activeSessions;
		
		
		private Builder(DateTime lastUpdated) {
			setLastUpdated(lastUpdated);
		}
		
		
		/**
		 * Copies the two references as they are, so the builder and the source share the same
		 * DateTime and list objects until a setter replaces one.
		 */
		private Builder(MonitorActiveSessions source) {
			PbArguments.checkNotNull(source, "source");
			
			lastUpdated = source.lastUpdated;
			activeSessions = source.activeSessions;
		}
		
		
		public DateTime getLastUpdated() {
			return lastUpdated;
		}
		
		
		public Builder setLastUpdated(DateTime lastUpdated) {
			PbArguments.checkNotNull(lastUpdated, "lastUpdated");
			
			this.lastUpdated = lastUpdated;
			return this;
		}
		
		
		public ActiveSessionsEntryList getActiveSessions() {
			return activeSessions;
		}
		
		
		/**
		 * Rejects null, so once set the list can only be replaced, never cleared.
		 */
		public Builder setActiveSessions(ActiveSessionsEntryList activeSessions) {
			PbArguments.checkNotNull(activeSessions, "activeSessions");
			
			this.activeSessions = activeSessions;
			return this;
		}
		
		
		public MonitorActiveSessions build() {
			return new MonitorActiveSessions(this);
		}
		
		
		/**
		 * Builds a fresh instance on each call, so the text reflects the builder's current fields.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	/**
	 * Built once with the default timestamp and no sessions; stands for "nothing received yet".
	 */
	private static final MonitorActiveSessions EMPTY_INSTANCE = Builder.newInstance(DateTime.getDefaultInstance())
			.setActiveSessions(ActiveSessionsEntryList.getEmptyInstance()).build();
	
	
	public static MonitorActiveSessions getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	
	public static MonitorActiveSessions restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	
	private final DateTime              lastUpdated;
	private final ActiveSessionsEntryList activeSessions;

	
	private MonitorActiveSessions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		lastUpdated = builder.lastUpdated;
		activeSessions = builder.activeSessions;
	}
	
	
	/**
	 * @return Timestamp of last update.
	 */
	public DateTime getLastUpdated() {
		return lastUpdated;
	}
	
	
	public ActiveSessionsEntryList getActiveSessions() {
		return activeSessions;
	}
	
	
	/**
	 * Writes the timestamp as a value and the session list as a nested store, under the addresses
	 * that Builder.restore reads.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.LAST_UPDATED.getAddress(), lastUpdated);
		storeBuilder.setStore(Stores.ACTIVE_SESSIONS.getAddress(), activeSessions.store());
		
		return storeBuilder.build();
	}
	
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * Combines the two field hashes with the usual prime-31 scheme, so instances that equals finds
	 * equal field by field also hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + lastUpdated.hashCode();
		result = prime * result + activeSessions.hashCode();
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The instanceof test also returns false for null.
		if (!(obj instanceof MonitorActiveSessions)) {
			return false;
		}
		MonitorActiveSessions other = (MonitorActiveSessions)obj;
		if (!lastUpdated.equals(other.lastUpdated)) {
			return false;
		}
		if (!activeSessions.equals(other.activeSessions)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Prints the PbStore form produced by store.
	 */
	@Override
	public String toString() {
		return store().toString();
	}
}
