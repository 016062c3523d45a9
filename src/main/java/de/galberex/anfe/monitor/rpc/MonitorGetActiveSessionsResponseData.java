/*
 * Carries the reply to the active sessions request: the reply time, an unsigned session count and
 * a MonitorActiveSessions value, converted to and from a PbStore. Callers create a Builder with
 * the sessions, optionally set the time and count, then call build() and store(); restore reads
 * the same three entries back through the Builder. The Values and Stores enums fix the addresses,
 * so store and restore must keep using the same constants. The built instance copies the Builder's
 * references once, and newBuilder goes the other way for edits.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response holding the time of the reply, the live session count and the possibly filtered
 * sessions; the count can exceed the number of sessions held.
 */
public class MonitorGetActiveSessionsResponseData {
	/**
	 * Takes part in equals and hashCode, so two replies over the same sessions built at different
	 * moments compare unequal.
	 */
	private final DateTime currentTime;
	/**
	 * Set by callers independently of activeSessionsCache; nothing here checks it against the
	 * number of sessions held.
	 */
	private final PbIntUnsigned activeSessionCount;
	private final MonitorActiveSessions activeSessionsCache;
	/**
	 * Cached hash with 0 meaning not yet computed.
	 */
	private int hash;

	/**
	 * Fails when the nested sessions store is absent or when MonitorActiveSessions.restore throws;
	 * missing scalar entries do not fail.
	 */
	public static MonitorGetActiveSessionsResponseData restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * Every Builder field is non-null by this point: the time and count have defaults, setters
	 * reject null, and the sessions cache is required up front.
	 */
	private MonitorGetActiveSessionsResponseData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		currentTime = builder.currentTime;
		activeSessionCount = builder.activeSessionCount;
		activeSessionsCache = builder.activeSessionsCache;
	}

	public DateTime getCurrentTime() {
		return currentTime;
	}

	public PbIntUnsigned getActiveSessionCount() {
		return activeSessionCount;
	}

	public MonitorActiveSessions getActiveSessionsCache() {
		return activeSessionsCache;
	}

	/**
	 * A new store is assembled on every call, and toString goes through here too.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.CURRENT_TIME.getAddress(), currentTime);
		// The Count is written as a plain int and read back through Count.fromInt.
		storeBuilder.setValueInt(Values.ACTIVE_SESSION_COUNT.getAddress(), activeSessionCount.intValue());
		storeBuilder.setStore(Stores.ACTIVE_SESSIONS_CACHE.getAddress(), activeSessionsCache.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Combines fields in the fixed order time, count, sessions: result = 31 * (31 * (31 * 1 +
		// time) + count) + sessions, with int overflow wrapping silently.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + currentTime.hashCode();
			result = prime * result + activeSessionCount.hashCode();
			result = prime * result + activeSessionsCache.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(!(obj instanceof MonitorGetActiveSessionsResponseData))
			return false;

		final MonitorGetActiveSessionsResponseData other = (MonitorGetActiveSessionsResponseData)obj;
		// Differing cached hashes allow an early false; otherwise all three fields are compared.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		// Time is compared first, so replies differing only in time are rejected before the
		// sessions are compared.
		if(!currentTime.equals(other.currentTime))
			return false;

		if(!activeSessionCount.equals(other.activeSessionCount))
			return false;

		if(!activeSessionsCache.equals(other.activeSessionsCache))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public final static class Builder {
		/**
		 * Takes the sessions as an argument, so every builder holds them from the start.
		 */
		public static Builder newInstance(MonitorActiveSessions activeSessionsCache) {
			return new Builder(activeSessionsCache);
		}

		public static Builder copyOf(MonitorGetActiveSessionsResponseData source) {
			return new Builder(source);
		}

		/**
		 * The sessions cache is mandatory and its absence throws; time and count fall back to
		 * Builder defaults when missing or unparsable.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The required entry is checked before any builder exists, so a failed restore never
			// leaves a half-filled builder behind.
			final PbOptional<PbStore> activeSessionsCacheStore = store.getStore(Stores.ACTIVE_SESSIONS_CACHE.getAddress());
			if(!activeSessionsCacheStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.ACTIVE_SESSIONS_CACHE.getAddress());
			}

			// The sessions are restored before the optional entries, and any exception from this
			// restore propagates to the caller.
			final Builder builder = newInstance(MonitorActiveSessions.restore(activeSessionsCacheStore.get()));

			// An unreadable time leaves the builder default, which is the time the builder was
			// created, not the time stored.
			final PbOptional<DateTime> currentTime = DateTime.fromString(store.getValue(Values.CURRENT_TIME.getAddress()));
			if(currentTime.isPresent()) {
				builder.setCurrentTime(currentTime.get());
			}

			// The stored int is converted to the unsigned type; when fromInt returns empty, the
			// builder keeps its count of 0.
			final PbOptional<PbIntUnsigned> activeSessionCount = PbIntUnsigned.fromInt(store.getValueInt(Values.ACTIVE_SESSION_COUNT.getAddress()));
			if(activeSessionCount.isPresent()) {
				builder.setActiveSessionCount(activeSessionCount.get());
			}

			return builder;
		}

		/**
		 * Defaults to now at builder creation, so two builders made at different moments are not
		 * equal.
		 */
		private DateTime currentTime = DateTime.newInstanceNow();
		/**
		 * Stays 0 unless a caller or restore sets a count.
		 */
		private PbIntUnsigned activeSessionCount = PbIntUnsigned.valueOf(0);
		private MonitorActiveSessions activeSessionsCache;

		/**
		 * The sessions cache has no default and must be given, which keeps every built instance
		 * non-null.
		 */
		private Builder(MonitorActiveSessions activeSessionsCache) {
			setActiveSessionsCache(activeSessionsCache);
		}

		/**
		 * Takes the source's references as they are, so the copy starts equal to the source.
		 */
		private Builder(MonitorGetActiveSessionsResponseData source) {
			PbArguments.checkNotNull(source, "source");
			currentTime = source.currentTime;
			activeSessionCount = source.activeSessionCount;
			activeSessionsCache = source.activeSessionsCache;
		}

		public DateTime getCurrentTime() {
			return currentTime;
		}

		public Builder setCurrentTime(DateTime currentTime) {
			PbArguments.checkNotNull(currentTime, "currentTime");
			this.currentTime = currentTime;
			return this;
		}

		public PbIntUnsigned getActiveSessionCount() {
			return activeSessionCount;
		}

		public Builder setActiveSessionCount(PbIntUnsigned activeSessionCount) {
			PbArguments.checkNotNull(activeSessionCount, "activeSessionCount");
			this.activeSessionCount = activeSessionCount;
			return this;
		}

		/**
		 * Convenience for raw counts; Count.valueOf decides what happens with negative values.
		 */
		public Builder setActiveSessionCount(int activeSessionCount) {
			return setActiveSessionCount(PbIntUnsigned.valueOf(activeSessionCount));
		}

		public MonitorActiveSessions getActiveSessionsCache() {
			return activeSessionsCache;
		}

		public Builder setActiveSessionsCache(MonitorActiveSessions activeSessionsCache) {
			PbArguments.checkNotNull(activeSessionsCache, "activeSessionsCache");
			this.activeSessionsCache = activeSessionsCache;
			return this;
		}

		/**
		 * Each call makes a new instance with its own uncomputed hash cache.
		 */
		public MonitorGetActiveSessionsResponseData build() {
			return new MonitorGetActiveSessionsResponseData(this);
		}

		public final PbStore store() {
			return build().store();
		}

		@Override
		public final int hashCode() {
			// Builds a fresh instance on every call, so the hash always recomputes from the
			// current builder state.
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			if(this == obj)
				return true;

			if(!(obj instanceof Builder))
				return false;

			final Builder other = (Builder)obj;
			// Both builders build here, so equality follows the three field values rather than
			// builder identity.
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

	/**
	 * Scalar entries written with setValue and setValueInt, kept apart from the nested store in
	 * Stores.
	 */
	private enum Values implements PbStoreField {
		CURRENT_TIME("currentTime"),
		ACTIVE_SESSION_COUNT("activeSessionCount");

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

	private enum Stores implements PbStoreField {
		/**
		 * The only nested store; restore treats its absence as an error.
		 */
		ACTIVE_SESSIONS_CACHE("activeSessionsCache");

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
}
