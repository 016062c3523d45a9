/*
 * Value object carrying one active-session-count table as RPC response data, converted to and from
 * a PbStore under the address "activeSessionCounts". Constructors are private, so instances come
 * from the nested Builder: restore reads a store into a Builder, build copies its field into a new
 * instance, and newBuilder copies an instance back for changes. The hash code is computed lazily
 * and cached in a mutable field, and equals uses the cached hashes as a shortcut before comparing
 * tables. The Builder's equality, hash and text all delegate to a freshly built instance.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MonitorGetActiveSessionCountsResponseData {
	/**
	 * Built from an untouched Builder, so its table is the empty instance.
	 */
	private final static MonitorGetActiveSessionCountsResponseData DEFAULT_INSTANCE = new MonitorGetActiveSessionCountsResponseData(Builder.newInstance());

	public static MonitorGetActiveSessionCountsResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A store without the table entry yields the empty table instead of an error.
	 */
	public static MonitorGetActiveSessionCountsResponseData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final MonitorActiveSessionCountTable activeSessionCounts;
	/**
	 * Lazily computed hash; 0 means not yet computed, so an object whose real hash is 0 recomputes
	 * it on every call.
	 */
	private int hash;

	/**
	 * The table needs no null check here because the Builder starts with a non-null default and
	 * its setter checks for null.
	 */
	private MonitorGetActiveSessionCountsResponseData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		activeSessionCounts = builder.activeSessionCounts;
	}

	public MonitorActiveSessionCountTable getActiveSessionCounts() {
		return activeSessionCounts;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Restore reads the table back from this same address, so both sides must use the Stores
		// constant.
		storeBuilder.setStore(Stores.ACTIVE_SESSIONS_COUNTS.getAddress(), activeSessionCounts.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Example: a table hash of 5 gives 31 * 1 + 5 = 36, which is cached for later calls.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + activeSessionCounts.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(!(obj instanceof MonitorGetActiveSessionCountsResponseData))
			return false;

		final MonitorGetActiveSessionCountsResponseData other = (MonitorGetActiveSessionCountsResponseData)obj;
		// Two differing cached hashes prove inequality without comparing the tables; the check is
		// skipped while either hash is still 0.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if(!activeSessionCounts.equals(other.activeSessionCounts))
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

		public static Builder copyOf(MonitorGetActiveSessionCountsResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			final PbOptional<PbStore> activeSessionCountsStore = store.getStore(Stores.ACTIVE_SESSIONS_COUNTS.getAddress());
			if(activeSessionCountsStore.isPresent()) {
				builder.setActiveSessionCounts(MonitorActiveSessionCountTable.restore(activeSessionCountsStore.get()));
			}

			return builder;
		}

		/**
		 * The empty default lets build() succeed without any setter call.
		 */
		private MonitorActiveSessionCountTable activeSessionCounts = MonitorActiveSessionCountTable.getEmptyInstance();

		private Builder() {
			/* do nothing here */
		}

		private Builder(MonitorGetActiveSessionCountsResponseData source) {
			PbArguments.checkNotNull(source, "source");
			// The table reference is shared with the source.
			activeSessionCounts = source.activeSessionCounts;
		}

		public MonitorActiveSessionCountTable getActiveSessionCounts() {
			return activeSessionCounts;
		}

		public Builder setActiveSessionCounts(MonitorActiveSessionCountTable activeSessionCounts) {
			PbArguments.checkNotNull(activeSessionCounts, "activeSessionCounts");
			this.activeSessionCounts = activeSessionCounts;
			return this;
		}

		public MonitorGetActiveSessionCountsResponseData build() {
			return new MonitorGetActiveSessionCountsResponseData(this);
		}

		/**
		 * Each of these methods builds a new instance, so the result reflects the Builder's
		 * current table and matches the built object's store, hash and text.
		 */
		public final PbStore store() {
			return build().store();
		}

		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj) {
			if(this == obj)
				return true;

			if(!(obj instanceof Builder))
				return false;

			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

	/**
	 * Address constants for the stored fields, each turned into a PbStoreAddress once when the
	 * enum is initialised.
	 */
	private enum Stores implements PbStoreField {
		ACTIVE_SESSIONS_COUNTS("activeSessionCounts");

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
