/*
 * Describes how to reach one SIP authentication stack inside a configuration and, from there, the
 * user directory and client USR reference it points to. The seven directory views share one lookup
 * scheme. Each takes the server user directory name from the parent stack's config and looks that
 * name up in the object table for its own directory kind. The client reference view instead reads
 * its value straight from the parent stack's config. Every nested path holds only its parent path,
 * so relocating one relocates the parent first and wraps the result in a fresh instance of the
 * same class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usr.UsrReference;

/**
 * A path to a {@link SipAuthenticationStack}.
 *
 * @param <RE> The root element type of this path.
 * @param <BOE> The base object element type of this path.
 * @param <PE> The parent element type of this path.
 * @see ObjectChildPath
 */
public interface SipAuthenticationStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, SipAuthenticationStack> {

    /**
     * Narrows the inherited relocate so that moving this path to another base object still yields
     * a stack path and keeps the child accessors below available on the result.
     */
    @Override
    SipAuthenticationStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                                                     ConfigStatusConfiguration configuration);

    /**
     * Path to the USR reference that the stack's config stores for the client side, resolved by
     * ClientUsrReferencePathImpl below.
     */
    UsrReferencePath<RE, BOE, SipAuthenticationStack> clientUsrReferencePath();

    /**
     * Unlike the fixed views below, this accessor takes the configuration, so which directory kind
     * is returned can depend on the configuration's content; the result is optional and may hold
     * no path.
     */
    PbOptional<? extends SubDirectoryPath<RE, BOE, SipAuthenticationStack, ?>> serverUserDirectoryPath(
            final ConfigStatusConfiguration configuration);

    /**
     * Each of these typed accessors views the same configured server user directory name as one
     * specific directory kind, whatever kind the configuration really holds under that name.
     */
    SubAggregateDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsAggregateDirectoryPath();

    SubDbDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsDbDirectoryPath();

    SubLdapDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsLdapDirectoryPath();

    SubSipRegistrarPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsSipRegistrarPath();

    SubStaticDialStringDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsStaticDialStringDirectoryPath();

    SubStaticUserDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsStaticUserDirectoryPath();

    SubAzureActiveDirectoryPath<RE, BOE, SipAuthenticationStack> serverUserDirectoryAsAzureActiveDirectoryPath();

    /**
     * Treats the stack's server user directory as an aggregate directory. All resolution goes
     * through the parent stack path, so a result is only found when the parent stack itself
     * resolves in the given configuration.
     */
    public static final class UserDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAggregateDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        /**
         * Every directory view in this interface uses this same qualifier, the address of the
         * server-user-directory-name option, so the views differ only in the object table they
         * search and not in how they are qualified.
         */
        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        /**
         * Package-private, so instances are only made inside this package, and the parent must be
         * a stack path.
         */
        UserDirectoryAsAggregateDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        /**
         * The constructor passes only a SipAuthenticationStackPath to the superclass, so this
         * narrowing cast holds as long as the superclass returns that same parent object.
         */
        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // The name from getName is handed to the lookup as an optional without checking it
            // first, so an absent name or an absent stack is left for the aggregate directory
            // table's get to handle.
            return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // Resolving the name means resolving the parent stack first. For example, a stack
            // whose config names dir-a as its server user directory makes this return dir-a, and
            // getElement then looks dir-a up.
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            // A missing parent stack yields an empty name rather than an error, and that empty
            // name then flows into getElement.
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                           final ConfigStatusConfiguration configuration) {
            // The configuration is passed to the parent's relocate unchanged, because the parent
            // holds the base object name and this view holds nothing else that would need moving.
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // A new instance is built instead of changing this one, so the original path still
            // points at the old base object.
            return new UserDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * Same scheme as the aggregate view above, with the name resolved against database
     * directories.
     */
    public static final class UserDirectoryAsDbDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubDbDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsDbDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<DbDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // This uses the same name as the other six views but searches only the database
            // directory table.
            return getObjectTable(configuration).dbDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsDbDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                    final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsDbDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * LDAP directory view of the same configured server user directory name; it is resolved and
     * relocated exactly like the aggregate view.
     */
    public static final class UserDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubLdapDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsLdapDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // The LDAP directory table is searched with the name taken from the parent stack's
            // config.
            return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                      final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * Views the server user directory as a SIP registrar, so a registrar object can serve as the
     * stack's user source under the same option.
     */
    public static final class UserDirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRegistrarPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsSipRegistrarPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
            // The lookup goes to the SIP registrar table, while the name and qualifier are shared
            // with the other directory views.
            return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                     final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsSipRegistrarPathImpl<>(newParentPath);
        }
    }


    /**
     * Static dial string directory view; its name, qualifier and relocation follow the aggregate
     * view.
     */
    public static final class UserDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticDialStringDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsStaticDialStringDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // Only the table differs here: the shared name is looked up among static dial string
            // directories.
            return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                                  final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * Static user directory view of the server user directory option, built and relocated like the
     * views above.
     */
    public static final class UserDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticUserDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsStaticUserDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // The name from the parent stack is resolved against the static user directory table.
            return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                            final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * Views the server user directory as an Azure Active Directory object.
     */
    public static final class UserDirectoryAsAzureActiveDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAzureActiveDirectoryPathImpl<RE, BOE, SipAuthenticationStack> {

        public static final String QUALIFIER
                = SipAuthenticationOptions.Values.SERVER_USER_DIRECTORY_NAME.getAddress().toString();

        UserDirectoryAsAzureActiveDirectoryPathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<AzureActiveDirectory> getElement(final ConfigStatusConfiguration configuration) {
            // The Azure Active Directory table receives the same optional name as the other six
            // views.
            return getObjectTable(configuration).azureActiveDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getServerUserDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public UserDirectoryAsAzureActiveDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                             final ConfigStatusConfiguration configuration) {
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new UserDirectoryAsAzureActiveDirectoryPathImpl<>(newParentPath);
        }
    }


    /**
     * Unlike the directory views, this path does no table lookup. Its element is a value stored in
     * the parent stack's config, so it needs no getName step.
     */
    final class ClientUsrReferencePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends UsrReferencePathImpl<RE, BOE, SipAuthenticationStack> {

        /**
         * This qualifier comes from the client USR reference store's address, not from the options
         * used by the directory views.
         */
        public static final String QUALIFIER
                = SipAuthenticationOptions.Stores.CLIENT_USR_REFERENCE.getAddress().toString();

        ClientUsrReferencePathImpl(final SipAuthenticationStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipAuthenticationStackPath<RE, BOE, ?> getParentPath() {
            return (SipAuthenticationStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<UsrReference> getElement(final ConfigStatusConfiguration configuration) {
            // The parent stack has to resolve first; the reference is read from its config only
            // when that stack is present.
            final PbOptional<SipAuthenticationStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getClientUsrReference();
            }
            // An absent stack makes the reference absent too, the same empty result a directory
            // view gives for a missing parent.
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ClientUsrReferencePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                            final ConfigStatusConfiguration configuration) {
            // Relocation works like the directory views: the parent is moved, and this path is
            // rebuilt around it because it holds no state of its own.
            final SipAuthenticationStackPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            return new ClientUsrReferencePathImpl<>(newParentPath);
        }
    }
}
