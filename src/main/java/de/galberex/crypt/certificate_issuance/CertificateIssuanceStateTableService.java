/*
 * Keeps a table of the current state of each certificate issuance that a
 * CertificateIssuanceTableService supplies, and tells listeners when that table changes. The
 * public service locks its monitor, checks it is not released and hands each call to Imp, which
 * holds all mutable state. Imp's runImpl subscribes the task to map updates and to each issuance's
 * state updates, then compares the latest map with the table builder. On any change it drops the
 * cached built table, fires the update signal and starts a three-second timer that turns later
 * runs into no-ops until it fires. onReleaseImpl removes the subscriptions and releases the
 * retained references.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.crypt.CryptModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class CertificateIssuanceStateTableService extends SyncHaltTaskTemplate {


    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryptModule.INSTANCE, CertificateIssuanceStateTableService.class);


    public static CertificateIssuanceStateTableService newInstance(
            final CertificateIssuanceTableService certificateIssuanceTableService,
            final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(certificateIssuanceTableService, anchorFactory);
        try {
            return new CertificateIssuanceStateTableService(imp);
        } finally {
            // The reference made by creating imp is released here on success and on failure alike,
            // so a throwing constructor does not leak it.
            References.cleanup(imp);
        }
    }

    private CertificateIssuanceStateTableService(final Imp imp) {
        super(CertificateIssuanceStateTableService.SORT, imp);
    }

    public CertificateIssuanceStateTable getTable() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTable();
        }
    }

    public void addTableUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addTableUpdatedSignalable(signalable);
        }
    }

    public void removeTableUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeTableUpdatedSignalable(signalable);
        }
    }

    /**
     * The cast holds because the only constructor is private and newInstance always passes an Imp.
     */
    private Imp imp() {
        return (Imp) this.imp;
    }


    private static final class Imp extends SyncHaltTaskTemplate.Imp {


        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryptModule.INSTANCE, Imp.class);


        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;

        private final Timer fixUpdateTimer = isTask.newTimer();

        private final CertificateIssuanceStateTable.Builder intTable = CertificateIssuanceStateTable.Builder.newInstance();

        /**
         * The map seen by the previous run, or null before the first one; the removal pass and
         * onReleaseImpl use it to find the issuances to unsubscribe from.
         */
        private CertificateIssuanceMap intCertificateIssuanceMap;
        /**
         * A lazily built snapshot of intTable, where null means stale; getTable rebuilds it on its
         * next call.
         */
        private CertificateIssuanceStateTable extTable;
        /**
         * After each assertion this is replaced by a fresh Signal that has no signalables, so a
         * listener is told once and must register again to hear the next update.
         */
        private Signal extTableUpdatedSignal = Signal.newInstance();

        private Imp(
                final CertificateIssuanceTableService certificateIssuanceTableService,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, CertificateIssuanceStateTableService.class, anchorFactory);
            PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Retained here and released in onReleaseImpl.
            this.fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
        }

        public CertificateIssuanceStateTable getTable() {
            synchronized (isMonitor) {
                checkReleased();
                if(this.extTable == null) {
                    this.extTable = this.intTable.build();
                }
                return this.extTable;
            }
        }

        public void addTableUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extTableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeTableUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extTableUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Runs once at start so the table is filled and the subscriptions that trigger later
            // runs are in place.
            runImpl();
        }

        @Override
        protected void runImpl() {
            // Updates are throttled: while the timer is pending, the next run happens when it fires.
            if(this.fixUpdateTimer.isScheduled()) {
                return;
            }

            boolean mapUpdated = false;
            // Registered again on every run that is not throttled, so a change to the issuance map
            // wakes the task.
            this.fixCertificateIssuanceTableService.addMapUpdatedSignalable(isTask.asSignalable());
            final CertificateIssuanceMap newCertificateIssuanceMap = this.fixCertificateIssuanceTableService.getMap();
            try {
                // This first pass drops rows whose key is gone from the new map and unsubscribes
                // from each dropped issuance, which is found in the previous map.
                final Iterator<CertificateIssuanceStateTableEntry> rem = this.intTable.values().iterator();
                while(rem.hasNext()) {
                    final CertificateIssuanceStateTableEntry certificateIssuanceStateTableEntry = rem.next();
                    if(!newCertificateIssuanceMap.containsKey(certificateIssuanceStateTableEntry.getKey())) {
                        if(this.intCertificateIssuanceMap != null) {
                            final PbOptional<CertificateIssuance> certificateIssuance = this.intCertificateIssuanceMap.get(certificateIssuanceStateTableEntry.getKey());
                            try {
                                // Every row key was added from the map that is now stored as
                                // intCertificateIssuanceMap, so this lookup is expected to find
                                // it.
                                PbAsserts.assertPresent(certificateIssuance, "certificateIssuance");
                                certificateIssuance.get().removeStateUpdatedSignalable(isTask.asSignalable());
                            } finally {
                                References.cleanup(certificateIssuance);
                            }
                        }
                        rem.remove();
                        mapUpdated = true;
                    }
                }
                // Example: the table holds {A:s1, B:s2} and the new map holds B with state s2 and
                // C with state s3. A was removed above, B stays unchanged and C is added, so
                // mapUpdated becomes true.
                for (final CertificateIssuance certificateIssuance : newCertificateIssuanceMap.values()) {
                    certificateIssuance.addStateUpdatedSignalable(isTask.asSignalable());
                    final PbOptional<? extends CertificateIssuanceState> state = certificateIssuance.getState();
                    if(state.isPresent()) {
                        final PbOptional<CertificateIssuanceStateTableEntry> tableEntry = this.intTable.get(certificateIssuance.getKey());
                        // A row that is missing or holds a different state gets replaced; an equal
                        // state leaves the row alone and is not counted as an update.
                        if(!tableEntry.isPresent() || !tableEntry.get().getState().equals(state.get())) {
                            this.intTable.add(
                                    CertificateIssuanceStateTableEntry.newInstance(
                                            certificateIssuance.getKey(),
                                            state.get()));
                            mapUpdated = true;
                        }
                    } else {
                        // An issuance without a state gets no row, and only removing a row that
                        // existed counts as an update.
                        if(this.intTable.remove(certificateIssuance.getKey()).isPresent()) {
                            mapUpdated = true;
                        }
                    }
                }
                this.intCertificateIssuanceMap = References.copyNullable(this.intCertificateIssuanceMap, newCertificateIssuanceMap);

                if(mapUpdated) {
                    // The cache is cleared before signalling, so a listener that calls getTable
                    // after the signal gets a table rebuilt from intTable.
                    this.extTable = null;

                    this.extTableUpdatedSignal.setAsserted();
                    this.extTableUpdatedSignal = Signal.newInstance();

                    isTrs.setProperty("table", this.intTable);
                    // Until this fires, runImpl returns at the isScheduled check. Its firing then
                    // triggers a run that picks up any changes gathered in the meantime.
                    this.fixUpdateTimer.schedule(3L, TimeUnit.SECONDS);
                }
            } finally {
                References.cleanup(newCertificateIssuanceMap);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // The task is unsubscribed from the service and from every issuance in the last map
            // before these references are released.
            this.fixCertificateIssuanceTableService.removeMapUpdatedSignalable(isTask.asSignalable());
            if(this.intCertificateIssuanceMap != null) {
                for (final CertificateIssuance certificateIssuance : this.intCertificateIssuanceMap.values()) {
                    certificateIssuance.removeStateUpdatedSignalable(isTask.asSignalable());
                }
            }
            References.cleanup(this.fixCertificateIssuanceTableService);
            References.cleanup(this.fixUpdateTimer);
            References.cleanupNullable(this.intCertificateIssuanceMap);
        }
    }
}
