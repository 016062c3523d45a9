/*
 * Carries the same pair of secure and general config as the service options, in a separate value
 * type, and converts between the two. extractFrom copies both parts out of a service options value
 * into a new builder, and integrateInto writes both parts back into a service options builder.
 * Serialization uses a private Stores enum with the same two address strings and the same
 * sub-store calls as the service options. A store written by one type therefore has the layout the
 * other's restore reads. Builder, defaults, cached hash and equality follow the same pattern.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsSbaSecureAndGeneralRpcOptions {

    public static MsTeamsSbaSecureAndGeneralRpcOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from a fresh builder, so both parts start as their default instances and every caller
     * of getDefaultInstance shares this object.
     */
    private static final MsTeamsSbaSecureAndGeneralRpcOptions DEFAULT_INSTANCE = new MsTeamsSbaSecureAndGeneralRpcOptions(
            Builder.newInstance());

    public static MsTeamsSbaSecureAndGeneralRpcOptions restore(
            final PbStore store) {
        return Builder.restore(store).build();
    }

    public static MsTeamsSbaSecureAndGeneralRpcOptions extractFrom(
            final MsTeamsSbaSecureAndGeneralConfigServiceOptions options) {
        return Builder.extractFrom(options).build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Reads the secure config first, then the general config. Each is applied only when its
         * sub-store exists; otherwise the builder's default stays, so restoring an empty store
         * yields a value equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
                final PbOptional<PbStore> optionsStore = store
                        .getStore(Stores.SECURE_CONFIG.getAddress());
                if (optionsStore.isPresent()) {
                    builder.setSecureConfig(MsTeamsSbaSecureConfig.restore(optionsStore.get()));
                }
            }

            {
                final PbOptional<PbStore> optionsStore = store
                        .getStore(Stores.GENERAL_CONFIG.getAddress());
                if (optionsStore.isPresent()) {
                    builder.setGeneralConfig(
                            MsTeamsSbaGeneralConfig.restore(optionsStore.get()));
                }
            }

            return builder;
        }

        /**
         * Starts from a fresh builder and overwrites both parts with the references held by
         * options, so the built value and options hold the same two parts.
         */
        public static Builder extractFrom(
                final MsTeamsSbaSecureAndGeneralConfigServiceOptions options) {
            PbArguments.checkNotNull(options, "options");

            return newInstance().setSecureConfig(options.getSecureConfig())
                    .setGeneralConfig(options.getGeneralConfig());
        }

        public static Builder copyOf(
                final MsTeamsSbaSecureAndGeneralRpcOptions source) {
            return new Builder(source);
        }

        private MsTeamsSbaSecureConfig secureConfig;

        private MsTeamsSbaGeneralConfig generalConfig;

        private Builder() {
            secureConfig = MsTeamsSbaSecureConfig.getDefaultInstance();
            generalConfig = MsTeamsSbaGeneralConfig.getDefaultInstance();
        }

        /**
         * Takes over the source's part references unchanged, so building at once yields a value
         * equal to the source.
         */
        private Builder(final MsTeamsSbaSecureAndGeneralRpcOptions source) {
            PbArguments.checkNotNull(source, "source");

            secureConfig = source.secureConfig;
            generalConfig = source.generalConfig;
        }

        public MsTeamsSbaSecureConfig getSecureConfig() {
            return secureConfig;
        }

        /**
         * Returns this for chaining. The stored field is later dereferenced by hashCode, equals
         * and store without checks, so it must not become null.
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

        public MsTeamsSbaSecureAndGeneralRpcOptions build() {
            return new MsTeamsSbaSecureAndGeneralRpcOptions(this);
        }

        /**
         * Each call builds a new value from the current parts before storing it.
         */
        public PbStore store(final boolean includePrivateData) {
            return build().store(includePrivateData);
        }

        /**
         * hashCode, equals and toString build a throwaway value and delegate to it. Builders
         * compare by the parts they would build, and a builder's hash moves whenever a part is
         * replaced.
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

    private MsTeamsSbaSecureAndGeneralRpcOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.secureConfig = builder.secureConfig;
        this.generalConfig = builder.generalConfig;
    }

    /**
     * Only the secure part sees includePrivateData; the general part is written identically either
     * way. Both sub-stores are written on every call.
     */
    public PbStore store(final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.SECURE_CONFIG.getAddress(),
                secureConfig.store(includePrivateData));
        storeBuilder.setStore(Stores.GENERAL_CONFIG.getAddress(),
                generalConfig.store());

        return storeBuilder.build();
    }

    /**
     * Mutates the given builder in place by replacing both of its parts, then returns that same
     * builder so calls can be chained. Any parts set on it before are lost. There is no argument
     * check here, so a null builder fails with a NullPointerException on the first setter call.
     */
    public MsTeamsSbaSecureAndGeneralConfigServiceOptions.Builder integrateInto(
            final MsTeamsSbaSecureAndGeneralConfigServiceOptions.Builder options) {
        return options.setSecureConfig(secureConfig)
                .setGeneralConfig(generalConfig);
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
        // A cached 0 means not computed yet. For example, part hashes of 5 and 7 give 1 + 5 + 7 =
        // 13, which is cached; a sum that wraps to exactly 0 is recomputed on every call.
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
        if (!(obj instanceof MsTeamsSbaSecureAndGeneralRpcOptions)) {
            return false;
        }

        final MsTeamsSbaSecureAndGeneralRpcOptions other = (MsTeamsSbaSecureAndGeneralRpcOptions) obj;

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

        // Both parts already matched at this point. Cached hashes are compared only if both sides
        // have one, so equals never forces a hash computation.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text has the stored layout with includePrivateData off.
        return store(false).toString();
    }

    private final MsTeamsSbaSecureConfig secureConfig;

    private final MsTeamsSbaGeneralConfig generalConfig;

    private int hash;

}
