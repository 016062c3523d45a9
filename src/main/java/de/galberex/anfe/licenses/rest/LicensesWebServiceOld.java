/*
 * Serves five REST routes for reading, clearing and importing licenses, and for listing MAC
 * address system IDs, on top of a reference-counted task model. One dispatcher task drains the
 * queue shared by every route, checks the caller's permissions and routes each connection by its
 * exact URI to a per-operation queue or task. Imports run as a pipeline of tasks that hand the
 * connection along through maps: the body is read (file upload or JSON), an LOD request without a
 * device detours through the system ID task, the license is put to the backend, and a status task
 * polls the aggregated table every 50 ms until the new license shows a status or the request's
 * timeout passes. Each stage schedules the next, and all stages share the trace stream, the
 * backends service and the maps held by the inner implementation object. The outer class only
 * wraps that object and halts it before dropping its reference.
 */
package de.galberex.anfe.licenses.rest;

import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.cleanupNullable;
import static de.galberex.base.refcount.References.retain;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestPermissionsUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveFileUploadCoroutine;
import de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonObjectCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.exceptions.NotFoundError;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ByRef;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectMap.Builder;
import de.galberex.pb.rc.PbRcBaseObjectMap.Entry;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.task.Task;
import de.galberex.task.Task.TaskFunction;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.lic.system.LicSystemIdInfo;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * The licenses web service.
 * </p>
 * <p>
 * <u>API endpoints</u><br>
 * </p>
 * <p>
 * <code>GET</code> <code>/api/licenses/get</code> Retrieves the current list of
 * licenses. The optional <code>dateFormat</code> parameter selects the ISO format
 * used for date and time values.
 * </p>
 * <p>
 * <code>DELETE</code> <code>/api/licenses/clear</code> Removes all current
 * licenses.
 * </p>
 * <p>
 * <code>POST</code> <code>(PUT)</code> <code>/api/licenses/importFile</code>
 * Adds a new license from an uploaded license file. On success the license table
 * entry of the new license is returned as soon as its status is present. The
 * optional <code>timeout</code> parameter (default 30 seconds) limits the wait for
 * the status; <code>dateFormat</code> is optional as well.
 * </p>
 * <p>
 * <code>POST</code> <code>(PUT)</code> <code>/api/licenses/importLod</code>
 * Adds a new license requested from the community via an LOD key. The JSON body
 * has to contain <code>lodKey</code>, <code>emailAddress</code> and
 * <code>companyName</code>; <code>licensingDevice</code> is optional. Without a
 * licensing device the first available MAC address system ID is used. The
 * <code>timeout</code> and <code>dateFormat</code> parameters behave as for the
 * file import.
 * </p>
 * <p>
 * <code>GET</code> <code>/api/licenses/systemIds/get</code> Retrieves the list of
 * available MAC address system IDs.
 * </p>
 */
public final class LicensesWebServiceOld extends BaseReferenceCountedObject
{
    /**
     * Sort handed to the reference-counting base in the constructor; it ties instances of this
     * wrapper to the module and to this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        LicensesWebServiceOld.class);

    /**
     * Builds the service without a trace anchor factory, so the trace stream stays unanchored
     * until completeAnchor is called later.
     */
    public static LicensesWebServiceOld newInstance(WebServerRequestQueueRegistrar registrar,
        UserManagement userManagement, BackendsService backendsService)
    {
        return newInstance(registrar, userManagement, backendsService, PbOptional.empty());
    }

    /**
     * Builds the service with a trace anchor factory; the Imp constructor anchors its trace stream
     * right away, before it retains its dependencies.
     */
    public static LicensesWebServiceOld newInstance(WebServerRequestQueueRegistrar registrar,
        UserManagement userManagement, BackendsService backendsService, TraceAnchorFactory anchorFactory)
    {
        return newInstance(registrar, userManagement, backendsService, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here. Because Imp.newInstance also runs start, the returned service has
     * already registered its five routes and can receive requests.
     */
    public static LicensesWebServiceOld newInstance(WebServerRequestQueueRegistrar registrar,
        UserManagement userManagement, BackendsService backendsService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new LicensesWebServiceOld(registrar, userManagement, backendsService, anchorFactory);
    }

    /**
     * Forwards to Imp, which rejects a null factory. The retain and release pair keeps this
     * wrapper alive for the length of the call even if another holder drops its reference
     * meanwhile.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        retainReference();

        try
        {
            imp.completeAnchor(anchorFactory);
        }
        finally
        {
            releaseReference();
        }
    }

    /**
     * The implementation is halted before its reference is dropped, so in-flight tasks stop even
     * if other holders keep Imp alive.
     */
    @Override
    protected void onRelease()
    {
        imp.halt();
        // Drops the wrapper's own reference to Imp; Imp's onRelease, which unregisters the routes
        // and releases queues and maps, runs only when its last holder lets go.
        References.cleanup(imp);
    }

    private LicensesWebServiceOld(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
        BackendsService backendsService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // Imp.newInstance both constructs and starts the implementation, so the routes are
        // registered as part of building the wrapper.
        imp = Imp.newInstance(registrar, userManagement, backendsService, anchorFactory);
    }

    /**
     * Owned reference to the implementation; it is created once in the constructor and given up
     * only in onRelease.
     */
    private final Imp imp;

    /**
     * Holds all queues, maps and tasks behind the public wrapper. A request is routed from the
     * shared queue to one worker queue or map, and ownership of the connection reference moves
     * along that chain until a response is sent.
     */
    private static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * Sort for the implementation object, separate from the wrapper's sort so the two are
         * counted as different types.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            Imp.class);

        /**
         * Serves the license list route: it drains its own queue and answers each connection with
         * the aggregated license and status table as a JSON array.
         */
        private final class GetLicensesTask implements TaskFunction
        {
            private GetLicensesTask()
            {
            }

            @Override
            public void run(Task task)
            {
                // Every task function retains Imp for the whole run so the fields it reads stay
                // valid even if the last outside reference goes away mid-run.
                retainReference();

                try
                {
                    for (;;)
                    {
                        // poll hands over one connection at a time and returns empty once the
                        // queue is drained, which ends the loop.
                        PbOptional<WebServerConnection> connection = intGetLicensesQueue.poll();

                        try
                        {
                            if (!connection.isPresent())
                            {
                                break;
                            }

                            execute(connection.get());
                        }
                        finally
                        {
                            // Releases the reference poll handed over, both after a normal execute
                            // and when execute throws.
                            References.cleanup(connection);
                        }
                    }

                    intGetLicensesQueue.addCanPollAlertable(isGetLicensesTask.asAlertable());
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Gets the table, answers with no body when it is empty, and otherwise serialises it
             * with the requested date format.
             */
            private void execute(WebServerConnection connection)
            {
                final String trsMethod = "execute";
                final String trsOperation = GET;

                LicenseAndStatusTable licenseInfoTable;

                try
                {
                    // getLicenses may already have answered the request with an error before it
                    // throws, so the catch below only logs and returns.
                    licenseInfoTable = getLicenses(connection);
                }
                catch (NotFoundError e)
                {
                    // setNotable and delNotable bracket a single trace entry so only this failure
                    // is marked as notable.
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(getClass(), trsMethod, e.getMessage(), e, false);
                    isTrs.delNotable();
                    return;
                }

                // An empty table gives a success response with no body instead of an empty JSON
                // array.
                if (licenseInfoTable.isEmpty())
                {
                    RestResponseUtils.completeWithSuccess(connection, isTrs, getClass(), trsMethod, trsOperation);
                    isTrs.append(getClass(), trsMethod, "License table empty.");
                    return;
                }

                // dateFormat is read from the request parameters; an absent parameter gives an
                // empty optional that fromString maps to an empty format.
                final PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(connection, "dateFormat");
                // An unknown or missing dateFormat falls back to the default serialisation instead
                // of being rejected.
                final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                final JsonArray jsonList;

                if (iso.isPresent())
                {
                    // A recognised ISO format is passed through so every date and time value in
                    // the list uses it.
                    jsonList = LicenseAndStatusTableRest.toJsonList(licenseInfoTable, iso.get());
                }
                else
                {
                    jsonList = LicenseAndStatusTableRest.toJsonList(licenseInfoTable);
                }

                // The JSON array becomes the response body of a successful completion.
                RestResponseUtils.completeWithSuccess(connection, isTrs, getClass(), trsMethod, trsOperation, jsonList);
            }
        }

        /**
         * Serves the clear route: it drains its own queue and asks each request's backend to
         * remove all licenses, answering when the backend's future ends.
         */
        private final class ClearLicensesTask implements TaskFunction
        {
            public ClearLicensesTask()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    for (;;)
                    {
                        final PbOptional<WebServerConnection> connection = intClearLicensesQueue.poll();

                        try
                        {
                            if (!connection.isPresent())
                            {
                                break;
                            }

                            execute(connection.get());
                        }
                        finally
                        {
                            References.cleanup(connection);
                        }
                    }

                    intClearLicensesQueue.addCanPollAlertable(isClearLicensesTask.asAlertable());
                }
                finally
                {
                    releaseReference();
                }
            }

            private void execute(WebServerConnection connection)
            {
                // The connection has just come from poll, so a null here means a broken caller.
                PbArguments.checkNotNull(connection, "connection");

                final String trsMethod = "execute";

                isTrs.append(getClass(), trsMethod, "Clearing license table...");

                // retrieve backend entry
                BackendEntry<?> backendEntry = null;
                try
                {
                    // As in getLicenses, RestRequestCompletedException means the helper has
                    // already answered the request, so nothing else may be sent for it.
                    backendEntry = RestParameterUtils.getBackendEntry(connection, fixBackendsService, isTrs, getClass(), trsMethod,
                        DELETE_CLEAR);
                }
                catch (RestRequestCompletedException e)
                {
                    // The null-tolerant cleanup is used because the exception can arrive before
                    // any entry was assigned.
                    cleanupNullable(backendEntry);
                    return;
                }

                // The backend is kept as its own reference and is released next to the entry in
                // the finally block.
                final Backend<?, ?> backend = backendEntry.getBackend();

                try
                {
                    // clear licenses
                    final PbFutureResult<PbOptional<Void>, PbException> removeAllLicenses = backend.anynodeLicensesProvider()
                        .removeAllLicenses();

                    // The completion task is tied to the connection so the response is sent from
                    // the future's end signal and not from inside this method.
                    removeAllLicenses.addEndSignalable(Task.newInstance(connection, new TaskFunction()
                    {

                        @Override
                        public void run(Task task)
                        {
                            // The completion task retains Imp too, because it can run long after
                            // the queue task that created it has returned.
                            retainReference();

                            try
                            {
                                // get rethrows the failure of the removal; its empty result
                                // carries nothing and is discarded.
                                removeAllLicenses.get();
                                {
                                    RestResponseUtils.completeWithSuccess(connection, isTrs, getClass(), trsMethod, DELETE_CLEAR);
                                    isTrs.append(getClass(), "run", "License table cleared.");
                                }
                            }
                            catch (XzwoSystemIncompatibleException e)
                            {
                                // The incompatible-system case is caught first so it gets a client
                                // error with a fixed message, while any other PbException becomes
                                // a server error that carries the exception.
                                RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, DELETE_CLEAR,
                                    "No write access. XZWO system is incompatible. ");
                            }
                            catch (PbException e)
                            {
                                RestResponseUtils.completeWithServerError(connection, isTrs, getClass(), trsMethod, DELETE_CLEAR, e);
                            }
                            finally
                            {
                                // Each completion task is one-shot: it halts itself after handling
                                // the result.
                                task.halt();
                                releaseReference();
                            }
                        }
                    }).asSignalable());
                }
                finally
                {
                    // The completion callback uses only the future, the connection and the trace
                    // stream, so the entry and backend references can be released as soon as the
                    // removal has been issued.
                    cleanup(backendEntry);
                    cleanup(backend);
                }
            }
        }

        /**
         * Serves the file import route: it drains its own queue and starts a body upload for each
         * connection, then hands the decoded license to PutLicenseTask.
         */
        private final class ReadFileTask implements TaskFunction
        {
            /**
             * Creates a new object
             */
            private ReadFileTask()
            {
            }

            @Override
            public void run(Task task)
            {
                // Same retain pattern as the other queue tasks, so a halt during the loop cannot
                // free the queue being polled.
                retainReference();

                try
                {
                    for (;;)
                    {
                        final PbOptional<WebServerConnection> connection = intReadFileQueue.poll();

                        try
                        {
                            if (!connection.isPresent())
                            {
                                break;
                            }

                            execute(connection.get());
                        }
                        finally
                        {
                            References.cleanup(connection);
                        }
                    }

                    intReadFileQueue.addCanPollAlertable(isReadFileTask.asAlertable());
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Sets up a one-shot task that runs when the upload finishes, then creates and starts
             * the upload coroutine that signals it.
             */
            private void execute(WebServerConnection connection)
            {
                PbArguments.checkNotNull(connection, "connection");

                final String trsMethod = "execute";

                isTrs.append(getClass(), trsMethod, "Preparing to read file...");

                // The coroutine is stored in a one-element array because the anonymous task must
                // be created first, to be passed to the coroutine, yet needs to read the coroutine
                // later; a local variable assigned afterwards could not be captured.
                final ReceiveFileUploadCoroutine[] coroutine = new ReceiveFileUploadCoroutine[1];

                // Tying the task to the connection gives it the same lifetime scope as the request
                // it answers.
                final Task uploadTask = Task.newInstance(connection, new TaskFunction()
                {
                    @Override
                    public void run(Task task)
                    {
                        retainReference();

                        try
                        {
                            // verify that the upload coroutine exists
                            if (coroutine[0] == null)
                            {
                                return;
                            }

                            final PbBuffer body;
                            try
                            {
                                // getResult yields the whole uploaded body or throws; an upload
                                // failure is answered as a client error carrying the exception.
                                body = coroutine[0].getResult();
                            }
                            catch (PbException e)
                            {
                                RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, POST_IMPORT_FILE, e);
                                return;
                            }

                            // The body is decoded as a text-encoded store and restored into
                            // license options; a failed restore lands in the
                            // PbRestorationException branch with an "Invalid license-file." client
                            // error.
                            final LicLicenceOptions licenceOptions = LicLicenceOptions.restore(PbStore.decodeFromTextBuffer(body));

                            isTrs.append(getClass(), "run", "File read and triggering \"Put\" action.");

                            // save connection and license for post processing
                            intLicenseConnectionMap.put(licenceOptions, connection);
                            // PutLicenseTask is never attached to a queue alertable, so scheduling
                            // it here, or from the LOD callback, is the only way it runs.
                            isPutLicenseTask.schedule();
                        }
                        catch (PbRestorationException e)
                        {
                            isTrs.setNotable();
                            isTrs.appendFmtBuffer(getClass(), "run", e.getMessage(), e, false);
                            isTrs.delNotable();

                            RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, POST_IMPORT_FILE,
                                "Invalid license-file.");
                            return;
                        }
                        finally
                        {
                            // Halting in finally makes the upload task one-shot, whether it
                            // answered, handed the connection on or returned early.
                            task.halt();
                            releaseReference();
                        }
                    }
                });

                // The upload limit is 240 * 1024 * 1024 bytes, which is 251658240 bytes (240 MiB);
                // the same limit applies to the LOD JSON body.
                coroutine[0] = ReceiveFileUploadCoroutine.newInstance(isTrs, trsMethod, uploadTask.asSignalable(),
                    connection, PbIntUnsigned.valueOf(240 * 1024 * 1024), ByRef.newInstance(false));
                // process starts receiving the body; when it finishes, the coroutine signals
                // uploadTask, which then reads the result.
                coroutine[0].process();
            }
        }

        /**
         * Serves the LOD import route in two rounds per run: new connections from the LOD queue
         * first, then connections returning from GetSystemIdsTask with a chosen system ID.
         */
        private final class RequestLodTask implements TaskFunction
        {
            /**
             * Creates a new object
             */
            private RequestLodTask()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    for (;;)
                    {
                        // Every new LOD connection enters with an empty system ID, which
                        // prepareExecution reads as a request to parse the JSON body first.
                        final PbOptional<WebServerConnection> lodConnection = intLodQueue.poll();

                        try
                        {
                            if (!lodConnection.isPresent())
                            {
                                break;
                            }

                            prepareExecution(PbOptional.empty(), lodConnection.get());
                        }
                        finally
                        {
                            References.cleanup(lodConnection);
                        }
                    }

                    // Second round: entries placed by GetSystemIdsTask.finish, each pairing a
                    // connection with the system ID picked for it.
                    final Iterator<Entry<PbOptional<LicSystemId>, WebServerConnection>> iterator = intSystemIdConnectionMap.entrySet()
                        .iterator();

                    while (iterator.hasNext())
                    {
                        final Entry<PbOptional<LicSystemId>, WebServerConnection> entry = iterator.next();
                        final PbOptional<LicSystemId> systemId = entry.getKey();
                        final WebServerConnection connection = entry.getValue();

                        try
                        {
                            // The entry is removed only after prepareExecution returns normally;
                            // the connection taken from the entry is released in finally on every
                            // pass.
                            prepareExecution(systemId, connection);
                            iterator.remove();
                        }
                        finally
                        {
                            cleanup(connection);
                        }
                    }
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Takes one of two paths: a connection with stored JSON is continued with the given
             * system ID, any other connection has its JSON body read first.
             */
            private void prepareExecution(PbOptional<LicSystemId> systemId, WebServerConnection connection)
            {
                PbArguments.checkNotNull(connection, "connection");

                // A connection already in the JSON map has come back from GetSystemIdsTask with a
                // chosen system ID, so its body has already been parsed and is not read again.
                if (intConnectionJsonMap.containsKey(connection))
                {
                    if (!systemId.isPresent())
                    {
                        // Without a system ID no license can be requested, so this branch answers
                        // with a client error naming the request URI.
                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), "prepareExecution", connection.getUri(),
                            "Could not find a licensing device.");
                        isTrs.append(getClass(), "prepareExecution", "Licensing device not found.");
                    }
                    else
                    {
                        final JsonObject json = intConnectionJsonMap.get(connection);
                        isTrs.append(getClass(), "prepareExecution", "Triggering request with random system ID.");
                        // The stored JSON is passed with the chosen ID, so execute skips reading
                        // licensingDevice and goes straight to the license request once the other
                        // fields pass.
                        execute(systemId, json, connection);
                    }

                    // The stored JSON is removed on both branches so that a connection never runs
                    // twice through this path.
                    intConnectionJsonMap.remove(connection);
                    return;
                }

                isTrs.append(getClass(), "prepareExecution", "Reading body...");

                // Same one-element array pattern as the file upload, for the same reason: the task
                // must exist before the coroutine that signals it.
                final ReceiveJsonObjectCoroutine[] jsonCoroutine = new ReceiveJsonObjectCoroutine[1];

                // retrieve body
                final Task uploadTask = Task.newInstance(connection, new TaskFunction()
                {

                    @Override
                    public void run(Task task)
                    {
                        retainReference();

                        try
                        {
                            // verify that the JSON coroutine exists
                            if (jsonCoroutine[0] == null)
                            {
                                return;
                            }

                            final JsonObject jsonBody;
                            try
                            {
                                // getResult yields the parsed JSON object or throws; a read or
                                // parse failure is answered as a client error with the exception.
                                jsonBody = jsonCoroutine[0].getResult();
                            }
                            catch (PbException e)
                            {
                                RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), "run", connection.getUri(), e);
                                return;
                            }

                            // The system ID passed in is still empty on this path, so execute
                            // falls back to licensingDevice or automatic selection.
                            execute(systemId, jsonBody, connection);
                        }
                        finally
                        {
                            task.halt();
                            releaseReference();
                        }
                    }
                });

                // The upload task reads this connection's coroutine through jsonCoroutine and skips
                // its work while it is still null.
                jsonCoroutine[0] = ReceiveJsonObjectCoroutine.newInstance(isTrs, "prepareExecution", uploadTask.asSignalable(),
                    uploadTask.asAlertable(), connection, PbDefaultable.of(PbIntUnsigned.valueOf(240 * 1024 * 1024)), ByRef.newInstance(false));
            }

            /**
             * Checks the fields in the order lodKey, licensingDevice, emailAddress, companyName;
             * the first field that fails ends the request with a bad-parameter error naming it,
             * and later fields are not checked.
             */
            private void execute(PbOptional<LicSystemId> systemId, JsonObject json, WebServerConnection connection)
            {
                PbArguments.checkNotNull(connection, "connection");

                isTrs.append(getClass(), "execute", "Reading LOD information from JSON Object.");

                final PbOptional<String> lodKeyString = json.getString("lodKey");

                if (!lodKeyString.isPresent())
                {
                    RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD, "lodKey");
                    return;
                }

                // fromString takes the optional string and gives an empty result when the text is
                // not a valid LOD key, so a present but malformed key gets the same answer as a
                // missing one.
                final PbOptional<LodKey> lodKey = LodKey.fromString(lodKeyString);

                if (!lodKey.isPresent())
                {
                    RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD, "lodKey");
                    return;
                }

                // A system ID given by the caller overrides the one picked from the device list;
                // an unparsable licensingDevice is rejected, but an absent one falls through to
                // automatic selection.
                if (!systemId.isPresent())
                {
                    final PbOptional<String> licensingDeviceString = json.getString("licensingDevice");
                    // An absent licensingDevice gives an empty string optional and so an empty
                    // system ID, which the next check lets through.
                    systemId = LicSystemId.fromString(licensingDeviceString);

                    if (licensingDeviceString.isPresent() && !systemId.isPresent())
                    {
                        RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD,
                            "licensingDevice");
                        return;
                    }
                }

                final PbOptional<String> emailAddressString = json.getString("emailAddress");

                if (!emailAddressString.isPresent())
                {
                    RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD, "emailAddress");
                    return;
                }

                // As with the LOD key, a present but unparsable address is answered exactly like a
                // missing one.
                final PbOptional<LodEmailAddress> emailAddress = LodEmailAddress.fromString(emailAddressString);

                if (!emailAddress.isPresent())
                {
                    RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD, "emailAddress");
                    return;
                }

                // companyName is only checked for presence; any string the JSON holds is passed on
                // unchanged.
                final PbOptional<String> companyName = json.getString("companyName");

                if (!companyName.isPresent())
                {
                    RestResponseUtils.completeWithBadParameter(connection, isTrs, getClass(), "execute", POST_IMPORT_LOD, "companyName");
                    return;
                }

                // Without a system ID the request leaves here and comes back later:
                // GetSystemIdsTask picks the first MAC address ID and schedules this task again
                // with the stored JSON.
                if (!systemId.isPresent())
                {
                    isTrs.append(getClass(), "execute", "System ID will be randomly chosen...");

                    // The parsed JSON is parked under the connection so that, when RequestLodTask
                    // sees the connection again with a system ID, it can continue without reading
                    // the body a second time.
                    intConnectionJsonMap.put(connection, json);
                    // Offering into the system IDs queue alerts GetSystemIdsTask, which recognises
                    // this connection as an LOD request by its URI suffix.
                    intGetSystemIdsQueue.offer(connection);
                }
                else
                {
                    // All values are unwrapped here because each was checked for presence above,
                    // or in the systemId case was present on entry or set from licensingDevice.
                    requestLicense(connection, lodKey.get(), systemId.get(), emailAddress.get(), companyName.get());
                }
            }

            /**
             * Resolves the request's backend, reads the anynode system identifier from its config
             * and asks the community request service for a license, continuing when that future
             * ends.
             */
            private void requestLicense(WebServerConnection connection, LodKey lodKey, LicSystemId systemId, LodEmailAddress email,
                String company)
            {
                PbArguments.checkNotNull(connection, "connection");

                // retrieve backend entry
                BackendEntry<?> backendEntry = null;
                try
                {
                    backendEntry = RestParameterUtils.getBackendEntry(connection, fixBackendsService, isTrs, getClass(), "requestLicense",
                        POST_IMPORT_LOD);
                }
                catch (RestRequestCompletedException e)
                {
                    // As elsewhere, the helper has already answered the request, so this path only
                    // releases what it may hold and returns.
                    cleanupNullable(backendEntry);
                    return;
                }

                // get backend
                final Backend<?, ?> backend = backendEntry.getBackend();

                try
                {
                    // execute LOD request
                    isTrs.append(getClass(), "requestLicense", "Requesting LOD from community.");

                    // The community request needs the anynode system identifier; without config
                    // system data the request is answered with a server error.
                    final PbOptional<AnynodeConfigSystemData> configSystemData = backend.anynodeConfigService().config().get();

                    if (!configSystemData.isPresent())
                    {
                        isTrs.appendNotable(getClass(), "requestLicense", "No anynode system identifier available.");
                        RestResponseUtils.completeWithServerError(connection, isTrs, getClass(), "requestLicense", POST_IMPORT_LOD,
                            "No anynode system identifier available.");
                        return;
                    }

                    // request license from community
                    final CommunityRequestService communityRequestService = backend.communityRequestService();

                    // getLicense starts an asynchronous request; the future later yields the
                    // license options or a PbException.
                    final PbFutureResult<LicLicenceOptions, PbException> licenseFuture = communityRequestService
                        .getLicense(configSystemData.get().getSystemIdentifier(), lodKey, systemId, email, company);

                    licenseFuture.addEndSignalable(
                        Task.newInstance(connection, new TaskFunction()
                        {

                            @Override
                            public void run(Task task)
                            {
                                retainReference();

                                try
                                {
                                    // get rethrows a failed community request as PbException,
                                    // which the catch below turns into a client error.
                                    final LicLicenceOptions licLicence = licenseFuture.get();

                                    // save connection and license for post processing
                                    isTrs.append(getClass(), "run", "Got license from community. Triggering \"Put\" action.");

                                    // From this point both import routes share the same path:
                                    // PutLicenseTask puts the license and WaitForStatusTask waits
                                    // for its status.
                                    intLicenseConnectionMap.put(licLicence, connection);

                                    isPutLicenseTask.schedule();
                                }
                                catch (PbException e)
                                {
                                    final String message = e.getMessage();

                                    isTrs.setNotable();
                                    isTrs.appendFmtBuffer(getClass(), "run", message, e, false);
                                    isTrs.delNotable();

                                    // Messages that carry a community status code are passed to
                                    // the client unchanged; any other failure gets a generic text
                                    // so internal details stay out of the response.
                                    if (message.contains("Status code: "))
                                    {
                                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), "run", connection.getUri(),
                                            message);
                                    }
                                    else
                                    {
                                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), "run", connection.getUri(),
                                            "Could not get requested license.");
                                    }
                                }
                                finally
                                {
                                    task.halt();
                                    releaseReference();
                                }
                            }
                        }).asSignalable());
                }
                finally
                {
                    // The completion callback uses only the future and the connection, so the
                    // backend references can be released right after the request is issued.
                    cleanup(backendEntry);
                    cleanup(backend);
                }
            }
        }

        /**
         * Looks up the MAC address system IDs of a request's backend and either returns them as a
         * JSON list or picks the first one for a pending LOD request.
         */
        private final class GetSystemIdsTask implements TaskFunction
        {
            /**
             * Creates a new object
             */
            private GetSystemIdsTask()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    for (;;)
                    {
                        final PbOptional<WebServerConnection> connection = intGetSystemIdsQueue.poll();

                        try
                        {
                            if (!connection.isPresent())
                            {
                                break;
                            }

                            execute(connection.get());
                        }
                        finally
                        {
                            References.cleanup(connection);
                        }
                    }

                    intGetSystemIdsQueue.addCanPollAlertable(isGetSystemIdsTask.asAlertable());
                }
                finally
                {
                    releaseReference();
                }
            }

            private void execute(WebServerConnection connection)
            {
                PbArguments.checkNotNull(connection, "connection");

                final String trsMethod = "execute";
                // The request URI serves as the operation label because this task handles two
                // different routes.
                final String trsOperation = connection.getUri();

                // retrieve backend entry
                BackendEntry<?> backendEntry = null;
                try
                {
                    backendEntry = RestParameterUtils.getBackendEntry(connection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                }
                catch (RestRequestCompletedException e)
                {
                    cleanupNullable(backendEntry);
                    return;
                }

                // get backend
                final Backend<?, ?> backend = backendEntry.getBackend();

                try
                {
                    // get license module status
                    isTrs.append(getClass(), trsMethod, "Getting anynode config to get available system IDs.");

                    // The license module status is read as the backend's current value; an absent
                    // value ends the request with a client error instead of waiting.
                    final PbOptional<LicModuleStatus> licModuleStatus = backend.anynodeLicModuleStatus().getValue();

                    if (!licModuleStatus.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(), trsMethod, "No module status present.");
                        isTrs.delNotable();

                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, trsOperation,
                            "Could not retrieve license information.");
                        return;
                    }

                    // Only MAC address system IDs are kept, so both the returned list and the
                    // automatic LOD choice are drawn from that kind alone.
                    final LicSystemIdInfoList systemIdInfoList = licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds();

                    if (systemIdInfoList.isEmpty())
                    {
                        // For an LOD request this also ends the request, since no device can be
                        // chosen from an empty list.
                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, trsOperation,
                            "System ID list is empty.");
                        return;
                    }

                    finish(connection, systemIdInfoList);
                }
                finally
                {
                    cleanup(backendEntry);
                    cleanup(backend);
                }
            }

            private void finish(WebServerConnection connection, LicSystemIdInfoList systemIdInfoList)
            {
                PbArguments.checkNotNull(connection, "connection");
                PbArguments.checkNotNull(systemIdInfoList, "systemIdInfoList");

                // The same task serves both the public system ID endpoint and LOD requests without
                // a device, telling them apart by URI suffix.
                if (connection.getUri().endsWith(POST_IMPORT_LOD))
                {
                    isTrs.append(getClass(), "finish", "Triggering LOD request with random system ID.");

                    // The first entry of the MAC address list is used; execute has already
                    // rejected an empty list before reaching here.
                    intSystemIdConnectionMap.put(PbOptional.of(systemIdInfoList.get(0).getSystemId()), connection);

                    // RequestLodTask reads the system ID map in its second round and finds this
                    // connection's stored JSON, so the request resumes where execute left it.
                    isRequestLodTask.schedule();
                }
                else
                {
                    // For the public route the whole filtered list is serialised and returned.
                    final JsonArray jsonList = LicSystemIdInfoListRest.toJsonList(systemIdInfoList);

                    // complete request
                    RestResponseUtils.completeWithSuccess(connection, isTrs, getClass(), "finish", connection.getUri(), jsonList);
                }
            }
        }

        /**
         * Puts every license waiting in the license map to the request's backend under a freshly
         * generated record name, then hands each connection to WaitForStatusTask.
         */
        private final class PutLicenseTask implements TaskFunction
        {
            /**
             * Creates a new object
             */
            private PutLicenseTask()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    // Each entry is removed once execute returns normally, so a license is put at
                    // most once per entry; an entry whose execute throws stays in the map.
                    final Iterator<Entry<LicLicenceOptions, WebServerConnection>> iterator = intLicenseConnectionMap.entrySet()
                        .iterator();

                    while (iterator.hasNext())
                    {
                        final Entry<LicLicenceOptions, WebServerConnection> entry = iterator.next();
                        final LicLicenceOptions license = entry.getKey();
                        final WebServerConnection connection = entry.getValue();

                        try
                        {
                            execute(connection, license);
                            iterator.remove();
                        }
                        finally
                        {
                            // The connection read from the entry is released on each pass, whether
                            // or not the entry was removed.
                            cleanup(connection);
                        }
                    }
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Resolves the request's backend, issues the put and arranges a callback that either
             * starts the status wait or answers with an error.
             */
            private void execute(WebServerConnection connection, LicLicenceOptions license)
            {
                PbArguments.checkNotNull(connection, "connection");
                PbArguments.checkNotNull(license, "license");

                final String trsMethod = "execute";
                final String trsOperation = connection.getUri();

                // retrieve backend entry
                BackendEntry<?> backendEntry = null;
                try
                {
                    backendEntry = RestParameterUtils.getBackendEntry(connection, fixBackendsService, isTrs, getClass(), trsMethod,
                        trsOperation);
                }
                catch (RestRequestCompletedException e)
                {
                    cleanupNullable(backendEntry);
                    return;
                }

                // get backend
                final Backend<?, ?> backend = backendEntry.getBackend();

                try
                {
                    // put license
                    isTrs.append(getClass(), "execute", "Adding license...");

                    // generate record name
                    final CsObjectRecordName licenseName = CsObjectRecordName.newUuidInstance();

                    // putLicense is asynchronous; the future ends when the backend has accepted or
                    // rejected the license under the new record name.
                    final PbFutureResult<PbOptional<Void>, PbException> putLicenseFuture = backend.anynodeLicensesProvider()
                        .putLicense(licenseName, license, true);

                    putLicenseFuture.addEndSignalable(Task.newInstance(connection, new TaskFunction()
                    {
                        @Override
                        public void run(Task task)
                        {
                            retainReference();

                            try
                            {
                                // get rethrows a rejected put, so reaching the next line means the
                                // license was stored.
                                putLicenseFuture.get();

                                isTrs.append(getClass(), "run", "License added. Triggering wait for status.");

                                // save connection and license identifier for post processing
                                intLicenseIdentifierConnectionMap.put(licenseName, connection);
                                isWaitForStatusTask.schedule();
                            }
                            catch (XzwoSystemIncompatibleException e)
                            {
                                RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), "run", POST_IMPORT_FILE,
                                    "No write access. XZWO system is incompatible.");
                            }
                            catch (PbException e)
                            {
                                isTrs.setNotable();
                                isTrs.appendFmtBuffer(getClass(), "run", e.getMessage(), e, false);
                                isTrs.delNotable();
                                // Any failure other than the incompatible system is logged as
                                // notable and answered as a server error carrying the exception.
                                RestResponseUtils.completeWithServerError(connection, isTrs, getClass(), trsMethod, trsOperation, e);
                            }
                            finally
                            {
                                task.halt();
                                releaseReference();
                            }
                        }
                    }).asSignalable());
                }
                finally
                {
                    // Released right after issuing the put, because the callback needs only the
                    // future, the record name and the connection.
                    cleanup(backendEntry);
                    cleanup(backend);
                }
            }
        }

        /**
         * Both the shared clock and every per-connection timer come from this task's newTimer, so
         * this task runs on each clock tick, after each new put and when a timer runs out.
         */
        private final class WaitForStatusTask implements TaskFunction
        {
            /**
             * Creates a new object
             */
            private WaitForStatusTask()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    // Every pending record name and connection pair is checked on each run, not
                    // only the one whose put has just finished.
                    final Iterator<Entry<CsObjectRecordName, WebServerConnection>> iterator = intLicenseIdentifierConnectionMap
                        .entrySet()
                        .iterator();

                    while (iterator.hasNext())
                    {
                        final Entry<CsObjectRecordName, WebServerConnection> entry = iterator.next();
                        final CsObjectRecordName licenseName = entry.getKey();
                        final WebServerConnection connection = entry.getValue();

                        try
                        {
                            // A false result keeps the entry so a later clock tick polls the
                            // status again; only true removes both the entry and the connection's
                            // timer.
                            if (execute(connection, licenseName))
                            {
                                // Removing the timer map entry is what lets the clock stop once
                                // nothing is waiting, since the reschedule below checks that map.
                                intConnectionTimerMap.remove(connection);
                                iterator.remove();
                            }
                        }
                        finally
                        {
                            cleanup(connection);
                        }
                    }

                    // While any connection still has a timer, the task polls again every 50 ms
                    // until each status shows up or its timer runs out.
                    if (!intConnectionTimerMap.isEmpty())
                    {
                        intClock.schedule(50, TimeUnit.MILLISECONDS);
                    }
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Returns true once the request has been answered (success, timeout or NotFoundError)
             * and false while the license or its status is still missing.
             */
            private boolean execute(WebServerConnection connection, CsObjectRecordName licenseName)
            {
                PbArguments.checkNotNull(connection, "connection");

                final String trsMethod = "execute";
                final String trsOperation = connection.getUri();

                Timer timer = null;

                try
                {
                    // The first poll for a connection creates its timeout timer from the "timeout"
                    // parameter, 30 seconds by default, so a request with timeout=5 gets about one
                    // hundred 50 ms polls before the timer stops being scheduled.
                    if (!intConnectionTimerMap.containsKey(connection))
                    {
                        // timeout is a whole number of seconds read from the request parameters;
                        // any value present is used as given, and only absence selects 30.
                        final int timeout = RestParameterUtils.getOptionalInt(connection, "timeout").orElse(30);

                        isTrs.appendFmtBuffer(getClass(), trsMethod, "Creating new timer (" + timeout + " seconds timeout) for connection.",
                            connection, false);

                        // The timer is stored in the map and also kept in the local variable,
                        // whose reference is given up in finally.
                        timer = isWaitForStatusTask.newTimer();
                        intConnectionTimerMap.put(connection, timer);
                        timer.schedule(timeout, TimeUnit.SECONDS);
                    }
                    else
                    {
                        // The map lookup returns a value that is unwrapped with get; its presence
                        // is implied by the containsKey check above.
                        timer = intConnectionTimerMap.get(connection).get();
                    }

                    // An unscheduled timer means the timeout has passed, so the request ends with
                    // a client error rather than waiting longer.
                    if (!timer.isScheduled())
                    {
                        // The timeout is answered as a client error, and returning true also
                        // removes the entry and the timer mapping in run.
                        RestResponseUtils.completeWithClientError(connection, isTrs, getClass(), trsMethod, trsOperation,
                            "Could not find license.");
                        return true;
                    }

                    // The table is read fresh on every poll, so the lookup sees the license as
                    // soon as the aggregation service adds it.
                    final LicenseAndStatusTable licenseInfoTable = getLicenses(connection);
                    // The record name generated in PutLicenseTask is the key for the lookup.
                    final PbOptional<LicenseAndStatus> licenseAndStatus = licenseInfoTable.get(licenseName);

                    if (!licenseAndStatus.isPresent())
                    {
                        isTrs.append(getClass(), trsMethod, "Missing license and status.");
                        // The license may not be in the aggregated table yet right after the put,
                        // so this is treated as "try again" and not as a failure.
                        return false;
                    }

                    if (!licenseAndStatus.get().getStatus().isPresent())
                    {
                        isTrs.append(getClass(), trsMethod, "Status not yet present...");
                        return false;
                    }

                    // stop timer
                    timer.unschedule();

                    // retrieve date format
                    final PbOptional<String> dateFormat = RestParameterUtils.getOptionalString(connection, "dateFormat");
                    // Date format handling matches the list route: an unrecognised or missing
                    // dateFormat falls back to the default serialisation.
                    final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);

                    // complete request with success
                    final JsonObject json;

                    if (iso.isPresent())
                    {
                        json = LicenseAndStatusRest.toJson(licenseAndStatus.get(), iso.get());
                    }
                    else
                    {
                        json = LicenseAndStatusRest.toJson(licenseAndStatus.get());
                    }

                    // The single license with its status is returned as a JSON object, not as a
                    // one-element list.
                    RestResponseUtils.completeWithSuccess(connection, isTrs, getClass(), trsMethod, trsOperation, json);

                    return true;
                }
                catch (NotFoundError e)
                {
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(getClass(), trsMethod, e.getMessage(), e, false);
                    isTrs.delNotable();
                    // getLicenses has already completed the response, or could not find a backend,
                    // so the entry is finished and dropped.
                    return true;
                }
                finally
                {
                    // This only releases the local reference; the timer map still holds its own
                    // until the entry is removed.
                    cleanupNullable(timer);
                }
            }
        }

        public static Imp newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
            BackendsService backendsService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
            // Tasks and request handlers are set up only after construction, so the inner task
            // classes never see a partly built object.
            imp.start();
            return imp;
        }

        /**
         * Anchors the trace stream later, for services built without an anchor factory.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            retainReference();

            try
            {
                // The factory completes the anchor of this service's trace stream; the
                // dependencies' anchors were set up from its parent factory in the constructor.
                anchorFactory.createAndComplete(isTrs);
            }
            finally
            {
                releaseReference();
            }
        }

        /**
         * Stops every task and timer before release so that no callback runs against freed state;
         * release itself only removes handlers and drops references.
         */
        public void halt()
        {
            retainReference();

            try
            {
                isTrs.append(getClass(), "halt", "Task halt");

                // The dispatcher task is halted first, so no further connections are routed to the
                // worker tasks being halted after it.
                isTask.halt();
                isGetLicensesTask.halt();
                isClearLicensesTask.halt();
                isReadFileTask.halt();
                isRequestLodTask.halt();
                isGetSystemIdsTask.halt();
                isPutLicenseTask.halt();
                isWaitForStatusTask.halt();

                // Stopping the clock ends the 50 ms polling cycle of WaitForStatusTask.
                intClock.unschedule();

                // Pending status waits are stopped too; their connections are never answered after
                // the halt.
                for (Timer timer : intConnectionTimerMap.values())
                {
                    timer.unschedule();
                }
            }
            finally
            {
                releaseReference();
            }
        }

        @Override
        protected void onRelease()
        {
            // Handlers are removed before the queues are released so that the web server stops
            // offering new connections into freed queues.
            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET);
            fixRegistrar.removeRequestQueue(GET);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", DELETE_CLEAR);
            fixRegistrar.removeRequestQueue(DELETE_CLEAR);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", POST_IMPORT_FILE);
            fixRegistrar.removeRequestQueue(POST_IMPORT_FILE);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", POST_IMPORT_LOD);
            fixRegistrar.removeRequestQueue(POST_IMPORT_LOD);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET_SYSTEM_IDS);
            fixRegistrar.removeRequestQueue(GET_SYSTEM_IDS);

            isTrs.append(getClass(), "onRelease", "Release");

            // After the routes are gone, the trace stream, the three retained dependencies and
            // then every queue and map are released; releasing a queue or map is where its held
            // connections are given up.
            cleanup(isTrs);
            cleanup(fixRegistrar);
            cleanup(fixUserManagement);
            cleanup(fixBackendsService);

            // WebServerConnectionQueue
            cleanup(intQueue);
            cleanup(intGetLicensesQueue);
            cleanup(intClearLicensesQueue);
            cleanup(intReadFileQueue);

            // connection maps and system ID queue
            cleanup(intSystemIdConnectionMap);
            cleanup(intLodQueue);
            cleanup(intGetSystemIdsQueue);
            cleanup(intLicenseConnectionMap);
            cleanup(intLicenseIdentifierConnectionMap);

            // timers
            cleanup(intClock);
            cleanup(intConnectionTimerMap);
        }

        /**
         * Private so that instances come only from newInstance, which runs start right after
         * construction.
         */
        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService,
            PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            // The trace stream is anchored before the dependencies are retained so that their
            // anchors can use its parent anchor factory.
            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Each dependency is retained here and released in onRelease, and each is anchored
            // under this service's trace stream.
            fixRegistrar = retain(registrar);
            fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixBackendsService = retain(backendsService);
            fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * Binds every task to this object, arms the queue alertables and registers the five
         * routes, in that order, so no request can arrive before a task is able to handle it.
         */
        private void start()
        {
            isTrs.append(getClass(), "start", "Start");

            // Each task gets this object as its closure before any queue can alert it.
            isTask.setClosure(this);
            isGetLicensesTask.setClosure(this);
            isClearLicensesTask.setClosure(this);
            isReadFileTask.setClosure(this);
            isRequestLodTask.setClosure(this);
            isGetSystemIdsTask.setClosure(this);
            isPutLicenseTask.setClosure(this);
            isWaitForStatusTask.setClosure(this);

            // Five queues are armed here; the LOD queue is not, since TaskFunc schedules
            // RequestLodTask directly after each offer into it.
            intQueue.addCanPollAlertable(isTask.asAlertable());
            intGetLicensesQueue.addCanPollAlertable(isGetLicensesTask.asAlertable());
            intClearLicensesQueue.addCanPollAlertable(isClearLicensesTask.asAlertable());
            intReadFileQueue.addCanPollAlertable(isReadFileTask.asAlertable());
            intGetSystemIdsQueue.addCanPollAlertable(isGetSystemIdsTask.asAlertable());

            {
                isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET);
                // Every route is registered with the same shared queue, so all requests first pass
                // through TaskFunc for the permission check and routing.
                fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), intQueue);
            }

            {
                isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", DELETE_CLEAR);
                // DELETE and GET routes are registered without a buffer count (DELETE with 0),
                // while the two import routes allow BUFFER_SIZE, 128, for their bodies.
                fixRegistrar.addRequestQueue(DELETE_CLEAR, ImmutableSet.of(WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), intQueue,
                    PbIntUnsigned.valueOf(0));
            }

            {
                isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", POST_IMPORT_FILE);
                // Both import routes accept PUT as well as POST.
                fixRegistrar.addRequestQueue(POST_IMPORT_FILE, ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), intQueue,
                    PbIntUnsigned.valueOf(BUFFER_SIZE));
            }

            {
                isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", POST_IMPORT_LOD);
                fixRegistrar.addRequestQueue(POST_IMPORT_LOD, ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), intQueue,
                    PbIntUnsigned.valueOf(BUFFER_SIZE));
            }

            {
                isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET_SYSTEM_IDS);
                fixRegistrar.addRequestQueue(GET_SYSTEM_IDS, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] { RestApi.WEB_SERVER_REQUEST_DOMAIN }), intQueue);
            }
        }

        /**
         * Looks up the aggregated license and status table through the request's backend. On
         * failure the response has usually already been completed before NotFoundError is thrown,
         * so callers only log and stop.
         */
        private LicenseAndStatusTable getLicenses(WebServerConnection connection) throws NotFoundError
        {
            // The operation label is the list route even when WaitForStatusTask calls this method
            // for an import request.
            final String trsMethod = "getLicenses";
            final String trsOperation = GET;

            isTrs.append(getClass(), trsMethod, "Getting licenses...");

            // retrieve backend entry
            BackendEntry<?> backendEntry = null;
            try
            {
                backendEntry = RestParameterUtils.getBackendEntry(connection, fixBackendsService, isTrs, getClass(), trsMethod,
                    trsOperation);
            }
            catch (RestRequestCompletedException e)
            {
                cleanupNullable(backendEntry);
                // When getBackendEntry throws, it has already completed the request, so the error
                // is only a signal to the caller and no second response is sent.
                throw NotFoundError.newInstance("Could not find backend.");
            }

            // get backend
            final Backend<?, ?> backend = backendEntry.getBackend();

            try
            {
                // get license info table
                final PbOptional<LicenseAndStatusTableSystemData> licenseAndStatusTable = backend
                    .licenseAndStatusAggregationService().getValue();

                if (!licenseAndStatusTable.isPresent())
                {
                    // The server error is sent here before the throw, so callers catching
                    // NotFoundError must not answer again.
                    RestResponseUtils.completeWithServerError(connection, isTrs, getClass(), trsMethod, trsOperation,
                        "Could not get license and status table.");
                    throw NotFoundError.newInstance("Could not find license table.");
                }

                // finish
                isTrs.appendFmtBuffer(getClass(), "getLicenses", "Got licenses.", licenseAndStatusTable.get().getData().store(),
                    false);

                // The table is read from the system data after the backend references are released
                // in finally; it is not retained here.
                return licenseAndStatusTable.get().getData();
            }
            finally
            {
                // The backend references are released on every path, including the throw above.
                cleanup(backend);
                cleanup(backendEntry);
            }
        }

        /**
         * Dependencies retained in the constructor and released in onRelease; they are never
         * reassigned.
         */
        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final BackendsService fixBackendsService;
        private final UserManagement fixUserManagement;

        /**
         * One trace stream is shared by the dispatcher, every worker task and every completion
         * callback.
         */
        private final TraceStream isTrs = Trace.newStream(LicensesWebServiceOld.class);
        /**
         * Eight long-lived tasks, one per stage; each gets this object as its closure in start and
         * is halted in halt.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final Task isGetLicensesTask = Task.newInstance(new GetLicensesTask());
        private final Task isClearLicensesTask = Task.newInstance(new ClearLicensesTask());
        private final Task isReadFileTask = Task.newInstance(new ReadFileTask());
        private final Task isRequestLodTask = Task.newInstance(new RequestLodTask());
        private final Task isGetSystemIdsTask = Task.newInstance(new GetSystemIdsTask());
        private final Task isPutLicenseTask = Task.newInstance(new PutLicenseTask());
        private final Task isWaitForStatusTask = Task.newInstance(new WaitForStatusTask());

        /**
         * One shared clock drives the status polling; the per-connection timers only mark each
         * connection's deadline.
         */
        private final Timer intClock = isWaitForStatusTask.newTimer();
        /**
         * The queue behind all five registered routes, drained only by TaskFunc.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
        private final WebServerConnectionQueue intGetLicensesQueue = WebServerConnectionQueue.newInstance();
        private final WebServerConnectionQueue intClearLicensesQueue = WebServerConnectionQueue.newInstance();
        private final WebServerConnectionQueue intReadFileQueue = WebServerConnectionQueue.newInstance();
        /**
         * Connections returning from GetSystemIdsTask, keyed by the chosen system ID; the key type
         * is optional so RequestLodTask can pass it to prepareExecution unchanged.
         */
        private final ReferenceCountedObjectMap.Builder<PbOptional<LicSystemId>, WebServerConnection> intSystemIdConnectionMap = ReferenceCountedObjectMap.Builder
            .newInstance();
        private final WebServerConnectionQueue intGetSystemIdsQueue = WebServerConnectionQueue.newInstance();
        private final WebServerConnectionQueue intLodQueue = WebServerConnectionQueue.newInstance();
        /**
         * Connections waiting for PutLicenseTask, keyed by the license options each must put;
         * filled by both import routes.
         */
        private final ReferenceCountedObjectMap.Builder<LicLicenceOptions, WebServerConnection> intLicenseConnectionMap = ReferenceCountedObjectMap.Builder
            .newInstance();
        /**
         * Connections waiting for WaitForStatusTask, keyed by the record name their license was
         * stored under.
         */
        private final ReferenceCountedObjectMap.Builder<CsObjectRecordName, WebServerConnection> intLicenseIdentifierConnectionMap = ReferenceCountedObjectMap.Builder
            .newInstance();
        /**
         * Per-connection deadline timers; an entry is added on the first status poll and removed
         * only when that request is answered, so a non-empty map means some request is still
         * waiting.
         */
        private final Builder<WebServerConnection, Timer> intConnectionTimerMap = Builder.newInstance();
        /**
         * This map holds connections without reference counting; it is only valid because each
         * connection it holds is also held in the system ID queue or map.
         */
        private final HashMap<WebServerConnection, JsonObject> intConnectionJsonMap = new HashMap<>();

        /**
         * Passed at registration of the two import routes only.
         */
        private static final int BUFFER_SIZE = 128;
        /**
         * The five route paths are both registration keys and the exact strings TaskFunc compares
         * the request URI with.
         */
        private static final String GET = "/api/licenses/get";
        private static final String DELETE_CLEAR = "/api/licenses/clear";
        private static final String POST_IMPORT_FILE = "/api/licenses/importFile";
        private static final String POST_IMPORT_LOD = "/api/licenses/importLod";
        private static final String GET_SYSTEM_IDS = "/api/licenses/systemIds/get";

        /**
         * Dispatcher for the shared queue: each connection is permission-checked and then offered
         * to the queue or task for its route.
         */
        private final class TaskFunc implements TaskFunction
        {
            private TaskFunc()
            {
            }

            @Override
            public void run(Task task)
            {
                retainReference();

                try
                {
                    // The whole dispatch loop runs under the monitor; isMonitor is not declared in
                    // this class, so it comes from the base class.
                    synchronized (isMonitor)
                    {
                        for (;;)
                        {
                            // Every connection taken from the shared queue is released in the
                            // finally block below, including ones skipped by continue, so each
                            // routing branch must take its own reference when it hands the
                            // connection on.
                            final PbOptional<WebServerConnection> connection = intQueue.poll();

                            try
                            {
                                if (!connection.isPresent())
                                {
                                    break;
                                }

                                try
                                {
                                    // Throws after the permission helper has sent the error
                                    // response, so the continue below must not answer again.
                                    checkRequiredPermissions(connection.get());
                                }
                                catch (RestRequestCompletedException e)
                                {
                                    // The permission check has already sent the error response, so
                                    // the connection is dropped here without being routed.
                                    continue;
                                }

                                final String uri = connection.get().getUri();

                                // A URI that equals none of the five routes gets no branch and is
                                // only released in finally, without a response from this loop.
                                if (uri.equals(GET))
                                {
                                    isTrs.append(getClass(), "run", "Offering: Get license table.");
                                    intGetLicensesQueue.offer(connection.get());
                                }
                                else if (uri.equals(GET_SYSTEM_IDS))
                                {
                                    isTrs.append(getClass(), "run", "Offering: Get system IDs.");
                                    // The same queue also receives LOD requests without a device,
                                    // from RequestLodTask, and GetSystemIdsTask tells the two
                                    // apart by URI.
                                    intGetSystemIdsQueue.offer(connection.get());
                                }
                                else if (uri.equals(DELETE_CLEAR))
                                {
                                    isTrs.append(getClass(), "run", "Offering: Clear license table.");
                                    intClearLicensesQueue.offer(connection.get());
                                }
                                else if (uri.equals(POST_IMPORT_FILE))
                                {
                                    isTrs.append(getClass(), "run", "Offering: Read file (for import)");
                                    intReadFileQueue.offer(connection.get());
                                }
                                else if (uri.equals(POST_IMPORT_LOD))
                                {
                                    isTrs.append(getClass(), "run", "Triggering an LOD request.");

                                    // LOD imports go into their own queue; RequestLodTask handles
                                    // each with an empty system ID, read as "read the body first".
                                    intLodQueue.offer(connection.get());
                                    // Scheduling is needed because no alertable is armed on the
                                    // LOD queue; one run drains every connection offered so far.
                                    isRequestLodTask.schedule();
                                }
                            }
                            finally
                            {
                                cleanup(connection);
                            }
                        }

                        // Re-arming the alertable only after the queue is drained means the task
                        // wakes again on the next offer instead of spinning; the other worker
                        // loops follow the same pattern.
                        intQueue.addCanPollAlertable(isTask.asAlertable());
                    }
                }
                finally
                {
                    releaseReference();
                }
            }

            /**
             * Maps the HTTP method to the required configuration-mode privilege and lets the
             * permission helper answer and throw when the user lacks it.
             */
            private void checkRequiredPermissions(WebServerConnection connection) throws RestRequestCompletedException
            {
                PbArguments.checkNotNull(connection, "connection");

                final String trsMethod = "hasRequiredPermissions";

                // Methods other than GET, PUT, POST and DELETE pass without any permission check;
                // only the registered methods should reach this switch.
                switch (connection.getMethod())
                {
                    case GET:
                        // Reading routes, the license list and the system IDs, require read access
                        // to the configuration mode.
                        RestPermissionsUtils.checkPermissions(connection, isTrs, getClass(), trsMethod, connection.getUri(),
                            fixUserManagement,
                            Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build());
                        break;

                    case PUT:
                    case POST:
                    case DELETE:
                        // Clearing and both imports change licenses, so they require read-write
                        // access to the configuration mode.
                        RestPermissionsUtils.checkPermissions(connection, isTrs, getClass(), trsMethod, connection.getUri(),
                            fixUserManagement,
                            Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build());
                        break;

                    default:
                        break;
                }
            }

        }

    }
}
