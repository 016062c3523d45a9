package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.user_management.RoleBuiltInToStringMap;
import de.galberex.anfe.user_management.RoleIdToStringMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for LDAP User Management.
 *
 */
public final class LdapAuthorizationOptions {

    /**
     * Built once from an untouched builder, so it has an empty refresh interval and empty role
     * filter maps; every call to getDefaultInstance returns this same object.
     */
    private static final LdapAuthorizationOptions DEFAULT_INSTANCE = new LdapAuthorizationOptions(Builder.newInstance());

    /**
     * Stock instance of {@link LdapAuthorizationOptions} with default values.
     *
     * @return The default instance of {@link LdapAuthorizationOptions}
     */
    public static LdapAuthorizationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store keep their builder defaults, so an empty store restores an
     * instance equal to the default instance.
     */
    public static LdapAuthorizationOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbIntPositive> refreshIntervalMinutes;
    private final RoleBuiltInToStringMap roleBuiltInFilters;
    private final RoleIdToStringMap roleFilters;

    /**
     * Constructor.
     *
     * @param builder
     *            The builder instance.
     */
    private LdapAuthorizationOptions(final Builder builder) {
        // Fields are taken from the builder as they are, with no further checks; the builder
        // setters have already rejected null for every field.
        PbArguments.checkNotNull(builder, "builder");
        refreshIntervalMinutes = builder.refreshIntervalMinutes;
        roleBuiltInFilters = builder.roleBuiltInFilters;
        roleFilters = builder.roleFilters;
    }

    /**
     * Return refresh interval in minutes.
     *
     * @return The refresh interval in minutes. Always greater than 0 if present.
     */
    public PbOptional<PbIntPositive> getRefreshIntervalMinutes() {
        return refreshIntervalMinutes;
    }

    /**
     * Return built-in roles and their LDAP filter strings.
     *
     * @return The built-in roles and their LDAP filter strings.
     */
    public RoleBuiltInToStringMap getRoleBuiltInFilters() {
        return roleBuiltInFilters;
    }

    /**
     * Return regular roles and their (optional) LDAP filter strings.
     *
     * @return The regular roles and their (optional) LDAP filter strings.
     */
    public RoleIdToStringMap getRoleFilters() {
        return roleFilters;
    }

    /**
     * The refresh interval is written only when present, while both role maps are always written
     * as substores, even when empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Fields
        if (refreshIntervalMinutes.isPresent()) {
            storeBuilder.setValueInt(
                    Values.REFRESH_INTERVAL_MINUTES.getAddress(),
                    refreshIntervalMinutes.get().intValue());
        }
        // Substores
        storeBuilder.setStore(Stores.ROLE_BUILT_IN_FILTERS.getAddress(), roleBuiltInFilters.store());
        storeBuilder.setStore(Stores.ROLE_FILTERS.getAddress(), roleFilters.store());
        return storeBuilder.build();
    }

    /**
     * Create new instance of {@link de.galberex.anfe.user_management.ldap.LdapAuthorizationOptions.Builder} that builds the same {@link de.galberex.anfe.user_management.ldap.LdapAuthorizationOptions}.
     *
     * @return the new builder instance
     */
    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed. Unsynchronized writes are harmless because
     * every thread computes the same value from final fields.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // A hash that really comes out as 0 is recomputed on every call; the result is still
        // correct, just not cached.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The combination order must stay in step with the field order checked in equals.
            result = prime * result + refreshIntervalMinutes.hashCode();
            result = prime * result + roleBuiltInFilters.hashCode();
            result = prime * result + roleFilters.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapAuthorizationOptions)) {
            return false;
        }
        final LdapAuthorizationOptions other = (LdapAuthorizationOptions) obj;
        // Quick reject: only when both hashes are already cached and they differ can the objects
        // be known to be unequal without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!refreshIntervalMinutes.equals(other.refreshIntervalMinutes)) {
            return false;
        }
        if (!roleBuiltInFilters.equals(other.roleBuiltInFilters)) {
            return false;
        }
        if (!roleFilters.equals(other.roleFilters)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so it shows exactly the fields that store() writes.
        return store().toString();
    }

    /**
     * Builder for {@link LdapAuthorizationOptions}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a builder initialized from an existing instance.
         *
         * @param source
         *            The instance to be copied.
         */
        public static Builder copyOf(final LdapAuthorizationOptions source) {
            return new Builder(source);
        }

        /**
         * Every field is optional in the store; anything absent or not convertible keeps its
         * default and never causes an exception.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Fields
            final PbOptional<PbIntPositive> refreshIntervalMinutes =
                    PbIntPositive.fromInt(store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress()));
            // An empty result from Increment.fromInt leaves the default, which is also empty.
            if (refreshIntervalMinutes.isPresent()) {
                builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
            }
            // Substores
            final PbOptional<PbStore> roleBuiltInFiltersStore = store.getStore(Stores.ROLE_BUILT_IN_FILTERS.getAddress());
            if (roleBuiltInFiltersStore.isPresent()) {
                builder.setRoleBuiltInFilters(RoleBuiltInToStringMap.restore(roleBuiltInFiltersStore.get()));
            }
            final PbOptional<PbStore> roleFiltersStore = store.getStore(Stores.ROLE_FILTERS.getAddress());
            if (roleFiltersStore.isPresent()) {
                builder.setRoleFilters(RoleIdToStringMap.restore(roleFiltersStore.get()));
            }
            return builder;
        }

        // Default values
        private PbOptional<PbIntPositive> refreshIntervalMinutes = PbOptional.empty();
        /**
         * The empty maps mean no role mapping, and they match what restore gives when a substore
         * is missing.
         */
        private RoleBuiltInToStringMap roleBuiltInFilters = RoleBuiltInToStringMap.getEmptyInstance();
        private RoleIdToStringMap roleFilters = RoleIdToStringMap.getEmptyInstance();

        /**
         * Don't allow constructor calls.
         */
        private Builder() {
        }

        /**
         * Copy constructor.
         *
         * @param source
         *            The instance to be copied.
         */
        private Builder(final LdapAuthorizationOptions source) {
            // The copy shares field values with the source and does not copy them; this depends on
            // those values never being changed after construction.
            PbArguments.checkNotNull(source, "source");
            this.refreshIntervalMinutes = source.refreshIntervalMinutes;
            this.roleBuiltInFilters = source.roleBuiltInFilters;
            this.roleFilters = source.roleFilters;
        }

        /**
         * Get refresh interval in minutes.
         *
         * @return The refresh interval in minutes.
         */
        public PbOptional<PbIntPositive> getRefreshIntervalMinutes() {
            return refreshIntervalMinutes;
        }

        /**
         * Set refresh interval in minutes.
         * <p>Default: Optional.empty()
         *
         * @param refreshIntervalMinutes
         *            The refresh interval in minutes. Must be empty or a non-{@code null}, positive value.
         * @return this
         * @see #getRefreshIntervalMinutes()
         */
        public Builder setRefreshIntervalMinutes(final PbOptional<PbIntPositive> refreshIntervalMinutes) {
            PbArguments.checkNotNull(refreshIntervalMinutes, "refreshIntervalMinutes");
            this.refreshIntervalMinutes = refreshIntervalMinutes;
            return this;
        }

        /**
         * Set refresh interval in minutes.
         * <p>Default: Optional.empty()
         *
         * @param refreshIntervalMinutes
         *            The refresh interval in minutes. Must be empty or a non-{@code null}, positive value.
         * @return this
         * @see #getRefreshIntervalMinutes()
         */
        public Builder setRefreshIntervalMinutes(final PbIntPositive refreshIntervalMinutes) {
            // A null Increment reaches Optional.of here, so the result depends on how that method
            // handles null and not on the null check below.
            return setRefreshIntervalMinutes(PbOptional.of(refreshIntervalMinutes));
        }

        /**
         * Set refresh interval in minutes.
         * <p>Default: Optional.empty()
         *
         * @param refreshIntervalMinutes
         *            The refresh interval in minutes. Must be a positive value.
         * @return this
         * @see #getRefreshIntervalMinutes()
         */
        public Builder setRefreshIntervalMinutes(final int refreshIntervalMinutes) {
            // Range checking for the int is left to Increment.valueOf; the documented rule is that
            // the value must be positive.
            return setRefreshIntervalMinutes(PbIntPositive.valueOf(refreshIntervalMinutes));
        }

        /**
         * Get built-in roles and their LDAP filter strings.
         *
         * @return The built-in roles and their LDAP filter strings.
         */
        public RoleBuiltInToStringMap getRoleBuiltInFilters() {
            return roleBuiltInFilters;
        }

        /**
         * Set built-in roles and their LDAP filter strings.
         * <p>Default: no role mapping.
         *
         * @param roleBuiltInFilters
         *            The built-in roles and their LDAP filter strings.
         * @return this
         * @see #getRoleBuiltInFilters()
         */
        public Builder setRoleBuiltInFilters(final RoleBuiltInToStringMap roleBuiltInFilters) {
            PbArguments.checkNotNull(roleBuiltInFilters, "roleBuiltInFilters");
            this.roleBuiltInFilters = roleBuiltInFilters;
            return this;
        }

        /**
         * Get regular roles and their (optional) LDAP filter strings.
         *
         * @return The regular roles and their (optional) LDAP filter strings.
         */
        public RoleIdToStringMap getRoleFilters() {
            return roleFilters;
        }

        /**
         * Set regular roles and their (optional) LDAP filter strings.
         * <p>Default: no role mapping.
         *
         * @param roleFilters
         *            The regular roles and their (optional) LDAP filter strings.
         * @return this
         * @see #getRoleFilters()
         */
        public Builder setRoleFilters(final RoleIdToStringMap roleFilters) {
            PbArguments.checkNotNull(roleFilters, "roleFilters");
            this.roleFilters = roleFilters;
            return this;
        }

        /**
         * Builder method.
         *
         * @return New {@link de.galberex.anfe.user_management.ldap.LdapAuthorizationOptions} built from this builder.
         */
        public LdapAuthorizationOptions build() {
            return new LdapAuthorizationOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * The hash is taken from a freshly built instance, so two builders with equal fields hash
         * the same as the objects they would build.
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
            // Builders count as equal exactly when the objects they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Names for simple fields of this entity, mapping to JSON-like RPC field names.
     */
    private enum Values implements PbStoreField {

        /**
         * Name of {@link Builder#setRefreshIntervalMinutes(Optional) refreshIntervalMinutes} field.
         */
        REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes");

        /**
         * Store address of field.
         */
        private final PbStoreAddress address;

        /**
         * Enum constructor.
         *
         * @param address
         *            The RPC JSON-like field name.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Get the store address of field.
         *
         * @return The store address of field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Names for store fields of this entity, mapping to JSON-like RPC field names.
     */
    private enum Stores implements PbStoreField {

        /**
         * Name of {@link Builder#setRoleBuiltInFilters(RoleBuiltInToStringMap) roleBuiltInFilters} field.
         */
        ROLE_BUILT_IN_FILTERS("roleBuiltInFilters"),

        /**
         * Name of {@link Builder#setRoleFilters(RoleIdToStringMap) roleFilters} field.
         */
        ROLE_FILTERS("roleFilters");

        /**
         * Store address of field.
         */
        private final PbStoreAddress address;

        /**
         * Enum constructor.
         *
         * @param address
         *            The RPC JSON-like field name.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Get the store address of field.
         *
         * @return The store address of field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
