/*
 * Keeps a table of the current state of each certificate issuance that has one, derived from the
 * map of a certificate issuance table service, and tells listeners when it changes. The public
 * class only takes the monitor, rejects calls after release and forwards to Imp, which owns all
 * state. Imp subscribes its task's signalable to the source service and to each issuance, and each
 * run rebuilds the internal table from a fresh map snapshot that it keeps for the next run.
 * Readers get a cached build of that table, and after each change a 3-second timer makes further
 * runs return early.
 */
package de.galberex.cry.certificate_issuance;

import de.galberex.cry.CryModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Stateful service.
 */
public final class CertificateIssuanceStateTableService extends SyncHaltTaskTemplate {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(CryModule.INSTANCE,
                                                                         CertificateIssuanceStateTableService.class);

    public static CertificateIssuanceStateTableService newInstance(
            final CertificateIssuanceTableService certificateIssuanceTableService,
            final TraceAnchorFactory anchorFactory) {
        // The factory's own reference to imp is released in finally, on success or failure; the
        // outer object reaches imp through the base class field.
        final Imp imp = new Imp(certificateIssuanceTableService, anchorFactory);
        try {
            return new CertificateIssuanceStateTableService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private CertificateIssuanceStateTableService(final Imp imp) {
        super(SORT, imp);
    }

    public CertificateIssuanceStateTable getTable() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getTable();
        }
    }

    /**
     * Each registration fires at most once: Imp swaps in a fresh signal after asserting the old
     * one, so a listener must register again to hear about later changes.
     */
    public void addTableUpdatedSignalable(final PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addTableUpdatedSignalable(signalable);
        }
    }

    public void removeTableUpdatedSignalable(final PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeTableUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(CryModule.INSTANCE, Imp.class);

        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        /**
         * Scheduled after every detected change; while it is pending runImpl returns at once, so
         * table changes are published at least 3 seconds apart.
         */
        private final Timer fixUpdateTimer = isTask.newTimer();
        /**
         * Working copy keyed by issuance key, edited in place by each run; readers only see it
         * through the build cached in extTable.
         */
        private final CertificateIssuanceStateTable.Builder intTable = CertificateIssuanceStateTable.Builder.newInstance();
        /**
         * Map snapshot from the previous run, used to find the issuances to unsubscribe from; null
         * until the first run stores one.
         */
        private CertificateIssuanceMap intCertificateIssuanceMap; //nullable
        /**
         * Cached build of intTable; null means stale and forces a rebuild on the next getTable, so
         * readers between two changes share one instance.
         */
        private CertificateIssuanceStateTable extTable;
        private PbSignal extTableUpdatedSignal = PbSignal.newInstance();

        private Imp(final CertificateIssuanceTableService certificateIssuanceTableService,
                    final TraceAnchorFactory anchorFactory) {
            super(SORT, CertificateIssuanceStateTableService.class, anchorFactory);

            PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            fixCertificateIssuanceTableService = PbRcReferences.retain(certificateIssuanceTableService);
        }

        public CertificateIssuanceStateTable getTable() {
            synchronized (isMonitor) {
                checkReleased();

                if (extTable == null) {
                    extTable = intTable.build();
                }
                return extTable;
            }
        }

        public void addTableUpdatedSignalable(final PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extTableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeTableUpdatedSignalable(final PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extTableUpdatedSignal.removeSignalable(signalable);
            }
        }

        protected void startImpl() {
            runImpl();
        }

        protected void runImpl() {
            // Example: a change at time 0 schedules the timer; map or state signals arriving at 1
            // s reach this check and the run does nothing.
            if (fixUpdateTimer.isScheduled()) {
                return;
            }

            boolean mapUpdated = false;
            // Listen to the map thus we aggregate on all map updates
            fixCertificateIssuanceTableService.addMapUpdatedSignalable(isTask.asSignalable());
            final CertificateIssuanceMap newCertificateIssuanceMap = fixCertificateIssuanceTableService.getMap();
            try {
                // Drop table entries whose keys are no longer in the map
                final Iterator<CertificateIssuanceStateTableEntry> it = intTable.values().iterator();
                while (it.hasNext()) {
                    final CertificateIssuanceStateTableEntry entry = it.next();
                    if (!newCertificateIssuanceMap.containsKey(entry.getKey())) {
                        if (intCertificateIssuanceMap != null) {
                            final PbOptional<CertificateIssuance> certificateIssuance = intCertificateIssuanceMap.get(
                                    entry.getKey());
                            try {
                                // Every entry in intTable came from an issuance in the previous
                                // snapshot, so its key must be found there; the lookup result is
                                // released afterwards.
                                PbAsserts.assertPresent(certificateIssuance, "certificateIssuance");
                                certificateIssuance.get().removeStateUpdatedSignalable(isTask.asSignalable());
                            } finally {
                                PbRcReferences.cleanup(certificateIssuance);
                            }
                        }

                        it.remove();
                        mapUpdated = true;
                    }
                }

                // Adapt the internal table based on changed states and based on extended or removed elements
                for (final CertificateIssuance certificateIssuance : newCertificateIssuanceMap.values()) {
                    // Listen to this CertificateIssuance thus we aggregate on all state-updates
                    certificateIssuance.addStateUpdatedSignalable(isTask.asSignalable());

                    final PbOptional<? extends CertificateIssuanceState> state = certificateIssuance.getState();
                    if (state.isPresent()) {
                        final PbOptional<CertificateIssuanceStateTableEntry> entry = intTable.get(
                                certificateIssuance.getKey());
                        // Example: key K is stored with state A; if K still reports A nothing
                        // changes, if it reports B the entry is replaced and mapUpdated becomes
                        // true, and if K reports no state the else branch drops the entry.
                        if (!entry.isPresent() || !entry.get().getState().equals(state.get())) {
                            intTable.add(CertificateIssuanceStateTableEntry
                                                 .newInstance(certificateIssuance.getKey(), state.get()));
                            mapUpdated = true;
                        }
                    } else {
                        if (intTable.remove(certificateIssuance.getKey()).isPresent()) {
                            mapUpdated = true;
                        }
                    }
                }

                // Replaces the previous snapshot with the new one, so the next run's removal loop
                // can still reach issuances that have since left the map.
                intCertificateIssuanceMap = PbRcReferences.copyNullable(intCertificateIssuanceMap, newCertificateIssuanceMap);

                if (mapUpdated) {
                    // Send signals about updated table and reset the external table
                    extTable = null;
                    extTableUpdatedSignal.setAsserted();
                    extTableUpdatedSignal = PbSignal.newInstance();
                    isTrs.setProperty("table", intTable);

                    fixUpdateTimer.schedule(3, TimeUnit.SECONDS);
                }
            } finally {
                PbRcReferences.cleanup(newCertificateIssuanceMap);
            }
        }

        /**
         * Unsubscribes from the source service and from every issuance of the last snapshot before
         * dropping the references needed to reach them.
         */
        protected void onReleaseImpl() {
            fixCertificateIssuanceTableService.removeMapUpdatedSignalable(isTask.asSignalable());
            if (intCertificateIssuanceMap != null) {
                for (final CertificateIssuance certificateIssuance : intCertificateIssuanceMap.values()) {
                    certificateIssuance.removeStateUpdatedSignalable(isTask.asSignalable());
                }
            }

            PbRcReferences.cleanup(fixCertificateIssuanceTableService);
            PbRcReferences.cleanup(fixUpdateTimer);
            PbRcReferences.cleanupNullable(intCertificateIssuanceMap);
        }

    }

}
