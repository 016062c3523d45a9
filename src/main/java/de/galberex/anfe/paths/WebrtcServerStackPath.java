/*
 * Resolves the objects that a WebRTC server stack's configuration refers to by name: a user
 * directory, a websocket backend and an HTTP client. Each nested implementation keeps the stack's
 * path as its parent. Each getName call asks that parent for the stack element under the given
 * ConfigStatusConfiguration and reads one name from the stack's config. getElement then looks that
 * name up in one collection of the object table. Relocating a child moves its parent first and
 * builds a new child around the moved parent, so the receiver itself is never changed.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a WebRTC server stack under a base object record, with accessors for the objects the
 * stack refers to. The directory reference has one typed accessor for each of seven object kinds,
 * next to the configuration-dependent directoryPath; the backend reference likewise has
 * backendPath next to a websocket-typed accessor.
 */
public interface WebrtcServerStackPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, WebrtcServerStack> {

    /**
     * The return type is narrowed to the stack path so that relocated paths keep the
     * stack-specific accessors; every nested child class below relies on this when it relocates
     * its parent.
     */
    @Override
    WebrtcServerStackPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * Unlike the directoryAs accessors, this takes a configuration and returns an optional with a
     * wildcard type, so the caller gets no fixed directory kind and may get nothing at all.
     */
    PbOptional<? extends SubDirectoryPath<RE, BOE, WebrtcServerStack, ?>> directoryPath(ConfigStatusConfiguration configuration);

    /**
     * Each directoryAs accessor fixes the target kind without a configuration; in the nested
     * implementations, whether the configured name exists in that kind's table only shows up when
     * the returned path's getElement runs.
     */
    SubAggregateDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsAggregateDirectoryPath();

    SubAzureActiveDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsAzureActiveDirectoryPath();

    SubDbDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsDbDirectoryPath();

    SubLdapDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsLdapDirectoryPath();

    SubSipRegistrarPath<RE, BOE, WebrtcServerStack> directoryAsSipRegistrarPath();

    SubStaticDialStringDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsStaticDialStringDirectoryPath();

    SubStaticUserDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsStaticUserDirectoryPath();

    /**
     * Like directoryPath, this depends on a configuration and may be empty; backendAsWebsocketPath
     * is the variant that is typed for a websocket stack backend.
     */
    PbOptional<? extends SubWebrtcServerBackendPath<RE, BOE, WebrtcServerStack, ?>> backendPath(ConfigStatusConfiguration configuration);

    /**
     * Only one target type is declared for the HTTP client, so there is no configuration-dependent
     * optional variant as there is for the directory and the backend.
     */
    SubHttpClientPath<RE, BOE, WebrtcServerStack> httpClientPath();

    SubWebsocketStackPath<RE, BOE, WebrtcServerStack> backendAsWebsocketPath();


    /**
     * Path from a WebRTC server stack to the aggregate directory that its config names as user
     * directory. Apart from the constant below, the class declares no state; the parent is handed
     * to the superclass.
     */
    final class DirectoryAsAggregateDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAggregateDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        /**
         * Qualification string built from the address of the directory option. All seven directory
         * variants compute it the same way, so the qualification alone does not tell them apart.
         */
        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        /**
         * Because the parameter type is the stack path, the value given to the superclass is
         * always a stack path, and that is what lets getParentPath cast it back.
         */
        DirectoryAsAggregateDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        /**
         * Narrows the superclass's parent to the stack path type so that getName and relocate can
         * call stack-specific methods; the unchecked cast holds because the constructor accepts
         * nothing else.
         */
        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Looks the resolved name up in the aggregate directory collection. The name is passed on
         * as an optional, so a missing stack or an unset directory name reaches the lookup as an
         * empty optional and is not cut short here.
         */
        @Override
        public PbOptional<AggregateDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .aggregateDirectorys()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Looks up the parent stack under this configuration first. A missing stack gives an empty
         * name; otherwise the stack's user directory name is returned, which can itself be empty.
         * Example: a stack whose config names directory D yields D; with the stack removed from
         * the configuration, the result is empty even if D still exists.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        /**
         * The parent stack path is moved to the new base object under the given configuration, and
         * a fresh child is wrapped around it, so the new child reads the same config reference
         * from the relocated stack.
         */
        @Override
        public DirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsAggregateDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Same name resolution as the aggregate variant: the stack's user directory name, or empty
     * when the stack is missing. Only the target kind differs.
     */
    final class DirectoryAsAzureActiveDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubAzureActiveDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsAzureActiveDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the Azure Active Directory collection of the object table with that name.
         */
        @Override
        public PbOptional<AzureActiveDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .azureActiveDirectories()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsAzureActiveDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Database directory variant of the same user directory reference; getName and relocate behave
     * exactly as in the aggregate variant.
     */
    final class DirectoryAsDbDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubDbDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsDbDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the database directory collection with the user directory name.
         */
        @Override
        public PbOptional<DbDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .dbDirectories()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsDbDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsDbDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * LDAP directory variant of the user directory reference, with the same getName and relocate
     * behaviour as the other directory variants.
     */
    final class DirectoryAsLdapDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubLdapDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsLdapDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the LDAP directory collection with the user directory name.
         */
        @Override
        public PbOptional<LdapDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .ldapDirectories()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsLdapDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * The target here is a SIP registrar, yet getName still reads the user directory setting, so
     * the same configured name is tried against the registrar collection.
     */
    final class DirectoryAsSipRegistrarPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRegistrarPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsSipRegistrarPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the SIP registrar collection with the user directory name.
         */
        @Override
        public PbOptional<SipRegistrar> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .sipRegistrars()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsSipRegistrarPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Static dial string directory variant of the user directory reference; only the collection
     * that is searched differs from the other directory variants.
     */
    final class DirectoryAsStaticDialStringDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticDialStringDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsStaticDialStringDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the static dial string directory collection with the user directory name.
         */
        @Override
        public PbOptional<StaticDialStringDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .staticDialStringDirectories()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsStaticDialStringDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Static user directory variant of the user directory reference; its name resolution and
     * relocation match the other directory variants.
     */
    final class DirectoryAsStaticUserDirectoryPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStaticUserDirectoryPathImpl<RE, BOE, WebrtcServerStack> {

        public static final String QUALIFIER = WebrtcServerOptions.Values.DIRECTORY_NAME
                .getAddress().toString();

        DirectoryAsStaticUserDirectoryPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Searches the static user directory collection with the user directory name.
         */
        @Override
        public PbOptional<StaticUserDirectory> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .staticUserDirectories()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUsrDirectoryName();
            }
            return PbOptional.empty();
        }

        @Override
        public DirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new DirectoryAsStaticUserDirectoryPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Path from the stack to the websocket stack named by its backend setting. It differs from the
     * directory variants only in its qualifier, in reading getBackendName and in searching the
     * websocket stack collection.
     */
    final class BackendAsWebsocketStackPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubWebsocketStackPathImpl<RE, BOE, WebrtcServerStack> {

        /**
         * Built from the address of the backend option instead of the directory option.
         */
        public static final String QUALIFIER = WebrtcServerOptions.Values.BACKEND_NAME
                .getAddress().toString();

        BackendAsWebsocketStackPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<WebsocketStack> getElement(
                ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration)
                    .websocketStacks()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            // Returns the configured backend name as it stands; getElement only ever searches the
            // websocket stack collection with it.
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getBackendName();
            }
            return PbOptional.empty();
        }

        @Override
        public BackendAsWebsocketStackPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new BackendAsWebsocketStackPathImpl<>(
                    newParentPath);
        }

    }

    /**
     * Path from the stack to the HTTP client named in its config, built the same way as the
     * directory and backend paths.
     */
    final class HttpClientPathImpl<
            RE,
            BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubHttpClientPathImpl<RE, BOE, WebrtcServerStack> {

        /**
         * Built from the address of the HTTP client option.
         */
        public static final String QUALIFIER = WebrtcServerOptions.Values.HTTP_CLIENT_NAME
                .getAddress().toString();

        HttpClientPathImpl(
                WebrtcServerStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public WebrtcServerStackPath<RE, BOE, ?> getParentPath() {
            return (WebrtcServerStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<HttpClient> getElement(
                ConfigStatusConfiguration configuration) {
            // Searches the HTTP client collection with the configured HTTP client name.
            return getObjectTable(configuration)
                    .httpClients()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(
                ConfigStatusConfiguration configuration) {
            // Empty when the stack is missing from the configuration; otherwise the stack's
            // configured HTTP client name, which can itself be empty.
            PbOptional<WebrtcServerStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getHttpClientName();
            }
            return PbOptional.empty();
        }

        @Override
        public HttpClientPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            WebrtcServerStackPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new HttpClientPathImpl<>(
                    newParentPath);
        }

    }

}
