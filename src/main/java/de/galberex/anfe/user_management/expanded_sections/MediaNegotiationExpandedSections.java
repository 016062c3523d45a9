/*
 * Holds an immutable set of seven Boolean flags and converts it to and from a PbStore keyed by the
 * Values addresses. Instances come only from the nested Builder, either from defaults (settings
 * true, the rest false), as a copy of an existing instance, or read back from a store by
 * restore(). The Builder's setGeneral assigns its value to every flag, so restore() applies the
 * general key first and lets each later key override it. Equality is by value across all seven
 * flags, with a cached hash code used as a shortcut. The Builder's own equals, hashCode, toString
 * and store each build a fresh instance and delegate to it.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaNegotiationExpandedSections {
	/**
	 * Maps each flag to the key string used in the PbStore; store() and restore() both go through
	 * these addresses, so the strings define the stored format.
	 */
	private static enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		/**
		 * The store key and the instance field are both named transportImnOptionsSection, while
		 * the constant carries a different name; renaming the constant does not affect stored
		 * data, but changing the string does.
		 */
		RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER("transportImnOptionsSection"),
		ICE_PROTOCOL("iceProtocol"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings");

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

	/**
	 * Built from an untouched Builder, so it holds the builder defaults, and isDefault compares
	 * against it by value.
	 */
	private static final MediaNegotiationExpandedSections DEFAULT_INSTANCE = new MediaNegotiationExpandedSections(Builder.newInstance());

	/**
	 * Never null: the builder starts every flag at a non-null value and each setter rejects null,
	 * so the methods below dereference these fields directly.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean transportImnOptionsSection;
	private final Boolean iceProtocol;
	private final Boolean replication;
	private final Boolean unboundSettings;

	public static MediaNegotiationExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store keep their builder defaults, so an empty store restores an
	 * instance equal to DEFAULT_INSTANCE.
	 */
	public static MediaNegotiationExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private MediaNegotiationExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.transportImnOptionsSection = builder.transportImnOptionsSection;
		this.iceProtocol = builder.iceProtocol;
		this.replication = builder.replication;
		this.unboundSettings = builder.unboundSettings;
	}

	public Boolean getGeneral() {
		return general;
	}

	public Boolean getObject() {
		return object;
	}

	public Boolean getSettings() {
		return settings;
	}

	public Boolean getTransportImnOptionsSection() {
		return transportImnOptionsSection;
	}

	public Boolean getIceProtocol() {
		return iceProtocol;
	}

	public Boolean getReplication() {
		return replication;
	}

	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * Compares by value, so a restored or newly built instance with the default flags also counts
	 * as default.
	 */
	public boolean isDefault() {
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes all seven keys on every call, defaults included, so a restore of this output
	 * reproduces every flag exactly; unboundSettings is unboxed and written through setValueBool,
	 * the other six through setValue.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER.getAddress(), transportImnOptionsSection);
		storeBuilder.setValue(Values.ICE_PROTOCOL.getAddress(), iceProtocol);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code where 0 means not yet computed; a hash that truly equals 0 is recomputed on
	 * each call, and a concurrent recomputation yields the same value because the fields are
	 * final.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Boolean.hashCode gives 1231 for true and 1237 for false; for the defaults this first
			// step is 31 * 1 + 1237 = 1268, and each later flag multiplies by 31 and adds its own
			// value, with int overflow wrapping.
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + transportImnOptionsSection.hashCode();
			result = prime * result + iceProtocol.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MediaNegotiationExpandedSections)) {
			return false;
		}
		MediaNegotiationExpandedSections other = (MediaNegotiationExpandedSections) obj;
		// When both sides have already cached a hash and the hashes differ, the instances cannot
		// be equal, so the flag comparisons are skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
			return false;
		}
		if (!transportImnOptionsSection.equals(other.transportImnOptionsSection)) {
			return false;
		}
		if (!iceProtocol.equals(other.iceProtocol)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		if (!unboundSettings.equals(other.unboundSettings)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(MediaNegotiationExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * Reads general before any other key because setGeneral assigns its value to all seven
		 * flags; reading it later would wipe out the values already restored. For example,
		 * general=false with iceProtocol=true in the store yields every flag false except
		 * iceProtocol.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}
			PbOptional<Boolean> transportImnOptionsSection = store.getValueBool(Values.RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER.getAddress());
			if (transportImnOptionsSection.isPresent()) {
				builder.setTransportImnOptionsSection(transportImnOptionsSection.get());
			}
			PbOptional<Boolean> iceProtocol = store.getValueBool(Values.ICE_PROTOCOL.getAddress());
			if (iceProtocol.isPresent()) {
				builder.setIceProtocol(iceProtocol.get());
			}
			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}
			return builder;
		}

		/**
		 * Builder defaults, which also define DEFAULT_INSTANCE; only settings starts out true.
		 */
		private Boolean general = false;
		private Boolean object = false;
		private Boolean settings = true;
		private Boolean transportImnOptionsSection = false;
		private Boolean iceProtocol = false;
		private Boolean replication = false;
		private Boolean unboundSettings = false;

		private Builder() {
			super();
		}

		private Builder(MediaNegotiationExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.transportImnOptionsSection = source.transportImnOptionsSection;
			this.iceProtocol = source.iceProtocol;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}

		public Boolean getGeneral() {
			return general;
		}

		/**
		 * Sets all seven flags to the given value at once; call the individual setters afterwards
		 * to make exceptions, since a later setGeneral overwrites them.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.transportImnOptionsSection = general;
			this.iceProtocol = general;
			this.replication = general;
			this.unboundSettings = general;
			return this;
		}

		public Boolean getObject() {
			return object;
		}

		public Builder setObject(Boolean object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		public Boolean getSettings() {
			return settings;
		}

		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;
			return this;
		}

		public Boolean getTransportImnOptionsSection() {
			return transportImnOptionsSection;
		}

		public Builder setTransportImnOptionsSection(Boolean transportImnOptionsSection) {
			PbArguments.checkNotNull(transportImnOptionsSection, "transportImnOptionsSection");
			this.transportImnOptionsSection = transportImnOptionsSection;
			return this;
		}

		public Boolean getIceProtocol() {
			return iceProtocol;
		}

		public Builder setIceProtocol(Boolean iceProtocol) {
			PbArguments.checkNotNull(iceProtocol, "iceProtocol");
			this.iceProtocol = iceProtocol;
			return this;
		}

		public Boolean getReplication() {
			return replication;
		}

		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		public Boolean getUnboundSettings() {
			return unboundSettings;
		}

		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			this.unboundSettings = unboundSettings;
			return this;
		}

		/**
		 * Each call returns a new instance from the builder's current flags, so later changes to
		 * the builder do not affect instances already built.
		 */
		public MediaNegotiationExpandedSections build() {
			return new MediaNegotiationExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Derived from a freshly built instance on each call, so the value changes whenever a
		 * setter changes a flag; a builder modified while stored in a hash-based collection can no
		 * longer be located there.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when they would build instances with the same seven flag values.
		 */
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
