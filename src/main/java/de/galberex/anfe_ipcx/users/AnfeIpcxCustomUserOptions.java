/*
 * Holds one user's settings as final fields and converts them to and from a PbStore tree. The
 * settings cover identity, roles, login bookkeeping, LDAP user entries and local account data.
 * Instances are created from the nested Builder, and the constructor copies each Builder field one
 * by one. restore reads a store into a Builder and then builds it, while store writes every
 * present field as a named value or a nested store. The private Values and Stores enums hold the
 * addresses, so reading and writing share one set of keys, and equality and the cached hash cover
 * all fourteen fields.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Implements PbToStoreConvertible through store(PbStoreOptions). All fields except hash are final
 * and are set once from a Builder.
 */
public class AnfeIpcxCustomUserOptions
    implements PbToStoreConvertible
{

    /**
     * Built from a fresh Builder, so every optional is empty and ldapUsers is the empty list;
     * storing it yields only the ldapUsers sub-store.
     */
    private static final AnfeIpcxCustomUserOptions DEFAULT_INSTANCE =
        new AnfeIpcxCustomUserOptions( Builder.newInstance() );


    /**
     * Returns the same shared object on every call rather than building a new one.
     */
    public static AnfeIpcxCustomUserOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * Shortcut for Builder.restore followed by build; entries missing from the store leave the
     * matching field at its Builder default.
     */
    public static AnfeIpcxCustomUserOptions restore( final PbStore store )
    {
        return Builder.restore( store ).build();
    }


    /**
     * Every field except ldapUsers is a PbOptional, and an empty one means the entry is left out
     * of the stored form. The constructor does not null-check them, because the Builder never
     * holds a null field.
     */
    private final PbOptional<String> id;
    private final PbOptional<PbStringSet> roles;
    private final PbOptional<AnfeIpcxRoleBuiltInSet> roleBuiltIns;
    private final PbOptional<Boolean> enabled;
    private final PbOptional<String> displayName;
    private final PbOptional<PbEmailAddress> emailAddress;
    private final PbOptional<String> localUserName;
    private final PbOptional<DateTime> blockedUntil;
    private final PbOptional<DateTime> lastLogin;
    private final PbOptional<DateTime> lastFailedLogin;
    private final PbOptional<PbIntUnsigned> failedLogins;
    /**
     * Not optional: having no LDAP users is represented by an empty list, which is why store
     * writes this field unconditionally.
     */
    private final AnfeIpcxLdapUserList ldapUsers;
    private final PbOptional<AnfeIpcxLocalV0User> localV0;
    private final PbOptional<AnfeIpcxLocalUser> local;

    /**
     * Lazily cached hash code, where 0 means not yet computed. It is the only field that changes
     * after construction.
     */
    private int hash;


    /**
     * Copies each field reference from the builder. Builder setters replace references rather than
     * changing the held objects, so later setter calls on the same builder do not reach this
     * instance.
     */
    public AnfeIpcxCustomUserOptions( final Builder builder )
    {
        // Rejects a null builder before any field is read.
        PbArguments.checkNotNull( builder, "builder" );

        this.id = builder.id;
        this.roles = builder.roles;
        this.roleBuiltIns = builder.roleBuiltIns;
        this.enabled = builder.enabled;
        this.displayName = builder.displayName;
        this.emailAddress = builder.emailAddress;
        this.localUserName = builder.localUserName;
        this.blockedUntil = builder.blockedUntil;
        this.lastLogin = builder.lastLogin;
        this.lastFailedLogin = builder.lastFailedLogin;
        this.failedLogins = builder.failedLogins;
        this.ldapUsers = builder.ldapUsers;
        this.localV0 = builder.localV0;
        this.local = builder.local;
    }


    /**
     * Getters return the held wrappers directly; an empty PbOptional means the value was never set
     * or was absent from a restored store.
     */
    public PbOptional<String> getId()
    {
        return this.id;
    }


    public PbOptional<PbStringSet> getRoles()
    {
        return this.roles;
    }


    public PbOptional<AnfeIpcxRoleBuiltInSet> getRoleBuiltIns()
    {
        return this.roleBuiltIns;
    }


    public PbOptional<Boolean> getEnabled()
    {
        return this.enabled;
    }


    public PbOptional<String> getDisplayName()
    {
        return this.displayName;
    }


    public PbOptional<PbEmailAddress> getEmailAddress()
    {
        return this.emailAddress;
    }


    public PbOptional<String> getLocalUserName()
    {
        return this.localUserName;
    }


    public PbOptional<DateTime> getBlockedUntil()
    {
        return this.blockedUntil;
    }


    public PbOptional<DateTime> getLastLogin()
    {
        return this.lastLogin;
    }


    public PbOptional<DateTime> getLastFailedLogin()
    {
        return this.lastFailedLogin;
    }


    public PbOptional<PbIntUnsigned> getFailedLogins()
    {
        return this.failedLogins;
    }


    /**
     * Never empty as a reference; a user without LDAP entries gets the empty list.
     */
    public AnfeIpcxLdapUserList getLdapUsers()
    {
        return this.ldapUsers;
    }


    public PbOptional<AnfeIpcxLocalV0User> getLocalV0()
    {
        return this.localV0;
    }


    public PbOptional<AnfeIpcxLocalUser> getLocal()
    {
        return this.local;
    }


    /**
     * Writes with AnfeIpcxDateTimeFormat.getDefault(); toString and Builder.store both come
     * through here.
     */
    public PbStore store( final PbStoreOptions storeOptions )
    {
        return store( storeOptions, AnfeIpcxDateTimeFormat.getDefault() );
    }


    /**
     * Builds a fresh store, adding one entry per present field in declaration order. Scalars go
     * under Values addresses as strings, booleans or ints, while roles, ldapUsers, localV0 and
     * local become nested stores under Stores addresses. For example, a user with only id "u1" and
     * enabled true yields the keys id, enabled and ldapUsers, the last holding the stored empty
     * list.
     */
    public PbStore store( final PbStoreOptions storeOptions, final AnfeIpcxDateTimeFormat dateTimeFormat )
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each presence check keeps empty fields out of the store entirely, so restore later sees
        // them as missing keys rather than as blank values.
        if ( this.id.isPresent() )
            storeBuilder.setValue( Values.ID.getAddress(), this.id.get() );

        if ( this.roles.isPresent() )
            storeBuilder.setStore( Stores.ROLES.getAddress(), this.roles.get().store() );

        // Written as the set's string form; Builder.restore reads it back through
        // AnfeIpcxRoleBuiltInSet.fromString.
        if ( this.roleBuiltIns.isPresent() )
            storeBuilder.setValue( Values.ROLE_BUILT_INS.getAddress(), this.roleBuiltIns.get().toString() );

        if ( this.enabled.isPresent() )
            storeBuilder.setValueBool( Values.ENABLED.getAddress(), this.enabled.get() );

        if ( this.displayName.isPresent() )
            storeBuilder.setValue( Values.DISPLAY_NAME.getAddress(), this.displayName.get() );

        // Written as the address's string form and read back through PbEmailAddress.fromString.
        if ( this.emailAddress.isPresent() )
            storeBuilder.setValue( Values.EMAIL_ADDRESS.getAddress(), this.emailAddress.get().toString() );

        if ( this.localUserName.isPresent() )
            storeBuilder.setValue( Values.LOCAL_USER_NAME.getAddress(), this.localUserName.get() );

        // All three timestamps are formatted with the dateTimeFormat argument, so the same user
        // can produce different text depending on which store overload was called.
        if ( this.blockedUntil.isPresent() )
            storeBuilder.setValue( Values.BLOCKED_UNTIL.getAddress(),
                                   AnfeIpcxDateTimeFormat.dateToString( this.blockedUntil.get(), dateTimeFormat ) );

        if ( this.lastLogin.isPresent() )
            storeBuilder.setValue( Values.LAST_LOGIN.getAddress(),
                                   AnfeIpcxDateTimeFormat.dateToString( this.lastLogin.get(), dateTimeFormat ) );

        if ( this.lastFailedLogin.isPresent() )
            storeBuilder.setValue( Values.LAST_FAILED_LOGIN.getAddress(),
                                   AnfeIpcxDateTimeFormat.dateToString( this.lastFailedLogin.get(), dateTimeFormat ) );

        // Written as a plain int through intValue; restore converts it back with
        // PbIntUnsigned.fromInt.
        if ( this.failedLogins.isPresent() )
            storeBuilder.setValueInt( Values.FAILED_LOGINS.getAddress(), this.failedLogins.get().intValue() );

        // ldap users are always stored, even when the list is empty
        storeBuilder.setStore( Stores.LDAP_USERS.getAddress(), this.ldapUsers.store() );

        // localV0 and local are checked independently, so a user may carry both sub-stores, either
        // one or neither.
        if ( this.localV0.isPresent() )
            storeBuilder.setStore( Stores.LOCAL_V0.getAddress(), this.localV0.get().store() );

        if ( this.local.isPresent() )
            storeBuilder.setStore( Stores.LOCAL.getAddress(), this.local.get().store() );

        return storeBuilder.build();
    }


    /**
     * Returns a Builder pre-filled with this instance's field references, the route for deriving a
     * changed copy.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf( this );
    }


    @Override
    public int hashCode()
    {
        // Reads the cache once into a local so the zero check and the return use the same value.
        int result = this.hash;

        // Recomputes when the cache holds 0. A computed hash that is itself 0 is therefore
        // recomputed on each call; since every input is a final field, it gives the same result
        // each time.
        if ( result == 0 )
        {
            // 31-based accumulation over all fourteen fields in declaration order. result starts
            // at 1, after id it is 31 + id.hashCode(), and after roles it is 31 * (31 +
            // id.hashCode()) + roles.hashCode(). No null checks are needed because no field is
            // null.
            final int prime = 31;
            result = 1;
            result = prime * result + this.id.hashCode();
            result = prime * result + this.roles.hashCode();
            result = prime * result + this.roleBuiltIns.hashCode();
            result = prime * result + this.enabled.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.emailAddress.hashCode();
            result = prime * result + this.localUserName.hashCode();
            result = prime * result + this.blockedUntil.hashCode();
            result = prime * result + this.lastLogin.hashCode();
            result = prime * result + this.lastFailedLogin.hashCode();
            result = prime * result + this.failedLogins.hashCode();
            result = prime * result + this.ldapUsers.hashCode();
            result = prime * result + this.localV0.hashCode();
            result = prime * result + this.local.hashCode();
            // Stores the result for later hashCode calls and for the early exit in equals.
            this.hash = result;
        }

        return result;
    }


    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
            return true;
        // instanceof also returns false for null, so no separate null check is needed.
        if ( !( obj instanceof AnfeIpcxCustomUserOptions ) )
            return false;

        final AnfeIpcxCustomUserOptions other = (AnfeIpcxCustomUserOptions)obj;

        // Exits early only when both hashes are already cached and differ: equal objects must have
        // equal hash codes, so different cached values prove inequality without comparing fields.
        // If either hash is still 0, the fields are compared.
        if ( ( this.hash != 0 ) && ( other.hash != 0 ) && ( this.hash != other.hash ) )
            return false;

        // Compares the same fields hashCode uses, which keeps the two consistent. Adding a field
        // means updating store, restore, both Builder constructors, hashCode and this method
        // together.
        if ( !this.id.equals( other.id ) )
            return false;
        if ( !this.roles.equals( other.roles ) )
            return false;
        if ( !this.roleBuiltIns.equals( other.roleBuiltIns ) )
            return false;
        if ( !this.enabled.equals( other.enabled ) )
            return false;
        if ( !this.displayName.equals( other.displayName ) )
            return false;
        if ( !this.emailAddress.equals( other.emailAddress ) )
            return false;
        if ( !this.localUserName.equals( other.localUserName ) )
            return false;
        if ( !this.blockedUntil.equals( other.blockedUntil ) )
            return false;
        if ( !this.lastLogin.equals( other.lastLogin ) )
            return false;
        if ( !this.lastFailedLogin.equals( other.lastFailedLogin ) )
            return false;
        if ( !this.failedLogins.equals( other.failedLogins ) )
            return false;
        if ( !this.ldapUsers.equals( other.ldapUsers ) )
            return false;
        if ( !this.localV0.equals( other.localV0 ) )
            return false;
        if ( !this.local.equals( other.local ) )
            return false;

        return true;
    }


    @Override
    public String toString()
    {
        // The text is the stored form built with TO_STRING_INSTANCE options. It therefore shows
        // only the present fields plus ldapUsers, with dates in the default format.
        return this.store( PbStoreOptions.TO_STRING_INSTANCE ).toString();
    }

    /**
     * Keys of the scalar entries written with setValue, setValueBool or setValueInt. The strings
     * are the stored field names, so after a rename, restore treats entries written under the old
     * name as missing.
     */
    private enum Values
        implements PbStoreField
    {
        ID("id"),
        ROLE_BUILT_INS("roleBuiltIns"),
        ENABLED("enabled"),
        DISPLAY_NAME("displayName"),
        EMAIL_ADDRESS("emailAddress"),
        LOCAL_USER_NAME("localUserName"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins");

        private final PbStoreAddress address;


        /**
         * Builds the address once, when the enum is initialised, so getAddress returns the same
         * object on every call.
         */
        Values( final String address )
        {
            PbArguments.checkNotNull( address, "address" );

            this.address = PbStoreAddress.newInstance( address );
        }


        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Keys of the nested sub-stores, kept apart from Values because they are written with setStore
     * and read with getStore.
     */
    private enum Stores
        implements PbStoreField
    {
        ROLES("roles"),
        LDAP_USERS("ldapUsers"),
        LOCAL_V0("localV0"),
        LOCAL("local");

        private final PbStoreAddress address;


        Stores( final String address )
        {
            PbArguments.checkNotNull( address, "address" );

            this.address = PbStoreAddress.newInstance( address );
        }


        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Mutable helper used to assemble instances. Setters come in pairs: one takes a PbOptional,
     * where passing an empty one clears the field, and one wraps a plain value with PbOptional.of.
     * Each returns this for chaining.
     */
    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }


        /**
         * Starts from an existing instance's field references instead of from empty defaults.
         */
        public static Builder copyOf( final AnfeIpcxCustomUserOptions source )
        {
            return new Builder( source );
        }


        /**
         * Reads each known key independently and calls the matching setter only when a present
         * value results. Keys absent from the store, or ones the fromString or fromInt conversions
         * return empty for, keep their Builder defaults. For example, a store holding only enabled
         * true gives a Builder with enabled present, ldapUsers the empty list and every other
         * field empty.
         */
        public static Builder restore( final PbStore store )
        {
            PbArguments.checkNotNull( store, "store" );

            final Builder builder = newInstance();

            PbOptional<String> id = store.getValue( Values.ID.getAddress() );
            if ( id.isPresent() )
                builder.setId( id.get() );

            PbOptional<PbStore> roles = store.getStore( Stores.ROLES.getAddress() );
            if ( roles.isPresent() )
                builder.setRoles( PbStringSet.restore( roles.get() ) );

            // The conversion takes the PbOptional returned by getValue as is, and only a present
            // result reaches the setter.
            PbOptional<AnfeIpcxRoleBuiltInSet> roleBuiltIns =
                AnfeIpcxRoleBuiltInSet.fromString( store.getValue( Values.ROLE_BUILT_INS.getAddress() ) );
            if ( roleBuiltIns.isPresent() )
                builder.setRoleBuiltIns( roleBuiltIns.get() );

            PbOptional<Boolean> enabled = store.getValueBool( Values.ENABLED.getAddress() );
            if ( enabled.isPresent() )
                builder.setEnabled( enabled.get() );

            PbOptional<String> displayName = store.getValue( Values.DISPLAY_NAME.getAddress() );
            if ( displayName.isPresent() )
                builder.setDisplayName( displayName.get() );

            PbOptional<PbEmailAddress> emailAddress =
                PbEmailAddress.fromString( store.getValue( Values.EMAIL_ADDRESS.getAddress() ) );
            if ( emailAddress.isPresent() )
                builder.setEmailAddress( emailAddress.get() );

            PbOptional<String> localUserName = store.getValue( Values.LOCAL_USER_NAME.getAddress() );
            if ( localUserName.isPresent() )
                builder.setLocalUserName( localUserName.get() );

            // Parsed by DateTime.fromString, which receives no AnfeIpcxDateTimeFormat argument.
            PbOptional<DateTime> blockedUntil =
                DateTime.fromString( store.getValue( Values.BLOCKED_UNTIL.getAddress() ) );
            if ( blockedUntil.isPresent() )
                builder.setBlockedUntil( blockedUntil.get() );

            PbOptional<DateTime> lastLogin = DateTime.fromString( store.getValue( Values.LAST_LOGIN.getAddress() ) );
            if ( lastLogin.isPresent() )
                builder.setLastLogin( lastLogin.get() );

            PbOptional<DateTime> lastFailedLogin =
                DateTime.fromString( store.getValue( Values.LAST_FAILED_LOGIN.getAddress() ) );
            if ( lastFailedLogin.isPresent() )
                builder.setLastFailedLogin( lastFailedLogin.get() );

            // The count is read as an int and converted by PbIntUnsigned.fromInt; only a present
            // result is set.
            PbOptional<PbIntUnsigned> failedLogins =
                PbIntUnsigned.fromInt( store.getValueInt( Values.FAILED_LOGINS.getAddress() ) );
            if ( failedLogins.isPresent() )
                builder.setFailedLogins( failedLogins.get() );

            // When the key is missing, ldapUsers stays the empty list set by the constructor.
            PbOptional<PbStore> ldapUsers = store.getStore( Stores.LDAP_USERS.getAddress() );
            if ( ldapUsers.isPresent() )
                builder.setLdapUsers( AnfeIpcxLdapUserList.restore( ldapUsers.get() ) );

            // localV0 and local are restored independently, so a store may yield both, either one
            // or neither.
            PbOptional<PbStore> localV0 = store.getStore( Stores.LOCAL_V0.getAddress() );
            if ( localV0.isPresent() )
                builder.setLocalV0( AnfeIpcxLocalV0User.restore( localV0.get() ) );

            PbOptional<PbStore> local = store.getStore( Stores.LOCAL.getAddress() );
            if ( local.isPresent() )
                builder.setLocal( AnfeIpcxLocalUser.restore( local.get() ) );

            return builder;
        }

        /**
         * Mirror of the instance fields, none of them ever null. The constructors set them all,
         * the PbOptional setters and setLdapUsers reject null, and the plain-value setters always
         * pass a wrapper from PbOptional.of.
         */
        private PbOptional<String> id;
        private PbOptional<PbStringSet> roles;
        private PbOptional<AnfeIpcxRoleBuiltInSet> roleBuiltIns;
        private PbOptional<Boolean> enabled;
        private PbOptional<String> displayName;
        private PbOptional<PbEmailAddress> emailAddress;
        private PbOptional<String> localUserName;
        private PbOptional<DateTime> blockedUntil;
        private PbOptional<DateTime> lastLogin;
        private PbOptional<DateTime> lastFailedLogin;
        private PbOptional<PbIntUnsigned> failedLogins;
        private AnfeIpcxLdapUserList ldapUsers;
        private PbOptional<AnfeIpcxLocalV0User> localV0;
        private PbOptional<AnfeIpcxLocalUser> local;


        /**
         * Starts with every optional empty and ldapUsers as the shared empty list;
         * DEFAULT_INSTANCE and restore both build on this state.
         */
        private Builder()
        {
            this.id = PbOptional.empty();
            this.roles = PbOptional.empty();
            this.roleBuiltIns = PbOptional.empty();
            this.enabled = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.emailAddress = PbOptional.empty();
            this.localUserName = PbOptional.empty();
            this.blockedUntil = PbOptional.empty();
            this.lastLogin = PbOptional.empty();
            this.lastFailedLogin = PbOptional.empty();
            this.failedLogins = PbOptional.empty();
            this.ldapUsers = AnfeIpcxLdapUserList.getEmptyInstance();
            this.localV0 = PbOptional.empty();
            this.local = PbOptional.empty();
        }


        /**
         * Copies references, not contents, so the builder and the source share the same value
         * objects until a setter replaces one.
         */
        private Builder( final AnfeIpcxCustomUserOptions source )
        {
            PbArguments.checkNotNull( source, "source" );

            this.id = source.id;
            this.roles = source.roles;
            this.roleBuiltIns = source.roleBuiltIns;
            this.enabled = source.enabled;
            this.displayName = source.displayName;
            this.emailAddress = source.emailAddress;
            this.localUserName = source.localUserName;
            this.blockedUntil = source.blockedUntil;
            this.lastLogin = source.lastLogin;
            this.lastFailedLogin = source.lastFailedLogin;
            this.failedLogins = source.failedLogins;
            this.ldapUsers = source.ldapUsers;
            this.localV0 = source.localV0;
            this.local = source.local;
        }


        public PbOptional<String> getId()
        {
            return this.id;
        }


        /**
         * Passing PbOptional.empty() clears the field; a null wrapper is rejected by the check.
         */
        public Builder setId( final PbOptional<String> id )
        {
            PbArguments.checkNotNull( id, "id" );

            this.id = id;

            return this;
        }


        /**
         * Wraps the value with PbOptional.of and delegates, so both overloads end in the same null
         * check and assignment; the other plain-value setters follow the same pattern.
         */
        public Builder setId( final String id )
        {
            return this.setId( PbOptional.of( id ) );
        }


        public PbOptional<PbStringSet> getRoles()
        {
            return this.roles;
        }


        public Builder setRoles( final PbOptional<PbStringSet> roles )
        {
            PbArguments.checkNotNull( roles, "roles" );

            this.roles = roles;

            return this;
        }


        public Builder setRoles( final PbStringSet roles )
        {
            return this.setRoles( PbOptional.of( roles ) );
        }


        public PbOptional<AnfeIpcxRoleBuiltInSet> getRoleBuiltIns()
        {
            return this.roleBuiltIns;
        }


        public Builder setRoleBuiltIns( final PbOptional<AnfeIpcxRoleBuiltInSet> roleBuiltIns )
        {
            PbArguments.checkNotNull( roleBuiltIns, "roleBuiltIns" );

            this.roleBuiltIns = roleBuiltIns;

            return this;
        }


        public Builder setRoleBuiltIns( final AnfeIpcxRoleBuiltInSet roleBuiltIns )
        {
            return this.setRoleBuiltIns( PbOptional.of( roleBuiltIns ) );
        }


        public PbOptional<Boolean> getEnabled()
        {
            return this.enabled;
        }


        public Builder setEnabled( final PbOptional<Boolean> enabled )
        {
            PbArguments.checkNotNull( enabled, "enabled" );

            this.enabled = enabled;

            return this;
        }


        public Builder setEnabled( final Boolean enabled )
        {
            return this.setEnabled( PbOptional.of( enabled ) );
        }


        public PbOptional<String> getDisplayName()
        {
            return this.displayName;
        }


        public Builder setDisplayName( final PbOptional<String> displayName )
        {
            PbArguments.checkNotNull( displayName, "displayName" );

            this.displayName = displayName;

            return this;
        }


        public Builder setDisplayName( final String displayName )
        {
            return this.setDisplayName( PbOptional.of( displayName ) );
        }


        public PbOptional<PbEmailAddress> getEmailAddress()
        {
            return this.emailAddress;
        }


        public Builder setEmailAddress( final PbOptional<PbEmailAddress> emailAddress )
        {
            PbArguments.checkNotNull( emailAddress, "emailAddress" );

            this.emailAddress = emailAddress;

            return this;
        }


        public Builder setEmailAddress( final PbEmailAddress emailAddress )
        {
            return this.setEmailAddress( PbOptional.of( emailAddress ) );
        }


        public PbOptional<String> getLocalUserName()
        {
            return this.localUserName;
        }


        public Builder setLocalUserName( final PbOptional<String> localUserName )
        {
            PbArguments.checkNotNull( localUserName, "localUserName" );

            this.localUserName = localUserName;

            return this;
        }


        public Builder setLocalUserName( final String localUserName )
        {
            return this.setLocalUserName( PbOptional.of( localUserName ) );
        }


        public PbOptional<DateTime> getBlockedUntil()
        {
            return this.blockedUntil;
        }


        public Builder setBlockedUntil( final PbOptional<DateTime> blockedUntil )
        {
            PbArguments.checkNotNull( blockedUntil, "blockedUntil" );

            this.blockedUntil = blockedUntil;

            return this;
        }


        public Builder setBlockedUntil( final DateTime blockedUntil )
        {
            return this.setBlockedUntil( PbOptional.of( blockedUntil ) );
        }


        public PbOptional<DateTime> getLastLogin()
        {
            return this.lastLogin;
        }


        public Builder setLastLogin( final PbOptional<DateTime> lastLogin )
        {
            PbArguments.checkNotNull( lastLogin, "lastLogin" );

            this.lastLogin = lastLogin;

            return this;
        }


        public Builder setLastLogin( final DateTime lastLogin )
        {
            return this.setLastLogin( PbOptional.of( lastLogin ) );
        }


        public PbOptional<DateTime> getLastFailedLogin()
        {
            return this.lastFailedLogin;
        }


        public Builder setLastFailedLogin( final PbOptional<DateTime> lastFailedLogin )
        {
            PbArguments.checkNotNull( lastFailedLogin, "lastFailedLogin" );

            this.lastFailedLogin = lastFailedLogin;

            return this;
        }


        public Builder setLastFailedLogin( final DateTime lastFailedLogin )
        {
            return this.setLastFailedLogin( PbOptional.of( lastFailedLogin ) );
        }


        public PbOptional<PbIntUnsigned> getFailedLogins()
        {
            return this.failedLogins;
        }


        public Builder setFailedLogins( final PbOptional<PbIntUnsigned> failedLogins )
        {
            PbArguments.checkNotNull( failedLogins, "failedLogins" );

            this.failedLogins = failedLogins;

            return this;
        }


        public Builder setFailedLogins( final PbIntUnsigned failedLogins )
        {
            return this.setFailedLogins( PbOptional.of( failedLogins ) );
        }


        public AnfeIpcxLdapUserList getLdapUsers()
        {
            return this.ldapUsers;
        }


        /**
         * Takes the list directly rather than a PbOptional, since the field is never empty; pass
         * AnfeIpcxLdapUserList.getEmptyInstance() to reset it.
         */
        public Builder setLdapUsers( final AnfeIpcxLdapUserList ldapUsers )
        {
            PbArguments.checkNotNull( ldapUsers, "ldapUsers" );

            this.ldapUsers = ldapUsers;

            return this;
        }


        public PbOptional<AnfeIpcxLocalV0User> getLocalV0()
        {
            return this.localV0;
        }


        public Builder setLocalV0( final PbOptional<AnfeIpcxLocalV0User> localV0 )
        {
            PbArguments.checkNotNull( localV0, "localV0" );

            this.localV0 = localV0;

            return this;
        }


        public Builder setLocalV0( final AnfeIpcxLocalV0User localV0 )
        {
            return this.setLocalV0( PbOptional.of( localV0 ) );
        }


        public PbOptional<AnfeIpcxLocalUser> getLocal()
        {
            return this.local;
        }


        public Builder setLocal( final PbOptional<AnfeIpcxLocalUser> local )
        {
            PbArguments.checkNotNull( local, "local" );

            this.local = local;

            return this;
        }


        public Builder setLocal( final AnfeIpcxLocalUser local )
        {
            return this.setLocal( PbOptional.of( local ) );
        }


        /**
         * May be called repeatedly: each call returns a new instance from the current field
         * values, and the builder stays usable afterwards.
         */
        public AnfeIpcxCustomUserOptions build()
        {
            return new AnfeIpcxCustomUserOptions( this );
        }


        /**
         * Always uses the default date format, since it delegates to the one-argument store of a
         * freshly built instance.
         */
        public PbStore store( final PbStoreOptions storeOptions )
        {
            return this.build().store( storeOptions );
        }


        /**
         * Builds a new instance on each call, so nothing is cached here and the result changes
         * whenever a setter changes a field. Keep that in mind before placing a Builder in a
         * hash-based collection and then modifying it.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }


        @Override
        public boolean equals( final Object obj )
        {
            if ( this == obj )
                return true;
            if ( !( obj instanceof Builder ) )
                return false;

            final Builder other = (Builder)obj;

            // Two builders are equal when the instances they would build are equal, regardless of
            // identity.
            return this.build().equals( other.build() );
        }


        @Override
        public String toString()
        {
            // Shows the same text the built instance would, including only present fields plus
            // ldapUsers.
            return this.build().toString();
        }

    }

}
