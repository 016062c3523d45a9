package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * REST handlers for routing domains. Each request runs as a coroutine that edits the anynode
 * configuration working copy while holding exclusive access.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Applies a JSON body to one existing routing domain and answers with the domain as
         * stored. processRequestImpl can run several times for one request; every step is guarded
         * by a field so finished steps are not repeated after a return.
         */
        private class SetRequestCoroutine extends RestRequestCoroutine {
            // request parameters
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private JsonObject intJsonObject;
            // init
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public SetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/set",
                        fixUserManagement, PUT_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/set";
                // request parameters
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
                            isTrs, trsOperation,
                            isTask.asSignalable(), isTask.asAlertable(),
                            fixConnection, Defaultable.getDefault(),
                            intHalt
                    );
                }
                // Returns until the whole body has arrived; the next call resumes here.
                if (!intReceiveJsonObjectCoroutine.process()) return;
                // The result is captured only once, so a later resume never replaces it.
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }
                // init
                if (intBackend == null) {
                    // Only the backend is kept. The entry is released in the finally block even if
                    // getBackend throws, and the backend itself is released in releaseRequestImpl.
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                // This flag is what lets later resumes skip acquisition, so it must stay set once
                // access is held.
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    // Returns while the lock is pending. getResult is called afterwards so that a
                    // failed acquisition surfaces here.
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // Clearing the field stops cleanupSubCoroutinesOnHalt from driving a coroutine
                    // that has already finished.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // perform request
                final Pair<Optional<AnynodeConfigSystemData>,Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                // Without a readable configuration there is nothing to modify, so the request ends
                // as a server error.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    // The response is already complete; this exception only unwinds the coroutine.
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
                final TelephonyRouterStack requestedRoutingDomain;
                // The lookup reads the routing domain named by the request; if it is absent,
                // getRoutingDomain is expected to complete the response itself, so no null check
                // follows.
                final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                {
                    // The stored record is the base, and only what the JSON carries is applied on
                    // top of it. The name used below comes from this result.
                    requestedRoutingDomain = TelephonyRouterStackRest.copyWithJson(oldRoutingDomain, intJsonObject);
                }
                {
                    final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                    // Replaces the record that has the same name, leaving every other object as
                    // read.
                    requestedRoutingDomain.replaceIn(objectsBuilder);
                    final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();
                    final AnynodeConfigSystemData setConfigData;

                    final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                    final Revision revision = configDataAndRevision.getValue1();
                    try {
                        // Passing the revision read above ties the write to that snapshot.
                        // Overwrite.nothing() keeps setConfig from replacing anything beyond the
                        // objects built here.
                        setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                    } catch (UnexpectedException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        final String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        // A failed write (for example a revision conflict) is logged and answered
                        // with a server error, and nothing else is changed.
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final Optional<TelephonyRouterStack> newRoutingDomain;
                    {
                        // Read the domain back from what setConfig returned, not from the request,
                        // so the response shows the stored values after any normalisation by the
                        // backend.
                        final ConfigStatusObjectTable setObjects = setConfigData.getData().getObjects();
                        newRoutingDomain = setObjects.telephonyRouterStacks().get(requestedRoutingDomain.getName());
                    }
                    if (!newRoutingDomain.isPresent()) {
                        final String reason = "Could not find modified routing domain.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final JsonObject response = TelephonyRouterStackRest.toJson(newRoutingDomain.get());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                    // Marks the coroutine as finished so it is not resumed again.
                    setResult();
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                // Releases the backend taken in processRequestImpl; the backend may still be null
                // if the request stopped before it was set.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Each active sub-coroutine is processed once more so it can see the halt and
                // release what it holds.
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Set parameters of existing routing domain.
         */
        private class SetRequestCoroutineV0 extends RestRequestCoroutine {
            // init
            private Backend<?, ?> fixBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public SetRequestCoroutineV0(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/set?version=0";
                // init
                if (fixBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        fixBackend = backendEntry.getBackend();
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
                                isTrs, trsMethod,
                                isTask.asSignalable(),
                                fixConnection,
                                fixBackend,
                                intToken,
                                intHalt);
                    }
                    // Returns while the lock is pending; a later call resumes here.
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // main
                {
                    // The configuration is read only after exclusive access is held, so the
                    // revision passed to setConfig matches this read.
                    final Pair<Optional<AnynodeConfigSystemData>,Revision> configDataAndRevision = fixBackend.anynodeConfigWorkingCopyService().getConfig();
                    final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                    if (!configData.isPresent()) {
                        final String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                    {   // clarify the request
                        final Optional<String> optDomainName = RestParameterUtils.getOptionalString(fixConnection, "routingDomain");
                        // A missing domain parameter is answered as a bad parameter, not as a
                        // server error.
                        if (!optDomainName.isPresent()) {
                            final String reason = "Missing parameter: \"routingDomain\".";
                            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                            throw RestRequestCompletedException.newInstance(reason);
                        }
                        final Optional<String> displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");
                        {   // main
                            final String domainName = optDomainName.get();
                            final TelephonyRouterStackTable domainStacks = objects.telephonyRouterStacks();
                            // The record name is tried first. Display names (the comment field)
                            // are only scanned when no record matches and containsComment reports
                            // a hit.
                            Optional<TelephonyRouterStack> domainRecord = domainStacks.get(CsObjectRecordName.fromString(domainName));
                            if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
                                // maybe it's its name (aka comment in anynodeConfig)
                                for (TelephonyRouterStack domainStack : domainStacks) {
                                    if (domainStack.getComment().equals(domainName)) {
                                        // When a second domain has the same comment, the first
                                        // match is kept and the call is only logged; the request
                                        // still goes ahead on that first domain.
                                        if (domainRecord.isPresent()) {
                                            isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");
                                            break;
                                        }
                                        domainRecord = Optional.of(domainStack);
                                    }
                                }
                            }
                            // Neither the record name nor the comment matched, so the request is
                            // answered as a bad parameter.
                            if (!domainRecord.isPresent()) {
                                final String reason = "No routing domain with name \"" + domainName + "\" found.";
                                RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                throw RestRequestCompletedException.newInstance(reason);
                            }
                            // With no "displayName" parameter, the unchanged record is written
                            // back and the request still reports success.
                            TelephonyRouterStack newDomain = domainRecord.get();
                            if (displayName.isPresent()) {
                                newDomain = domainRecord.get().newBuilder().setComment(displayName.get()).build();
                            }
                            {   // update
                                final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                                // The replacement is found by record name, so it still targets the
                                // domain even when the match above was made by comment.
                                objectTableBuilder.telephonyRouterStacks().replace(newDomain);
                                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                                        .setObjects(objectTableBuilder.build()).build();
                                try {
                                    // The return value is not read; version 0 answers with a bare
                                    // success and no body.
                                    fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(configData.get().getSystemIdentifier()), newConfig, Overwrite.nothing(), Optional.of(configDataAndRevision.getValue1()));
                                } catch (UnexpectedException e) {
                                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                                    final String reason = "Error while setting the configuration.";
                                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                                    throw RestRequestCompletedException.newInstance(reason);
                                }
                                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                                setResult();
                            }
                        }
                    }
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(fixBackend);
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
         * Deletes one routing domain from the working copy and checks that it is gone.
         */
        private class RemoveRequestCoroutine extends RestRequestCoroutine {
            // init
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public RemoveRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/routingDomains/remove", fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/remove";
                // init
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        // The entry is released here while the backend stays held until
                        // releaseRequestImpl.
                        References.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                                isTrs, trsMethod,
                                isTask.asSignalable(),
                                fixConnection,
                                intBackend,
                                intToken,
                                intHalt);
                    }
                    // Returns while the lock is pending; intExclusiveAccessAcquired prevents
                    // acquiring it a second time.
                    if (!intAcquireExclusiveAccessCoroutine.process()) return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;
                // Read under exclusive access so the revision passed to setConfig matches this
                // snapshot.
                final Pair<Optional<AnynodeConfigSystemData>,Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                final TelephonyRouterStack lookupRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                {
                    final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                    // Removal is by record name, taken from the record that was looked up, not
                    // from raw request input.
                    objectsBuilder.telephonyRouterStacks().remove(lookupRoutingDomain.getName());
                    final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();
                    final AnynodeConfigSystemData setConfigData;

                    final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
                    final Revision revision = configDataAndRevision.getValue1();
                    try {
                        // Guarded by the revision read above; on failure the working copy keeps
                        // the domain.
                        setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                    } catch (UnexpectedException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        final String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    final Optional<TelephonyRouterStack> removedRoutingDomain;
                    {
                        final ConfigStatusObjectTable setObjects = setConfigData.getData().getObjects();
                        // Removal is confirmed by looking the name up in the returned
                        // configuration. A domain that is still present is reported as a server
                        // error rather than a success.
                        removedRoutingDomain = setObjects.telephonyRouterStacks().get(lookupRoutingDomain.getName());
                    }
                    if (removedRoutingDomain.isPresent()) {
                        final String reason = "Routing domain was not removed.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                    setResult();
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend is null when the request ended before initialisation;
                // cleanupNullable is used for that case.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // Only the lock coroutine can still be active here, because this request reads no
                // body.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
