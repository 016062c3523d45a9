/*
 * Immutable options of a telcapic stack: an optional base stack name, a MAP address, and a store
 * of entries this class does not recognize. restore splits an incoming store into the known fields
 * and that remainder, and store writes the known fields back and then merges the remainder in, so
 * a round trip keeps unrecognized entries. Unrecognized entries inside the MAP address are kept
 * under the mapAddress sub-store of the remainder. Equality and the cached hash cover all three
 * fields, and the Builder compares and hashes by building instances.
 */
package de.galberex.xzwo.telcapic;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telcapic.map.TelcapicMapAddress;

/**
 * Telcapic stack options
 *
 */
public final class TelcapicOptions {

	public static TelcapicOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelcapicOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Holds the builder defaults: an absent stack name, TelcapicMapAddress.getDefaultInstance()
	 * and an empty unknown-options store.
	 */
	private final static TelcapicOptions DEFAULT_INSTANCE = new TelcapicOptions(Builder.newInstance());

	private final PbOptional<CsObjectRecordName> baseCapicStackName;

	private final TelcapicMapAddress mapAddress;

	private final PbStore unknownOptions;

	// hashcode, might be lazily computed
	private int hash;

	private TelcapicOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		baseCapicStackName = builder.baseCapicStackName;
		mapAddress = builder.mapAddress;
		unknownOptions = builder.unknownOptions;
	}

	/**
	 * Name of the Base CAPIC stack.
	 * 
	 * @return
	 */
	public PbOptional<CsObjectRecordName> getBaseCapicStackName() {
		return baseCapicStackName;
	}

	/**
	 * Address of the MAP provider.
	 * 
	 * @return
	 */
	public TelcapicMapAddress getMapAddress() {
		return mapAddress;
	}

	/**
	 * Unknown options
	 * 
	 * @return
	 */
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Convert the options to a store representation. Unknown options are
	 * merged in.
	 * 
	 * @return this as a store representation
	 */
	public PbStore store(final boolean includeDefaults) {
		// The name is written only when present, the MAP address sub-store is always written with
		// includeDefaults passed down, and the unknown options are merged last, so re-stored
		// unrecognized entries end up alongside the known fields.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// root values

		if (baseCapicStackName.isPresent()) {
			storeBuilder.setValue(Values.BASE_CAPIC_STACK_NAME.getAddress(), baseCapicStackName.get());
		}

		/// root stores

		storeBuilder.setStore(Stores.MAP_ADDRESS.getAddress(), mapAddress.store(includeDefaults));

		// unknown data

		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// Implement value semantics.

	@Override
	public int hashCode() {
		// Same lazy scheme as elsewhere: zero means not yet computed, and the three field hashes
		// are folded with 31.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + baseCapicStackName.hashCode();
			result = prime * result + mapAddress.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof TelcapicOptions == false) {
			return false;
		}
		final TelcapicOptions other = (TelcapicOptions) obj;
		// A mismatch of two already cached hashes is enough to return false before comparing
		// fields.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!baseCapicStackName.equals(other.baseCapicStackName)) {
			return false;
		}
		if (!mapAddress.equals(other.mapAddress)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so what the text shows for defaults depends on how the MAP address
		// stores itself without them.
		return store(false).toString();
	}

	/**
	 * Addresses of plain values; restore deletes each of them from the remainder, so a new value
	 * field must be listed here or it will also be kept as an unknown option.
	 */
	private enum Values implements PbStoreField {

		BASE_CAPIC_STACK_NAME("baseCapicStackName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of sub-stores; restore deletes each of them from the remainder in the same way as
	 * the plain values.
	 */
	private enum Stores implements PbStoreField {

		MAP_ADDRESS("mapAddress");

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

	public final static class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelcapicOptions src) {
			return new Builder(src);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The remainder starts as a full copy of the input, and the deletions below strip
			// every known address so only unrecognized entries stay.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// If conversion yields absent, the builder keeps its default empty name.
			final PbOptional<CsObjectRecordName> baseCapicStackName = CsObjectRecordName
					.fromString(store.getValue(Values.BASE_CAPIC_STACK_NAME.getAddress()));

			if (baseCapicStackName.isPresent()) {
				builder.setBaseCapicStackName(baseCapicStackName);
			}

			final PbOptional<PbStore> mapAddressStore = store.getStore(Stores.MAP_ADDRESS.getAddress());

			// The whole mapAddress sub-store was deleted from the remainder above, so its own
			// unrecognized entries are put back under mapAddress, and only when non-empty, so an
			// empty sub-store is not added to the remainder.
			if (mapAddressStore.isPresent()) {
				final TelcapicMapAddress mapAddress = TelcapicMapAddress.restore(mapAddressStore.get());
				builder.setMapAddress(mapAddress);

				final PbStore mapAddressUnknownOptionsStore = TelcapicMapAddress
						.restoreUnknownOptions(mapAddressStore.get());
				if (!mapAddressUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.MAP_ADDRESS.getAddress(), mapAddressUnknownOptionsStore);
				}
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		// default values
		private PbOptional<CsObjectRecordName> baseCapicStackName = PbOptional.empty();
		/**
		 * restore relies on these defaults for every entry missing from the store.
		 */
		private TelcapicMapAddress mapAddress = TelcapicMapAddress.getDefaultInstance();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
			// don't change default values here!. These will be used when
			// restoring.
		}

		/**
		 * Shares the source's field references; nothing is copied.
		 */
		private Builder(final TelcapicOptions src) {
			PbArguments.checkNotNull(src, "source");

			baseCapicStackName = src.baseCapicStackName;
			mapAddress = src.mapAddress;
			unknownOptions = src.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getBaseCapicStackName() {
			return baseCapicStackName;
		}

		public Builder setBaseCapicStackName(final PbOptional<CsObjectRecordName> baseCapicStackName) {
			PbArguments.checkNotNull(baseCapicStackName, "baseCapicStackName");

			this.baseCapicStackName = baseCapicStackName;

			return this;
		}

		public Builder setBaseCapicStackName(final CsObjectRecordName baseCapicStackName) {
			// Wraps the name in a present optional; the String overload below first turns the text
			// into a record name through CsObjectRecordName.newInstance.
			return setBaseCapicStackName(PbOptional.of(baseCapicStackName));
		}

		public Builder setBaseCapicStackName(final String baseCapicStackName) {
			return setBaseCapicStackName(CsObjectRecordName.newInstance(baseCapicStackName));
		}

		public TelcapicMapAddress getMapAddress() {
			return mapAddress;
		}

		public Builder setMapAddress(final TelcapicMapAddress mapAddress) {
			PbArguments.checkNotNull(mapAddress, "mapAddress");

			this.mapAddress = mapAddress;

			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public TelcapicOptions build() {
			return new TelcapicOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Hashing and equality build a new options instance on every call, so the result
			// reflects the builder's current values.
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
