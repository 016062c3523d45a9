/*
 * Holds two password policies as an immutable value: one for user management and one for the
 * config mode user directory. Instances come from the Builder, which starts from defaults and can
 * be filled from a PbStore. store writes each policy under its own address from Stores, and
 * restore reads them back, keeping the default for any address that is absent. Equality and
 * hashing depend on both policies, and the hash is cached after first use.
 */
package de.galberex.anfe.password_policy;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class PasswordPoliciesOptions {

    /**
     * Default user management policy: minimum length 8 with patterns enabled; the config mode user
     * directory instead defaults to PasswordPolicy's own default instance.
     */
    private static final PasswordPolicy USER_MANAGEMENT_DEFAULT =
            PasswordPolicy.Builder.newInstance().
                setMinLength(8).
                setPatterns(true).
                build();
    /**
     * Built from a fresh Builder, so it carries both defaults.
     */
    private static final PasswordPoliciesOptions DEFAULT_INSTANCE = new PasswordPoliciesOptions(Builder.newInstance());

    public static PasswordPoliciesOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PasswordPoliciesOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PasswordPolicy userManagement;
    private final PasswordPolicy configModeUserDirectory;

    // cache
    private int hash;

    private PasswordPoliciesOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        userManagement = builder.userManagement;
        configModeUserDirectory = builder.configModeUserDirectory;
    }

    public PasswordPolicy getUserManagement() {
        return userManagement;
    }

    public PasswordPolicy getConfigModeUserDirectory() {
        return configModeUserDirectory;
    }

    /**
     * includeDefaults is passed on to each policy's own store; both sub-stores are written in
     * every case, even when they equal the defaults.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.USER_MANAGEMENT.getAddress(), userManagement.store(includeDefaults));
        storeBuilder.setStore(Stores.CONFIG_MODE_USER_DIRECTORY.getAddress(), configModeUserDirectory.store(includeDefaults));

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // A hash of 0 means it has not been computed yet; a result that is itself 0 is recomputed
        // on every call but gives the same value.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + userManagement.hashCode();
            result = prime * result + configModeUserDirectory.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PasswordPoliciesOptions)) {
            return false;
        }

        final PasswordPoliciesOptions other = (PasswordPoliciesOptions) obj;

        // Two cached, non-zero hashes that differ prove the options differ; if either hash is
        // still 0, the fields are compared directly.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!userManagement.equals(other.userManagement)) {
            return false;
        }

        if (!configModeUserDirectory.equals(other.configModeUserDirectory)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final PasswordPoliciesOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the default builder, so a store that lacks either address keeps the default
         * for that policy; for example, an empty store restores to options equal to
         * getDefaultInstance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<PbStore> itemStore;

            itemStore = store.getStore(Stores.USER_MANAGEMENT.getAddress());
            if (itemStore.isPresent()) {
                builder.setUserManagement(PasswordPolicy.restore(itemStore.get()));
            }

            itemStore = store.getStore(Stores.CONFIG_MODE_USER_DIRECTORY.getAddress());
            if (itemStore.isPresent()) {
                builder.setConfigModeUserDirectory(PasswordPolicy.restore(itemStore.get()));
            }

            return builder;
        }

        /**
         * Defaults for a new builder; copyOf replaces both with the source's policies.
         */
        private PasswordPolicy userManagement = USER_MANAGEMENT_DEFAULT;
        private PasswordPolicy configModeUserDirectory = PasswordPolicy.getDefaultInstance();

        private Builder() {
        }

        private Builder(final PasswordPoliciesOptions source) {
            PbArguments.checkNotNull(source, "source");

            userManagement = source.userManagement;
            configModeUserDirectory = source.configModeUserDirectory;
        }

        public PasswordPolicy getUserManagement() {
            return userManagement;
        }

        public Builder setUserManagement(final PasswordPolicy userManagement) {
            PbArguments.checkNotNull(userManagement, "userManagement");

            this.userManagement = userManagement;

            return this;
        }

        public PasswordPolicy getConfigModeUserDirectory() {
            return configModeUserDirectory;
        }

        public Builder setConfigModeUserDirectory(final PasswordPolicy configModeUserDirectory) {
            PbArguments.checkNotNull(configModeUserDirectory, "configModeUserDirectory");

            this.configModeUserDirectory = configModeUserDirectory;

            return this;
        }

        /**
         * Each call builds a new immutable snapshot, so later setter calls do not affect options
         * already built.
         */
        public PasswordPoliciesOptions build() {
            return new PasswordPoliciesOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builder hashing and equality use the options the builder would build now, so they change
         * as setters are called.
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

        /**
         * These strings are the store keys for the two policies; renaming one changes the stored
         * layout, and restore would no longer find data stored under the old name.
         */
        USER_MANAGEMENT("userManagement"),
        CONFIG_MODE_USER_DIRECTORY("configModeUserDirectory");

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
}
