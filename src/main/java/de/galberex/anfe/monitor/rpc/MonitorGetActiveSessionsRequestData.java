/*
 * Request payload for the active-sessions RPC, holding one session filter that is converted to and
 * from a PbStore under the address "filter". Constructors are private: restore fills a Builder
 * from a store and build copies its filter into a new instance, while newBuilder copies an
 * instance back into a Builder. A store without the filter entry keeps the filter's default
 * instance. The hash is cached lazily and reused by equals as a shortcut, and the Builder's
 * equality, hash and text go through a freshly built instance.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessionsFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorGetActiveSessionsRequestData {
	/**
	 * Holds MonitorActiveSessionsFilter.getDefaultInstance() because it is built from an untouched
	 * Builder.
	 */
	private final static MonitorGetActiveSessionsRequestData DEFAULT_INSTANCE = new MonitorGetActiveSessionsRequestData(Builder.newInstance());

	public static MonitorGetActiveSessionsRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * PbRestorationException is declared here, and the request handler answers it with a
	 * bad-request reply.
	 */
	public static MonitorGetActiveSessionsRequestData restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final MonitorActiveSessionsFilter filter;
	/**
	 * 0 marks the hash as not yet computed.
	 */
	private int hash;

	private MonitorGetActiveSessionsRequestData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		filter = builder.filter;
	}

	public MonitorActiveSessionsFilter getFilter() {
		return filter;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The nested filter store sits under the same address that restore reads.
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
			// Example: a filter hash of 7 gives 31 * 1 + 7 = 38.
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
		// Differing cached hashes settle inequality early; if either is 0 the filters are compared
		// directly.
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

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The filter entry is optional; if absent, the Builder's default filter stays in
			// place.
			final PbOptional<PbStore> filterStore = store.getStore(Stores.FILTER.getAddress());
			if(filterStore.isPresent()) {
				builder.setFilter(MonitorActiveSessionsFilter.restore(filterStore.get()));
			}

			return builder;
		}

		/**
		 * Non-null default so build() works without setFilter and the instance never holds null.
		 */
		private MonitorActiveSessionsFilter filter = MonitorActiveSessionsFilter.getDefaultInstance();

		private Builder() {
			/* do nothing here */
		}

		private Builder(MonitorGetActiveSessionsRequestData source) {
			PbArguments.checkNotNull(source, "source");
			filter = source.filter;
		}

		public MonitorActiveSessionsFilter getFilter() {
			return filter;
		}

		/**
		 * Null is checked here, which keeps the constructor and the store method free of null
		 * checks.
		 */
		public Builder setFilter(MonitorActiveSessionsFilter filter) {
			PbArguments.checkNotNull(filter, "filter");
			this.filter = filter;
			return this;
		}

		public MonitorGetActiveSessionsRequestData build() {
			return new MonitorGetActiveSessionsRequestData(this);
		}

		/**
		 * Goes through build(), so the Builder serialises exactly as the built object would.
		 */
		public PbStore store() {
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

	/**
	 * One constant per stored field; its address is created once at enum initialisation.
	 */
	private enum Stores implements PbStoreField {
		FILTER("filter");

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
