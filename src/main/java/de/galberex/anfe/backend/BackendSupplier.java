/*
 * Runs as a task that tracks the backends a BackendsService reports through an event queue and
 * gives each backend the set of all other backends. The constructor registers the queue with the
 * service, and startImpl arms the task to be alerted when the queue can be polled. Each run drains
 * the queued ADDED and REMOVED events and re-arms the alert; if anything changed, it sends every
 * backend its other-backends set on two status services. Release unregisters the queue, clears
 * those entries on every tracked backend and releases all retained references.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * An internal task (type) which tracks the known backends and tells each backend's status services
 * about the other backends.
 */
public final class BackendSupplier extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, BackendSupplier.class);

    /**
     * The finally drops this method's own reference to imp, whether construction succeeds or
     * fails, leaving ownership with the constructed supplier.
     */
    public static BackendSupplier newInstance(
            final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(backendsService, anchorFactory);
        try {
            return new BackendSupplier(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private BackendSupplier(final Imp imp) {
        super(SORT, imp);
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        private final BackendsService fixBackendsService;

        private final BackendSet.Builder intBackends;

        private final BackendEntriesUpdatedEventQueue intBackendEntriesUpdatedQueue;

        private Imp(
                final BackendsService backendsService, final TraceAnchorFactory anchorFactory) {
            super(SORT, BackendSupplier.class, anchorFactory);

            PbArguments.checkNotNull(backendsService, "backendsService");

            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());

            this.intBackends = BackendSet.Builder.newInstance();
            // No size argument, so the queue's limit is PbIntPositive.MAX_VALUE.
            this.intBackendEntriesUpdatedQueue =
                    BackendEntriesUpdatedEventQueue.newInstance();
            this.fixBackendsService.addBackendEntriesUpdatedEventQueue(
                    intBackendEntriesUpdatedQueue);
        }

        @Override
        protected void startImpl() {
            // Asks the queue to alert the task once it can be polled; runImpl adds the alert again
            // after every drain.
            intBackendEntriesUpdatedQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            // On an external halt the task halts and leaves any queued events unprocessed.
            if (extHalt) {
                haltTask();
                return;
            }

            boolean updateOtherBackends = false;

            for (;;) {
                final PbOptional<BackendEntriesUpdatedEvent> event = intBackendEntriesUpdatedQueue.poll();
                // The finally releases each polled result, including on the final break and when
                // an assertion or UnimplementedEnumError is thrown.
                try {
                    if (!event.isPresent()) break;

                    switch (event.get().getType()) {

                    case ADDED: {
                        // The assertion fails if an ADDED event names a backend already in the
                        // set, so each backend must be added once before it is removed.
                        final boolean added = intBackends.add(event.get().backendEntry().backend());
                        PbAsserts.assertTrue(added, "added");

                        isTrs.appendFmt(getClass(), trsMethod, "Backend added. Name: %s",
                                BackendEntry.getName(event.get().backendEntry()).toString("-")
                        );
                    } break;

                    case REMOVED: {
                        final boolean removed = intBackends.remove(event.get().backendEntry().backend());
                        PbAsserts.assertTrue(removed, "removed");

                        // A removed backend is absent from the update loop below, so its
                        // other-backends entries are deleted here instead.
                        event.get().backendEntry().backend().anynodeConfigObjectTableStatusService().delOtherBackends();
                        event.get().backendEntry().backend().systemIdentifierStatusService().delOtherBackends();

                        isTrs.appendFmt(getClass(), trsMethod, "Backend removed. Name: %s",
                                BackendEntry.getName(event.get().backendEntry()).toString("-")
                        );
                    } break;

                    default:
                        throw new UnimplementedEnumError(event.get().getType());
                    }

                    // Set by any handled event, so one drained batch triggers at most one round of
                    // updates.
                    updateOtherBackends = true;
                } finally {
                    References.cleanup(event);
                }
            }

            intBackendEntriesUpdatedQueue.addCanPollAlertable(isTask.asAlertable());

            if (updateOtherBackends) {
                final BackendSet backends = intBackends.build();
                try {
                    // Give each backend the set of all backends except itself.
                    for (final Backend<?, ?> backend : backends) {
                        // With backends A, B and C, A is sent {B, C}, B is sent {A, C} and C is
                        // sent {A, B}. Each subset is built fresh and released once both status
                        // services have it.
                        final BackendSet.Builder builder = backends.newBuilder();

                        builder.remove(backend);

                        final BackendSet otherBackends = builder.buildAndReleaseReference();
                        try {
                            backend.anynodeConfigObjectTableStatusService().setOtherBackends(otherBackends);
                            backend.systemIdentifierStatusService()
                                    .setOtherBackends(otherBackends);
                        } finally {
                            References.cleanup(otherBackends);
                        }
                    }
                } finally {
                    References.cleanup(backends);
                }
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Unregistering first means no new events arrive while the rest is torn down.
            fixBackendsService.removeBackendEntriesUpdatedEventQueue(
                    intBackendEntriesUpdatedQueue);

            // Clear entries in backend statuses.
            //
            for (final Backend<?, ?> backend : intBackends) {
                backend.anynodeConfigObjectTableStatusService().delOtherBackends();
                backend.systemIdentifierStatusService().delOtherBackends();
            }

            // The service, builder and queue are released only after the loop above, which still
            // iterates intBackends.
            References.cleanup(fixBackendsService);

            References.cleanup(intBackends);
            References.cleanup(intBackendEntriesUpdatedQueue);

            super.onReleaseImpl();
        }

    }
}
