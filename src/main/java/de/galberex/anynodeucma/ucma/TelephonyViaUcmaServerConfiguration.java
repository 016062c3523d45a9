/*
 * Converts a server configuration between three forms: a PbStore for local saving, the external
 * TelucmaServerConfiguration, and immutable objects made by the nested Builder. Both restore and
 * fromXzwo go through the Builder, which starts from its defaults and overrides only what the
 * input holds. Keys this class does not read can be split off with restoreUnknownOptions or
 * fromXzwoUnknownOptions and passed back into toXzwoBuilder, which merges them into the config
 * store. Equality and the lazily cached hash cover only the application id and the config store.
 */
package de.galberex.anynodeucma.ucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telucma.TelucmaServerConfiguration;
import de.galberex.xzwo.telucma.TelucmaValueApplicationId;

@SuppressWarnings("deprecation")
public final class TelephonyViaUcmaServerConfiguration {

	/**
	 * Plain value keys used by store, restore and restoreUnknownOptions; adding a constant here
	 * also makes restoreUnknownOptions drop that key.
	 */
	private enum Values implements PbStoreField {

		APPLICATION_ID("applicationId");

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
	 * Nested store keys; restoreUnknownOptions deletes each one whole, so a nested class must
	 * supply its own unknown part afterwards.
	 */
	private enum Stores implements PbStoreField {

		CONFIG_STORE("configStore");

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

	/**
	 * Built from a fresh builder, so it has no application id and the default config store.
	 */
	private static final TelephonyViaUcmaServerConfiguration DEFAULT_INSTANCE = new TelephonyViaUcmaServerConfiguration(
			Builder.newInstance());

	public static TelephonyViaUcmaServerConfiguration getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaUcmaServerConfiguration restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Returns the input minus every key this class reads, recursing into the config store so that
	 * entries unknown to the nested class survive one level down.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		// The whole config store is removed first because only its unknown remainder should
		// survive; the block below puts that remainder back.
		for (PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		{
			PbOptional<PbStore> configStoreStore = store.getStore(Stores.CONFIG_STORE.getAddress());
			if (configStoreStore.isPresent()) {
				PbStore configStoreUnknownOptionsStore = TelephonyViaUcmaServerConfigurationConfigStore
						.restoreUnknownOptions(configStoreStore.get());
				// An empty remainder is not written. For example, a store holding only
				// applicationId and a config store with only known keys yields an empty result.
				if (!configStoreUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.CONFIG_STORE.getAddress(), configStoreUnknownOptionsStore);
				}
			}
		}
		return unknownOptionsBuilder.build();
	}

	public static TelephonyViaUcmaServerConfiguration fromXzwo(TelucmaServerConfiguration serverConfiguration) {
		return Builder.fromXzwo(serverConfiguration).build();
	}

	/**
	 * Yields the same shape as restoreUnknownOptions: empty unless the config store holds entries
	 * that the config store class does not read.
	 */
	public static PbStore fromXzwoUnknownOptions(TelucmaServerConfiguration serverConfiguration) {
		// A null argument is rejected before the config store is looked at.
		PbArguments.checkNotNull(serverConfiguration, "serverConfiguration");
		{
			if (!serverConfiguration.getConfigStore().isPresent()) {
				return PbStore.getEmptyInstance();
			}
			PbStore configStoreUnknownOptionsStore = TelephonyViaUcmaServerConfigurationConfigStore
					.restoreUnknownOptions(serverConfiguration.getConfigStore().get());
			if (configStoreUnknownOptionsStore.isEmpty()) {
				return PbStore.getEmptyInstance();
			}
			// Capacity one, since only the config store entry is set.
			PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
			storeBuilder.setStore(Stores.CONFIG_STORE.getAddress(), configStoreUnknownOptionsStore);
			return storeBuilder.build();
		}
	}

	/**
	 * Empty means no application id; store then leaves the key out, and toXzwoBuilder passes the
	 * empty Optional on unchanged.
	 */
	private final PbOptional<TelucmaValueApplicationId> applicationId;

	private final TelephonyViaUcmaServerConfigurationConfigStore configStore;

	/**
	 * Zero means not yet computed; hashCode fills it in and equals compares it only when both
	 * sides are set.
	 */
	private int hash;

	private TelephonyViaUcmaServerConfiguration(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		applicationId = builder.applicationId;
		configStore = builder.configStore;
	}

	public PbOptional<TelucmaValueApplicationId> getApplicationId() {
		return applicationId;
	}

	public TelephonyViaUcmaServerConfigurationConfigStore getConfigStore() {
		return configStore;
	}

	/**
	 * Both flags are passed only to the config store. The application id is written only when
	 * present, while the config store is always written, even when it equals the default.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (applicationId.isPresent()) {
			storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), applicationId.get());
		}
		storeBuilder.setStore(Stores.CONFIG_STORE.getAddress(), configStore.store(includeDefaults, includePrivateData));
		return storeBuilder.build();
	}

	public TelucmaServerConfiguration.Builder toXzwoBuilder(PbStore unknownOptionsStore) {
		PbArguments.checkNotNull(unknownOptionsStore, "unknownOptionsStore");
		// A config store equal to the default is written as empty, so the external configuration
		// carries no config store unless something differs or unknown entries exist.
		PbStore configStoreStore = PbStore.getEmptyInstance();
		{
			if (!configStore.equals(TelephonyViaUcmaServerConfigurationConfigStore.getDefaultInstance())) {
				// Private data is included here because this output feeds the server configuration
				// rather than display.
				configStoreStore = configStore.store(false, true);
			}
			// Only the config store entry of unknownOptionsStore is read, so any other keys in it
			// have no effect here.
			PbOptional<PbStore> configStoreUnknownOptionsStore = unknownOptionsStore
					.getStore(Stores.CONFIG_STORE.getAddress());
			if (configStoreUnknownOptionsStore.isPresent()) {
				// Unknown entries saved earlier are merged back in so a round trip through this
				// class keeps settings it does not model.
				configStoreStore = configStoreStore.newBuilder()
						.merge(configStoreUnknownOptionsStore.get(), true).build();
			}
		}
		// A store that is still empty after the merge becomes an absent config store. For example,
		// the default config store with no unknown entries gives an external configuration without
		// one.
		return TelucmaServerConfiguration.Builder.newInstance()//
				.setApplicationId(applicationId)//
				.setConfigStore((configStoreStore.isEmpty() ? PbOptional.empty() : PbOptional.of(configStoreStore)));
	}

	public TelucmaServerConfiguration toXzwo(PbStore unknownOptionsStore) {
		return toXzwoBuilder(unknownOptionsStore).build();
	}

	/**
	 * With an empty unknown store, nothing is merged back, so only the modelled settings reach the
	 * result.
	 */
	public TelucmaServerConfiguration.Builder toXzwoBuilder() {
		return toXzwoBuilder(PbStore.getEmptyInstance());
	}

	public TelucmaServerConfiguration toXzwo() {
		return toXzwo(PbStore.getEmptyInstance());
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A computed hash that happens to be 0 is never kept in the cache, so it is recomputed on
		// every call.
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + applicationId.hashCode();
			result = prime * result + configStore.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaUcmaServerConfiguration)) {
			return false;
		}
		TelephonyViaUcmaServerConfiguration other = (TelephonyViaUcmaServerConfiguration) obj;
		// Differing cached hashes settle inequality before the fields are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!applicationId.equals(other.applicationId)) {
			return false;
		}
		if (!configStore.equals(other.configStore)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Private data is left out so that logging this object does not expose it.
		return store(false, false).toString();
	}

	/**
	 * Mutable counterpart holding the same two fields. Each output method builds a fresh object
	 * first, so later setter calls do not change results that were already returned.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelephonyViaUcmaServerConfiguration source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			{
				// A missing or unparsable value gives an empty Optional and leaves the builder
				// default, which is also empty.
				PbOptional<TelucmaValueApplicationId> applicationId = TelucmaValueApplicationId
						.fromString(store.getValue(Values.APPLICATION_ID.getAddress()));
				if (applicationId.isPresent()) {
					builder.setApplicationId(applicationId);
				}
			}
			{
				// If the key is absent, the builder keeps the default config store, which store
				// writes back as a full entry.
				PbOptional<PbStore> configStoreStore = store.getStore(Stores.CONFIG_STORE.getAddress());
				if (configStoreStore.isPresent()) {
					builder.setConfigStore(TelephonyViaUcmaServerConfigurationConfigStore
							.restore(configStoreStore.get()));
				}
			}
			return builder;
		}

		/**
		 * An absent config store in the external configuration maps to the default config store,
		 * matching what toXzwoBuilder writes for the default.
		 */
		public static Builder fromXzwo(TelucmaServerConfiguration serverConfiguration) {
			PbArguments.checkNotNull(serverConfiguration, "serverConfiguration");
			TelephonyViaUcmaServerConfigurationConfigStore configStore = TelephonyViaUcmaServerConfigurationConfigStore
					.getDefaultInstance();
			if (serverConfiguration.getConfigStore().isPresent()) {
				configStore = TelephonyViaUcmaServerConfigurationConfigStore
						.restore(serverConfiguration.getConfigStore().get());
			}
			// Unlike restore, which sets the id only when one parses, this copies the external
			// Optional as it is, so an empty one is passed through unchanged.
			return newInstance()//
					.setApplicationId(serverConfiguration.getApplicationId())//
					.setConfigStore(configStore);
		}

		/**
		 * These defaults decide what restore and fromXzwo give for missing input and what
		 * getDefaultInstance holds.
		 */
		private PbOptional<TelucmaValueApplicationId> applicationId = PbOptional.empty();

		private TelephonyViaUcmaServerConfigurationConfigStore configStore = TelephonyViaUcmaServerConfigurationConfigStore
				.getDefaultInstance();

		private Builder() {
		}

		private Builder(TelephonyViaUcmaServerConfiguration source) {
			PbArguments.checkNotNull(source, "source");
			applicationId = source.applicationId;
			configStore = source.configStore;
		}

		public PbOptional<TelucmaValueApplicationId> getApplicationId() {
			return applicationId;
		}

		/**
		 * A null Optional is rejected, and an empty Optional clears the application id.
		 */
		public Builder setApplicationId(PbOptional<TelucmaValueApplicationId> applicationId) {
			PbArguments.checkNotNull(applicationId, "applicationId");
			this.applicationId = applicationId;
			return this;
		}

		/**
		 * Wraps in a present Optional; to clear the value, pass Optional.empty() to the other
		 * overload.
		 */
		public Builder setApplicationId(TelucmaValueApplicationId applicationId) {
			return setApplicationId(PbOptional.of(applicationId));
		}

		public Builder setApplicationId(String applicationId) {
			// Goes through TelucmaValueApplicationId.newInstance, so the string is checked there
			// rather than here.
			return setApplicationId(TelucmaValueApplicationId.newInstance(applicationId));
		}

		public TelephonyViaUcmaServerConfigurationConfigStore getConfigStore() {
			return configStore;
		}

		public Builder setConfigStore(TelephonyViaUcmaServerConfigurationConfigStore configStore) {
			PbArguments.checkNotNull(configStore, "configStore");
			this.configStore = configStore;
			return this;
		}

		public TelephonyViaUcmaServerConfiguration build() {
			return new TelephonyViaUcmaServerConfiguration(this);
		}

		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Builders are compared through build(), so two builders are equal exactly when the
		 * configurations they would produce are equal, and the hash matches that rule.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * These delegates build a new object on each call, so their output reflects the builder's
		 * fields at that moment.
		 */
		public TelucmaServerConfiguration.Builder toXzwoBuilder(PbStore unknownOptionsStore) {
			return build().toXzwoBuilder(unknownOptionsStore);
		}

		public TelucmaServerConfiguration toXzwo(PbStore unknownOptionsStore) {
			return build().toXzwo(unknownOptionsStore);
		}

		public TelucmaServerConfiguration.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public TelucmaServerConfiguration toXzwo() {
			return build().toXzwo();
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
			// Inherits the built object's toString, which leaves private data out.
			return build().toString();
		}
	}
}
