/*
 * Holds QoS profile settings in final fields: a defaults selection, three values that may each
 * stay at their default (layer 3 TOS byte, layer 2 PCP, Windows traffic type) and a store of keys
 * this class does not read. A Builder produces instances and can start empty, copy an instance,
 * restore from a PbStore or take over an InQosOptions. An instance converts back to InQosOptions
 * or writes itself into a PbStore. Restore removes the Values and Stores addresses from a copy of
 * the input to keep the rest as unknown options, and store merges those back after the known
 * fields.
 */
package de.galberex.anfe.config.qos_profile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbByteUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.qos.InQosDefaults;
import de.galberex.xzwo.in.qos.InQosLayer2Pcp;
import de.galberex.xzwo.in.qos.InQosOptions;
import de.galberex.xzwo.in.qos.InQosWindowsTrafficType;

public final class QosProfileOptions {

	/**
	 * Built from an empty builder: defaults NONE, all three values left at default and an empty
	 * unknown store.
	 */
	private static final QosProfileOptions DEFAULT_INSTANCE = new QosProfileOptions(Builder.newInstance());

	public static QosProfileOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static QosProfileOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static QosProfileOptions fromXzwo(final InQosOptions options) {
		return Builder.fromXzwo(options).build();
	}

	/**
	 * The three default helpers delegate to InQosOptions, so the values written for unset fields
	 * are the ones InQosOptions computes for the same defaults.
	 */
	public static PbByteUnsigned getLayer3TosDefault(final InQosDefaults defaults) {
		return InQosOptions.getLayer3TosDefault(defaults);
	}

	public static InQosLayer2Pcp getLayer2PcpDefault(final InQosDefaults defaults) {
		return InQosOptions.getLayer2PcpDefault(defaults);
	}

	public static InQosWindowsTrafficType getWindowsTrafficTypeDefault(final InQosDefaults defaults) {
		return InQosOptions.getWindowsTrafficTypeDefault(defaults);
	}

	private final InQosDefaults defaults;

	private final PbDefaultable<PbByteUnsigned> layer3Tos;

	private final PbDefaultable<InQosLayer2Pcp> layer2Pcp;

	private final PbDefaultable<InQosWindowsTrafficType> windowsTrafficType;

	private final PbStore unknownOptions;

	/**
	 * Lazily cached hashCode result; 0 means not yet computed, so a real hash of 0 is recomputed
	 * on every call.
	 */
	private int hash;

	private QosProfileOptions(final Builder builder) {
		super();

		// The builder's references are copied one by one, so setters called on the builder
		// afterwards do not change this instance.
		PbArguments.checkNotNull(builder, "builder");

		this.defaults = builder.defaults;
		this.layer3Tos = builder.layer3Tos;
		this.layer2Pcp = builder.layer2Pcp;
		this.windowsTrafficType = builder.windowsTrafficType;
		this.unknownOptions = builder.unknownOptions;
	}

	public InQosDefaults getDefaults() {
		return this.defaults;
	}

	public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
		return this.layer3Tos;
	}

	public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
		return this.layer2Pcp;
	}

	public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
		return this.windowsTrafficType;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * The defaults name is always written. A value field is written when it was set explicitly or
	 * when includeDefaults is true; in the latter case an unset field is resolved through the
	 * matching default helper. With includeDefaults false and nothing set, the result holds only
	 * defaults plus the unknown options.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);

		if (!this.layer3Tos.isDefault() || includeDefaults) {
			// Written as an int, matching the getValueInt read in Builder.restore.
			storeBuilder.setValueInt(Values.LAYER3_TOS.getAddress(),
					this.layer3Tos.orDefault(getLayer3TosDefault(this.defaults)).intValue());
		}

		if (!this.layer2Pcp.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.LAYER2_PCP.getAddress(),
					this.layer2Pcp.orDefault(getLayer2PcpDefault(this.defaults)));
		}

		if (!this.windowsTrafficType.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress(),
					this.windowsTrafficType.orDefault(getWindowsTrafficTypeDefault(this.defaults)));
		}

		// Unknown options go in last; when they come from restore they contain none of the known
		// addresses, so they add keys rather than replace known ones.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	public InQosOptions.Builder toXzwoBuilder() {
		final InQosOptions.Builder builder = InQosOptions.Builder.newInstance();
		// The defaultable wrappers pass through unresolved, so a field left at default stays at
		// default in the InQosOptions.
		builder.setDefaults(this.defaults).setLayer3Tos(this.layer3Tos).setLayer2Pcp(this.layer2Pcp)
				.setWindowsTrafficType(this.windowsTrafficType).setUnknownOptions(this.unknownOptions);
		return builder;
	}

	public InQosOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.defaults.hashCode();
			result = prime * result + this.layer3Tos.hashCode();
			result = prime * result + this.layer2Pcp.hashCode();
			result = prime * result + this.windowsTrafficType.hashCode();
			result = prime * result + this.unknownOptions.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof QosProfileOptions)) {
			return false;
		}

		final QosProfileOptions other = (QosProfileOptions) obj;

		// Equal objects always hash equally, so two computed hashes that differ prove inequality
		// without comparing fields; if either hash is still 0 the field comparison decides.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.defaults.equals(other.defaults)) {
			return false;
		}

		if (!this.layer3Tos.equals(other.layer3Tos)) {
			return false;
		}

		if (!this.layer2Pcp.equals(other.layer2Pcp)) {
			return false;
		}

		if (!this.windowsTrafficType.equals(other.windowsTrafficType)) {
			return false;
		}

		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so the text shows only the defaults name, explicitly set values and
		// unknown options.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final QosProfileOptions source) {
			return new Builder(source);
		}

		/**
		 * Each known field is parsed from its address; when parsing yields an empty PbOptional the
		 * builder keeps its default. For a store holding layer3Tos 46 and an extra key foo, the
		 * result has layer3Tos set to 46 and unknown options holding only foo.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			// Stores declares no constants, so this loop removes nothing as the enum stands.
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			final PbOptional<InQosDefaults> defaults = InQosDefaults
					.fromString(store.getValue(Values.DEFAULTS.getAddress()));
			if (defaults.isPresent()) {
				builder.setDefaults(defaults.get());
			}

			final PbOptional<PbByteUnsigned> layer3Tos = PbByteUnsigned.fromInt(store.getValueInt(Values.LAYER3_TOS.getAddress()));
			if (layer3Tos.isPresent()) {
				builder.setLayer3Tos(layer3Tos.get());
			}

			final PbOptional<InQosLayer2Pcp> layer2Pcp = InQosLayer2Pcp
					.fromString(store.getValue(Values.LAYER2_PCP.getAddress()));
			if (layer2Pcp.isPresent()) {
				builder.setLayer2Pcp(layer2Pcp.get());
			}

			final PbOptional<InQosWindowsTrafficType> windowsTrafficType = InQosWindowsTrafficType
					.fromString(store.getValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress()));
			if (windowsTrafficType.isPresent()) {
				builder.setWindowsTrafficType(windowsTrafficType.get());
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * Copies the wrappers as they are, the mirror of toXzwoBuilder, so a round trip keeps
		 * which fields were left at default.
		 */
		public static Builder fromXzwo(final InQosOptions options) {
			PbArguments.checkNotNull(options, "options");

			final Builder builder = newInstance();
			builder.setDefaults(options.getDefaults()).setLayer3Tos(options.getLayer3Tos())
					.setLayer2Pcp(options.getLayer2Pcp()).setWindowsTrafficType(options.getWindowsTrafficType())
					.setUnknownOptions(options.getUnknownOptions());
			return builder;
		}

		/**
		 * Starting state matches the default instance.
		 */
		private InQosDefaults defaults = InQosDefaults.NONE;

		private PbDefaultable<PbByteUnsigned> layer3Tos = PbDefaultable.getDefault();

		private PbDefaultable<InQosLayer2Pcp> layer2Pcp = PbDefaultable.getDefault();

		private PbDefaultable<InQosWindowsTrafficType> windowsTrafficType = PbDefaultable.getDefault();

		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
			super();
		}

		/**
		 * Shares references with the source instance; setters replace them instead of changing the
		 * shared objects.
		 */
		private Builder(final QosProfileOptions source) {
			super();

			PbArguments.checkNotNull(source, "source");

			this.defaults = source.defaults;
			this.layer3Tos = source.layer3Tos;
			this.layer2Pcp = source.layer2Pcp;
			this.windowsTrafficType = source.windowsTrafficType;
			this.unknownOptions = source.unknownOptions;
		}

		public InQosDefaults getDefaults() {
			return this.defaults;
		}

		public Builder setDefaults(final InQosDefaults defaults) {
			PbArguments.checkNotNull(defaults, "defaults");
			this.defaults = defaults;
			return this;
		}

		public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
			return this.layer3Tos;
		}

		public Builder setLayer3Tos(final PbDefaultable<PbByteUnsigned> layer3Tos) {
			PbArguments.checkNotNull(layer3Tos, "layer3Tos");
			this.layer3Tos = layer3Tos;
			return this;
		}

		public Builder setLayer3Tos(final PbByteUnsigned layer3Tos) {
			// Goes through the defaultable overload so its null check on the wrapper applies.
			return setLayer3Tos(PbDefaultable.of(layer3Tos));
		}

		/**
		 * PbByteUnsigned.valueOf decides what happens to out-of-range ints. This method adds no check of
		 * its own.
		 */
		public Builder setLayer3Tos(final int layer3Tos) {
			return setLayer3Tos(PbByteUnsigned.valueOf(layer3Tos));
		}

		public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
			return this.layer2Pcp;
		}

		public Builder setLayer2Pcp(final PbDefaultable<InQosLayer2Pcp> layer2Pcp) {
			PbArguments.checkNotNull(layer2Pcp, "layer2Pcp");
			this.layer2Pcp = layer2Pcp;
			return this;
		}

		public Builder setLayer2Pcp(final InQosLayer2Pcp layer2Pcp) {
			// Same routing as setLayer3Tos for a plain value.
			return setLayer2Pcp(PbDefaultable.of(layer2Pcp));
		}

		public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
			return this.windowsTrafficType;
		}

		public Builder setWindowsTrafficType(final PbDefaultable<InQosWindowsTrafficType> windowsTrafficType) {
			PbArguments.checkNotNull(windowsTrafficType, "windowsTrafficType");
			this.windowsTrafficType = windowsTrafficType;
			return this;
		}

		public Builder setWindowsTrafficType(final InQosWindowsTrafficType windowsTrafficType) {
			// Same routing as setLayer3Tos for a plain value.
			return setWindowsTrafficType(PbDefaultable.of(windowsTrafficType));
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call makes a new instance, so the builder can keep being changed and built again.
		 */
		public QosProfileOptions build() {
			return new QosProfileOptions(this);
		}

		/**
		 * The store and conversion shortcuts build a fresh instance each time and delegate to it.
		 */
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		public InQosOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public InQosOptions toXzwo() {
			return build().toXzwo();
		}

		/**
		 * The hash follows the builder's current state and changes after any setter, so a builder
		 * changed while held in a hash-based collection will no longer be found there.
		 */
		@Override
		public int hashCode() {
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

			// Two builders are equal when the instances they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Store addresses of the known values. restore deletes every address listed here from the
	 * unknown options, so a constant added here that is not also read in restore and written in
	 * store is dropped on restore.
	 */
	private static enum Values implements PbStoreField {

		DEFAULTS("defaults"),

		LAYER3_TOS("layer3Tos"),

		LAYER2_PCP("layer2Pcp"),

		WINDOWS_TRAFFIC_TYPE("windowsTrafficType");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			// The address is made from the constant's text, which is the key seen in stored data.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Addresses of nested stores that restore removes from the unknown options; the enum has no
	 * constants.
	 */
	private static enum Stores implements PbStoreField {

		;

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

}
