/*
 * Exposes one RPC function through which a caller with enough privileges starts the 20210910
 * planned migration. A public reference-counted wrapper owns an inner task. That task registers
 * the function with the RPC server at construction, collects incoming requests in a queue, and
 * drains the queue each time it is alerted to run. Each request gets a trace anchor and is checked
 * against a fixed minimum permission set. It then calls startMigration on the migration that
 * PlannedMigrations currently offers, if it offers one. On halt the task waits until its pending
 * list is fully processed before halting; on release it unregisters the function and drops its
 * retained references.
 */
package de.galberex.anfe.planned_migrations;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServer;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class PlannedMigrationsRpcService extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, PlannedMigrationsRpcService.class);

    public static PlannedMigrationsRpcService newInstance(
            RpcServer rpcServer,
            UserManagement userManagement,
            PlannedMigrations plannedMigrations,
            TraceAnchorFactory anchorFactory) {
        // Imp.newInstance has already set the task closure; the finally drops this method's
        // reference to imp once the wrapper has been built, and also if building it throws.
        Imp imp = Imp.newInstance(rpcServer, userManagement, plannedMigrations, anchorFactory);

        try {
            return new PlannedMigrationsRpcService(imp);
        } finally {
            References.cleanup(imp);
        }

    }

    private PlannedMigrationsRpcService(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private static final RpcFunction MIGRATION_20210910_START_FUNCTION =
                RpcFunction.newInstance("ANYNODEFE_MIGRATION_20210910_START");

        /**
         * To start the migration, a caller needs user-interface access plus read-write access to
         * both configuration mode and backends.
         */
        private static final Permissions MIGRATION_20210910_START_MINIMUM_PERMISSIONS =
                Permissions.Builder.newInstance()
                        .setUserInterface(AccessPrivilege.ACCESS)
                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                        .build();

        /**
         * Retained in the constructor and released in onReleaseImpl, so these stay usable for the
         * whole life of the task.
         */
        private final RpcServer fixRpcServer;
        private final UserManagement fixUserManagement;
        private final PlannedMigrations fixPlannedMigrations;

        public static Imp newInstance(
                RpcServer rpcServer,
                UserManagement userManagement,
                PlannedMigrations plannedMigrations,
                TraceAnchorFactory anchorFactory) {
            Imp instance = new Imp(rpcServer, userManagement, plannedMigrations, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * The RPC server puts requests for the registered function into this queue, and runImpl
         * drains it.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        /**
         * runImpl processes this list on every pass, and during halt the task waits until
         * processAll reports that it is done.
         */
        private final PendingNoExceptCoroutineList intPendingRequests = PendingNoExceptCoroutineList.newInstance();

        private Imp(
                RpcServer rpcServer,
                UserManagement userManagement,
                PlannedMigrations plannedMigrations,
                TraceAnchorFactory anchorFactory) {
            super(SORT, PlannedMigrationsRpcService.class, anchorFactory);

            PbArguments.checkNotNull(rpcServer, "rpcServer");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(plannedMigrations, "plannedMigrations");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            fixRpcServer = References.retain(rpcServer);
            fixUserManagement = References.retain(userManagement);
            fixPlannedMigrations = References.retain(plannedMigrations);

            // register rpc functions
            fixRpcServer.addFunction(
                    MIGRATION_20210910_START_FUNCTION,
                    intRequestQueue);
        }

        @Override
        protected void startImpl() {
            // Asks to be alerted when the queue can be polled; runImpl adds the alertable again
            // after each drain, so every batch of requests wakes the task.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            // Once halt is requested, the queue is no longer polled; if processAll returns false,
            // the task returns and halts only on a later run that finds nothing pending.
            if (extHalt) {
                if (!intPendingRequests.processAll()) {
                    // wait for pending requests to be completed
                    return;
                }

                haltTask();
                return;
            }

            // Polls until the queue reports empty, so all requests queued before this run are
            // handled in one pass.
            for (; ; ) {
                final PbOptional<RpcRequest> request = intRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        break;
                    }

                    // The anchor is completed before dispatch, so traces written while handling
                    // the request hang below this task's trace.
                    request.get().completeAnchor(isTrs.childAnchorFactory());

                    if (request.get().getFunction().equals(MIGRATION_20210910_START_FUNCTION)) {
                        processMigration20210910Start(request.get());
                    } else {
                        // Only the migration start function is registered, but any other function
                        // name is still logged and answered with an internal server error, so the
                        // caller gets a reply.
                        isTrs.appendFmtNotable(
                                getClass(),
                                "runImpl",
                                "Unexpected request: %s",
                                request.get().getFunction());
                        request.get().completeWithInternalServerError();
                    }
                } finally {
                    // Releases the polled optional on every iteration, including the empty one
                    // that ends the loop.
                    References.cleanup(request);
                }
            }

            // Re-armed only after the queue has been drained empty, so the next arriving request
            // alerts the task again.
            intRequestQueue.addCanPollAlertable(isTask.asAlertable());

            intPendingRequests.processAll();
        }


        @Override
        protected void onReleasePreparationImpl() {
            // unregister rpc functions
            fixRpcServer.removeFunction(
                    MIGRATION_20210910_START_FUNCTION);

            // The function is removed before the base release preparation runs, so the server
            // stops routing requests to this queue first.
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixRpcServer);
            References.cleanup(fixUserManagement);
            References.cleanup(fixPlannedMigrations);

            // The queue is released last, after the retained services and after the function was
            // unregistered in the preparation step.
            References.cleanup(intRequestQueue);
            super.onReleaseImpl();
        }

        private void start() {
            isTask.setClosure(this);
        }

        private void processMigration20210910Start(RpcRequest request) {
            final String trsMethod = "processMigration20210910Start";

            PbArguments.checkNotNull(request, "request");

            // When the permission check throws RpcRequestCompletedException, the method returns at
            // once and neither starts the migration nor calls complete.
            try {
                RpcPermissionsUtils.checkPermissions(
                        request,
                        isTrs,
                        getClass(),
                        trsMethod,
                        fixUserManagement,
                        MIGRATION_20210910_START_MINIMUM_PERMISSIONS,
                        "start the migration.");
            } catch (RpcRequestCompletedException e) {
                return;
            }

            // If PlannedMigrations offers no 20210910 migration, nothing is started, but the
            // request still completes below; the optional is released in the finally.
            final PbOptional<Migration20210910> migration20210910 = fixPlannedMigrations.getMigration20210910();
            try {
                if (migration20210910.isPresent()) {
                    migration20210910.get().startMigration();
                }
            } finally {
                References.cleanup(migration20210910);
            }

            // Reached both when the migration was started and when none was present, so the reply
            // does not tell these two cases apart.
            request.complete();
        }
    }
}
