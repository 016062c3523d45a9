/*
 * Defines how a websocket stack's configuration links to the objects it references, as navigable
 * paths, and supplies one path class per kind of link. Each path holds only its parent stack path.
 * To resolve, it first resolves the parent to the stack, then reads the referenced object's name
 * from the stack config, then looks that name up in the matching table of the configuration's
 * object table. Nothing is cached, so every call walks the chain again against whatever
 * configuration is passed in. Relocating rebuilds the same link on top of the parent path
 * relocated to another base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a websocket stack, with factory methods for the paths of the objects its config refers
 * to; RE, BOE and PE are handed through unchanged to every child path, and only BOE is bounded.
 */
public interface WebsocketStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, WebsocketStack> {
    /**
     * Narrows the inherited return type, so a relocated stack path still offers the child-path
     * methods below and the nested classes can rebuild themselves on it.
     */
    @Override
    WebsocketStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * The network controller and the network security profile each have their own name field in
     * the stack config, so each gets its own path.
     */
    SubNetworkControllerPath<RE, BOE, WebsocketStack> networkControllerPath();

    SubNetworkSecurityProfilePath<RE, BOE, WebsocketStack> networkSecurityProfilePath();

    /**
     * Unlike the directoryAs methods, this one takes a configuration and its result is optional,
     * so the path it returns may depend on the data in that configuration.
     */
    PbOptional<? extends SubDirectoryPath<RE, BOE, WebsocketStack, ?>> directoryPath(
            ConfigStatusConfiguration configuration);

    /**
     * This method and the six after it take no configuration, so they cannot check which kind of
     * directory the stack actually names; each returns a path that reads the same authentication
     * directory name but looks it up in a different table.
     */
    SubAggregateDirectoryPath<RE, BOE, WebsocketStack> directoryAsAggregateDirectoryPath();

    SubAzureActiveDirectoryPath<RE, BOE, WebsocketStack> directoryAsAzureActiveDirectoryPath();

    SubDbDirectoryPath<RE, BOE, WebsocketStack> directoryAsDbDirectoryPath();

    SubLdapDirectoryPath<RE, BOE, WebsocketStack> directoryAsLdapDirectoryPath();

    SubSipRegistrarPath<RE, BOE, WebsocketStack> directoryAsSipRegistrarPath();

    SubStaticDialStringDirectoryPath<RE, BOE, WebsocketStack> directoryAsStaticDialStringDirectoryPath();

    SubStaticUserDirectoryPath<RE, BOE, WebsocketStack> directoryAsStaticUserDirectoryPath();

    /**
     * Resolves the network controller named in the parent stack's config.
     */
    final class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkControllerPathImpl<RE, BOE, WebsocketStack> {
        /**
         * Computed once at class load from the option's address; getQualification returns this
         * fixed string for every instance.
         */
        public static final String QUALIFIER =
                WebsocketOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        /**
         * Package-private, so only code in this package creates it, and it accepts only a
         * websocket stack path, which is what keeps the unchecked cast in getParentPath valid.
         */
        NetworkControllerPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            // The superclass stores the parent under a wider type; the only way in is the
            // constructor above, so the cast cannot fail at run time.
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<NetworkController> getElement(ConfigStatusConfiguration configuration) {
            // Lookup is by name, so the result is empty whenever getName is empty, and also when
            // the name is not a key in the networkControllers table.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The stack is resolved again on each call, so changes between configurations passed
            // to successive calls are seen.
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // For example, if the stack's config names the controller nc1, this returns nc1,
                // and getElement then looks nc1 up in networkControllers().
                return parentObject.get().getConfig().getNetworkControllerName();
            } else {
                // A missing stack gives an empty name instead of an exception, and that empty name
                // carries on through getElement.
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the parent is relocated; this path keeps no state of its own, so wrapping the
            // new parent is enough to point the same link at the relocated stack.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<>(newParentPath);
        }
    }

    /**
     * Resolves the network security profile named in the parent stack's config, in the same steps
     * as the controller path but from a different config field and table.
     */
    final class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkSecurityProfilePathImpl<RE, BOE, WebsocketStack> {
        /**
         * Its own option address, distinct from the network controller's, so the two links report
         * different qualifications.
         */
        public static final String QUALIFIER =
                WebsocketOptions.Values.NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            // Same unchecked cast as in the controller path; the constructor's parameter type
            // guarantees it.
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<NetworkSecurityProfile> getElement(ConfigStatusConfiguration configuration) {
            // Queries networkSecurityProfiles(); a name that exists only in another table gives no
            // result here.
            return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads getNetworkSecurityProfileName; an empty field in the config gives an empty
                // name, which flows on into getElement.
                return parentObject.get().getConfig().getNetworkSecurityProfileName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The relocated parent is built first, then wrapped, so the returned path never refers
            // to the old base object.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<>(newParentPath);
        }
    }

    /**
     * Treats the stack's authentication directory as an aggregate directory.
     */
    final class DirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAggregateDirectoryPathImpl<RE, BOE, WebsocketStack> {
        /**
         * All seven directory variants build this same string from AUTHENTICATION_DIRECTORY_NAME,
         * so a qualification alone cannot tell them apart; only the class and the table it queries
         * differ.
         */
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsAggregateDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
            // The table is the only thing that sets this variant apart from the other directory
            // variants; the name it passes in is the same.
            return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Every directory variant reads this same field, so for a single stack they all
                // look up one and the same name.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Relocation keeps the variant: a relocated aggregate-directory path stays an
            // aggregate-directory path even if the new stack's directory has another kind.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Reads the authentication directory name and looks it up as an Azure Active Directory entry.
     */
    final class DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAzureActiveDirectoryPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsAzureActiveDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") final WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<AzureActiveDirectory> getElement(ConfigStatusConfiguration configuration) {
            // Queries azureActiveDirectories() with the name from getName below; an empty name
            // from a missing stack is passed straight through.
            return getObjectTable(configuration).azureActiveDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // If the parent stack is absent this branch is skipped, and the method returns
                // empty without touching the object table.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Builds a new instance instead of changing this one, so any path already handed out
            // still refers to the old base object.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsAzureActiveDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Looks up the authentication directory name in the database directory table.
     */
    final class DirectoryAsDbDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubDbDirectoryPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsDbDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") final WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<DbDirectory> getElement(ConfigStatusConfiguration configuration) {
            // Uses dbDirectories(); if the stack actually names a directory of another kind, that
            // entry is held in another table, not in this one.
            return getObjectTable(configuration).dbDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The name comes straight from the stack config; nothing here checks that it
                // refers to a database directory.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsDbDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Relocates the stack path first, since that is where the name is read; the
            // directory's own name is not changed here.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsDbDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Looks up the authentication directory name in the LDAP directory table.
     */
    final class DirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubLdapDirectoryPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsLdapDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
            // Builds on getName, so two table lookups are never made here: the stack lookup
            // happens inside getName and the directory lookup here.
            return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Same source field as the other directory variants; changing which config field
                // is read would have to be done in all seven to keep them consistent.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The return type is this concrete class, so callers that relocate keep access to
            // QUALIFIER and to the narrowed getParentPath.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsLdapDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Treats the authentication directory reference as naming a SIP registrar entry.
     */
    final class DirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRegistrarPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsSipRegistrarPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
            // Looks in sipRegistrars(), so a SIP registrar counts as one of the kinds of
            // authentication directory this stack can name.
            return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Read fresh from the current stack config on each call, so the resolved registrar
                // follows the configuration passed in.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Delegates to the parent's relocate with the same base name and configuration, and
            // creates a new path around its result.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsSipRegistrarPathImpl<>(newParentPath);
        }
    }

    /**
     * Looks up the authentication directory name in the static dial-string directory table.
     */
    final class DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticDialStringDirectoryPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsStaticDialStringDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
            // An empty name, or one missing from staticDialStringDirectories(), is returned to the
            // caller as an empty optional instead of an exception.
            return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // As in every variant, the field read from the stack config is the same; only the
                // table in getElement differs.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The new parent is typed as a websocket stack path, which satisfies the constructor
            // and keeps the cast in getParentPath valid.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * The last directory variant, resolving the authentication directory name against the static
     * user directory table.
     */
    final class DirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticUserDirectoryPathImpl<RE, BOE, WebsocketStack> {
        public static final String QUALIFIER =
                WebsocketOptions.Values.AUTHENTICATION_DIRECTORY_NAME.getAddress().toString();

        DirectoryAsStaticUserDirectoryPathImpl(WebsocketStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebsocketStackPath<RE, BOE, ?> getParentPath() {
            @SuppressWarnings("unchecked") final WebsocketStackPath<RE, BOE, ?> parentPath =
                    (WebsocketStackPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
            // Queries staticUserDirectories(); as with the other variants, the caller has to know
            // or test which kind of directory the stack names.
            return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<WebsocketStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // For example, if the stack names users1 as its authentication directory, each of
                // the seven directory variants gets users1 here, and which of them finds an
                // element depends on the table users1 is held in.
                return parentObject.get().getConfig().getAuthenticationDirectoryName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public DirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Relocation passes the configuration along because the parent may need it to build
            // its relocated path; this class only wraps the result.
            final WebsocketStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
        }
    }
}
