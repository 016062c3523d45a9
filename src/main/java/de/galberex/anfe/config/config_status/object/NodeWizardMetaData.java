/*
 * Holds an immutable record of an id, a telephony preset name, an unsigned compatibility number (0
 * unless set) and an optional nested store of extra data. store() writes it to a PbStore under
 * fixed addresses and restore() reads it back through the Builder, which demands id and preset but
 * tolerates a missing compatibility value or data store. The hash code is computed lazily and
 * cached. equals uses the cached value to reject quickly. The Builder's own equality, hash and
 * text all come from a freshly built instance.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NodeWizardMetaData {

	private final NodeWizardMetaDataId id;
	private final TelephonyStackPresetName preset;
	private final PbIntUnsigned compatibility;
	private final PbOptional<PbStore> data;

	/**
	 * Lazy hash cache; 0 means not yet computed, so a record whose real hash is 0 recomputes it on
	 * every call.
	 */
	private int hash;

	/**
	 * Throws when the id or preset is absent or invalid; see Builder.restore.
	 */
	public static NodeWizardMetaData restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private NodeWizardMetaData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.id = builder.id;
		this.preset = builder.preset;
		this.compatibility = builder.compatibility;
		this.data = builder.data;
	}

	public NodeWizardMetaDataId getId() {
		return id;
	}

	public TelephonyStackPresetName getPreset() {
		return preset;
	}

	public PbIntUnsigned getCompatibility() {
		return compatibility;
	}

	/**
	 * The three scalar values are always written; data goes under its own store address and only
	 * when present, which lets restore treat it as optional.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.ID.getAddress(), id);
		storeBuilder.setValue(Values.PRESET.getAddress(), preset);
		storeBuilder.setValue(Values.COMPATIBILITY.getAddress(), compatibility);

		if (data.isPresent()) {
			storeBuilder.setStore(Stores.DATA.getAddress(), data.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;

			result = prime * result + id.hashCode();
			result = prime * result + preset.hashCode();
			result = prime * result + compatibility.hashCode();
			result = prime * result + data.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeWizardMetaData)) {
			return false;
		}
		NodeWizardMetaData other = (NodeWizardMetaData) obj;
		// Only when both hashes are already cached and differ can the objects be unequal without
		// comparing fields; equal or uncached hashes fall through to the field checks.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!id.equals(other.id)) {
			return false;
		}

		if (!preset.equals(other.preset)) {
			return false;
		}

		if (!compatibility.equals(other.compatibility)) {
			return false;
		}

		if (!data.equals(other.data)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store rendering, so it lists the same fields store() writes.
		return store().toString();
	}

	/**
	 * Addresses of the scalar values; the nested data store has its own address set in Stores.
	 */
	private enum Values implements PbStoreField {
		ID("id"),
		PRESET("preset"),
		COMPATIBILITY("compatibility");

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
		DATA("data");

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

		public static Builder newInstance(NodeWizardMetaDataId id, TelephonyStackPresetName preset) {
			return new Builder(id, preset);
		}

		public static Builder copyOf(NodeWizardMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// A missing id and an id that fails the format check both raise the same
			// missing-address exception.
			PbOptional<NodeWizardMetaDataId> id = NodeWizardMetaDataId.fromString(store.getValue(Values.ID.getAddress()));
			if (!id.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
			}

			PbOptional<TelephonyStackPresetName> preset = TelephonyStackPresetName
					.fromString(store.getValue(Values.PRESET.getAddress()));
			if (!preset.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.PRESET.getAddress());
			}

			Builder builder = newInstance(id.get(), preset.get());

			// When no unsigned value comes back for the compatibility address, the builder keeps
			// its default of 0.
			PbOptional<PbIntUnsigned> compatibility = PbIntUnsigned.fromInt(store.getValueInt(Values.COMPATIBILITY.getAddress()));
			if (compatibility.isPresent()) {
				builder.setCompatibility(compatibility.get());
			}

			// A missing data store leaves data empty, so store() will not write it either.
			PbOptional<PbStore> data = store.getStore(Stores.DATA.getAddress());
			if (data.isPresent()) {
				builder.setData(data);
			}

			return builder;
		}

		private NodeWizardMetaDataId id;
		private TelephonyStackPresetName preset;
		/**
		 * Defaults that apply when only id and preset are given.
		 */
		private PbIntUnsigned compatibility = PbIntUnsigned.valueOf(0);
		private PbOptional<PbStore> data = PbOptional.empty();

		private Builder(NodeWizardMetaDataId id, TelephonyStackPresetName preset) {
			setId(id);
			setPreset(preset);
		}

		/**
		 * Copies the source's references, not deep copies, so the data store is shared with the
		 * source.
		 */
		private Builder(NodeWizardMetaData source) {
			PbArguments.checkNotNull(source, "source");

			this.id = source.id;
			this.preset = source.preset;
			this.compatibility = source.compatibility;
			this.data = source.data;
		}

		public NodeWizardMetaDataId getId() {
			return id;
		}

		public Builder setId(NodeWizardMetaDataId id) {
			PbArguments.checkNotNull(id, "id");

			this.id = id;
			return this;
		}

		/**
		 * Passes the string to NodeWizardMetaDataId.newInstance, which throws
		 * IllegalArgumentException on an invalid id.
		 */
		public Builder setId(String id) {
			return setId(NodeWizardMetaDataId.newInstance(id));
		}

		public TelephonyStackPresetName getPreset() {
			return preset;
		}

		public Builder setPreset(TelephonyStackPresetName preset) {
			PbArguments.checkNotNull(preset, "preset");

			this.preset = preset;
			return this;
		}

		public Builder setPreset(String preset) {
			return setPreset(TelephonyStackPresetName.newInstance(preset));
		}

		public PbIntUnsigned getCompatibility() {
			return compatibility;
		}

		public Builder setCompatibility(PbIntUnsigned compatibility) {
			PbArguments.checkNotNull(compatibility, "compatibility");

			this.compatibility = compatibility;
			return this;
		}

		public Builder setCompatibility(int compatibility) {
			return setCompatibility(PbIntUnsigned.valueOf(compatibility));
		}

		public PbOptional<PbStore> getData() {
			return data;
		}

		public Builder setData(PbOptional<PbStore> data) {
			PbArguments.checkNotNull(data, "data");

			this.data = data;
			return this;
		}

		public Builder setData(PbStore data) {
			return setData(PbOptional.of(data));
		}

		public NodeWizardMetaData build() {
			return new NodeWizardMetaData(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new snapshot, so the hash follows the builder's current state and
			// changes after any setter call.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
