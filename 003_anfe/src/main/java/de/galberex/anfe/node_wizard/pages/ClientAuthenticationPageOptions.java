package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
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

    public static ClientAuthenticationPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private final boolean activated;

    private final SipauthCredentials credentials;

    private int hash;

    private ClientAuthenticationPageOptions(final Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");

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
    public Store store(final StoreOptions storeOptions) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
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
        return store(StoreOptions.TO_STRING_INSTANCE).toString();
    }

    private enum Stores implements StoreField {
        CREDENTIALS("credentials");

        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    private enum Values implements StoreField {
        ACTIVATED("activated");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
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
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            {
                final Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
                if (activated.isPresent()) {
                    builder.setActivated(activated.get());
                }
            }
            {
                final Optional<Store> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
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
            Arguments.checkNotNull(source, "source");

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
            Arguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public ClientAuthenticationPageOptions build() {
            return new ClientAuthenticationPageOptions(this);
        }

        /**
         * Snapshot through build(), so it reflects the builder's state at the moment of the call.
         */
        public Store store(final StoreOptions storeOptions) {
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
