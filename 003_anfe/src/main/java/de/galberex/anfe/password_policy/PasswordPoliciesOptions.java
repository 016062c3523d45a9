package de.galberex.anfe.password_policy;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable pair of password policies, one for user management and one for the config mode user
 * directory.
 */
public final class PasswordPoliciesOptions {

    /**
     * Default for user management: minimum length 8 with patterns enabled; the config mode
     * directory uses the plain PasswordPolicy default instead.
     */
    private static final PasswordPolicy USER_MANAGEMENT_DEFAULT =
            PasswordPolicy.Builder.newInstance().
                setMinLength(8).
                setPatterns(true).
                build();
    /**
     * Built from a fresh builder, so it carries the two defaults set on the Builder fields.
     */
    private static final PasswordPoliciesOptions DEFAULT_INSTANCE = new PasswordPoliciesOptions(Builder.newInstance());

    public static PasswordPoliciesOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A missing sub-store leaves that policy at its builder default.
     */
    public static PasswordPoliciesOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private final PasswordPolicy userManagement;
    private final PasswordPolicy configModeUserDirectory;

    // cache
    private int hash;

    private PasswordPoliciesOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        userManagement = builder.userManagement;
        configModeUserDirectory = builder.configModeUserDirectory;
    }

    public PasswordPolicy getUserManagement() {
        return userManagement;
    }

    public PasswordPolicy getConfigModeUserDirectory() {
        return configModeUserDirectory;
    }

    public Store store(final boolean includeDefaults) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setStore(Stores.USER_MANAGEMENT.getAddress(), userManagement.store(includeDefaults));
        storeBuilder.setStore(Stores.CONFIG_MODE_USER_DIRECTORY.getAddress(), configModeUserDirectory.store(includeDefaults));

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Read into a local once so a concurrent write cannot be seen between the check and the
        // return; racing threads compute the same value.
        int result = hash;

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

        // Two cached, different hashes prove inequality without comparing the policies; a 0 on
        // either side skips this shortcut.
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

        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Reused for both lookups in turn.
            Optional<Store> itemStore;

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
         * Builder fields start at the defaults and setters reject null, so a built instance never
         * holds a null policy.
         */
        private PasswordPolicy userManagement = USER_MANAGEMENT_DEFAULT;
        private PasswordPolicy configModeUserDirectory = PasswordPolicy.getDefaultInstance();

        private Builder() {
        }

        private Builder(final PasswordPoliciesOptions source) {
            Arguments.checkNotNull(source, "source");

            userManagement = source.userManagement;
            configModeUserDirectory = source.configModeUserDirectory;
        }

        public PasswordPolicy getUserManagement() {
            return userManagement;
        }

        public Builder setUserManagement(final PasswordPolicy userManagement) {
            Arguments.checkNotNull(userManagement, "userManagement");

            this.userManagement = userManagement;

            return this;
        }

        public PasswordPolicy getConfigModeUserDirectory() {
            return configModeUserDirectory;
        }

        public Builder setConfigModeUserDirectory(final PasswordPolicy configModeUserDirectory) {
            Arguments.checkNotNull(configModeUserDirectory, "configModeUserDirectory");

            this.configModeUserDirectory = configModeUserDirectory;

            return this;
        }

        public PasswordPoliciesOptions build() {
            return new PasswordPoliciesOptions(this);
        }

        public Store store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builder hashing and equality go through a freshly built instance, so two builders with
         * equal policies are equal.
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

    private enum Stores implements StoreField {

        /**
         * These names are the keys in the stored form; renaming one stops older stores from
         * restoring that policy.
         */
        USER_MANAGEMENT("userManagement"),
        CONFIG_MODE_USER_DIRECTORY("configModeUserDirectory");

        private final StoreAddress address;

        Stores(final String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
