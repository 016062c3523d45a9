/*
 * Holds an immutable server configuration made of an optional application id and an optional
 * nested config store, and converts it to and from a PbStore. Builder.restore reads only the known
 * fields; this class keeps no other entries, and restoreUnknownOptions returns them separately so
 * a containing object can hold them, as TelucmaOptions does. store writes each field only when
 * present. Like TelucmaOptions, it caches its hash lazily and is only created through Builder.
 */
package de.galberex.xzwo.telucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelucmaServerConfiguration {

    private static final TelucmaServerConfiguration DEFAULT_INSTANCE = new TelucmaServerConfiguration(
            Builder.newInstance());

    public static TelucmaServerConfiguration getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelucmaServerConfiguration restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the store and deletes every address listed in Values and Stores, leaving what restore
     * ignores; for example a store holding applicationId, configStore and one other key yields a
     * store with only that other key.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Scalar addresses used by store, restore and restoreUnknownOptions, so a new scalar field
     * needs a constant here to be removed from the leftovers.
     */
    private enum Values implements PbStoreField {

        APPLICATION_ID("applicationId"),

        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Nested-store addresses, deleted with delStore in restoreUnknownOptions.
     */
    private enum Stores implements PbStoreField {

        CONFIG_STORE("configStore"),

        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final PbOptional<TelucmaValueApplicationId> applicationId;

    /**
     * The nested store at configStore, taken as a whole without inspecting its contents.
     */
    private final PbOptional<PbStore> configStore;

    /**
     * Lazily cached hashCode, 0 meaning not computed; equals uses it for an early exit.
     */
    private int hash;

    private TelucmaServerConfiguration(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        applicationId = builder.applicationId;
        configStore = builder.configStore;
    }

    public PbOptional<TelucmaValueApplicationId> getApplicationId() {
        return applicationId;
    }

    public PbOptional<PbStore> getConfigStore() {
        return configStore;
    }

    /**
     * Empty fields are skipped rather than written as empty entries, so store() of the default
     * instance holds no entries.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (applicationId.isPresent()) {
            storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), applicationId.get());
        }
        if (configStore.isPresent()) {
            storeBuilder.setStore(Stores.CONFIG_STORE.getAddress(), configStore.get());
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
            final int prime = 31;
            result = 1;
            result = prime * result + applicationId.hashCode();
            result = prime * result + configStore.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelucmaServerConfiguration)) {
            return false;
        }
        final TelucmaServerConfiguration other = (TelucmaServerConfiguration) obj;
        // Differing cached hashes prove the objects differ, since equal objects hash alike; a 0
        // hash counts as uncached and skips this check.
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
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelucmaServerConfiguration source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // The application id is applied only when fromString yields a value; otherwise the
            // builder keeps the empty default from newInstance.
            final PbOptional<TelucmaValueApplicationId> applicationId = TelucmaValueApplicationId
                    .fromString(store.getValue(Values.APPLICATION_ID.getAddress()));
            if (applicationId.isPresent()) {
                builder.setApplicationId(applicationId);
            }
            // Unlike the application id, the config store is set unconditionally: the PbOptional
            // from getStore is passed through as is, so a missing sub-store leaves it empty.
            builder.setConfigStore(store.getStore(Stores.CONFIG_STORE.getAddress()));
            return builder;
        }

        private PbOptional<TelucmaValueApplicationId> applicationId;

        private PbOptional<PbStore> configStore;

        private Builder() {
            applicationId = PbOptional.empty();
            configStore = PbOptional.empty();
        }

        private Builder(final TelucmaServerConfiguration source) {
            PbArguments.checkNotNull(source, "source");
            this.applicationId = source.applicationId;
            this.configStore = source.configStore;
        }

        public PbOptional<TelucmaValueApplicationId> getApplicationId() {
            return applicationId;
        }

        /**
         * PbOptional.empty() clears the id; the other overloads always set one, the String form
         * through TelucmaValueApplicationId.newInstance.
         */
        public Builder setApplicationId(final PbOptional<TelucmaValueApplicationId> applicationId) {
            PbArguments.checkNotNull(applicationId, "applicationId");
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationId(final TelucmaValueApplicationId applicationId) {
            return setApplicationId(PbOptional.of(applicationId));
        }

        public Builder setApplicationId(final String applicationId) {
            return setApplicationId(TelucmaValueApplicationId.newInstance(applicationId));
        }

        public PbOptional<PbStore> getConfigStore() {
            return configStore;
        }

        /**
         * Accepts an empty PbOptional to clear the store; null is rejected by checkNotNull.
         */
        public Builder setConfigStore(final PbOptional<PbStore> configStore) {
            PbArguments.checkNotNull(configStore, "configStore");
            this.configStore = configStore;
            return this;
        }

        public Builder setConfigStore(final PbStore configStore) {
            return setConfigStore(PbOptional.of(configStore));
        }

        public TelucmaServerConfiguration build() {
            return new TelucmaServerConfiguration(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance per call, so the result follows the builder's current contents and
         * never uses a cached hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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
