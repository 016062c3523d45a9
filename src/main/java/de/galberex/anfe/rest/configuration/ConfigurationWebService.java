/*
 * Serves the REST endpoints for an anynode configuration working copy as an asynchronous task. On
 * start it registers six URL paths with the web-server registrar, and all of them feed one shared
 * connection queue. Each run drains that queue and dispatches every connection by URI suffix to a
 * request coroutine. The coroutines wait in a pending list and are resumed on later runs until
 * they finish. Coroutines that change the working copy resolve a backend, obtain the request's
 * access token and acquire exclusive access before they set, commit, revert or clean it. Release
 * first unregisters the paths and then drops every retained reference.
 */
package de.galberex.anfe.rest.configuration;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigState;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.anynode_session.CommitProtection;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationUpdaters;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Public task wrapper around Imp; all request handling, registration and cleanup happen in Imp
 * through the AsyncHaltTaskTemplate lifecycle hooks.
 */
public class ConfigurationWebService extends AsyncHaltTaskTemplate {

    /**
     * Identifies this wrapper class to the reference-counting framework of the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigurationWebService.class
    );

    /**
     * The finally block drops this factory's own reference to imp whether the constructor returns
     * or throws, so imp stays reachable only through the wrapper handed to the superclass
     * constructor.
     */
    public static ConfigurationWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                                      UserManagement userManagement,
                                                      BackendsService backendsService,
                                                      ConfigUploadConfigService configUploadConfigService,
                                                      TraceAnchorFactory anchorFactory) {
        ConfigurationWebService.Imp imp = new ConfigurationWebService.Imp(registrar, userManagement, backendsService, configUploadConfigService, anchorFactory);
        try {
            return new ConfigurationWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private ConfigurationWebService(ConfigurationWebService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Holds the retained services, the shared connection queue and the list of in-flight request
     * coroutines; the inner coroutine classes read these fields directly.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Separate sort for the implementation object, distinct from the wrapper's SORT.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigurationWebService.Imp.class
        );

        /**
         * Reading endpoints require only read access to configuration mode, while the PUT, POST
         * and DELETE sets below require read-write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
                .build();

        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        /**
         * Shared by both commit and revert, which are the two POST endpoints.
         */
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        /**
         * Each path is paired with a minimum and maximum API version passed to
         * RestRequestCoroutine; with both bounds at 0 the accepted range holds the single value 0.
         */
        private static final String PUT_SET = "/api/anynodeConfig/set";
        private static final int SET_VERSION_MIN = 0;
        private static final int SET_VERSION_MAX = 0;
        /**
         * runImpl matches these paths with endsWith, so the suffixes must stay distinct: "/state"
         * and "/status/get" do not end with each other, so neither request can be taken for the
         * other.
         */
        private static final String GET  = "/api/anynodeConfig/state";
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;
        private static final String POST_COMMIT  = "/api/anynodeConfig/commit";
        private static final int COMMIT_VERSION_MIN = 0;
        private static final int COMMIT_VERSION_MAX = 0;
        private static final String POST_REVERT  = "/api/anynodeConfig/revert";
        private static final int REVERT_VERSION_MIN = 0;
        private static final int REVERT_VERSION_MAX = 0;
        private static final String DELETE_CLEAN  = "/api/anynodeConfig/clean";
        private static final int CLEAN_VERSION_MIN = 0;
        private static final int CLEAN_VERSION_MAX = 0;
        private static final String GET_STATUS = "/api/anynodeConfig/status/get";
        private static final int GET_STATUS_VERSION_MIN = 0;
        private static final int GET_STATUS_VERSION_MAX = 0;

        /**
         * Passed as the extra registration argument only for the PUT upload path; the other paths
         * that use the same overload pass 0 instead.
         */
        private static final int BUFFER_SIZE = 1024;

        /**
         * Fields prefixed fix are retained once in the constructor and released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        private final ConfigUploadConfigService fixConfigUploadConfigService;

        /**
         * One queue serves every registered path, so a polled connection carries no endpoint of
         * its own; runImpl recovers it from the URI.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        private final ReferenceCountedObjectList.Builder<WebServerConnection> intWebserverConnectionList = ReferenceCountedObjectList.Builder.newInstance();
        private final ReferenceCountedObjectList.Builder<Backend<?, ?>> intBackendEntryList = ReferenceCountedObjectList.Builder.newInstance();

        /**
         * Keeps request coroutines alive across task runs; a coroutine that waits on a future or a
         * sub-coroutine stays here until a later run resumes it.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        public Imp(WebServerRequestQueueRegistrar registrar,
                   UserManagement userManagement,
                   BackendsService backendsService,
                   ConfigUploadConfigService configUploadConfigService,
                   TraceAnchorFactory anchorFactory) {
            // The null checks cover the registrar, user management and upload config service
            // before any of them is retained.
            super(SORT, ConfigurationWebService.class, anchorFactory);
            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(configUploadConfigService, "configUploadConfigService");

            // Each service is retained so it outlives the caller's reference, and its trace anchor
            // is completed from this task's parent anchor factory.
            fixRegistrar = References.retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = References.retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

            fixConfigUploadConfigService = References.retain(configUploadConfigService);
            fixConfigUploadConfigService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            final String trsMethod = "startImpl";
            super.startImpl();
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET);
            // The GET path uses the registration overload without the trailing numeric argument.
            fixRegistrar.addRequestQueue(
                    GET,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue);
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", POST_COMMIT);
            fixRegistrar.addRequestQueue(
                    POST_COMMIT,
                    ImmutableSet.of(WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(0));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", POST_REVERT);
            fixRegistrar.addRequestQueue(
                    POST_REVERT,
                    ImmutableSet.of(WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(0));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", DELETE_CLEAN);
            fixRegistrar.addRequestQueue(
                    DELETE_CLEAN,
                    ImmutableSet.of(WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(0));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", PUT_SET);
            fixRegistrar.addRequestQueue(
                    PUT_SET,
                    ImmutableSet.of(WebServerHttpMethod.PUT),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(BUFFER_SIZE));
            isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".", GET_STATUS);
            fixRegistrar.addRequestQueue(
                    GET_STATUS,
                    ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    intQueue,
                    PbIntUnsigned.valueOf(0));
            // Makes the queue alert this task once a connection can be polled; that alert is what
            // drives runImpl.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            super.runImpl();

            // Loops until poll returns an empty optional, so all connections queued before this
            // run are dispatched in one pass.
            while (true) {
                PbOptional<WebServerConnection> optionalConnection = intQueue.poll();
                try {
                    if (!optionalConnection.isPresent()) {
                        break;
                    }
                    String uri = optionalConnection.get().getUri();
                    // Dispatch trace: a URI ending in "/api/anynodeConfig/commit" fails the first
                    // two checks and gets a CommitRequestCoroutine; a URI matching none of the six
                    // suffixes is answered at once as an unimplemented function.
                    if (uri.endsWith(GET)) {
                        intPendingCoroutines.add(new GetStatusCoroutine(optionalConnection.get()));
                    } else if (uri.endsWith(PUT_SET)) {
                        intPendingCoroutines.add(new PutRequestCoroutine(optionalConnection.get()));
                    } else if (uri.endsWith(POST_COMMIT)) {
                        intPendingCoroutines.add(new CommitRequestCoroutine(optionalConnection.get()));
                    } else if (uri.endsWith(POST_REVERT)) {
                        intPendingCoroutines.add(new RevertRequestCoroutine(optionalConnection.get()));
                    } else if (uri.endsWith(DELETE_CLEAN)) {
                        intPendingCoroutines.add(new CleanRequestCoroutine(optionalConnection.get()));
                    } else if (uri.endsWith(GET_STATUS)) {
                        intPendingCoroutines.add(new GetStatusCoroutine(optionalConnection.get()));
                    } else {
                        RestResponseUtils.
                                completeWithUnimplementedFunction(optionalConnection.get(), isTrs, getClass(), "runImpl", uri);
                    }
                } finally {
                    // Runs on every iteration, including the empty poll that ends the loop, so the
                    // reference that poll returned is always released.
                    References.cleanup(optionalConnection);
                }
            }
            // Renewed at the end of every drain, just as in startImpl, so connections that arrive
            // after this run alert the task again.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            // Without a halt, each pending coroutine gets one resume step; on halt every coroutine
            // sees checkHalted return true and must complete within this pass, which
            // processAllAndAssertEmpty asserts before the task halts.
            if (!extHalt) {
                intPendingCoroutines.processAll();
            } else {
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
            }
        }

        @Override
        protected void onReleasePreparationImpl() {
            final String trsMethod = "onReleasePreparationImpl";
            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
            fixRegistrar.removeRequestQueue(GET);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", POST_COMMIT);
            fixRegistrar.removeRequestQueue(POST_COMMIT);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", POST_REVERT);
            fixRegistrar.removeRequestQueue(POST_REVERT);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", DELETE_CLEAN);
            fixRegistrar.removeRequestQueue(DELETE_CLEAN);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", PUT_SET);
            fixRegistrar.removeRequestQueue(PUT_SET);

            isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_STATUS);
            fixRegistrar.removeRequestQueue(GET_STATUS);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {

            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(fixConfigUploadConfigService);
            References.cleanup(intQueue);
            References.cleanup(intWebserverConnectionList);
            References.cleanup(intBackendEntryList);

            super.onReleaseImpl();
        }

        /**
         * Streams a backend configuration to the client through a download sub-coroutine,
         * optionally under the name given in the "filename" request parameter.
         */
        private class GetRequestCoroutine extends RestRequestCoroutine {

            private RestResponseUtils.DownloadAnynodeConfigurationCoroutine intDownloadAnynodeConfigurationCoroutine;

            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                // All coroutines share the task's halt flag, so a task halt stops every request at
                // its next resume.
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET;

                // The setup runs only on the first resume; later resumes skip straight to driving
                // the existing download coroutine.
                if (intDownloadAnynodeConfigurationCoroutine == null) {
                    PbOptional<String> filename = RestParameterUtils.getOptionalString(fixConnection, "filename");
                    isTrs.setProperty("filename", filename);
                    // Resolves the backend from the request parameters; the entry is released
                    // right after the download coroutine is created, since the coroutine receives
                    // the backend itself.
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intDownloadAnynodeConfigurationCoroutine = RestResponseUtils.DownloadAnynodeConfigurationCoroutine.newInstance(
                                isTrs,
                                trsMethod,
                                trsOperation,
                                isTask,
                                fixConnection,
                                backendEntry.backend(),
                                filename,
                                intHalt);
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                intDownloadAnynodeConfigurationCoroutine.process();

                // While the download is still running, the method returns and waits to be resumed
                // on a later task run.
                if (!intDownloadAnynodeConfigurationCoroutine.isEnd()) {
                    return;
                }

                // getResult is called only after isEnd is true; its value is discarded, and
                // setResult follows it.
                intDownloadAnynodeConfigurationCoroutine.getResult();
                setResult();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intDownloadAnynodeConfigurationCoroutine != null) {
                    intDownloadAnynodeConfigurationCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Takes an uploaded configuration file and stores it into the backend's working copy.
         * Every step is guarded by a null check or a flag, so each resume continues at the first
         * step that has not finished yet.
         */
        private class PutRequestCoroutine extends RestRequestCoroutine {

            /**
             * Released in releaseRequestImpl together with intAnynodeSession; the other fields
             * hold no reference that is released there.
             */
            private Backend<?,?> intBackend;
            private ExclusiveAccessToken intToken;
            /**
             * Stays true once set, so resumes after acquisition skip the acquire block.
             */
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private XzwoSystemSession intAnynodeSession;
            /**
             * Set once the update request is sent; its end signal wakes the task so the request
             * can continue.
             */
            private PbFutureResult<PbStore, AnynodeBackendException> intUpdatedConfigFuture;
            private RestRequestUtils.ReceiveCsConfigurationUploadCoroutine intFileUploadCoroutine;

            PutRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, PUT_SET, fixUserManagement, PUT_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = PUT_SET;

                // Resolves the backend once; the entry is released while intBackend keeps the
                // backend obtained from it.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    // The exclusive-access token comes from the request itself; it is used for
                    // acquisition and again for setConfig.
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs,
                                PUT_SET,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    // process returns false while acquisition is pending, so the request yields
                    // here and resumes when the task is signalled.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Cleared after success, so cleanupSubCoroutinesOnHalt does not process an
                    // acquisition that has already finished.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // Reached only once acquisition has succeeded or had succeeded on an earlier
                // resume, so setting the flag again is harmless.
                intExclusiveAccessAcquired = true;
                if (intAnynodeSession == null) {
                    // The session is fetched once and kept for its system identifier, which is
                    // used later in setConfig.
                    intAnynodeSession = RestBackendUtils.getAnynodeSession(isTrs, getClass(), trsMethod, PUT_SET, intBackend, fixConnection);
                }
                if (intFileUploadCoroutine == null) {
                    isTrs.append(getClass(), trsMethod, "Reading uploaded file...");
                    // The establisher is needed only to create the upload coroutine, so it is
                    // released right after the creation in finally.
                    XzwoSystemSessionEstablisher anynodeSessionEstablisher = intBackend.getAnynodeSessionEstablisher();
                    try {
                        intFileUploadCoroutine = RestRequestUtils.ReceiveCsConfigurationUploadCoroutine.newInstance(
                                isTrs,
                                PUT_SET,
                                isTask.asSignalable(),
                                fixConnection,
                                anynodeSessionEstablisher,
                                fixConfigUploadConfigService,
                                intHalt);
                    } finally {
                        References.cleanup(anynodeSessionEstablisher);
                    }
                }
                PbAsserts.assertNotNull(intFileUploadCoroutine, "intFileUploadCoroutine");
                // Yields until the upload coroutine has received and parsed the whole uploaded
                // file.
                if (!intFileUploadCoroutine.process()) {
                    return;
                }

                CsConfiguration uploadedConfiguration;
                try {
                     // A failure here is logged with its original cause and rethrown as a new
                     // PbException that carries a readable reason.
                     uploadedConfiguration = intFileUploadCoroutine.getResult();
                } catch (PbException unexpectedException) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, unexpectedException);
                    String reason = "Could not read uploaded configuration. Contents may be invalid.";
                    throw PbException.newInstance(reason);
                }

                if (intUpdatedConfigFuture == null) {
                    isTrs.append(getClass(), trsMethod, "Updating configuration...");
                    // Sends the uploaded configuration as a store of the ANYNODE variant to the
                    // backend for updating; the result arrives later through the future.
                    intUpdatedConfigFuture = intBackend.anynodeBackend().updateCsConfig(uploadedConfiguration.store(
                            false, true, true, CsObjectRecordNameSet.getEmptyInstance(),
                            CsConfigurationVariant.ANYNODE));
                    // The end signal wakes the task when the future finishes; it is removed again
                    // in releaseRequestImpl.
                    intUpdatedConfigFuture.addEndSignalable(isTask.asSignalable());
                }
                if (!intUpdatedConfigFuture.isEnd()) {
                    return;
                }

                PbStore updatedConfigurationStore;
                try {
                    updatedConfigurationStore = intUpdatedConfigFuture.get();
                } catch (AnynodeBackendException anynodeBackendException) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, anynodeBackendException);
                    String reason = "Uploaded configuration could not be updated. Contents may be invalid or anynode backend could not be reached.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, PUT_SET, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                isTrs.append(getClass(), trsMethod, "Restoring configuration...");
                // Restores the returned store into a configuration object and runs the
                // configuration updaters on it before converting it.
                CsConfiguration updatedConfiguration = CsConfigurationUpdaters.update(
                        isTrs,
                        CsConfiguration.restore(updatedConfigurationStore));
                isTrs.append(getClass(), trsMethod, "Converting configuration from XZWO...");
                // Any identifier the conversion needs is drawn fresh and at random from the
                // supplier.
                ConfigStatusConfiguration configFromXzwo = AnynodePartitioning.fromCsConfiguration(
                        updatedConfiguration,
                        () -> PbIdentifier.newRandomInstance()).getConfig();

                // Optional boolean parameter: true gives an ENABLE overwrite, false gives DISABLE,
                // and a missing parameter gives Overwrite.nothing().
                PbOptional<Boolean> commitProtection = RestParameterUtils.getOptionalBool(fixConnection, "commitProtection");
                isTrs.setProperty("commitProtection", commitProtection);
                Overwrite<CommitProtection> commitProtectionOverwrite;
                if (commitProtection.isPresent()) {
                    commitProtectionOverwrite = Overwrite.with(commitProtection.get() ? CommitProtection.ENABLE : CommitProtection.DISABLE);
                } else {
                    commitProtectionOverwrite = Overwrite.nothing();
                }

                PbOptional<PbIdentifier> systemIdentifier = PbOptional.of(intAnynodeSession.getSystemIdentifier());
                // Writes the converted configuration under the exclusive-access token, tagged with
                // the session's system identifier; the trailing argument stays empty.
                intBackend.anynodeConfigWorkingCopyService().setConfig(
                        intToken,
                        systemIdentifier,
                        configFromXzwo,
                        commitProtectionOverwrite,
                        PbOptional.empty());

                // The success response is sent only after setConfig returns, so a throwing
                // setConfig never answers with success.
                RestResponseUtils.completeWithSuccess(
                        fixConnection, isTrs, getClass(), trsMethod, PUT_SET);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                if (intUpdatedConfigFuture != null) {
                    intUpdatedConfigFuture.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanupNullable(intBackend);
                References.cleanupNullable(intAnynodeSession);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                if (intFileUploadCoroutine != null) {
                    intFileUploadCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Commits the working copy on the backend under exclusive access, recording the remote
         * address and the known user as the originator.
         */
        private class CommitRequestCoroutine extends RestRequestCoroutine {

            private Backend<?,?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private RestOriginator intOriginator;
            /**
             * The future of the asynchronous commit; its end signal wakes the task.
             */
            private PbFutureResult<AnynodeConfigSystemData, PbException> intCommitFuture;

            CommitRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, POST_COMMIT, fixUserManagement, POST_PERMISSIONS, COMMIT_VERSION_MIN, COMMIT_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = POST_COMMIT;

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                // This check is not guarded by a null check, so it runs on every resume: if commit
                // protection becomes active while acquisition or the commit future is pending, the
                // next resume fails with this exception.
                if (intBackend.anynodeConfigWorkingCopyService().getState().isCommitProtection()) {
                    String reason = "Configuration commit protection is active. Could not commit.";
                    throw PbException.newInstance(reason);
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs,
                                POST_COMMIT,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    // Yields while exclusive access is pending; the acquisition is then dropped so
                    // halt cleanup skips it.
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Builds the originator once from the remote address and, when user management
                // knows the connection's user, that user's generic identity; otherwise only the
                // address is recorded.
                if (intOriginator == null) {
                    InAddress address = fixConnection.getRequestRemoteAddress();
                    PbOptional<UsrUser> genericUser = fixConnection.getUser();
                    PbOptional<User> user = PbOptional.empty();
                    try {
                        user = fixUserManagement.lookup(genericUser);
                        if (user.isPresent()) {
                            intOriginator = RestOriginator.newInstance(address, PbOptional.of(user.get().genericUser()));
                        } else {
                            intOriginator = RestOriginator.newInstance(address, PbOptional.empty());
                        }
                    } finally {
                        // Both optionals are released whether the lookup succeeds or throws; user
                        // starts out empty so that the cleanup always has a value to release.
                        References.cleanup(genericUser);
                        References.cleanup(user);
                    }
                }
                if (intCommitFuture == null) {
                    isTrs.append(getClass(), trsMethod, "Initiating commit action...");
                    // Starts the commit only once; later resumes just check whether the future has
                    // ended.
                    intCommitFuture = intBackend.anynodeConfigWorkingCopyService().commit(
                            intToken,
                            intOriginator,
                            PbOptional.empty());
                    intCommitFuture.addEndSignalable(isTask.asSignalable());
                }
                if (!intCommitFuture.isEnd()) {
                    return;
                }
                try {
                    // get is reached only after isEnd is true; a failure is answered as a server
                    // error and then reported with RestRequestCompletedException.
                    intCommitFuture.get();
                } catch (PbException unexpectedException) {
                    RestResponseUtils.completeWithServerError(
                            fixConnection, isTrs, getClass(), trsMethod, POST_COMMIT, unexpectedException);
                    throw RestRequestCompletedException.newInstance(unexpectedException);
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, POST_COMMIT);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                if (intCommitFuture != null) {
                    intCommitFuture.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanupNullable(intBackend);
                References.cleanupNullable(intOriginator);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Reverts the working copy under exclusive access; the revert itself runs synchronously,
         * so the request ends in the same resume in which access is acquired.
         */
        private class RevertRequestCoroutine extends RestRequestCoroutine {

            private Backend<?,?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            RevertRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, POST_REVERT, fixUserManagement, POST_PERMISSIONS, REVERT_VERSION_MIN, REVERT_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = POST_REVERT;

                // Follows the same backend, token and exclusive-access steps as the other
                // modifying requests, each guarded so it runs once.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs,
                                POST_REVERT,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // get config, we need the revision
                Pair<PbOptional<AnynodeConfigSystemData>,Revision> configAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                try {
                    // A revert failure is answered as a server error on the connection and then
                    // ends the request through RestRequestCompletedException.
                    intBackend.anynodeConfigWorkingCopyService().revert(
                            intToken,
                            PbOptional.of(configAndRevision.getValue1()));
                } catch (PbException unexpectedException) {
                    RestResponseUtils.completeWithServerError(
                            fixConnection, isTrs, getClass(), trsMethod, POST_REVERT, unexpectedException);
                    throw RestRequestCompletedException.newInstance(unexpectedException);
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, POST_REVERT);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Handles the DELETE clean request on the working copy under exclusive access and finishes
         * in the same resume in which access is acquired.
         */
        private class CleanRequestCoroutine extends RestRequestCoroutine {

            private Backend<?,?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            CleanRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, DELETE_CLEAN, fixUserManagement, DELETE_PERMISSIONS, CLEAN_VERSION_MIN, CLEAN_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = DELETE_CLEAN;

                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs,
                                DELETE_CLEAN,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // The session is used only to read the system identifier and is released at once
                // in finally, so this class, unlike PutRequestCoroutine, keeps no session field.
                XzwoSystemSession anynodeSession = RestBackendUtils.getAnynodeSession(
                        isTrs, getClass(), trsMethod, DELETE_CLEAN, intBackend, fixConnection);
                PbOptional<PbIdentifier> systemIdentifier;
                try {
                    systemIdentifier = PbOptional.of(anynodeSession.getSystemIdentifier());
                } finally {
                    References.cleanup(anynodeSession);
                }
                // get config, we need the revision
                Pair<PbOptional<AnynodeConfigSystemData>,Revision> configAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                try {
                    // Cleans the working copy with the token, the system identifier and a value
                    // taken from the current configuration; a failure is answered as a server
                    // error and then ends the request.
                    intBackend.anynodeConfigWorkingCopyService().clean(
                            intToken,
                            systemIdentifier,
                            PbOptional.of(configAndRevision.getValue1()));
                } catch (PbException unexpectedException) {
                    RestResponseUtils.completeWithServerError(
                            fixConnection, isTrs, getClass(), trsMethod, DELETE_CLEAN, unexpectedException);
                    throw RestRequestCompletedException.newInstance(unexpectedException);
                }
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, DELETE_CLEAN);
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }

        /**
         * Answers with the working copy's current state rendered as JSON; it needs no exclusive
         * access or token and completes in a single resume.
         */
        private class GetStatusCoroutine extends RestRequestCoroutine {

            private Backend<?,?> intBackend;

            GetStatusCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET_STATUS, fixUserManagement, GET_PERMISSIONS, GET_STATUS_VERSION_MIN, GET_STATUS_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = GET_STATUS;

                // The backend is resolved on the first resume, and since nothing here yields, that
                // is the only resume.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                // The state is read at request time, so the response shows the working copy at the
                // moment of this resume.
                AnynodeConfigState state = intBackend.anynodeConfigWorkingCopyService().getState();

                RestResponseUtils.completeWithSuccess(
                        fixConnection, isTrs, getClass(), trsMethod, GET_STATUS, AnynodeConfigStateRest.toJson(state));

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }
        }
    }
}
