/*
 * Keeps one AcmeAccountsStatusService for each entry of the ACME service map held by an
 * AcmeTableService, and returns each one's account status table by service identifier. A public
 * wrapper forwards calls to a private Imp that runs as an asynchronous task. On a run, the task
 * registers for map-update signals and then reconciles its own map with the service map.
 * Identifiers that are gone from the service map lose their status service, and new identifiers
 * get one built from the matching AcmeService. getAccountsStatus reads the reconciled map under
 * the monitor, so its answer reflects the last run of the task.
 */
package de.galberex.anfe.acme;

import de.galberex.acme.AcmeService;
import de.galberex.acme.AcmeServiceMap;
import de.galberex.acme.AcmeTableService;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcStatusTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;

public class AcmeAccountsStatusServices extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AcmeAccountsStatusServices.class);

    public static AcmeAccountsStatusServices newInstance(
            AcmeTableService acmeServices,
            TraceAnchorFactory anchorFactory) {
        // The local reference to imp is released in the finally block, both when the wrapper is
        // built and when its constructor throws.
        Imp imp = new Imp(acmeServices, anchorFactory);
        try {
            return new AcmeAccountsStatusServices(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    public AcmeAccountServiceRpcStatusTable getAccountsStatus(PbIdentifier serviceIdentifier) {
        PbArguments.checkNotNull(serviceIdentifier, "serviceIdentifier");
        synchronized( isMonitor ) {
            checkReleased();
            // Delegates while holding the wrapper's own monitor, after checking that the wrapper
            // has not been released.
            return(imp().getAccountsStatus(serviceIdentifier));
        }
    }

    protected AcmeAccountsStatusServices(Imp imp) {
        super(SORT, imp);
    }

    private Imp imp() {
        return((Imp)imp);
    }

    private static class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Retained in the constructor and released in onReleaseImpl, after the map-update
         * signalable has been removed.
         */
        private final AcmeTableService fixAcmeServices;
        /**
         * Maps each service identifier to its status service. It is changed only by
         * checkStatusServices and released in onReleaseImpl.
         */
        private final AcmeAccountsStatusServiceMap.Builder intAccountsStatusServices =
                AcmeAccountsStatusServiceMap.Builder.newInstance();

        protected Imp(
                AcmeTableService acmeServices,
                TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeAccountsStatusServices.class, anchorFactory);

            this.fixAcmeServices = References.retain(acmeServices);
        }

        public AcmeAccountServiceRpcStatusTable getAccountsStatus(PbIdentifier serviceIdentifier) {
            PbArguments.checkNotNull(serviceIdentifier, "serviceIdentifier");
            synchronized( isMonitor ) {
                checkReleased();
                // get returns an optional that the finally block releases. The return expression
                // is evaluated before that, so the status table is taken while the entry is still
                // held. An identifier not yet reconciled yields the empty table rather than an
                // error.
                PbOptional<AcmeAccountsStatusService> accountsStatusService = this.intAccountsStatusServices.get(serviceIdentifier);
                try {
                    if (accountsStatusService.isPresent()) {
                        return (accountsStatusService.get().getAccountsStatus());
                    }
                    else {
                        return (AcmeAccountServiceRpcStatusTable.getEmptyInstance());
                    }
                } finally {
                    References.cleanup(accountsStatusService);
                }
            }
        }

        // isTask must be held.
        @Override
        protected void startImpl() {
            // Only schedules the task. Registration for map updates and the first reconciliation
            // happen in runImpl.
            this.isTask.schedule();
        }

        // isTask must be held.
        @Override
        protected final void runImpl() {
            // We use "extHalt" only at the start.
            if( this.extHalt ) {
                // Halt.
                this.haltTask();
                return;
            }

            // Registering before the check means an update that arrives during or after the check
            // signals the task again, so no change to the service map is missed.
            synchronized( this.isMonitor ) {
                checkReleased();
                // 1. Register the task signalable for updates of the service map.
                this.fixAcmeServices.addMapUpdatedSignalable(this.isTask.asSignalable());

                // 2. Check services. There may be changes since start of this task or just start of this task.
                //    This is the only place where we check the service map!
                this.checkStatusServices();
            }
        }

        // isTask must be held.
        @Override
        protected final void onReleaseImpl() {
            // The signalable is removed before the table service it was registered with is
            // released.
            this.fixAcmeServices.removeMapUpdatedSignalable(this.isTask.asSignalable());
            References.cleanup(this.fixAcmeServices);
            References.cleanup(this.intAccountsStatusServices);
        }

        // isTask must be held!
        private void checkStatusServices() {
            // This snapshot is released in the outer finally, which covers every exit from the
            // three loops below.
            AcmeServiceMap acmeServices = this.fixAcmeServices.getMap();
            try {
                // Collect services to be removed.
                PbIdentifierSet.Builder servicesToRemove = PbIdentifierSet.Builder.newInstance();
                // Removals are collected first so that intAccountsStatusServices is not changed
                // while its key set is being iterated. Example: with service map {A, B} and own
                // map {B, C}, C is removed, A is added and B is kept.
                for( PbIdentifier identifier : this.intAccountsStatusServices.keySet() ) {
                    if( !acmeServices.containsKey(identifier) ) {
                        servicesToRemove.add(identifier);
                    }
                }
                // Remove old objects.
                for( PbIdentifier identifier : servicesToRemove ) {
                    PbOptional<AcmeAccountsStatusService> accountsStatusService = this.intAccountsStatusServices.get(identifier);
                    try {
                        if (accountsStatusService.isPresent()) {
                            this.intAccountsStatusServices.remove(identifier);
                        }
                    } finally {
                        References.cleanup(accountsStatusService);
                    }
                }
                // Add new objects.
                for( PbIdentifier identifier : acmeServices.keySet() ) {
                    if( !this.intAccountsStatusServices.containsKey(identifier) ) {
                        // New service.
                        PbOptional<AcmeService> acmeService = acmeServices.get(identifier);
                        try {
                            if( acmeService.isPresent() ) {
                                // Each new status service takes its trace anchors from this task's
                                // parent anchor factory.
                                AcmeAccountsStatusService accountsStatusService = AcmeAccountsStatusService.newInstance(acmeService.get(), this.isTrs.parentAnchorFactory());
                                try {
                                    this.intAccountsStatusServices.put(identifier, accountsStatusService);
                                } finally {
                                    // The local reference is released after put, which leaves the
                                    // map as the holder of the entry.
                                    References.cleanup(accountsStatusService);
                                }
                            }
                        } finally {
                            References.cleanup(acmeService);
                        }
                    }
                }
            } finally {
                References.cleanup(acmeServices);
            }
        }
    }
}
