/*
 * Exposes seven certificate issuance functions over RPC: reading the display and state tables,
 * fetching an issuance's certificate chain, renewing it, reading and writing ACME order options,
 * and removing an ACME order. The constructor registers every function on one shared request queue
 * and retains the services it needs. Each task run rereads the session's permissions, caches
 * whichever tables they allow, sends an update event when a cached table changes, then drains the
 * queue and dispatches each request by its function. The handlers that act on one issuance check
 * permissions, refresh the session, restore the key from the payload and then look up the entry.
 * Renewal waits on an asynchronous result, so it lives in a pending coroutine list that runImpl
 * drives and that must empty before a halt completes.
 */
package de.galberex.anfe.rpc_server_client.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeService;
import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.account.AcmeAccountService;
import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsTable;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptionsTable;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.acme.AcmeOrderServiceRpcOptions;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Thin public handle over Imp, which holds all state and does the work; the lifecycle of starting,
 * running and halting comes from AsyncHaltTaskTemplate.
 */
public final class CertificateIssuanceRpcService extends AsyncHaltTaskTemplate {

    /**
     * Identifies this class to the reference counting infrastructure and is passed to the base
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificateIssuanceRpcService.class);

    /**
     * Every function maps to PbDefaultable.getDefault(), so no function gets its own duration
     * here; the map is filled once in the static block and cannot change afterwards.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Needs only user interface access (next constant), the weakest requirement of the seven
     * functions.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET");

    /**
     * Used twice: in runImpl against the session's permissions to decide whether the table is
     * cached, and in processDisplayTableGet against the requesting user.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .build();

    /**
     * Sent to the session with no payload, so a client that receives it has to call the matching
     * get function to obtain the new table.
     */
    private static final RpcEventName CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED");

    /**
     * Unlike the display table, this table also needs monitoring read access (next constant).
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_STATE_TABLE_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_STATE_TABLE_GET");

    /**
     * Used both for caching in runImpl and for checking each get request.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_STATE_TABLE_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
            .build();

    /**
     * Sent when the cached state table appears, disappears or changes.
     */
    private static final RpcEventName CERTIFICATE_ISSUANCE_STATE_TABLE_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_STATE_TABLE_UPDATED");

    /**
     * Needs the same permissions as the state table get function.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET");

    /**
     * Checked on each request; the chain is looked up on demand and never cached.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
            .build();

    /**
     * Every write-side function, starting here, requires administration access on top of user
     * interface access.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_RENEW_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_RENEW");

    /**
     * Checked once, on the renew coroutine's first processImpl call.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_RENEW_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setAdministration(AccessPrivilege.ACCESS)
            .build();

    /**
     * Reads options from the ACME table, yet still requires administration access like the setter.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET");

    /**
     * Checked before the key is restored, so a caller without rights gets no key validation
     * feedback.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setAdministration(AccessPrivilege.ACCESS)
            .build();

    /**
     * Writes into the ACME table held by the ACME table service.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET");

    /**
     * Same set as the other administrative functions.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setAdministration(AccessPrivilege.ACCESS)
            .build();

    /**
     * Removes an ACME order from its account's options.
     */
    private static final RpcFunction CERTIFICATE_ISSUANCE_REMOVE_FUNCTION = RpcFunction.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_REMOVE");

    /**
     * Same set as the other administrative functions.
     */
    private static final Permissions CERTIFICATE_ISSUANCE_REMOVE_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setAdministration(AccessPrivilege.ACCESS)
            .build();

    static {
        // A mutable map is filled first and then copied, so the public RPC_FUNCTIONS is immutable;
        // Guava's copyOf also rejects null keys and values.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        // One entry per function constant; putting the same function twice would just overwrite
        // its entry.
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_STATE_TABLE_GET_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_RENEW_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_REMOVE_FUNCTION, PbDefaultable.getDefault());

        // The copy is the only value ever assigned to RPC_FUNCTIONS.
        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * The instance retains the implementation, so the local reference is always dropped in the
     * finally, also when construction throws.
     */
    public static CertificateIssuanceRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
            final UserManagement userManagement,
            final CertificateIssuanceTableService certificateIssuanceTableService,
            final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
            final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
            final AcmeTableService acmeTableService,
            final TraceAnchorFactory anchorFactory)
    {
        // Creating Imp already registers all seven functions and retains every service, so by this
        // point requests can start queueing.
        final Imp imp = new Imp(
                rpcFunctionRegistrar,
                rpcServerClientUserPermissionsService,
                userManagement,
                certificateIssuanceTableService,
                certificateIssuanceDisplayTableService,
                certificateIssuanceStateTableService,
                acmeTableService,
                anchorFactory);
        try {
            return new CertificateIssuanceRpcService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private, so instances come only from newInstance, which guarantees a fully built Imp.
     */
    private CertificateIssuanceRpcService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * The cast is valid because the only constructor accepts nothing but an Imp.
     */
    private Imp imp() {
        return (Imp)imp;
    }

    /**
     * All fields and handlers live here and run on the task, so the cached tables and the
     * coroutine list are only touched from runImpl and the handlers it calls.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Separate from the outer SORT so the implementation is counted on its own.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificateIssuanceRpcService.Imp.class);

        /**
         * Each of these services is retained in the constructor and released in onReleaseImpl.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserDataUpdatedSignaler fixRpcServerClientUserPermissionsService;
        private final UserManagement fixUserManagement;
        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        private final CertificateIssuanceDisplayTableService fixCertificateIssuanceDisplayTableService;
        private final CertificateIssuanceStateTableService fixCertificateIssuanceStateTableService;
        private final AcmeTableService fixAcmeTableService;
        /**
         * Display table as of the last runImpl; empty before the first run and while the session
         * lacks permission. The get handler answers from this field, not from the service.
         */
        private PbOptional<CertificateIssuanceDisplayTable> intDisplayTable = PbOptional.empty();
        /**
         * State table as of the last runImpl, with the same empty rules as the display table.
         */
        private PbOptional<CertificateIssuanceStateTable> intStateTable = PbOptional.empty();
        /**
         * One queue serves all seven functions; runImpl tells requests apart by getFunction().
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * Holds RenewCoroutine instances until they set a result; processAll returning false means
         * at least one is still pending.
         */
        private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        /**
         * The permissions signaler is retained without a null check, unlike the other arguments.
         */
        private Imp(
                final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
                final UserManagement userManagement,
                final CertificateIssuanceTableService certificateIssuanceTableService,
                final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
                final CertificateIssuanceStateTableService certificateIssuanceStateTableService,
                final AcmeTableService acmeTableService,
                final TraceAnchorFactory anchorFactory)
        {
            // The base constructor provides isTrs, whose parentAnchorFactory is handed to every
            // retained service below.
            super(SORT, CertificateIssuanceRpcService.class, anchorFactory);
            // The checks come before any retain or registration, so a null argument throws before
            // anything needs undoing.
            PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
            PbArguments.checkNotNull(certificateIssuanceDisplayTableService, "certificateIssuanceDisplayTableService");
            PbArguments.checkNotNull(certificateIssuanceStateTableService, "certificateIssuanceStateTableService");
            PbArguments.checkNotNull(acmeTableService, "acmeTableService");
            // Each service is retained and then anchored under this task's trace; the same pair of
            // steps repeats for every service below.
            fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
            fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            // Requests can arrive from here on; they wait in the queue until the first run, which
            // startImpl schedules.
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_STATE_TABLE_GET_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_RENEW_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_FUNCTION, intRequestQueue);
            fixRpcFunctionRegistrar.addFunction(CERTIFICATE_ISSUANCE_REMOVE_FUNCTION, intRequestQueue);

            fixRpcServerClientUserPermissionsService = References.retain(rpcServerClientUserPermissionsService);
            fixRpcServerClientUserPermissionsService.completeAnchor(isTrs.parentAnchorFactory());

            fixUserManagement = References.retain(userManagement);
            fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
            fixCertificateIssuanceTableService.completeAnchor(isTrs.parentAnchorFactory());

            fixCertificateIssuanceDisplayTableService = References.retain(certificateIssuanceDisplayTableService);
            fixCertificateIssuanceDisplayTableService.completeAnchor(isTrs.parentAnchorFactory());

            fixCertificateIssuanceStateTableService = References.retain(certificateIssuanceStateTableService);
            fixCertificateIssuanceStateTableService.completeAnchor(isTrs.parentAnchorFactory());

            fixAcmeTableService = References.retain(acmeTableService);
            fixAcmeTableService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            // The only explicit schedule; every later run is triggered by the signalables and the
            // alertable that runImpl registers.
            isTask.schedule();
        }

        /**
         * Runs whenever the task is scheduled or signalled. While halting it only drives the
         * pending coroutines and halts once all of them have finished; otherwise it refreshes the
         * cached tables, serves all queued requests and then drives the coroutines.
         */
        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";
            // During halt no queued request is dispatched any more; only coroutines are driven,
            // and the queue is cleared in onReleaseImpl.
            if (extHalt) {
                // A false result means a renewal is still pending; the run ends and the renewal's
                // end signalable brings the task back.
                if (!intPendingCoroutines.processAll()) {
                    return;
                }
                // Reached only once processAll reports that every coroutine has finished.
                haltTask();
                return;
            }
            // Locals start empty and are filled only when permitted, so losing a permission turns
            // the cached field empty on the next comparison.
            PbOptional<CertificateIssuanceDisplayTable> displayTable = PbOptional.empty();
            PbOptional<CertificateIssuanceStateTable> stateTable = PbOptional.empty();

            // Signalables are re-added on every run so a permission or table change schedules this
            // task again; each table is only watched and fetched while the session's permissions
            // allow reading it.
            fixRpcServerClientUserPermissionsService.addPermissionsUpdatedSignalable(isTask.asSignalable());
            // Registering before reading means a permission change that lands between the two
            // calls still signals the task instead of being missed.
            final Permissions permissions = fixRpcServerClientUserPermissionsService.getPermissions();

            if (permissions.includes(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS)) {
                // Registered before getTable for the same reason: an update after this point
                // reschedules the task.
                fixCertificateIssuanceDisplayTableService.addTableUpdatedSignalable(isTask.asSignalable());
                // Without sufficient permissions the table stays empty, which hides it from the
                // client and makes the get functions reply with no table.
                displayTable = PbOptional.of(fixCertificateIssuanceDisplayTableService.getTable());
            }

            if (permissions.includes(CERTIFICATE_ISSUANCE_STATE_TABLE_GET_MINIMUM_PERMISSIONS)) {
                fixCertificateIssuanceStateTableService.addTableUpdatedSignalable(isTask.asSignalable());
                stateTable = PbOptional.of(fixCertificateIssuanceStateTableService.getTable());
            }
            // Clients are notified only when the visible table actually changes, including when it
            // disappears because permissions were lost.
            if (!displayTable.equals(intDisplayTable)) {
                intDisplayTable = displayTable;
                if (intDisplayTable.isPresent()) {
                    // The trace property mirrors the cached table and is deleted when the table is
                    // hidden.
                    isTrs.setProperty("displayTable", intDisplayTable.get());
                } else {
                    isTrs.delProperty("displayTable");
                }
                // Sent after the cache is updated, so a get that follows the event sees the new
                // table.
                fixRpcServerClientUserPermissionsService.session().send(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED_EVENT);
            }
            if (!stateTable.equals(intStateTable)) {
                intStateTable = stateTable;
                if (intStateTable.isPresent()) {
                    isTrs.setProperty("stateTable", intStateTable.get());
                } else {
                    isTrs.delProperty("stateTable");
                }
                fixRpcServerClientUserPermissionsService.session().send(CERTIFICATE_ISSUANCE_STATE_TABLE_UPDATED_EVENT);
            }
            // Every queued request is handled in this run; the finally releases each polled
            // request even when handling throws.
            for (;;) {
                // An empty result means the queue is drained, which is the only exit from this
                // loop.
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }
                    // Anchors the request under this run's child anchor factory so handler traces
                    // nest beneath the task's trace.
                    request.get().completeAnchor(isTrs.childAnchorFactory());
                    if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION)) {
                        processDisplayTableGet(request.get());
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_STATE_TABLE_GET_FUNCTION)) {
                        processStateTableGet(request.get());
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_FUNCTION)) {
                        processCertificateChainGet(request.get());
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_RENEW_FUNCTION)) {
                        // Renew is the only function that does not complete synchronously, so it
                        // is handed to the pending coroutine list instead of being processed here.
                        intPendingCoroutines.add(new RenewCoroutine(request.get()));
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_FUNCTION)) {
                        processAcmeOrderOptionsGet(request.get());
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_FUNCTION)) {
                        processAcmeOrderOptionsSet(request.get());
                    } else if (request.get().getFunction().equals(CERTIFICATE_ISSUANCE_REMOVE_FUNCTION)) {
                        processRemove(request.get());
                    } else {
                        // Any function not matched above, which this file never registers, gets
                        // the generic unknown function reply.
                        RpcResponseUtils.completeWithUnknownFunction(request.get(), isTrs, getClass(), "runImpl");
                    }
                } finally {
                    // Also runs for the empty optional on the final iteration, because the break
                    // happens inside the try.
                    References.cleanup(request);
                }
            }
            // The alertable is registered after the queue is drained so a request arriving later
            // reschedules the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            // Called after dispatch so a RenewCoroutine added in this run gets its first
            // processImpl call now; outside halt the return value does not matter because nothing
            // waits on it.
            intPendingCoroutines.processAll();
        }

        /**
         * Releases in reverse order of setup: watchers and functions are removed first so no new
         * work arrives, then the queue is cleared and the retained services are released.
         */
        @Override
        protected void onReleaseImpl() {
            // Removing the signalables first stops permission or table changes from scheduling the
            // task while it is being torn down.
            fixRpcServerClientUserPermissionsService.removePermissionsUpdatedSignalable(isTask.asSignalable());
            fixCertificateIssuanceDisplayTableService.removeTableUpdatedSignalable(isTask.asSignalable());
            fixCertificateIssuanceStateTableService.removeTableUpdatedSignalable(isTask.asSignalable());
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_STATE_TABLE_GET_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_RENEW_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_FUNCTION);
            fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_ISSUANCE_REMOVE_FUNCTION);
            // The alertable is removed before clearing so clearing the queue cannot alert this
            // task.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            // Requests still queued, for example those that arrived during halt, are dropped here
            // without being dispatched.
            intRequestQueue.clear();

            // Each cleanup balances one retain from the constructor.
            References.cleanup(fixRpcFunctionRegistrar);
            References.cleanup(fixRpcServerClientUserPermissionsService);
            References.cleanup(fixUserManagement);
            References.cleanup(fixCertificateIssuanceTableService);
            References.cleanup(fixCertificateIssuanceDisplayTableService);
            References.cleanup(fixCertificateIssuanceStateTableService);
            References.cleanup(fixAcmeTableService);
            // The queue was created by this object, so it is released here as well, after being
            // cleared.
            References.cleanup(intRequestQueue);
            // The base class is released last, once everything this class set up is gone.
            super.onReleaseImpl();
        }

        /**
         * Reads and restores the "key" store from the payload. On a missing or invalid key the
         * request is completed with bad request and RpcRequestCompletedException tells the caller
         * to stop without answering again.
         */
        private CertificateIssuanceKey getKey(
                final RpcRequest request,
                final TraceStream trs,
                final Class<?> clazz,
                final String trsMethod)
                throws RpcRequestCompletedException
        {
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(clazz, "clazz");
            try {
                // A missing store is turned into a PbRestorationException so a missing key and a
                // malformed key share one bad request path.
                final PbOptional<PbStore> keyStore = request.getPayload().getStore("key");
                if (!keyStore.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance("key");
                }
                // Restored with the serialization options, the same options used when replies are
                // stored.
                final CertificateIssuanceKey key = CertificateIssuanceKey.restore(keyStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE);
                return key;
            } catch (final PbRestorationException e) {
                // Logged as notable on this task's trace stream, together with the caller's method
                // name.
                isTrs.appendFmtExceptionNotable(
                        getClass(),
                        trsMethod,
                        "Could not restore the certificate issuance key.",
                        e);
                // The request is completed before throwing, so every caller only returns and never
                // answers a second time.
                request.completeWithBadRequest();
                throw RpcRequestCompletedException.newInstance();
            }
        }

        /**
         * Same contract as getKey, but for the "options" store.
         */
        private AcmeOrderServiceRpcOptions getAcmeOrderOptions(
                final RpcRequest request,
                final TraceStream trs,
                final Class<?> clazz,
                final String trsMethod)
                throws RpcRequestCompletedException
        {
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(clazz, "clazz");
            try {
                // Same flow as getKey: a missing "options" store and a failed restore both end in
                // bad request.
                final PbOptional<PbStore> acmeOrderOptionsStore = request.getPayload().getStore("options");
                if (!acmeOrderOptionsStore.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance("options");
                }
                final AcmeOrderServiceRpcOptions acmeOrderOptions = AcmeOrderServiceRpcOptions.restore(acmeOrderOptionsStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE);
                return acmeOrderOptions;
            } catch (final PbRestorationException e) {
                isTrs.appendFmtExceptionNotable(
                        getClass(),
                        trsMethod,
                        "Could not restore the ACME order options.",
                        e);
                request.completeWithBadRequest();
                throw RpcRequestCompletedException.newInstance();
            }
        }

        /**
         * Answers from the cached table; runImpl refreshes the cache before draining the queue, so
         * the reply reflects the tables as of the current run.
         */
        private void processDisplayTableGet(final RpcRequest request) {
            final String trsMethod = "processDisplayTableGet";
            PbArguments.checkNotNull(request, "request");
            try {
                // On failure checkPermissions throws RpcRequestCompletedException after the
                // request has been answered, so the handler just returns; every handler below
                // follows this pattern.
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS, "get the certificate issuance display table");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            // An empty table means the caller lacked permission when the table was last refreshed;
            // the request then completes with no payload.
            if (intDisplayTable.isPresent()) {
                final PbStore.Builder result = PbStore.Builder.newInstance();

                // The table is nested under the "table" key in the reply.
                result.setStore("table", intDisplayTable.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
                request.complete(result.build());
            } else {
                request.complete();
            }
        }

        /**
         * Same flow as the display table get, but with the state table and its stricter
         * permissions.
         */
        private void processStateTableGet(final RpcRequest request) {
            final String trsMethod = "processStateTableGet";
            PbArguments.checkNotNull(request, "request");
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_STATE_TABLE_GET_MINIMUM_PERMISSIONS, "get the certificate issuance state table");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            // Empty when the session lacked monitoring read access at the last refresh, even if
            // this request's user passes the check above.
            if (intStateTable.isPresent()) {
                final PbStore.Builder result = PbStore.Builder.newInstance();

                result.setStore("table", intStateTable.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
                request.complete(result.build());
            } else {
                request.complete();
            }
        }

        /**
         * Looks the issuance up on demand for the given key instead of using a cached table.
         */
        private void processCertificateChainGet(final RpcRequest request) {
            final String trsMethod = "processCertificateChainGet";
            PbArguments.checkNotNull(request, "request");
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_CERTIFICATE_CHAIN_GET_MINIMUM_PERMISSIONS, "get the certificate chain");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            // Request handlers that act on a specific key refresh the session before doing the
            // work.
            request.sessionOrCreateSession().refresh();
            final CertificateIssuanceKey key;
            try {
                key = getKey(request, isTrs, getClass(), trsMethod);
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            // The looked-up entry is reference counted and released in the finally on every path.
            final PbOptional<CertificateIssuance> certificateIssuance = fixCertificateIssuanceTableService.getMapEntry(key);
            try {
                if (!certificateIssuance.isPresent()) {
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The certificate issuance service is unavailable."));
                    return;
                }
                final PbOptional<CryX509CertificateChainAndPrivateKey> value = certificateIssuance.get().getValue();
                // An issuance that has not yet produced a certificate completes without a chain
                // rather than with an error.
                if (value.isPresent()) {
                    final PbStore.Builder result = PbStore.Builder.newInstance();

                    // Only the chain obtained through toCertificateChain is stored in the reply,
                    // under "certificateChain".
                    result.setStore("certificateChain", value.get().toCertificateChain().store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    request.complete(result.build());
                } else {
                    request.complete();
                }
            } finally {
                References.cleanup(certificateIssuance);
            }
        }

        /**
         * Read-only counterpart of processAcmeOrderOptionsSet; it reads the current ACME table
         * once, with no retry loop.
         */
        private void processAcmeOrderOptionsGet(final RpcRequest request) {
            final String trsMethod = "processAcmeOrderOptionsGet";
            PbArguments.checkNotNull(request, "request");
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_GET_MINIMUM_PERMISSIONS, "get the ACME order options");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            request.sessionOrCreateSession().refresh();
            final CertificateIssuanceKey key;
            try {
                key = getKey(request, isTrs, getClass(), trsMethod);
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            // Only ACME-backed issuances have order options; other key kinds are rejected.
            if (!(key instanceof AcmeCertificateIssuanceKey)) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The certificate issuance service is not an ACME order service."));
                return;
            }
            final AcmeCertificateIssuanceKey acmeKey = (AcmeCertificateIssuanceKey)key;

            // The lookup walks service, account and order in turn, with a separate error for each
            // missing level.
            final PbOptional<AcmeTableEntry> acmeServiceOptions = fixAcmeTableService.getOptionsProvider().getValue().get(acmeKey.getAcmeServiceIdentifier());
            if (!acmeServiceOptions.isPresent()) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME service is unavailable."));
                return;
            }
            final PbOptional<AcmeAccountServiceOptions> acmeAccountServiceOptions = acmeServiceOptions.get().getAccounts().get(acmeKey.getAccountIdentifier());
            if (!acmeAccountServiceOptions.isPresent()) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME account service is unavailable."));
                return;
            }
            final PbOptional<AcmeOrderServiceOptions> acmeOrderServiceOptions = acmeAccountServiceOptions.get().getOrders().get(acmeKey.getOrderIdentifier());
            if (!acmeOrderServiceOptions.isPresent()) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME order service is unavailable."));
                return;
            }
            // Unlike the table gets, the options store is the whole reply rather than being nested
            // under a key.
            request.complete(AcmeOrderServiceRpcOptions.fromAcmeOrderServiceOptions(acmeOrderServiceOptions.get()).store(PbStoreOptions.SERIALIZATION_INSTANCE));
        }

        /**
         * Writes new order options into the ACME table through compare-and-set.
         */
        private void processAcmeOrderOptionsSet(final RpcRequest request) {
            final String trsMethod = "processAcmeOrderOptionsSet";
            PbArguments.checkNotNull(request, "request");
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_ACME_ORDER_OPTIONS_SET_MINIMUM_PERMISSIONS, "set the ACME order options");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            request.sessionOrCreateSession().refresh();
            final AcmeOrderServiceRpcOptions acmeOrderOptions;
            try {
                // The options are read before the key, so a payload missing both answers bad
                // request for the options and never tries the key.
                acmeOrderOptions = getAcmeOrderOptions(request, isTrs, getClass(), trsMethod);
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            final CertificateIssuanceKey key;
            try {
                key = getKey(request, isTrs, getClass(), trsMethod);
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            if (!(key instanceof AcmeCertificateIssuanceKey)) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The certificate issuance service is not an ACME order service."));
                return;
            }
            final AcmeCertificateIssuanceKey acmeKey = (AcmeCertificateIssuanceKey)key;

            // Rebuild the ACME table with the updated order and retry until the compare-and-set succeeds.
            for (;;) {
                // The table is reread on every attempt, so all lookups below run against the table
                // the compare-and-set will compare with.
                final AcmeTable oldAcmeTable = fixAcmeTableService.getOptionsProvider().getValue();

                final PbOptional<AcmeTableEntry> acmeServiceOptions = oldAcmeTable.get(acmeKey.getAcmeServiceIdentifier());
                // These lookups sit inside the loop, so an entry removed by a concurrent writer
                // between attempts ends the request with an error rather than a retry.
                if (!acmeServiceOptions.isPresent()) {
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME service is unavailable."));
                    return;
                }
                final PbOptional<AcmeAccountServiceOptions> acmeAccountServiceOptions = acmeServiceOptions.get().getAccounts().get(acmeKey.getAccountIdentifier());
                if (!acmeAccountServiceOptions.isPresent()) {
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME account service is unavailable."));
                    return;
                }
                final PbOptional<AcmeOrderServiceOptions> acmeOrderServiceOptions = acmeAccountServiceOptions.get().getOrders().get(acmeKey.getOrderIdentifier());
                if (!acmeOrderServiceOptions.isPresent()) {
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME order service is unavailable."));
                    return;
                }
                final AcmeOrderServiceOptions currentValue = acmeOrderServiceOptions.get();
                // Only the fields carried by the RPC options are changed; applyTo starts from the
                // current order options so values the client did not send are kept.
                final AcmeOrderServiceOptions newValue = acmeOrderOptions.applyTo(currentValue);

                // The table is immutable, so the change is rebuilt bottom-up: the order goes into
                // a new order table, that into a new account entry, that into a new account table,
                // that into a new ACME service entry and finally into a new ACME table.
                final AcmeAccountServiceOptions.Builder accountServiceOptionsBuilder = acmeAccountServiceOptions.get().newBuilder();

                // The builder starts from the account's current order table, so all other orders
                // are kept; only the one replaced below changes.
                final AcmeOrderServiceOptionsTable.Builder orderTableBuilder = accountServiceOptionsBuilder.getOrders().newBuilder();
                orderTableBuilder.replace(newValue);

                accountServiceOptionsBuilder.setOrders(orderTableBuilder.build());

                final AcmeTableEntry.Builder acmeServiceOptionsBuilder = acmeServiceOptions.get().newBuilder();

                final AcmeAccountServiceOptionsTable.Builder accountTableBuilder = acmeServiceOptionsBuilder.getAccounts().newBuilder();
                accountTableBuilder.replace(accountServiceOptionsBuilder.build());

                acmeServiceOptionsBuilder.setAccounts(accountTableBuilder.build());

                // Started from oldAcmeTable, so every other ACME service entry carries over
                // unchanged.
                final AcmeTable.Builder acmeTableBuilder = oldAcmeTable.newBuilder();
                acmeTableBuilder.replace(acmeServiceOptionsBuilder.build());

                // The write succeeds only if no one replaced the table since it was read;
                // otherwise the loop starts over from a fresh read, so a concurrent change is
                // never overwritten.
                if (fixAcmeTableService.getOptionsProvider().compareAndSet(oldAcmeTable, acmeTableBuilder.build())) {
                    break;
                }
            }
            // Reached only after a successful compare-and-set; every error path above has already
            // answered and returned.
            request.complete();
        }

        /**
         * Removes the order identified by the key from its account's options, leaving the ACME
         * service and account in place.
         */
        private void processRemove(final RpcRequest request) {
            final String trsMethod = "processRemove";
            PbArguments.checkNotNull(request, "request");
            try {
                RpcPermissionsUtils.checkPermissions(request, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_REMOVE_MINIMUM_PERMISSIONS, "remove the certificate issuance service");
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            request.sessionOrCreateSession().refresh();
            final CertificateIssuanceKey key;
            try {
                key = getKey(request, isTrs, getClass(), trsMethod);
            } catch (final RpcRequestCompletedException e) {
                return;
            }
            if (!(key instanceof AcmeCertificateIssuanceKey)) {
                request.completeWithError(AnynodefeReasonRpcException.newInstance("The certificate issuance service is not an ACME order service."));
                return;
            }
            final AcmeCertificateIssuanceKey acmeKey = (AcmeCertificateIssuanceKey)key;

            // getService returns a reference-counted entry released in the outer finally; the
            // account fetched below is released in the inner finally, so the account goes before
            // the service on every path.
            final PbOptional<AcmeService> acmeService = fixAcmeTableService.getService(acmeKey.getAcmeServiceIdentifier());
            try {
                if (!acmeService.isPresent()) {
                    request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME service is unavailable."));
                    return;
                }
                final PbOptional<AcmeAccountService> acmeAccountService = acmeService.get().getAccount(acmeKey.getAccountIdentifier());
                try {
                    if (!acmeAccountService.isPresent()) {
                        request.completeWithError(AnynodefeReasonRpcException.newInstance("The ACME account service is unavailable."));
                        return;
                    }
                    // Remove the order from the account options, retrying until the compare-and-set succeeds.
                    for (;;) {
                        // Unlike the setter, removal writes through the account's own options
                        // provider rather than rebuilding the whole ACME table.
                        final AcmeAccountServiceOptions accountOptions = acmeAccountService.get().optionsProvider().getValue();

                        AcmeOrderServiceOptionsTable orders = accountOptions.getOrders();
                        // An order that is already gone ends the loop without a write and the
                        // request still succeeds; for example a second remove of the same order
                        // completes normally.
                        if (orders.containsKey(acmeKey.getOrderIdentifier())) {
                            AcmeOrderServiceOptionsTable.Builder builder = orders.newBuilder();
                            builder.remove(acmeKey.getOrderIdentifier());
                            orders = builder.build();

                            final AcmeAccountServiceOptions newAccountOptions = accountOptions.newBuilder().setOrders(orders).build();

                            // A failed compare-and-set means the account options changed since the
                            // read, so the loop rereads them and checks the order again.
                            if (acmeAccountService.get().optionsProvider().compareAndSet(accountOptions, newAccountOptions)) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Reached both after a successful write and when the order was absent.
                    request.complete();
                } finally {
                    References.cleanup(acmeAccountService);
                }
            } finally {
                References.cleanup(acmeService);
            }
        }

        /**
         * Renewal runs as a coroutine because it waits on an asynchronous result; processImpl is
         * called again each time the task runs until setResult is called. The first call does the
         * checks and starts the renewal, later calls only poll the result.
         */
        private final class RenewCoroutine extends PbNoExceptCoroutine<PbVoid> {

            /**
             * Retained so the request outlives the run that created the coroutine; it is answered
             * in a later run.
             */
            private final RpcRequest fixRequest;
            /**
             * Null until the renewal has been started; it serves as the first-call marker in
             * processImpl.
             */
            private PbFutureResult<PbVoid, PbException> intResult;

            private RenewCoroutine(final RpcRequest request) {
                PbArguments.checkNotNull(request, "request");
                fixRequest = References.retain(request);
            }

            protected void processImpl() {
                final String trsMethod = "processImpl";
                // A null result marks the first call; permission check, key parsing and the lookup
                // happen exactly once per request.
                if (intResult == null) {
                    try {
                        // Each early exit below calls setResult, since an unfinished coroutine
                        // would keep processAll returning false and block the halt.
                        RpcPermissionsUtils.checkPermissions(fixRequest, isTrs, getClass(), trsMethod, fixUserManagement, CERTIFICATE_ISSUANCE_RENEW_MINIMUM_PERMISSIONS, "renew the certificate");
                    } catch (final RpcRequestCompletedException e) {
                        // The request has already been completed by the failed check, so the
                        // coroutine only has to finish.
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // The session is refreshed only once, on the first call, as with the
                    // synchronous handlers.
                    fixRequest.sessionOrCreateSession().refresh();
                    final CertificateIssuanceKey key;
                    try {
                        key = getKey(fixRequest, isTrs, getClass(), trsMethod);
                    } catch (final RpcRequestCompletedException e) {
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // Released in the finally right after the renewal has started; the coroutine
                    // keeps only the future and not the entry.
                    final PbOptional<CertificateIssuance> certificateIssuance = fixCertificateIssuanceTableService.getMapEntry(key);
                    try {
                        if (!certificateIssuance.isPresent()) {
                            fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("The certificate issuance service is unavailable."));
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // renew() returns a future that is polled on this and later calls.
                        intResult = certificateIssuance.get().renew();
                        // The task is signalled when the renewal ends, which reruns runImpl and,
                        // through processAll, this coroutine.
                        intResult.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(certificateIssuance);
                    }
                }
                // While the renewal is still running the coroutine stays pending; during halt it
                // records a halt exception so the halt can proceed instead of waiting for the
                // renewal.
                if (!intResult.isEnd()) {
                    if (extHalt) {
                        setHaltException();
                    }
                    return;
                }
                try {
                    // get() throws PbException when the renewal failed; its message becomes the
                    // reason sent to the caller.
                    intResult.get();
                } catch (final PbException e) {
                    fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance(e.getMessage()));
                    setResult(PbVoid.getInstance());
                    return;
                }
                // Success completes the request without a payload.
                fixRequest.complete();

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // A coroutine released before it completed the request, for example during halt,
                // answers with service unavailable so no caller is left without a response.
                if (!fixRequest.isCompleted()) {
                    fixRequest.completeWithServiceUnavailable();
                }
                References.cleanup(fixRequest);
                // The retained request is released here and only here, balancing the retain in the
                // constructor.
                return true;
            }
        }
    }
}
