/*
 * Holds a secure config and a general config as one options value and converts it to and from a
 * PbStore. A nested Builder starts with the default instance of each part, can be seeded from a
 * store or copied from an existing value, and builds a value whose two fields are final;
 * newBuilder goes the other way. Serialization writes each part into its own sub-store under an
 * address from the private Stores enum, and restoring reads the same addresses back. Equality and
 * hashing work on the two parts, and the hash is cached on first use.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsSbaSecureAndGeneralConfigServiceOptions {

    public static MsTeamsSbaSecureAndGeneralConfigServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from a fresh builder, so both parts are their default instances; getDefaultInstance
     * hands out this one shared object.
     */
    private static final MsTeamsSbaSecureAndGeneralConfigServiceOptions DEFAULT_INSTANCE = new MsTeamsSbaSecureAndGeneralConfigServiceOptions(
            Builder.newInstance());

    public static MsTeamsSbaSecureAndGeneralConfigServiceOptions restore(
            final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Each part is read only if its sub-store is present. A missing address leaves that part
         * at its default, so an empty store restores to a value equal to the default instance. The
         * two blocks are independent, so their order does not matter.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
                final PbOptional<PbStore> optionsStore = store
                        .getStore(Stores.GENERAL_CONFIG.getAddress());
                if (optionsStore.isPresent()) {
                    builder.setGeneralConfig(
                            MsTeamsSbaGeneralConfig.restore(optionsStore.get()));
                }
            }

            {
                final PbOptional<PbStore> optionsStore = store
                        .getStore(Stores.SECURE_CONFIG.getAddress());
                if (optionsStore.isPresent()) {
                    builder.setSecureConfig(
                            MsTeamsSbaSecureConfig.restore(optionsStore.get()));
                }
            }

            return builder;
        }

        public static Builder copyOf(
                final MsTeamsSbaSecureAndGeneralConfigServiceOptions source) {
            return new Builder(source);
        }

        private MsTeamsSbaSecureConfig secureConfig;

        private MsTeamsSbaGeneralConfig generalConfig;

        private Builder() {
            secureConfig = MsTeamsSbaSecureConfig.getDefaultInstance();
            generalConfig = MsTeamsSbaGeneralConfig.getDefaultInstance();
        }

        /**
         * Takes over the source's references to both parts, so builder and source start out equal.
         */
        private Builder(
                final MsTeamsSbaSecureAndGeneralConfigServiceOptions source) {
            PbArguments.checkNotNull(source, "source");

            secureConfig = source.secureConfig;
            generalConfig = source.generalConfig;
        }

        public MsTeamsSbaSecureConfig getSecureConfig() {
            return secureConfig;
        }

        /**
         * Both setters return this for chaining. hashCode, equals and store dereference the fields
         * without further checks, so a part must never be left null.
         */
        public Builder setSecureConfig(
                final MsTeamsSbaSecureConfig secureConfig) {
            PbArguments.checkNotNull(secureConfig, "secureConfig");
            this.secureConfig = secureConfig;
            return this;
        }

        public MsTeamsSbaGeneralConfig getGeneralConfig() {
            return generalConfig;
        }

        public Builder setGeneralConfig(
                final MsTeamsSbaGeneralConfig generalConfig) {
            PbArguments.checkNotNull(generalConfig, "generalConfig");
            this.generalConfig = generalConfig;
            return this;
        }

        public MsTeamsSbaSecureAndGeneralConfigServiceOptions build() {
            return new MsTeamsSbaSecureAndGeneralConfigServiceOptions(this);
        }

        /**
         * Builds a fresh value on every call, so the result reflects the builder's parts at that
         * moment.
         */
        public PbStore store(final boolean includePrivateData) {
            return build().store(includePrivateData);
        }

        /**
         * hashCode, equals and toString each build a throwaway value and delegate to it. Two
         * builders are therefore equal exactly when the values they would build are equal, and a
         * builder's hash changes whenever a setter changes a part.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    private enum Stores implements PbStoreField {

        SECURE_CONFIG("secureConfig"), GENERAL_CONFIG("generalConfig");

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;

    }

    private MsTeamsSbaSecureAndGeneralConfigServiceOptions(
            final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.secureConfig = builder.secureConfig;
        this.generalConfig = builder.generalConfig;
    }

    /**
     * Only the secure config receives includePrivateData; the general config is stored the same
     * way either way. Both parts are always written, even when they equal their defaults.
     */
    public PbStore store(final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.SECURE_CONFIG.getAddress(),
                secureConfig.store(includePrivateData));
        storeBuilder.setStore(Stores.GENERAL_CONFIG.getAddress(),
                generalConfig.store());

        return storeBuilder.build();
    }

    public MsTeamsSbaSecureConfig getSecureConfig() {
        return secureConfig;
    }

    public MsTeamsSbaGeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed. The value is 1 plus both part hashes, with int
        // wraparound. For example, part hashes of -1 and 0 give 1 - 1 + 0 = 0, which is stored as
        // 0 and so is recomputed on each call, with the same result.
        int value = hash;

        if (value == 0) {
            value = 1;

            value += secureConfig.hashCode();
            value += generalConfig.hashCode();

            hash = value;
        }

        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaSecureAndGeneralConfigServiceOptions)) {
            return false;
        }

        final MsTeamsSbaSecureAndGeneralConfigServiceOptions other = (MsTeamsSbaSecureAndGeneralConfigServiceOptions) obj;

        {
            if (!secureConfig.equals(other.secureConfig)) {
                return false;
            }
        }

        {
            if (!generalConfig.equals(other.generalConfig)) {
                return false;
            }
        }

        // This is reached only after both parts compared equal. The cached hashes are compared
        // only when both objects have already computed theirs, so equals never triggers a hash
        // computation.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form with includePrivateData set to false, so the text follows the
        // same layout as store.
        return store(false).toString();
    }

    private final MsTeamsSbaSecureConfig secureConfig;

    private final MsTeamsSbaGeneralConfig generalConfig;

    private int hash;

}
