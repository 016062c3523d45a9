package de.galberex.anfe.rest.objects.routing_domains;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service for the source nodes of a routing domain. Each request is handled by its own
 * RestRequestCoroutine: get reads the list, add merges names into it, and set replaces it.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{
    /**
     * Holds the shared services and the permission sets that every request coroutine below checks
     * against.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Reading the source nodes needs only read access to configuration mode. Changing them,
         * through add (POST) or set (PUT), needs read-write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
        private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();


        /**
         * Reads the source telephony stack names of one routing domain from the working copy. It
         * answers with them as a JSON list and writes nothing back.
         */
        private final class GetSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            GetSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs, "/api/routingDomains/sourceNodes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/get";

                // The backend entry is held only while this request runs. The finally block
                // releases it on every path, including the RestRequestCompletedException thrown
                // after an error response.
                BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                try
                {
                    final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
                    final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                    // An empty config has nothing to read from. The request is answered with a
                    // server error, and the exception ends processing, since the response is
                    // already complete.
                    if (!configData.isPresent())
                    {
                        final String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                    // getRoutingDomain picks the routing domain out of all telephony router
                    // stacks, using the request on fixConnection.
                    final TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
                    final JsonArray response = CsObjectRecordNameSetRest.toJsonList(routingDomain.getConfig().getSourceTelephonyStackNames());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                    setResult();

                } finally { References.cleanupNullable(backendEntry); }
            }
        }

        /**
         * Adds the posted names to the routing domain's existing source nodes and stores the
         * result in the working copy. processRequestImpl may be called many times. Each step keeps
         * its progress in an int* field, so a step that already finished is not repeated when the
         * method is entered again.
         */
        private final class AddSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;


            AddSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs, "/api/routingDomains/sourceNodes/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/add";

                // The body receiver is created only once, so the partial read survives across
                // calls.
                if (intReceiveJsonArrayCoroutine == null)
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);

                // When the body is not complete yet, the method returns and is called again later.
                // None of the steps below has run at that point.
                if (!intReceiveJsonArrayCoroutine.process())
                    return;

                if (intReceivedJsonArray == null)
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                // The backend is taken from the entry once and kept in intBackend for later calls.
                // releaseRequestImpl releases it when the request ends.
                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // Exclusive access to the working copy must be held before reading it. That way
                // the read, the change and the write all act on one state.
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    if (!intAcquireExclusiveAccessCoroutine.process())
                        return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // The finished acquire coroutine is dropped, so cleanupSubCoroutinesOnHalt no
                    // longer drives it.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                // The flag is set only after acquisition has finished, so a re-entered call skips
                // the acquire step.
                intExclusiveAccessAcquired = true;

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    final String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                // Names that are not existing telephony stacks are only logged. They are still
                // added below, so the request is not rejected because of them.
                for (final CsObjectRecordName sourceNodeName : sourceNodeNames)
                {
                    if (!objects.telephonyStacks().contains(sourceNodeName))
                    {
                        isTrs.appendFmt(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
                    }
                }

                // Update routingDomain
                CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
                sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                TelephonyRouterOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                        .build();
                oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                // Replace modified routing domain in original configuration
                ConfigStatusObjectTable.Builder intObjectsBuilder = objects.newBuilder();
                // Only this routing domain is swapped in the object table. All other objects are
                // kept as they were read.
                oldRoutingDomain.replaceIn(intObjectsBuilder);

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(intObjectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try
                {
                    // The revision read above is passed along, so the write is tied to the config
                    // version this change was built from. A failure is logged, answered with a
                    // server error and turned into RestRequestCompletedException.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                }
                catch (final UnexpectedException e)
                {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }

                // The answer is read back from the config that setConfig returned, not from the
                // request. It therefore shows what was actually stored.
                final Optional<TelephonyRouterStack> newRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(oldRoutingDomain.getName());
                if (!newRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            /**
             * Releases the backend held in intBackend, then lets the base class finish its own
             * release.
             */
            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, any sub-coroutine that is still running is processed once more, so it can
             * see the halt and clean up its own state.
             */
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Replaces the routing domain's source nodes with exactly the names in the PUT body. Apart
         * from that it runs the same re-entrant steps as AddSourceNodesRequestCoroutine.
         */
        private final class SetSourceNodesRequestCoroutine extends RestRequestCoroutine
        {
            private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
            private JsonArray intReceivedJsonArray = null;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;


            SetSourceNodesRequestCoroutine(WebServerConnection connection)
            {
                super(connection, isTrs, "/api/routingDomains/sourceNodes/set", fixUserManagement, PUT_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() { return extHalt; }

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/routingDomains/sourceNodes/set";

                // The body receiver is created once and driven on every call until the body is
                // complete.
                if (intReceiveJsonArrayCoroutine == null)
                    intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);

                if (!intReceiveJsonArrayCoroutine.process())
                    return;

                if (intReceivedJsonArray == null)
                    intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

                // The backend is kept in intBackend across calls and released in
                // releaseRequestImpl.
                if (intBackend == null)
                {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanupNullable(backendEntry);
                    }
                }

                if (intToken == null)
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

                // Writing requires exclusive access to the working copy, which is acquired once
                // per request.
                if (!intExclusiveAccessAcquired)
                {
                    if (intAcquireExclusiveAccessCoroutine == null)
                        intAcquireExclusiveAccessCoroutine =
                                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    if (!intAcquireExclusiveAccessCoroutine.process())
                        return;
                    intAcquireExclusiveAccessCoroutine.getResult();
                    // The finished acquire coroutine is dropped so that halt cleanup skips it.
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                if (!configDataAndRevision.getValue0().isPresent())
                {
                    final String reason = "Could not find local config.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

                final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

                for (final CsObjectRecordName sourceNodeName : sourceNodeNames)
                {
                    // Unknown names are logged as notable, but they are still stored.
                    if (!objects.telephonyStacks().contains(sourceNodeName))
                    {
                        isTrs.appendFmtNotable(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
                    }
                }

                // Create new routingDomain
                final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = CsObjectRecordNameSet.Builder.newInstance();
                sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
                final TelephonyRouterOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder()
                        .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                        .build();
                oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

                // Replace modified routing domain in original configuration
                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                // Only the changed routing domain is replaced. All other objects stay as they were
                // read.
                oldRoutingDomain.replaceIn(objectsBuilder);
                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

                final Revision revision = configDataAndRevision.getValue1();
                final AnynodeConfigSystemData setConfigData;
                try
                {
                    // The revision that was read is written back with the change. Errors end the
                    // request with a server error.
                    setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
                }
                catch (final UnexpectedException e)
                {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
                    throw RestRequestCompletedException.newInstance(e);
                }

                // The response reflects the stored config that setConfig returned.
                final Optional<TelephonyRouterStack> newRoutingDomain = setConfigData.getData().getObjects().telephonyRouterStacks().get(oldRoutingDomain.getName());
                if (!newRoutingDomain.isPresent())
                {
                    final String reason = "Could not find modified routing domain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final JsonArray response = CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

                setResult();
            }

            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * Lets unfinished sub-coroutines see the halt before the base class cleans up.
             */
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
                if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
