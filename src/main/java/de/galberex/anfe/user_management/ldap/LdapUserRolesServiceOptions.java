package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.user_management.RoleBuiltInToStringMap;
import de.galberex.anfe.user_management.RoleIdToStringMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapSearchScope;

/**
 * This class represents options of a {@code LdapUserRolesService}.
 * <p>
 * It is designed to be used with {@link Builder}s.</p>
 */
public final class LdapUserRolesServiceOptions
{
    ////// Constructors
    /**
     * Restores a {@code LdapUserRolesServiceOptions} from a {@link Store} via
     * {@link Builder#restore(de.galberex.base.Store)}.
     *
     * @param store The store to restore this options from.
     * @returns An {@code LdapUserRolesServiceOptions} restored from {@code store}.
     * @throws {@link NullPointerException} If {@code store} is {@code null}.
     * @throws {@link PbRestorationException} If {@code store} does not have the required
     * addresses; or if {@code store} has any addresses with values that are not
     * valid for their destinations.
     */
    public static LdapUserRolesServiceOptions restore(PbStore store) throws PbRestorationException
    {
        // Restoration always goes through the builder, so fields missing from the store take the
        // builder defaults rather than failing. Only a missing user name is rejected.
        return Builder.restore(store).build();
    }

    /**
     * Initializes a new instance of this class.
     * <p>
     * It is expected that {@code builder} is non-{@code null}.</p>
     *
     * @param builder The builder to initialize this options from.
     */
    private LdapUserRolesServiceOptions(Builder builder)
    {
        // The builder's userName is set through a null-checked setter and the other fields have
        // non-null defaults, so every field of the built options is non-null.
        PbArguments.checkNotNull(builder, "builder");

        requestTimeoutSeconds = builder.requestTimeoutSeconds;
        refreshIntervalMinutes = builder.refreshIntervalMinutes;
        baseDN = builder.baseDN;
        filter = builder.filter;
        searchScope = builder.searchScope;
        userName = builder.userName;
        userNameAttribute = builder.userNameAttribute;
        userDisplayNameAttribute = builder.userDisplayNameAttribute;
        userEmailAddressAttribute = builder.userEmailAddressAttribute;
        // The role maps are shared by reference with the builder. Immutability of the options
        // therefore depends on these map types not being mutated.
        roleBuiltInFilters = builder.roleBuiltInFilters;
        roleFilters = builder.roleFilters;
    }

    /**
     * The optional timeout in seconds for requesting an LDAP server.
     *
     * @returns The optional timeout in seconds for requesting an LDAP server.
     */
    public PbOptional<PbIntPositive> getRequestTimeoutSeconds()
    {
        return requestTimeoutSeconds;
    }

    /**
     * The optional refresh interval of the {@link LdapUserRolesService
     * LDAP user roles service} in minutes.
     *
     * @returns The optional refresh interval of the
     * {@link LdapUserRolesService LDAP user roles service} in minutes.
     */
    public PbOptional<PbIntPositive> getRefreshIntervalMinutes()
    {
        return refreshIntervalMinutes;
    }

    /**
     * The base directory name of an LDAP search.
     *
     * @returns The base directory name of an LDAP search.
     */
    public X500Name getBaseDN()
    {
        return baseDN;
    }

    /**
     * The query filter of an LDAP search.
     *
     * @returns The query filter of an LDAP search.
     */
    public String getFilter()
    {
        return filter;
    }

    /**
     * The scope of an LDAP search.
     *
     * @returns The scope of an LDAP search.
     */
    public LdapSearchScope getSearchScope()
    {
        return searchScope;
    }

    /**
     * The name of an LDAP user to authenticate before the search to perform.
     *
     * @returns The name of an LDAP user to authenticate before the search to
     *          perform.
     */
    public LdapUserName getUserName()
    {
        return userName;
    }

    /**
     * The attribute of users to look up in order to obtain their ID.
     *
     * @returns The attribute key of users to look up in order to obtain their ID.
     */
    public String getUserNameAttribute()
    {
        return userNameAttribute;
    }

    /**
     * The optional attribute of users to look up in order to obtain their
     * optional display name.
     *
     * @returns The optional attribute of users to look up in order to obtain
     *          their optional display name.
     */
    public PbOptional<String> getUserDisplayNameAttribute()
    {
        return userDisplayNameAttribute;
    }

    /**
     * The optional attribute of users to look up in order to obtain their
     * optional e-mail address.
     *
     * @returns The optional attribute of users to look up in order to obtain
     *          their optional e-mail address.
     */
    public PbOptional<String> getUserEmailAddressAttribute()
    {
        return userEmailAddressAttribute;
    }

    /**
     * The built-in role filters.
     *
     * @returns The built-in role filters.
     */
    public RoleBuiltInToStringMap getRoleBuiltInFilters()
    {
        return roleBuiltInFilters;
    }

    /**
     * The role filters.
     *
     * @returns The role filters.
     */
    public RoleIdToStringMap getRoleFilters()
    {
        return roleFilters;
    }

    ////// Interface of Store
    /**
     * Gets a representation of this options that can be persisted.
     * <p>
     * The options can be restored from the returned store using the static
     * method {@link #restore(de.galberex.base.Store)}.</p>
     *
     * @returns A persistable representation of this {@code LdapUserRolesServiceOptions}.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent optionals write no address, and restore treats a missing address as empty, so the
        // round trip keeps the absence.
        if (requestTimeoutSeconds.isPresent())
        {
            storeBuilder.setValueInt(
                Values.REQUEST_TIMEOUT_SECONDS.getAddress(),
                requestTimeoutSeconds.get().intValue());
        }
        if (refreshIntervalMinutes.isPresent())
        {
            storeBuilder.setValueInt(
                Values.REFRESH_INTERVAL_MINUTES.getAddress(),
                refreshIntervalMinutes.get().intValue());
        }
        // Required fields are always written, even when they hold the builder defaults (an empty
        // name, an empty filter, ONE_LEVEL scope).
        storeBuilder.setValue(Values.BASE_DN.getAddress(), baseDN);
        storeBuilder.setValue(Values.FILTER.getAddress(), filter);
        storeBuilder.setValue(Values.SEARCH_SCOPE.getAddress(), searchScope);
        storeBuilder.setValue(Values.USER_NAME.getAddress(), userName);
        storeBuilder.setValue(
            Values.USER_NAME_ATTRIBUTE.getAddress(), userNameAttribute);
        if (userDisplayNameAttribute.isPresent())
        {
            storeBuilder.setValue(
                Values.USER_DISPLAY_NAME_ATTRIBUTE.getAddress(),
                userDisplayNameAttribute.get());
        }
        if (userEmailAddressAttribute.isPresent())
        {
            storeBuilder.setValue(
                Values.USER_EMAIL_ADDRESS_ATTRIBUTE.getAddress(),
                userEmailAddressAttribute.get());
        }
        // The role maps go into nested stores under their own addresses and are restored with the
        // matching restore methods of their types.
        storeBuilder.setStore(
            Stores.ROLE_BUILT_IN_FILTERS.getAddress(),
            roleBuiltInFilters.store());
        storeBuilder.setStore(
            Stores.ROLE_FILTERS.getAddress(), roleFilters.store());

        return storeBuilder.build();
    }

    ////// Builders
    /**
     * Gets a new builder that is copy-initialized from these options.
     * <p>
     * This method is provided as a more readable alternative to calling
     * {@link Builder#copyOf(de.galberex.anfe.user_management.ldap.LdapUserRolesServiceOptions)
     * Builder.copyOf(this)}.</p>
     *
     * @returns A new builder that is copy-initialized from these options.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    ////// Implementation of Object
    /**
     * Gets the hash code of these options.
     * <p>
     * Equal {@code LdapUserRolesServiceOptions} have equal hash codes.</p>
     *
     * @returns The hash code of these options.
     */
    @Override
    public int hashCode()
    {
        // A hash of 0 is treated as "not yet computed". If the real hash is 0, it is recomputed on
        // every call, which gives the same result each time. The write to the cache is
        // unsynchronized but idempotent, so racing threads store the same value.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // The usual 31-multiplier fold. With two fields hashing to 2 and 3, the result is
            // (31*1+2)*31+3 = 1026. This must use the same fields as equals.
            result = prime * result + requestTimeoutSeconds.hashCode();
            result = prime * result + refreshIntervalMinutes.hashCode();
            result = prime * result + baseDN.hashCode();
            result = prime * result + filter.hashCode();
            result = prime * result + searchScope.hashCode();
            result = prime * result + userName.hashCode();
            result = prime * result + userNameAttribute.hashCode();
            result = prime * result + userDisplayNameAttribute.hashCode();
            result = prime * result + userEmailAddressAttribute.hashCode();
            result = prime * result + roleBuiltInFilters.hashCode();
            result = prime * result + roleFilters.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Determines whether this object is equal to another object.
     * <p>
     * Two {@code LdapUserRolesServiceOptions} objects are equal if and only
     * if they have the same type (this) and the same field values (the return
     * values of the getters).</p>
     *
     * @param obj An object that is to compare this object to.
     * @returns {@code true} if {@code obj} is an {@code LdapUserRolesServiceOptions}
     * and equal to this one; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof LdapUserRolesServiceOptions))
        {
            return false;
        }
        LdapUserRolesServiceOptions other = (LdapUserRolesServiceOptions)obj;
        // A fast reject that applies only when both hashes are cached. Equal objects always have
        // equal hashes, so differing cached values prove inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        if (!requestTimeoutSeconds.equals(other.requestTimeoutSeconds))
        {
            return false;
        }
        if (!refreshIntervalMinutes.equals(other.refreshIntervalMinutes))
        {
            return false;
        }
        if (!baseDN.equals(other.baseDN))
        {
            return false;
        }
        if (!filter.equals(other.filter))
        {
            return false;
        }
        if (!searchScope.equals(other.searchScope))
        {
            return false;
        }
        if (!userName.equals(other.userName))
        {
            return false;
        }
        if (!userNameAttribute.equals(other.userNameAttribute))
        {
            return false;
        }
        if (!userDisplayNameAttribute.equals(other.userDisplayNameAttribute))
        {
            return false;
        }
        if (!userEmailAddressAttribute.equals(other.userEmailAddressAttribute))
        {
            return false;
        }
        if (!roleBuiltInFilters.equals(other.roleBuiltInFilters))
        {
            return false;
        }
        if (!roleFilters.equals(other.roleFilters))
        {
            return false;
        }
        return true;
    }

    /**
     * Gets a string representation of these options.
     *
     * @returns A string that includes information on these options.
     */
    @Override
    public String toString()
    {
        // The text comes from the persisted form, so it shows exactly the fields that store()
        // writes and omits absent optionals.
        return store().toString();
    }

    ////// Nested classes
    /**
     * This class represents a builder for a {@link LdapUserRolesServiceOptions}.
     */
    public static final class Builder
    {
        ////// Constructors
        /**
         * Gets a new builder.
         *
         * @param userName The name of an LDAP user to authenticate before the
         *                 search to perform.
         * @returns A new builder.
         */
        public static Builder newInstance(LdapUserName userName)
        {
            return new Builder(userName);
        }

        /**
         * Gets a new builder that is copy-initialized.
         *
         * @param source The options to copy from.
         * @returns A new builder that is copy-initialized.
         * @throws {@link NullPointerException} If {@code source} is {@code null}.
         */
        public static Builder copyOf(LdapUserRolesServiceOptions source)
        {
            return new Builder(source);
        }

        /**
         * Gets a new builder initialized from a {@link Store} that is expected to
         * have been created via
         * {@link LdapUserRolesServiceOptions#store()}.
         *
         * @param store The store to restore.
         * @returns A new builder (restored).
         * @throws {@link NullPointerException} If {@code store} is {@code null}.
         * @throws {@link PbRestorationException} If {@code store} does not have the
         * required addresses; or if {@code store} has any addresses with values
         * that are not valid for their destinations.
         */
        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            // The user name is the only field whose absence makes restoration fail, because a
            // builder cannot be created without it.
            PbOptional<LdapUserName> userName = LdapUserName.fromString(store.getValue(Values.USER_NAME.getAddress()));
            if (!userName.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(
                    Values.USER_NAME.getAddress());
            }
            Builder builder = newInstance(userName.get());

            // Increment.fromInt yields empty both for a missing address and for an int it rejects,
            // so either case falls back to the default empty optional.
            PbOptional<PbIntPositive> requestTimeoutSeconds = PbIntPositive.fromInt(
                store.getValueInt(Values.REQUEST_TIMEOUT_SECONDS.getAddress()));
            if (requestTimeoutSeconds.isPresent())
            {
                builder.setRequestTimeoutSeconds(requestTimeoutSeconds);
            }

            PbOptional<PbIntPositive> refreshIntervalMinutes = PbIntPositive.fromInt(
                store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress()));
            if (refreshIntervalMinutes.isPresent())
            {
                builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
            }

            // A base DN that is missing or unparseable leaves the empty-name default in place
            // rather than raising an error.
            PbOptional<X500Name> baseDN = X500Name.fromString(store.getValue(Values.BASE_DN.getAddress()));
            if (baseDN.isPresent())
            {
                builder.setBaseDN(baseDN.get());
            }

            PbOptional<String> filter = store.getValue(Values.FILTER.getAddress());
            if (filter.isPresent())
            {
                builder.setFilter(filter.get());
            }

            // An unknown scope string is handled like a missing one and keeps ONE_LEVEL.
            PbOptional<LdapSearchScope> searchScope = LdapSearchScope.fromString(
                store.getValue(Values.SEARCH_SCOPE.getAddress()));
            if (searchScope.isPresent())
            {
                builder.setSearchScope(searchScope.get());
            }

            PbOptional<String> userNameAttribute = store.getValue(
                Values.USER_NAME_ATTRIBUTE.getAddress());
            if (userNameAttribute.isPresent())
            {
                builder.setUserNameAttribute(userNameAttribute.get());
            }

            PbOptional<String> userDisplayNameAttribute = store.getValue(
                Values.USER_DISPLAY_NAME_ATTRIBUTE.getAddress());
            if (userDisplayNameAttribute.isPresent())
            {
                // The Optional overload is passed directly, because this value is already known to
                // be present.
                builder.setUserDisplayNameAttribute(userDisplayNameAttribute);
            }

            PbOptional<String> userEmailAddressAttribute = store.getValue(
                Values.USER_EMAIL_ADDRESS_ATTRIBUTE.getAddress());
            if (userEmailAddressAttribute.isPresent())
            {
                builder.setUserEmailAddressAttribute(userEmailAddressAttribute);
            }

            PbOptional<PbStore> roleBuiltInFiltersStore = store.getStore(
                Stores.ROLE_BUILT_IN_FILTERS.getAddress());
            if (roleBuiltInFiltersStore.isPresent())
            {
                builder.setRoleBuiltInFilters(
                    RoleBuiltInToStringMap.restore(
                        roleBuiltInFiltersStore.get()));
            }

            PbOptional<PbStore> roleFiltersStore = store.getStore(
                Stores.ROLE_FILTERS.getAddress());
            if (roleFiltersStore.isPresent())
            {
                builder.setRoleFilters(
                    RoleIdToStringMap.restore(roleFiltersStore.get()));
            }

            return builder;
        }

        /**
         * Initializes a new instance of this class that initializes its fields to
         * their respective default values.
         * <p>
         * The name of an LDAP user to authenticate before the search to perform is
         * specified when creating this builder.</p>
         * <p>
         * It is expected that {@code userName} is non-{@code null}.</p>
         *
         * @param userName The name of an LDAP user to authenticate before the
         *                 search to perform.
         */
        private Builder(LdapUserName userName)
        {
            // Using the setter applies its null check. A null user name throws here, so no builder
            // can exist without one.
            setUserName(userName);
        }

        /**
         * Initializes a new instance of this class that is copy-initialized from
         * {@code source}.
         * <p>
         * It is expected that {@code source} is non-{@code null}.</p>
         *
         * @param source The options to copy from.
         * @throws {@link NullPointerException} If {@code source} is {@code null}.
         */
        private Builder(LdapUserRolesServiceOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // Sharing the references is enough because the source options are immutable, apart
            // from any mutability of the role maps. The cached hash is not copied.
            requestTimeoutSeconds = source.requestTimeoutSeconds;
            refreshIntervalMinutes = source.refreshIntervalMinutes;
            baseDN = source.baseDN;
            filter = source.filter;
            searchScope = source.searchScope;
            userName = source.userName;
            userNameAttribute = source.userNameAttribute;
            userDisplayNameAttribute = source.userDisplayNameAttribute;
            userEmailAddressAttribute = source.userEmailAddressAttribute;
            roleBuiltInFilters = source.roleBuiltInFilters;
            roleFilters = source.roleFilters;
        }

        ////// Properties
        /**
         * The optional timeout in seconds for requesting an LDAP server.
         *
         * @returns The optional timeout in seconds for requesting an LDAP server.
         */
        public PbOptional<PbIntPositive> getRequestTimeoutSeconds()
        {
            return requestTimeoutSeconds;
        }

        /**
         * The optional timeout in seconds for requesting an LDAP server.
         *
         * @param requestTimeoutSeconds The optional timeout in seconds for
         *                              requesting an LDAP server.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code requestTimeoutSeconds} is
         * {@code null}.
         */
        public Builder setRequestTimeoutSeconds(
            PbOptional<PbIntPositive> requestTimeoutSeconds)
        {
            PbArguments.checkNotNull(
                requestTimeoutSeconds, "requestTimeoutSeconds");

            this.requestTimeoutSeconds = requestTimeoutSeconds;
            return this;
        }

        /**
         * The present timeout in seconds for requesting an LDAP server.
         *
         * @param requestTimeoutSeconds The present timeout in seconds for
         *                              requesting an LDAP server.
         * @returns This instance.
         */
        public Builder setRequestTimeoutSeconds(PbIntPositive requestTimeoutSeconds)
        {
            // Optional.of is applied to the argument, so a null Increment is not accepted as
            // "absent". Use the Optional overload with an empty optional to clear the value.
            return setRequestTimeoutSeconds(PbOptional.of(requestTimeoutSeconds));
        }

        /**
         * The present timeout in seconds for requesting an LDAP server.
         *
         * @param requestTimeoutSeconds The present 32-bit signed timeout in
         *                              seconds for requesting an LDAP server.
         * @returns This instance.
         */
        public Builder setRequestTimeoutSeconds(int requestTimeoutSeconds)
        {
            // The int is converted through Increment.valueOf, which decides how values outside its
            // range are handled.
            return setRequestTimeoutSeconds(PbIntPositive.valueOf(
                requestTimeoutSeconds));
        }

        /**
         * The optional refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         *
         * @returns The optional refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         */
        public PbOptional<PbIntPositive> getRefreshIntervalMinutes()
        {
            return refreshIntervalMinutes;
        }

        /**
         * The optional refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         *
         * @param refreshIntervalMinutes The optional refresh interval of the
         *                               {@link LdapUserRolesService LDAP user roles service} in minutes.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code refreshIntervalMinutes} is
         * {@code null}.
         */
        public Builder setRefreshIntervalMinutes(
            PbOptional<PbIntPositive> refreshIntervalMinutes)
        {
            PbArguments.checkNotNull(
                refreshIntervalMinutes, "refreshIntervalMinutes");

            this.refreshIntervalMinutes = refreshIntervalMinutes;
            return this;
        }

        /**
         * The present refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         *
         * @param refreshIntervalMinutes The present refresh interval of the
         *                               {@link LdapUserRolesService LDAP user roles service} in minutes.
         * @returns This instance.
         */
        public Builder setRefreshIntervalMinutes(PbIntPositive refreshIntervalMinutes)
        {
            return setRefreshIntervalMinutes(
                PbOptional.of(refreshIntervalMinutes));
        }

        /**
         * The present refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         *
         * @param refreshIntervalMinutes The present 32-bit signed refresh interval
         *                               of the {@link LdapUserRolesService LDAP user roles service} in minutes.
         * @returns This instance.
         */
        public Builder setRefreshIntervalMinutes(int refreshIntervalMinutes)
        {
            return setRefreshIntervalMinutes(PbIntPositive.valueOf(
                refreshIntervalMinutes));
        }

        /**
         * The base directory name of an LDAP search.
         *
         * @returns The base directory name of an LDAP search.
         */
        public X500Name getBaseDN()
        {
            return baseDN;
        }

        /**
         * The base directory name of an LDAP search.
         *
         * @param baseDN The base directory name of an LDAP search.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code baseDN} is {@code null}.
         */
        public Builder setBaseDN(X500Name baseDN)
        {
            PbArguments.checkNotNull(baseDN, "baseDN");

            this.baseDN = baseDN;
            return this;
        }

        /**
         * The query filter of an LDAP search.
         *
         * @returns The query filter of an LDAP search.
         */
        public String getFilter()
        {
            return filter;
        }

        /**
         * The query filter of an LDAP search.
         *
         * @param filter The query filter of an LDAP search.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code filter} is {@code null}.
         */
        public Builder setFilter(String filter)
        {
            PbArguments.checkNotNull(filter, "filter");

            this.filter = filter;
            return this;
        }

        /**
         * The scope of an LDAP search.
         *
         * @returns The scope of an LDAP search.
         */
        public LdapSearchScope getSearchScope()
        {
            return searchScope;
        }

        /**
         * The scope of an LDAP search.
         *
         * @param searchScope The scope of an LDAP search.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code searchScope} is
         * {@code null}.
         */
        public Builder setSearchScope(LdapSearchScope searchScope)
        {
            PbArguments.checkNotNull(searchScope, "searchScope");

            this.searchScope = searchScope;
            return this;
        }

        /**
         * The name of an LDAP user to authenticate before the search to perform.
         *
         * @returns The name of an LDAP user to authenticate before the search to
         *          perform.
         */
        public LdapUserName getUserName()
        {
            return userName;
        }

        /**
         * The name of an LDAP user to authenticate before the search to perform.
         *
         * @param userName The name of an LDAP user to authenticate before the
         *                 search to perform.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code userName} is {@code null}.
         */
        public Builder setUserName(LdapUserName userName)
        {
            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;
            return this;
        }

        /**
         * The attribute of users to look up in order to obtain their ID.
         *
         * @returns The attribute key of users to look up in order to obtain their
         *          ID.
         */
        public String getUserNameAttribute()
        {
            return userNameAttribute;
        }

        /**
         * The attribute of users to look up in order to obtain their ID.
         *
         * @param userNameAttribute The attribute key of users to look up in order
         *                          to obtain their ID.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code userNameAttribute} is
         * {@code null}.
         */
        public Builder setUserNameAttribute(String userNameAttribute)
        {
            PbArguments.checkNotNull(userNameAttribute, "userNameAttribute");

            this.userNameAttribute = userNameAttribute;
            return this;
        }

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional display name.
         *
         * @returns The optional attribute of users to look up in order to obtain
         *          their optional display name.
         */
        public PbOptional<String> getUserDisplayNameAttribute()
        {
            return userDisplayNameAttribute;
        }

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional display name.
         *
         * @param userDisplayNameAttribute The optional attribute of users to look
         *                                 up in order to obtain their optional display name.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code userDisplayNameAttribute}
         * is {@code null}.
         */
        public Builder setUserDisplayNameAttribute(
            PbOptional<String> userDisplayNameAttribute)
        {
            PbArguments.checkNotNull(
                userDisplayNameAttribute, "userDisplayNameAttribute");

            this.userDisplayNameAttribute = userDisplayNameAttribute;
            return this;
        }

        /**
         * The present attribute of users to look up in order to obtain their
         * optional display name.
         *
         * @param userDisplayNameAttribute The present attribute of users to look up
         *                                 in order to obtain their optional display name.
         * @returns This instance.
         */
        public Builder setUserDisplayNameAttribute(String userDisplayNameAttribute)
        {
            return setUserDisplayNameAttribute(
                PbOptional.of(userDisplayNameAttribute));
        }

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional e-mail address.
         *
         * @returns The optional attribute of users to look up in order to obtain
         *          their optional e-mail address.
         */
        public PbOptional<String> getUserEmailAddressAttribute()
        {
            return userEmailAddressAttribute;
        }

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional e-mail address.
         *
         * @param userEmailAddressAttribute The optional attribute of users to look
         *                                  up in order to obtain their optional e-mail address.
         * @returns This instance.
         * @throws {@link NullPointerException} If
         * {@code userEmailAddressAttribute} is {@code null}.
         */
        public Builder setUserEmailAddressAttribute(
            PbOptional<String> userEmailAddressAttribute)
        {
            PbArguments.checkNotNull(
                userEmailAddressAttribute, "userEmailAddressAttribute");

            this.userEmailAddressAttribute = userEmailAddressAttribute;
            return this;
        }

        /**
         * The present attribute of users to look up in order to obtain their
         * e-mail address.
         *
         * @param userEmailAddressAttribute The present attribute of users to look
         *                                  up in order to obtain their e-mail address.
         * @returns This instance.
         */
        public Builder setUserEmailAddressAttribute(
            String userEmailAddressAttribute)
        {
            return setUserEmailAddressAttribute(
                PbOptional.of(userEmailAddressAttribute));
        }

        /**
         * The built-in role filters.
         *
         * @returns The built-in role filters.
         */
        public RoleBuiltInToStringMap getRoleBuiltInFilters()
        {
            return roleBuiltInFilters;
        }

        /**
         * The built-in role filters.
         *
         * @param roleBuiltInFilters The built-in role filters.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code roleBuiltInFilters} is
         * {@code null}.
         */
        public Builder setRoleBuiltInFilters(
            RoleBuiltInToStringMap roleBuiltInFilters)
        {
            PbArguments.checkNotNull(roleBuiltInFilters, "roleBuiltInFilters");

            this.roleBuiltInFilters = roleBuiltInFilters;
            return this;
        }

        /**
         * The role filters.
         *
         * @returns The role filters.
         */
        public RoleIdToStringMap getRoleFilters()
        {
            return roleFilters;
        }

        /**
         * The role filters.
         *
         * @param roleFilters The role filters.
         * @returns This instance.
         * @throws {@link NullPointerException} If {@code roleFilters} is
         * {@code null}.
         */
        public Builder setRoleFilters(RoleIdToStringMap roleFilters)
        {
            PbArguments.checkNotNull(roleFilters, "roleFilters");

            this.roleFilters = roleFilters;
            return this;
        }

        ////// Building
        /**
         * Gets a new {@code LdapUserRolesServiceOptions} instance that is
         * initialized from these properties.
         *
         * @returns A new {@code LdapUserRolesServiceOptions} instance that is
         * initialized from these properties.
         */
        public LdapUserRolesServiceOptions build()
        {
            return new LdapUserRolesServiceOptions(this);
        }

        /**
         * Gets a representation of these options that can be persisted.
         * <p>
         * The options can be restored from the returned store using the static
         * method {@link LdapUserRolesServiceOptions#restore(de.galberex.base.Store)
         * LdapUserRolesServiceOptions.restore(result)}.</p>
         * <p>
         * This method is provided as a more readable alternative to calling
         * {@code build().store()}.</p>
         *
         * @returns A persistable representation of these options.
         */
        public PbStore store()
        {
            return build().store();
        }

        ////// Implementation of Object
        /**
         * Gets the hash code of these options.
         *
         * @returns The hash code of these options.
         */
        @Override
        public int hashCode()
        {
            // The builder's hashCode and equals are built from a snapshot of the current state.
            // They change whenever a setter is called, so a builder should not be used as a hash
            // key while it is being mutated.
            return build().hashCode();
        }

        /**
         * Determines whether this object is equal to another object.
         *
         * @param obj An object that is to compare this object to.
         * @returns {@code true} if {@code obj} is an
         * {@code LdapUserRolesServiceOptions.Builder} and equal to this one;
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            Builder other = (Builder)obj;
            // Only builders are compared here. A builder never equals an options object even when
            // both hold the same values.
            return build().equals(other.build());
        }

        /**
         * Gets a string representation of these options.
         *
         * @returns A string that includes information on these options.
         */
        @Override
        public String toString()
        {
            return build().toString();
        }

        ////// Fields
        /**
         * The optional timeout in seconds for requesting an LDAP server.
         */
        private PbOptional<PbIntPositive> requestTimeoutSeconds = PbOptional.empty();

        /**
         * The optional refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         */
        private PbOptional<PbIntPositive> refreshIntervalMinutes = PbOptional.empty();

        /**
         * The base directory name of an LDAP search.
         */
        private X500Name baseDN = X500Name.getEmptyInstance();

        /**
         * The query filter of an LDAP search.
         */
        private String filter = "";

        /**
         * The scope of an LDAP search.
         */
        private LdapSearchScope searchScope = LdapSearchScope.ONE_LEVEL;

        /**
         * The name of an LDAP user to authenticate before the search to perform.
         */
        private LdapUserName userName;

        /**
         * The attribute of users to look up in order to obtain their ID.
         */
        private String userNameAttribute = "";

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional display name.
         */
        private PbOptional<String> userDisplayNameAttribute = PbOptional.empty();

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional e-mail address.
         */
        private PbOptional<String> userEmailAddressAttribute = PbOptional.empty();

        /**
         * The built-in role filters.
         */
        private RoleBuiltInToStringMap roleBuiltInFilters = RoleBuiltInToStringMap.getEmptyInstance();

        /**
         * The role filters.
         */
        private RoleIdToStringMap roleFilters = RoleIdToStringMap.getEmptyInstance();
    }

    ////// Nested enumerations
    /**
     * This enumeration contains unique field values used for persistence of LDAP
     * user roles service options as per the {@link StoreField} interface.
     */
    private enum Values implements PbStoreField
    {
        ////// Values
        /**
         * The optional timeout in seconds for requesting an LDAP server.
         */
        REQUEST_TIMEOUT_SECONDS("requestTimeoutSeconds"),

        /**
         * The optional refresh interval of the
         * {@link LdapUserRolesService LDAP user roles service} in minutes.
         */
        REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes"),

        /**
         * The base directory name of an LDAP search.
         */
        BASE_DN("baseDN"),

        /**
         * The query filter of an LDAP search.
         */
        FILTER("filter"),

        /**
         * The scope of an LDAP search.
         */
        SEARCH_SCOPE("searchScope"),

        /**
         * The timeout value in seconds.
         */
        TIMEOUT_SECONDS("timeoutSeconds"),

        /**
         * The username of an LDAP user to authenticate before the search to
         * perform.
         */
        USER_NAME("userName"),

        /**
         * The attribute of users to look up in order to obtain their ID.
         */
        USER_NAME_ATTRIBUTE("userNameAttribute"),

        /**
         * The attribute of users to look up in order to obtain their optional
         * display name.
         */
        USER_DISPLAY_NAME_ATTRIBUTE("userDisplayNameAttribute"),

        /**
         * The optional attribute of users to look up in order to obtain their
         * optional e-mail address.
         */
        USER_EMAIL_ADDRESS_ATTRIBUTE("userEmailAddressAttribute");

        ////// Fields
        private final PbStoreAddress address;

        ////// Constructors
        /**
         * Initializes a new instance of this class.
         * <p>
         * It is expected that {@code address} is non-{@code null}.</p>
         *
         * @param address The address specific to the destination of this value.
         */
        private Values(String address)
        {
            // Each constant has its own address string. Renaming one makes stores written earlier
            // unreadable for that field.
            PbArguments.checkNotNull(address, "address");
            // TIMEOUT_SECONDS has an address, but store() and restore() never use it.
            this.address = PbStoreAddress.newInstance(address);
        }

        ////// Interface of StoreField
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * This enumeration contains unique field store values used for persistence of
     * LDAP user roles service options as per the {@link StoreField} interface.
     */
    private enum Stores implements PbStoreField
    {
        ////// Stores
        /**
         * The built-in role filters.
         */
        ROLE_BUILT_IN_FILTERS("roleBuiltInFilters"),

        /**
         * The role filters.
         */
        ROLE_FILTERS("roleFilters");

        ////// Fields
        private final PbStoreAddress address;

        ////// Constructors
        /**
         * Initializes a new instance of this class.
         * <p>
         * It is expected that {@code address} is non-{@code null}.</p>
         *
         * @param address The address specific to the destination of this value.
         */
        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            // Nested-store addresses share the store's namespace with the value addresses, so they
            // must not collide with the address strings in Values.
            this.address = PbStoreAddress.newInstance(address);
        }

        ////// Interface of StoreField
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    ///// Fields
    /**
     * The optional timeout in seconds for requesting an LDAP server.
     */
    private final PbOptional<PbIntPositive> requestTimeoutSeconds;

    /**
     * The optional refresh interval of the
     * {@link LdapUserRolesService LDAP user roles service} in minutes.
     */
    private final PbOptional<PbIntPositive> refreshIntervalMinutes;

    /**
     * The base directory name of an LDAP search.
     */
    private final X500Name baseDN;

    /**
     * The query filter of an LDAP search.
     */
    private final String filter;

    /**
     * The scope of an LDAP search.
     */
    private final LdapSearchScope searchScope;

    /**
     * The name of an LDAP user to authenticate before the search to perform.
     */
    private final LdapUserName userName;

    /**
     * The attribute of users to look up in order to obtain their ID.
     */
    private final String userNameAttribute;

    /**
     * The optional attribute of users to look up in order to obtain their
     * optional display name.
     */
    private final PbOptional<String> userDisplayNameAttribute;

    /**
     * The optional attribute of users to look up in order to obtain their
     * optional e-mail address.
     */
    private final PbOptional<String> userEmailAddressAttribute;

    /**
     * The built-in role filters.
     */
    private final RoleBuiltInToStringMap roleBuiltInFilters;

    /**
     * The role filters.
     */
    private final RoleIdToStringMap roleFilters;

    /**
     * The cached hash code of this options.
     */
    private int hash;
}
