/*
 * Holds an immutable set of eight on/off flags for sections. The flags are assembled in the nested
 * Builder and converted to and from a PbStore keyed by addresses from the Values enum. restore
 * begins with the builder defaults, where only transportLayer is on, and overrides just the flags
 * the store contains. build() copies the builder fields into a new immutable instance. equals and
 * hashCode cover all eight flags, and the hash is computed lazily and cached. Setting the general
 * flag overwrites every other flag, so restore applies it before the specific ones.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipTransportExpandedSections {
	/**
	 * Built from a fresh builder, so transportLayer is true and every other flag is false;
	 * isDefault compares against this instance.
	 */
	private static final SipTransportExpandedSections DEFAULT_INSTANCE = new SipTransportExpandedSections(
			Builder.newInstance());

	public static SipTransportExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A flag missing from the store keeps its builder default instead of causing an error.
	 */
	public static SipTransportExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}


	/**
	 * The flags are never null: builder defaults are non-null, each setter rejects null, and
	 * copying reads from an already built instance. hashCode and equals rely on this when they
	 * call methods on each field.
	 */
	private final Boolean general;
	private final Boolean object;
	private final Boolean transportLayer;
	private final Boolean transactionLayer;
	private final Boolean dialogs;
	private final Boolean behavior;
	private final Boolean replication;
	private final Boolean unboundSettings;

	/**
	 * Not final because hashCode fills it in lazily. Zero marks it as not yet computed, so an
	 * instance whose hash really is 0 recomputes it on every call.
	 */
	private int hash;

	private SipTransportExpandedSections(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		transportLayer = builder.transportLayer;
		transactionLayer = builder.transactionLayer;
		dialogs = builder.dialogs;
		behavior = builder.behavior;
		replication = builder.replication;
		unboundSettings = builder.unboundSettings;
	}

	public Boolean getGeneral() {
		return general;
	}
	public Boolean getObject() {
		return object;
	}
	public Boolean getTransportLayer() {
		return transportLayer;
	}
	public Boolean getTransactionLayer() {
		return transactionLayer;
	}
	public Boolean getDialogs() {
		return dialogs;
	}
	public Boolean getBehavior() {
		return behavior;
	}
	public Boolean getReplication() {
		return replication;
	}
	public Boolean getUnboundSettings() {
		return unboundSettings;
	}

	/**
	 * True only when transportLayer is true and all seven other flags are false.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes each of the eight flags under its enum address; toString prints the resulting store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.TRANSPORT_LAYER.getAddress(), transportLayer);
		storeBuilder.setValue(Values.TRANSACTION_LAYER.getAddress(), transactionLayer);
		storeBuilder.setValue(Values.DIALOGS.getAddress(), dialogs);
		storeBuilder.setValue(Values.BEHAVIOR.getAddress(), behavior);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
		return storeBuilder.build();
	}


	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Worked example for the default instance: FALSE hashes to 1237 and TRUE to 1231. The
		// steps give 31*1+1237 = 1268 for general, then 31*1268+1237 = 40545 for object, then
		// 31*40545+1231 for transportLayer, and so on through all eight flags.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + transportLayer.hashCode();
			result = prime * result + transactionLayer.hashCode();
			result = prime * result + dialogs.hashCode();
			result = prime * result + behavior.hashCode();
			result = prime * result + replication.hashCode();
			result = prime * result + unboundSettings.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipTransportExpandedSections)) {
			return false;
		}
		SipTransportExpandedSections other = (SipTransportExpandedSections) obj;
		// Differing cached hashes mean the instances cannot be equal
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		// Fields are compared in declaration order and the first mismatch returns false. Since no
		// field is null, these equals calls cannot throw.
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!transportLayer.equals(other.transportLayer)) {
			return false;
		}
		if (!transactionLayer.equals(other.transactionLayer)) {
			return false;
		}
		if (!dialogs.equals(other.dialogs)) {
			return false;
		}
		if (!behavior.equals(other.behavior)) {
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
	public String toString(){
		return store().toString();
	}


	/**
	 * Mutable counterpart of the outer class. Each setter returns the builder for chaining, and
	 * its getters show the current, not yet built, values.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SipTransportExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * general is read first because setGeneral overwrites all eight flags; the specific keys
		 * read afterwards can still override it. For example, general=true plus dialogs=false
		 * yields all flags true except dialogs.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> general  = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			PbOptional<Boolean> object  = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			PbOptional<Boolean> transportLayer  = store.getValueBool(Values.TRANSPORT_LAYER.getAddress());
			if (transportLayer.isPresent()) {
				builder.setTransportLayer(transportLayer.get());
			}
			PbOptional<Boolean> transactionLayer  = store.getValueBool(Values.TRANSACTION_LAYER.getAddress());
			if (transactionLayer.isPresent()) {
				builder.setTransactionLayer(transactionLayer.get());
			}
			PbOptional<Boolean> dialogs  = store.getValueBool(Values.DIALOGS.getAddress());
			if (dialogs.isPresent()) {
				builder.setDialogs(dialogs.get());
			}
			PbOptional<Boolean> behavior  = store.getValueBool(Values.BEHAVIOR.getAddress());
			if (behavior.isPresent()) {
				builder.setBehavior(behavior.get());
			}
			PbOptional<Boolean> replication  = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			PbOptional<Boolean> unboundSettings  = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}


			return builder;
		}


		private Boolean general;
		private Boolean object;
		private Boolean transportLayer;
		private Boolean transactionLayer;
		private Boolean dialogs;
		private Boolean behavior;
		private Boolean replication;
		private Boolean unboundSettings;

		/**
		 * These defaults define both the default instance and the value of any flag a restored
		 * store does not contain.
		 */
		private Builder() {
			general = false;
			object = false;
			transportLayer = true;
			transactionLayer = false;
			dialogs = false;
			behavior = false;
			replication = false;
			unboundSettings = false;

		}

		/**
		 * Copies every flag from an existing instance so edits produce a new instance and the
		 * source is left unchanged.
		 */
		private Builder(SipTransportExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			transportLayer = source.transportLayer;
			transactionLayer = source.transactionLayer;
			dialogs = source.dialogs;
			behavior = source.behavior;
			replication = source.replication;
			unboundSettings = source.unboundSettings;

		}

		public Boolean getGeneral() {
			return general;
		}
		/**
		 * Calling this after individual setters discards their values, so set general first and
		 * adjust single flags afterwards.
		 */
		public Builder setGeneral(Boolean general) {
			PbArguments.checkNotNull(general, "general");
			// The general flag is applied to every section
			this.general = general;
			this.object = general;
			this.transportLayer = general;
			this.transactionLayer = general;
			this.dialogs = general;
			this.behavior = general;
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
		public Boolean getTransportLayer() {
			return transportLayer;
		}
		public Builder setTransportLayer(Boolean transportLayer) {
			PbArguments.checkNotNull(transportLayer, "transportLayer");
			this.transportLayer = transportLayer;

			return this;
		}
		public Boolean getTransactionLayer() {
			return transactionLayer;
		}
		public Builder setTransactionLayer(Boolean transactionLayer) {
			PbArguments.checkNotNull(transactionLayer, "transactionLayer");
			this.transactionLayer = transactionLayer;

			return this;
		}
		public Boolean getDialogs() {
			return dialogs;
		}
		public Builder setDialogs(Boolean dialogs) {
			PbArguments.checkNotNull(dialogs, "dialogs");
			this.dialogs = dialogs;

			return this;
		}
		public Boolean getBehavior() {
			return behavior;
		}
		public Builder setBehavior(Boolean behavior) {
			PbArguments.checkNotNull(behavior, "behavior");
			this.behavior = behavior;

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
		 * Returns a new instance on each call. The builder may keep changing without affecting
		 * instances already built.
		 */
		public SipTransportExpandedSections build() {
			return new SipTransportExpandedSections(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so the value follows later changes. Do not modify
		 * a builder while it serves as a key in a hashed collection.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two distinct builders are equal when the instances they would build hold the same eight
		 * flags.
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
		public String toString(){
			return build().toString();
		}
	}

	/**
	 * Each constant's string is the key under which a flag is written and read back. Renaming a
	 * key means previously stored values are no longer found and fall back to the builder
	 * defaults.
	 */
	private static enum Values implements PbStoreField {
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		TRANSPORT_LAYER("transportLayer"),
		TRANSACTION_LAYER("transactionLayer"),
		DIALOGS("dialogs"),
		BEHAVIOR("behavior"),
		REPLICATION("replication"),
		UNBOUND_SETTINGS("unboundSettings")
		;

		private final PbStoreAddress address;

		/**
		 * Converts the key string once when the constant is created, so every store and restore
		 * call reuses the same address object.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
