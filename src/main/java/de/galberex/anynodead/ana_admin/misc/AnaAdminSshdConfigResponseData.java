/*
 * Immutable value that holds an optional SSH configuration and turns it into and back from a
 * PbStore. The builder is the only way to make an instance: restore parses a store into a builder,
 * build freezes it, and newBuilder copies an instance back into a builder. The configuration is
 * written as a nested store under the "config" address, so store followed by restore yields an
 * equal value. The hash code is cached in the instance, and equals uses it as a quick way to
 * reject.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminSshdConfigResponseData {

    /**
     * Maps each nested-store field to its address; the address object is created once, when the
     * enum is initialised.
     */
    private enum Stores implements PbStoreField {
        CONFIG("config");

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

    /**
     * Built from a fresh builder, so its config is empty.
     */
    private static final AnaAdminSshdConfigResponseData DEFAULT_INSTANCE =
            new AnaAdminSshdConfigResponseData(Builder.newInstance());

    public static AnaAdminSshdConfigResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnaAdminSshdConfigResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnaAdminSshConfig> config;
    // Lazily computed hash code, 0 until first computed.
    private int hash;

    /**
     * Takes the builder's current optional; later setConfig calls replace the builder's field and
     * leave this reference as it is.
     */
    private AnaAdminSshdConfigResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.config = builder.config;
    }

    public PbOptional<AnaAdminSshConfig> getConfig() {
        return this.config;
    }

    /**
     * The sub-store is written only when config is present, so an empty config gives an empty
     * store that restores to an empty config.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.config.isPresent()) {
            storeBuilder.setStore(Stores.CONFIG.getAddress(), this.config.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed"; a result that is truly zero is recomputed on every call
        // but stays correct. Example: a config hash of 5 gives 31 * 1 + 5 = 36.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.config.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnaAdminSshdConfigResponseData)) {
            return false;
        }
        final AnaAdminSshdConfigResponseData other = (AnaAdminSshdConfigResponseData) obj;
        // Equal objects always have equal hashes, so two cached hashes that differ prove the
        // objects are unequal without comparing config.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.config.equals(other.config)) {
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

        public static Builder copyOf(final AnaAdminSshdConfigResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // A missing "config" sub-store leaves the builder's default empty optional in place.
            final PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());
            if (configStore.isPresent()) {
                builder.setConfig(AnaAdminSshConfig.restore(configStore.get()));
            }
            return builder;
        }

        private PbOptional<AnaAdminSshConfig> config = PbOptional.empty();

        private Builder() {

        }

        private Builder(final AnaAdminSshdConfigResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.config = source.config;
        }

        public PbOptional<AnaAdminSshConfig> getConfig() {
            return this.config;
        }

        public Builder setConfig(final PbOptional<AnaAdminSshConfig> config) {
            PbArguments.checkNotNull(config, "config");
            this.config = config;
            return this;
        }

        public Builder setConfig(final AnaAdminSshConfig config) {
            return setConfig(PbOptional.of(config));
        }

        public AnaAdminSshdConfigResponseData build() {
            return new AnaAdminSshdConfigResponseData(this);
        }

        /**
         * Builder's store, hashCode, equals and toString each build a new snapshot, so their
         * results follow the builder's current contents; a builder's hash changes after each
         * setter.
         */
        public PbStore store() {
            return build().store();
        }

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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
