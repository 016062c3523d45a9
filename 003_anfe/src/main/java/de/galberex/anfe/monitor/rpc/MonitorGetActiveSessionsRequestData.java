package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessionsFilter;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable request payload carrying only the session filter, restored from and stored to a Store.
 */
public final class MonitorGetActiveSessionsRequestData {
	private final static MonitorGetActiveSessionsRequestData DEFAULT_INSTANCE = new MonitorGetActiveSessionsRequestData(Builder.newInstance());

	public static MonitorGetActiveSessionsRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Throws PbRestorationException when the nested filter cannot be restored; a missing filter
	 * entry yields the default filter.
	 */
	public static MonitorGetActiveSessionsRequestData restore(Store store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final MonitorActiveSessionsFilter filter;
	/**
	 * Lazily cached hash; 0 doubles as "not computed", so an actual hash of 0 is recalculated each
	 * time.
	 */
	private int hash;

	private MonitorGetActiveSessionsRequestData(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		filter = builder.filter;
	}

	public MonitorActiveSessionsFilter getFilter() {
		return filter;
	}

	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setStore(Stores.FILTER.getAddress(), filter.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + filter.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(!(obj instanceof MonitorGetActiveSessionsRequestData))
			return false;

		final MonitorGetActiveSessionsRequestData other = (MonitorGetActiveSessionsRequestData)obj;
		// Only a shortcut for differing cached hashes; equal or uncomputed hashes fall through to
		// the filter comparison.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if(!filter.equals(other.filter))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public final static class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(MonitorGetActiveSessionsRequestData source) {
			return new Builder(source);
		}

		public static Builder restore(Store store) throws PbRestorationException {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			// A missing filter entry keeps the default filter instead of failing.
			final Optional<Store> filterStore = store.getStore(Stores.FILTER.getAddress());
			if(filterStore.isPresent()) {
				builder.setFilter(MonitorActiveSessionsFilter.restore(filterStore.get()));
			}

			return builder;
		}

		/**
		 * Starts with the default filter so a request without one still builds.
		 */
		private MonitorActiveSessionsFilter filter = MonitorActiveSessionsFilter.getDefaultInstance();

		private Builder() {
			/* do nothing here */
		}

		private Builder(MonitorGetActiveSessionsRequestData source) {
			Arguments.checkNotNull(source, "source");
			filter = source.filter;
		}

		public MonitorActiveSessionsFilter getFilter() {
			return filter;
		}

		public Builder setFilter(MonitorActiveSessionsFilter filter) {
			Arguments.checkNotNull(filter, "filter");
			this.filter = filter;
			return this;
		}

		public MonitorGetActiveSessionsRequestData build() {
			return new MonitorGetActiveSessionsRequestData(this);
		}

		/**
		 * Builder equality and hashing compare built instances, not builder identity.
		 */
		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;

			if(!(obj instanceof Builder))
				return false;

			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Stores implements StoreField {
		FILTER("filter");

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
