package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipauth.SipauthCredentials;

/**
 * Immutable options for the client authentication page: an activation flag plus SIP credentials
 * that are never null; both are kept even when the flag is off.
 */
public final class ClientAuthenticationPageOptions {

    private static final ClientAuthenticationPageOptions DEFAULT_INSTANCE = new ClientAuthenticationPageOptions(Builder.newInstance());

    public static ClientAuthenticationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ClientAuthenticationPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean activated;

    private final SipauthCredentials credentials;

    private int hash;

    private ClientAuthenticationPageOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.activated = builder.activated;
        this.credentials = builder.credentials;
    }

    public boolean isActivated() {
        return activated;
    }

    public SipauthCredentials getCredentials() {
        return credentials;
    }

    /**
     * storeOptions is passed on to the credentials, so the caller decides how they are rendered;
     * toString uses TO_STRING_INSTANCE.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(ClientAuthenticationPageOptions.Values.ACTIVATED.getAddress(), this.activated);
        storeBuilder.setStore(ClientAuthenticationPageOptions.Stores.CREDENTIALS.getAddress(), this.credentials.store(storeOptions));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Cached hash code, where 0 means not computed yet; Booleans.hashCode folds the flag in
        // before the credentials, so the order of the fields affects the result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + credentials.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // same reference?
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClientAuthenticationPageOptions)) {
            return false;
        }
        ClientAuthenticationPageOptions other = (ClientAuthenticationPageOptions) obj;
        // Early exit only when both hashes are already cached and differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (activated != other.activated) {
            return false;
        }
        if (!credentials.equals(other.credentials)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    private enum Stores implements PbStoreField {
        CREDENTIALS("credentials");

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

    private enum Values implements PbStoreField {
        ACTIVATED("activated");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ClientAuthenticationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each key is optional: a missing "activated" leaves the flag false and a missing
         * "credentials" sub-store leaves the default credentials, so a partial store still
         * restores.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            {
                final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
                if (activated.isPresent()) {
                    builder.setActivated(activated.get());
                }
            }
            {
                final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
                if (credentialsStore.isPresent()) {
                    builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
                }
            }

            return builder;
        }

        /**
         * Starts false, so the default instance and restores without the key are deactivated.
         */
        private boolean activated;

        private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();

        private Builder() {
            super();
        }

        private Builder(final ClientAuthenticationPageOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.activated = source.activated;
            // Shares the credentials reference with the source instead of copying it.
            this.credentials = source.credentials;
        }

        public boolean isActivated() {
            return activated;
        }

        public Builder setActivated(final boolean activated) {
            this.activated = activated;
            return this;
        }

        public SipauthCredentials getCredentials() {
            return credentials;
        }

        public Builder setCredentials(final SipauthCredentials credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public ClientAuthenticationPageOptions build() {
            return new ClientAuthenticationPageOptions(this);
        }

        /**
         * Snapshot through build(), so it reflects the builder's state at the moment of the call.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Hash and equality are computed from a fresh build, so they change whenever the builder
         * is modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // same reference?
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
