/*
 * Immutable value holding an address part, a priority part and a status part, each a nested value
 * with its own store and restore. Instances come only from the nested Builder, which starts from
 * each part's default instance or copies an existing map, and rejects null parts. store nests each
 * part's own store under the keys address, priority and status. restore reads those keys back and
 * leaves any missing key at its default. hashCode is cached, and equals uses that cache to reject
 * early.
 */
package de.galberex.xzwo.telsip.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class TelsipMap {
	/**
	 * Built from a fresh Builder, so every part is its type's default instance.
	 */
	private static final TelsipMap DEFAULT_INSTANCE = new TelsipMap(Builder.newInstance());

	public static TelsipMap getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelsipMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Store keys for the three parts; a stored form written under a different key restores that
	 * part as its default.
	 */
	private enum Stores implements PbStoreField {
		ADDRESS("address"), PRIORITY("priority"), STATUS("status");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private final TelsipMapAddress address;
	private final TelsipMapPriority priority;
	private final TelsipMapStatus status;

	// cached HashCode value
	private int hash;

	private TelsipMap(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.address = builder.address;
		this.priority = builder.priority;
		this.status = builder.status;
	}

	public TelsipMapAddress getAddress() {
		return address;
	}

	public TelsipMapPriority getPriority() {
		return priority;
	}

	public TelsipMapStatus getStatus() {
		return status;
	}

	/**
	 * Each part is always written as a nested store, even a default instance; the options pass
	 * through so each part decides which of its own fields to include.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.store(storeOptions));

		storeBuilder.setStore(Stores.PRIORITY.getAddress(), priority.store(storeOptions));

		storeBuilder.setStore(Stores.STATUS.getAddress(), status.store(storeOptions));

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// The standard 31-multiplier combination over the three parts, starting from 1; the result
		// is kept in hash for later calls.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + address.hashCode();

			result = prime * result + priority.hashCode();

			result = prime * result + status.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelsipMap)) {
			return false;
		}

		final TelsipMap other = (TelsipMap) obj;

		// When both hashes are already cached, differing values prove inequality without comparing
		// parts; equal or uncached hashes fall through to the full comparison.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!address.equals(other.address)) {
			return false;
		}

		if (!priority.equals(other.priority)) {
			return false;
		}

		if (!status.equals(other.status)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public final static class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelsipMap source) {
			return new Builder(source);
		}

		/**
		 * Starts from defaults and replaces only the parts whose key is present, so a store
		 * missing a key keeps that part's default instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> address = store.getStore(Stores.ADDRESS.getAddress());
			if (address.isPresent()) {
				builder.setAddress(TelsipMapAddress.restore(address.get()));
			}

			final PbOptional<PbStore> priority = store.getStore(Stores.PRIORITY.getAddress());
			if (priority.isPresent()) {
				builder.setPriority(TelsipMapPriority.restore(priority.get()));
			}

			final PbOptional<PbStore> status = store.getStore(Stores.STATUS.getAddress());
			if (status.isPresent()) {
				builder.setStatus(TelsipMapStatus.restore(status.get()));
			}

			return builder;
		}

		private TelsipMapAddress address;
		private TelsipMapPriority priority;
		private TelsipMapStatus status;

		private Builder() {
			address = TelsipMapAddress.getDefaultInstance();

			priority = TelsipMapPriority.getDefaultInstance();

			status = TelsipMapStatus.getDefaultInstance();
		}

		/**
		 * Shares the source's part references, so building from an unchanged copy gives a map
		 * equal to the source.
		 */
		private Builder(final TelsipMap source) {
			PbArguments.checkNotNull(source, "source");

			address = source.address;

			priority = source.priority;

			status = source.status;
		}

		public TelsipMapAddress getAddress() {
			return address;
		}

		public Builder setAddress(final TelsipMapAddress address) {
			PbArguments.checkNotNull(address, "address");

			this.address = address;

			return this;
		}

		public TelsipMapPriority getPriority() {
			return priority;
		}

		public Builder setPriority(final TelsipMapPriority priority) {
			PbArguments.checkNotNull(priority, "priority");

			this.priority = priority;

			return this;
		}

		public TelsipMapStatus getStatus() {
			return status;
		}

		public Builder setStatus(final TelsipMapStatus status) {
			PbArguments.checkNotNull(status, "status");

			this.status = status;

			return this;
		}

		public TelsipMap build() {
			return new TelsipMap(this);
		}

		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// Builds a new map on each call, so nothing is cached on the builder.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Builders compare by the maps they would build, not by their own identity.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
