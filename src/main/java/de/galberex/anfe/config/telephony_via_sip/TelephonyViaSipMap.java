/*
 * Immutable value pairing an address with a priority and a status. It can be written to and read
 * back from a PbStore tree, or built from a TelsipMap. Every instance comes from its Builder,
 * which starts from each field type's default instance, so a fresh or partly restored object holds
 * no null field. store() writes one sub-store per field under the names held in Stores, and
 * Builder.restore reads those same names back, keeping the default for any name that is absent.
 * The hash is computed lazily and cached, and equals uses the cached values to reject mismatches
 * early.
 */
package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telsip.map.TelsipMap;
import de.galberex.xzwo.telsip.map.TelsipMapPriority;
import de.galberex.xzwo.telsip.map.TelsipMapStatus;

public final class TelephonyViaSipMap {
	/**
	 * Built from a builder that still holds only its constructor defaults, which are the same
	 * values Builder.restore keeps when a store has none of the three names.
	 */
	private static final TelephonyViaSipMap DEFAULT_INSTANCE = new TelephonyViaSipMap(Builder.newInstance());

	/**
	 * Names of the sub-stores that store() writes and Builder.restore reads for each field;
	 * renaming one makes restore fall back to the default for stores written under the old name.
	 */
	private enum Stores implements PbStoreField {
		ADDRESS("address"),
		PRIORITY("priority"),
		STATUS("status");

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

	public static TelephonyViaSipMap getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaSipMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static TelephonyViaSipMap fromXzwo(final TelsipMap source) {
		return Builder.fromXzwo(source).build();
	}

	private final TelephonyViaSipMapAddress address;
	private final TelsipMapPriority priority;
	private final TelsipMapStatus status;
	/**
	 * Cached hashCode result, where 0 means not yet computed; a field set whose combined hash
	 * really is 0 is therefore recomputed on every call.
	 */
	private int hash;

	private TelephonyViaSipMap(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.address = builder.address;
		this.priority = builder.priority;
		this.status = builder.status;
	}

	public TelephonyViaSipMapAddress getAddress() {
		return this.address;
	}

	public TelsipMapPriority getPriority() {
		return this.priority;
	}

	public TelsipMapStatus getStatus() {
		return this.status;
	}

	@SuppressWarnings("synthetic-access")
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.ADDRESS.getAddress(), this.address.store(storeOptions));
		storeBuilder.setStore(Stores.PRIORITY.getAddress(), this.priority.store(storeOptions));
		storeBuilder.setStore(Stores.STATUS.getAddress(), this.status.store(storeOptions));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int temp = this.hash;

		if (temp == 0) {
			final int prime = 31;

			// Standard 31-multiplier combination: with field hashes 1, 2 and 3 the steps give 32,
			// then 994, then 30817.
			temp = 1;
			temp = prime * temp + this.address.hashCode();
			temp = prime * temp + this.priority.hashCode();
			temp = prime * temp + this.status.hashCode();

			this.hash = temp;
		}

		return temp;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaSipMap)) {
			return false;
		}

		final TelephonyViaSipMap other = (TelephonyViaSipMap) obj;
		// Both hashes are nonzero only after hashCode ran on each object; differing cached values
		// prove inequality without comparing fields, because hashCode uses the same three fields
		// as equals.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.address.equals(other.address)) {
			return false;
		}
		if (!this.priority.equals(other.priority)) {
			return false;
		}
		if (!this.status.equals(other.status)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders through the store tree, so the text shows the field names from Stores.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelephonyViaSipMap source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Each name is optional, and a missing one leaves the default set by the constructor
			// in place instead of failing.
			final PbOptional<PbStore> address_s = store.getStore(Stores.ADDRESS.getAddress());
			if (address_s.isPresent()) {
				builder.setAddress(TelephonyViaSipMapAddress.restore(address_s.get()));
			}

			final PbOptional<PbStore> priority_s = store.getStore(Stores.PRIORITY.getAddress());
			if (priority_s.isPresent()) {
				builder.setPriority(TelsipMapPriority.restore(priority_s.get()));
			}

			final PbOptional<PbStore> status_s = store.getStore(Stores.STATUS.getAddress());
			if (status_s.isPresent()) {
				builder.setStatus(TelsipMapStatus.restore(status_s.get()));
			}

			return builder;
		}

		@SuppressWarnings("synthetic-access")
		public static Builder fromXzwo(final TelsipMap source) {
			// Priority and status are taken over as the same types, and only the address goes
			// through its own conversion.
			return newInstance()
				.setPriority(source.getPriority())
				.setStatus(source.getStatus())
				.setAddress(TelephonyViaSipMapAddress.fromXzwo(source.getAddress()));
		}

		private TelephonyViaSipMapAddress address;
		private TelsipMapPriority priority;
		private TelsipMapStatus status;

		/**
		 * Starting from defaults means build() can run at once and still yield a complete object.
		 */
		private Builder() {
			this.address = TelephonyViaSipMapAddress.getDefaultInstance();
			this.priority = TelsipMapPriority.getDefaultInstance();
			this.status = TelsipMapStatus.getDefaultInstance();
		}

		@SuppressWarnings("hiding")
		private Builder(final TelephonyViaSipMap source) {
			// Takes over the source's field references, so the new builder starts equal to the
			// source and later setters change only the builder.
			PbArguments.checkNotNull(source, "source");

			this.address = source.address;
			this.priority = source.priority;
			this.status = source.status;
		}

		public TelephonyViaSipMapAddress getAddress() {
			return this.address;
		}

		@SuppressWarnings("hiding")
		public Builder setAddress(final TelephonyViaSipMapAddress address) {
			PbArguments.checkNotNull(address, "address");

			this.address = address;
			return this;
		}

		public TelsipMapPriority getPriority() {
			return this.priority;
		}

		@SuppressWarnings("hiding")
		public Builder setPriority(final TelsipMapPriority priority) {
			PbArguments.checkNotNull(priority, "priority");

			this.priority = priority;
			return this;
		}

		public TelsipMapStatus getStatus() {
			return this.status;
		}

		@SuppressWarnings("hiding")
		public Builder setStatus(final TelsipMapStatus status) {
			PbArguments.checkNotNull(status, "status");

			this.status = status;
			return this;
		}

		public TelephonyViaSipMap build() {
			// Each call creates a new instance, so the builder stays usable and later setters do
			// not change objects already built.
			return new TelephonyViaSipMap(this);
		}

		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString build a snapshot on every call, so their results
			// follow the current field values and change after any setter.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
