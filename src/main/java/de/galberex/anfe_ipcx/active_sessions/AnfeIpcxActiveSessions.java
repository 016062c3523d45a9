/*
 * Holds an immutable snapshot made of a last-updated timestamp and an optional entry list, and
 * converts it to and from a PbStore. Data enters through Builder, either fresh, copied from an
 * instance or restored from a store, and build() hands the builder to the constructor, which takes
 * over its two fields. store() writes the timestamp as a formatted string and nests the entry
 * list's own store, while Builder.restore reads them back and rejects a store without a parseable
 * timestamp. Equality and hashing compare the two fields and cache the hash in a mutable int, and
 * the builder's equals, hashCode and toString work on a freshly built instance.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import java.util.Objects;

/**
 * Snapshot of active sessions: a mandatory last-updated time and an optional entry list; immutable
 * once built.
 */
public class AnfeIpcxActiveSessions implements PbToStoreConvertible {
	// ===== nested classes =====
	private enum Values implements PbStoreField {
		// STATIC_FIELDS
		LAST_UPDATED("lastUpdated");
		// FIELDS
		private final PbStoreAddress address;
		
		/**
		 * Each constant turns its key string into a PbStoreAddress once, when the enum is
		 * initialised, so getAddress returns the same object on every call.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	private enum Stores implements PbStoreField {
		// STATIC_FIELDS
		ACTIVE_SESSIONS("activeSessions");
		// FIELDS
		private final PbStoreAddress address;
		
		/**
		 * These addresses go through setStore and getStore for nested stores, whereas the Values
		 * addresses go through setValue and getValue.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	// ===== static fields =====
	private static final AnfeIpcxActiveSessions DEFAULT_INSTANCE = new AnfeIpcxActiveSessions(Builder.newInstance());
	
	// ===== static constructors =====
	public static AnfeIpcxActiveSessions getDefaultInstance() {
		// The shared instance comes from an empty builder, so lastUpdated is null and
		// activeSessions is empty; storing it writes no timestamp, and restoring that store
		// throws.
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Builder.restore throws before any instance exists when the timestamp is missing, so callers
	 * never get a half-restored object.
	 */
	public static AnfeIpcxActiveSessions restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	// ===== fields =====
	private int hash;
	/**
	 * Can be null when the builder never had setLastUpdated called, which is why hashCode and
	 * equals use the null-tolerant Objects helpers.
	 */
	private final DateTime lastUpdated;
	/**
	 * Every Builder path sets this to a non-null PbOptional, so hashCode and equals call its
	 * methods directly.
	 */
	private final PbOptional<AnfeIpcxActiveSessionsEntryList> activeSessions;
	
	// ===== constructors =====
	public AnfeIpcxActiveSessions(final Builder builder) {
		// Fields are taken by reference, so a later setter call on the same builder replaces the
		// builder's field without touching this instance.
		PbArguments.checkNotNull(builder, "builder");
		this.lastUpdated = builder.lastUpdated;
		this.activeSessions = builder.activeSessions;
	}
	
	// ===== getters =====
	public DateTime getLastUpdated() {
		return this.lastUpdated;
	}
	
	public PbOptional<AnfeIpcxActiveSessionsEntryList> getActiveSessions() {
		return this.activeSessions;
	}
	
	// ===== public methods =====
	public PbStore store(final PbStoreOptions options) {
		// Uses the default date format; the overload below is the one that does the work.
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}
	
	public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat dateTimeFormat) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// lastUpdated is written when set; activeSessions only when present, so restore sees an
		// absent key as empty.
		if (this.lastUpdated != null) {
			// dateTimeFormat affects only this timestamp; the nested entry list is stored with
			// options alone.
			storeBuilder.setValue(Values.LAST_UPDATED.getAddress(), AnfeIpcxDateTimeFormat.dateToString(this.lastUpdated, dateTimeFormat));
		}
		if (this.activeSessions.isPresent()) {
			storeBuilder.setStore(Stores.ACTIVE_SESSIONS.getAddress(), this.activeSessions.get().store(options));
		}
		return storeBuilder.build();
	}
	
	/**
	 * The copy starts with this instance's values, and changing it leaves this instance unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	// ===== overridden methods =====
	@Override
	public int hashCode() {
		// A hash that really computes to 0 looks the same as one never computed, so such an
		// instance recomputes it on every call but still returns the same value.
		int result = this.hash;
		// computed lazily and cached
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Objects.hashCode(this.lastUpdated);
			result = prime * result + this.activeSessions.hashCode();
			// store
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxActiveSessions)) {
			return false;
		}
		final AnfeIpcxActiveSessions other = (AnfeIpcxActiveSessions) obj;
		// check hash code
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!Objects.equals(this.lastUpdated, other.lastUpdated)) {
			return false;
		}
		if (!this.activeSessions.equals(other.activeSessions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The text is the stored form under the to-string options, so an instance with a null
		// timestamp simply shows no lastUpdated key.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	// ===== nested classes =====
	public static final class Builder {
		// ===== static constructors =====
		@SuppressWarnings("synthetic-access")
		public static Builder newInstance() {
			return new Builder();
		}
		
		@SuppressWarnings("synthetic-access")
		public static Builder copyOf(final AnfeIpcxActiveSessions source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// lastUpdated is mandatory
			final PbOptional<DateTime> lastUpdated = DateTime.fromString(store.getValue(Values.LAST_UPDATED.getAddress()));
			// A missing or unparsable lastUpdated fails the whole restore; the entry list is read
			// only after the timestamp is accepted.
			if (lastUpdated.isPresent()) {
				builder.setLastUpdated(lastUpdated.get());
				final PbOptional<PbStore> activeSessionsStore = store.getStore(Stores.ACTIVE_SESSIONS.getAddress());
				if (activeSessionsStore.isPresent()) {
					// A failure while restoring the entry list propagates, and this builder is
					// dropped with it.
					builder.setActiveSessions(AnfeIpcxActiveSessionsEntryList.restore(activeSessionsStore.get()));
				}
			} else {
				throw PbRestorationException.newMissingAddressInstance(Values.LAST_UPDATED.getAddress());
			}
			return builder;
		}
		
		// ===== fields =====
		private DateTime lastUpdated;
		private PbOptional<AnfeIpcxActiveSessionsEntryList> activeSessions;
		
		// ===== constructors =====
		@SuppressWarnings("synthetic-access")
		private Builder() {
			// lastUpdated stays null until set; a result built without it stores no lastUpdated,
			// which restore rejects.
			this.activeSessions = PbOptional.empty();
		}
		
		@SuppressWarnings("synthetic-access")
		private Builder(final AnfeIpcxActiveSessions source) {
			PbArguments.checkNotNull(source, "source");
			// Shares the source's DateTime and PbOptional references rather than duplicating them.
			this.lastUpdated = source.lastUpdated;
			this.activeSessions = source.activeSessions;
		}
		
		// ===== getters =====
		public DateTime getLastUpdated() {
			return this.lastUpdated;
		}
		
		public AnfeIpcxActiveSessions.Builder setLastUpdated(final DateTime lastUpdated) {
			// Null is rejected, so once set the timestamp cannot be cleared; only a new builder
			// starts with it null.
			PbArguments.checkNotNull(lastUpdated, "lastUpdated");
			this.lastUpdated = lastUpdated;
			return this;
		}
		
		public PbOptional<AnfeIpcxActiveSessionsEntryList> getActiveSessions() {
			return this.activeSessions;
		}
		
		public AnfeIpcxActiveSessions.Builder setActiveSessions(final PbOptional<AnfeIpcxActiveSessionsEntryList> activeSessions) {
			// To clear the list, pass PbOptional.empty() rather than null.
			PbArguments.checkNotNull(activeSessions, "activeSessions");
			this.activeSessions = activeSessions;
			return this;
		}
		
		public AnfeIpcxActiveSessions.Builder setActiveSessions(final AnfeIpcxActiveSessionsEntryList activeSessions) {
			// Convenience overload that wraps the list in a present optional.
			return setActiveSessions(PbOptional.of(activeSessions));
		}
		
		// ===== public methods =====
		@SuppressWarnings("synthetic-access")
		public AnfeIpcxActiveSessions build() {
			// No check here that lastUpdated was set, so the result may be an instance whose store
			// later fails to restore.
			return new AnfeIpcxActiveSessions(this);
		}
		
		public PbStore store(final PbStoreOptions options) {
			// Builds a temporary instance and stores it with the default date format.
			return build().store(options);
		}
		
		// ===== overridden methods =====
		@Override
		public int hashCode() {
			// Builds a snapshot each call, so the hash reflects the builder's current fields and
			// changes as they change.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AnfeIpcxActiveSessions.Builder)) {
				return false;
			}
			final AnfeIpcxActiveSessions.Builder other = (AnfeIpcxActiveSessions.Builder) obj;
			// Builders are equal when their current contents would build equal objects, not by
			// identity.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			// Builds a snapshot, so the text shows the builder's current fields.
			return build().toString();
		}
	}
}
