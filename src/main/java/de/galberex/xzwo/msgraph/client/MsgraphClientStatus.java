package de.galberex.xzwo.msgraph.client;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.msgraph.MsgraphClientState;

/**
 * Status of an MSGraph client.
 */
public final class MsgraphClientStatus {

	/**
	 * @param store the store
	 * @return the restored status
	 */
	public static MsgraphClientStatus restore(PbStore store) throws PbRestorationException {
		// Throws if the store has no valid state. All other fields fall back to their defaults.
		return Builder.restore(store).build();
	}

	private final MsgraphClientState state;
	private final PbOptional<DateTime> lastRefresh;
	private final PbOptional<DateTime> lastSearch;
	private final PbIntUnsigned cachedItems;
	private final PbIntUnsigned searchCount;

	/** Lazily computed hash code, or 0 */
	private int hash;

	/**
	 * @param builder the builder
	 */
	private MsgraphClientStatus(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.state = builder.state;
		this.lastRefresh = builder.lastRefresh;
		this.lastSearch = builder.lastSearch;
		this.cachedItems = builder.cachedItems;
		this.searchCount = builder.searchCount;
	}

	/**
	 * @return the state
	 */
	public MsgraphClientState getState() {
		return this.state;
	}

	/**
	 * @return the time of the last refresh
	 */
	public PbOptional<DateTime> getLastRefresh() {
		return this.lastRefresh;
	}

	/**
	 * @return the time of the last search
	 */
	public PbOptional<DateTime> getLastSearch() {
		return this.lastSearch;
	}

	/**
	 * @return the number of items currently cached
	 */
	public PbIntUnsigned getCachedItems() {
		return this.cachedItems;
	}

	/**
	 * @return the number of searches performed so far
	 */
	public PbIntUnsigned getSearchCount() {
		return this.searchCount;
	}

	/**
	 * Stores the instance in a store (e.g. for use in {@link #toString()}).
	 * 
	 * @return the stored data
	 */
	public PbStore store() {
		// Unlike the options class, this has no includeDefaults switch. State and both counters
		// are always written, even when zero. Only absent timestamps are left out.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATE.getAddress(), this.state);
		if (this.lastRefresh.isPresent()) {
			storeBuilder.setValue(Values.LAST_REFRESH.getAddress(), this.lastRefresh.get());
		}
		if (this.lastSearch.isPresent()) {
			storeBuilder.setValue(Values.LAST_SEARCH.getAddress(), this.lastSearch.get());
		}
		// The counters are stored as plain ints through intValue(). restore reads them back
		// through PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.CACHED_ITEMS.getAddress(), this.cachedItems.intValue());
		storeBuilder.setValueInt(Values.SEARCH_COUNT.getAddress(), this.searchCount.intValue());
		return storeBuilder.build();
	}

	/**
	 * @return a builder with the current properties set
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed". A real hash of 0 is recomputed on every call, with
		// the same result.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.state.hashCode();
			result = prime * result + this.lastRefresh.hashCode();
			result = prime * result + this.lastSearch.hashCode();
			result = prime * result + this.cachedItems.hashCode();
			result = prime * result + this.searchCount.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsgraphClientStatus)) {
			return false;
		}
		MsgraphClientStatus other = (MsgraphClientStatus)obj;
		// Differing hashes decide inequality only when both have already been cached.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.state.equals(other.state)) {
			return false;
		}
		if (!this.lastRefresh.equals(other.lastRefresh)) {
			return false;
		}
		if (!this.lastSearch.equals(other.lastSearch)) {
			return false;
		}
		if (!this.cachedItems.equals(other.cachedItems)) {
			return false;
		}
		if (!this.searchCount.equals(other.searchCount)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * @see MsgraphClientStatus
	 */
	public final static class Builder {

		/**
		 * @param state the initialization value
		 * @return a builder with default values
		 */
		public static Builder newInstance(MsgraphClientState state) {
			return new Builder(state);
		}

		/**
		 * @param source the instance to copy from
		 * @return a builder with the current properties set
		 */
		public static Builder copyOf(MsgraphClientStatus source) {
			return new Builder(source);
		}

		/**
		 * Builds a new instance from a store. Throws an exception if the state is missing.
		 * 
		 * @param store the store
		 * @return builder with restored options
		 * @throws PbRestorationException if restoration failed
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// state
			PbOptional<MsgraphClientState> state = MsgraphClientState.fromString(store.getValue(Values.STATE.getAddress()));
			// The state is the only required field. A status without it cannot be built, because
			// the builder constructor rejects null.
			if (!state.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATE.getAddress());
			}

			// rest
			Builder builder = newInstance(state.get());
			// A timestamp that is missing or cannot be parsed stays empty, with no error.
			PbOptional<DateTime> lastRefresh = DateTime.fromString(store.getValue(Values.LAST_REFRESH.getAddress()));
			if (lastRefresh.isPresent()) {
				builder.setLastRefresh(lastRefresh);
			}
			PbOptional<DateTime> lastSearch = DateTime.fromString(store.getValue(Values.LAST_SEARCH.getAddress()));
			if (lastSearch.isPresent()) {
				builder.setLastSearch(lastSearch);
			}
			// A count that is absent or rejected keeps its default of 0.
			PbOptional<PbIntUnsigned> cachedItems = PbIntUnsigned.fromInt(store.getValueInt(Values.CACHED_ITEMS.getAddress()));
			if (cachedItems.isPresent()) {
				builder.setCachedItems(cachedItems.get());
			}
			PbOptional<PbIntUnsigned> searchCount = PbIntUnsigned.fromInt(store.getValueInt(Values.SEARCH_COUNT.getAddress()));
			if (searchCount.isPresent()) {
				builder.setSearchCount(searchCount.get());
			}
			return builder;
		}

		/**
		 * The state
		 */
		private MsgraphClientState state;

		private PbOptional<DateTime> lastRefresh = PbOptional.empty();
		private PbOptional<DateTime> lastSearch = PbOptional.empty();
		/**
		 * Both counters start at 0 until they are set or restored.
		 */
		private PbIntUnsigned cachedItems = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned searchCount = PbIntUnsigned.valueOf(0);

		private Builder(MsgraphClientState state) {
			setState(state);
		}

		private Builder(MsgraphClientStatus source) {
			PbArguments.checkNotNull(source, "source");
			this.state = source.state;
			this.lastRefresh = source.lastRefresh;
			this.lastSearch = source.lastSearch;
			this.cachedItems = source.cachedItems;
			this.searchCount = source.searchCount;
		}

		/**
		 * @return field content
		 */
		public MsgraphClientState getState() {
			return this.state;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setState(MsgraphClientState value) {
			PbArguments.checkNotNull(value, "state");
			this.state = value;
			return this;
		}

		/**
		 * @return field content
		 */
		public PbOptional<DateTime> getLastRefresh() {
			return this.lastRefresh;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setLastRefresh(PbOptional<DateTime> value) {
			PbArguments.checkNotNull(value, "lastRefresh");
			this.lastRefresh = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setLastRefresh(DateTime value) {
			return setLastRefresh(PbOptional.of(value));
		}

		/**
		 * @return field content
		 */
		public PbOptional<DateTime> getLastSearch() {
			return this.lastSearch;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setLastSearch(PbOptional<DateTime> value) {
			PbArguments.checkNotNull(value, "lastSearch");
			this.lastSearch = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setLastSearch(DateTime value) {
			return setLastSearch(PbOptional.of(value));
		}

		/**
		 * @return field content
		 */
		public PbIntUnsigned getCachedItems() {
			return this.cachedItems;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setCachedItems(PbIntUnsigned value) {
			PbArguments.checkNotNull(value, "cachedItems");
			this.cachedItems = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setCachedItems(final int value) {
			return setCachedItems(PbIntUnsigned.valueOf(value));
		}

		/**
		 * @return field content
		 */
		public PbIntUnsigned getSearchCount() {
			return this.searchCount;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setSearchCount(PbIntUnsigned value) {
			PbArguments.checkNotNull(value, "searchCount");
			this.searchCount = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setSearchCount(final int value) {
			return setSearchCount(PbIntUnsigned.valueOf(value));
		}

		/**
		 * Builds a new {@link MsgraphClientStatus} instance from current field values.
		 * 
		 * @return a new, immutable instance
		 */
		public MsgraphClientStatus build() {
			return new MsgraphClientStatus(this);
		}

		/**
		 * Produces a store representation of current field values.
		 * 
		 * @return a store representation
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a temporary instance, so the hash follows the current field values. It
			// changes when the builder is changed.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static enum Values implements PbStoreField {

		STATE("state"),
		LAST_REFRESH("lastRefresh"),
		LAST_SEARCH("lastSearch"),
		CACHED_ITEMS("cachedItems"),
		SEARCH_COUNT("searchCount");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
