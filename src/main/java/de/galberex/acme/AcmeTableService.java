/*
 * Keeps a live map of AcmeService instances in step with the table supplied by an
 * AcmeTableProvider, running as an asynchronous task. The public class is a thin façade: each
 * method takes the monitor, checks that the object is not released and delegates to the private
 * Imp. On each run, Imp re-subscribes its task to the provider's value updates, drops services
 * whose identifier left the table and creates services for new entries. When anything changed, it
 * discards the cached snapshot, asserts the current map-updated signal and replaces it with a
 * fresh one. Snapshots are built lazily by getMap.
 */
package de.galberex.acme;

import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;

import java.util.Iterator;

public final class AcmeTableService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeTableService.class);

    public static AcmeTableService newInstance(AcmeChallengePreparationFactory preparationFactory, AcmeTableProvider optionsProvider,
            HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider, AcmeServiceLogGuard logGuard,
            TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(preparationFactory, optionsProvider, httpClientDomainProxyOptionsProvider, logGuard, anchorFactory);
        try {
            return new AcmeTableService(imp);
        } finally {
            // Releases the local reference to imp from construction on every path, including when
            // the wrapper constructor throws.
            References.cleanup(imp);
        }
    }

    private AcmeTableService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Hands out the provider without retaining it, unlike getOptionsProvider, so the caller must
     * not clean it up.
     */
    public AcmeTableProvider optionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().optionsProvider();
        }
    }

    /**
     * Returns the provider through References.retain, so the caller holds its own reference and
     * must clean it up.
     */
    public AcmeTableProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptionsProvider();
        }
    }

    /**
     * Reads the live map rather than the snapshot, so the result reflects the most recent run even
     * before getMap is called again.
     */
    public PbOptional<AcmeService> getService(PbIdentifier identifier) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getService(identifier);
        }
    }

    public AcmeServiceMap getMap() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getMap();
        }
    }

    /**
     * Registers on the signal that is current now. Each map change asserts that signal and then
     * replaces it, so a signalable hears one change only and must register again for the next.
     */
    public void addMapUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addMapUpdatedSignalable(signalable);
        }
    }

    /**
     * Acts only on the current signal, so it has no effect on a registration whose signal was
     * already asserted and replaced.
     */
    public void removeMapUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeMapUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

        /**
         * Stored without retain and never cleaned up, unlike the three fields below, which are
         * retained here and released in onReleaseImpl.
         */
        private final AcmeChallengePreparationFactory fixPreparationFactory;
        private final AcmeTableProvider fixOptionsProvider;
        private final HttpClientDomainProxyOptionsProvider fixHttpClientDomainProxyOptionsProvider;
        private final AcmeServiceLogGuard fixLogGuard;

        /**
         * Owned, mutable map of identifier to service that each run edits in place; released in
         * onReleaseImpl.
         */
        private final AcmeServiceMap.Builder intMap = AcmeServiceMap.Builder.newInstance();

        /**
         * Cached immutable snapshot of intMap; null until the first getMap and again after every
         * change.
         */
        private AcmeServiceMap extMap;
        /**
         * Replaced after each assertion, so each Signal instance is asserted at most once.
         */
        private Signal extMapUpdatedSignal = Signal.newInstance();

        private Imp(AcmeChallengePreparationFactory preparationFactory, AcmeTableProvider optionsProvider,
                HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider, AcmeServiceLogGuard logGuard,
                TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeTableService.class, anchorFactory);
            PbArguments.checkNotNull(preparationFactory, "preparationFactory");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider, "httpClientDomainProxyOptionsProvider");
            PbArguments.checkNotNull(logGuard, "logGuard");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            this.fixPreparationFactory = preparationFactory;
            // Retains each shared dependency so it stays usable until onReleaseImpl cleans it up.
            this.fixOptionsProvider = References.retain(optionsProvider);
            this.fixHttpClientDomainProxyOptionsProvider = References.retain(httpClientDomainProxyOptionsProvider);
            this.fixLogGuard = References.retain(logGuard);
        }

        public AcmeTableProvider optionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptionsProvider;
            }
        }

        public AcmeTableProvider getOptionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixOptionsProvider);
            }
        }

        public PbOptional<AcmeService> getService(PbIdentifier identifier) {
            synchronized (isMonitor) {
                checkReleased();
                return intMap.get(identifier);
            }
        }

        public AcmeServiceMap getMap() {
            synchronized (isMonitor) {
                checkReleased();
                // Builds the snapshot only when it is missing, so repeated calls between changes
                // share one built map.
                if (extMap == null) {
                    extMap = intMap.build();
                }
                return References.retain(extMap);
            }
        }

        public void addMapUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extMapUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeMapUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extMapUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Schedules the first run so the map is filled from the table right after start.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Once a halt is requested, the run ends the task and skips processing.
            if (extHalt) {
                haltTask();
                return;
            }
            processMapUpdate();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixOptionsProvider);
            References.cleanup(fixHttpClientDomainProxyOptionsProvider);
            References.cleanup(fixLogGuard);
            References.cleanup(intMap);
            // extMap may never have been built, hence the nullable cleanup.
            References.cleanupNullable(extMap);
        }

        private void processMapUpdate() {
            // Registering before reading means a table change that lands after getValue still
            // schedules another run.
            fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
            AcmeTable table = fixOptionsProvider.getValue();
            boolean mapUpdated = false;
            // Removal pass. Example: intMap {a, b} and table {b, c} remove a here, then the second
            // pass adds c, so mapUpdated is true.
            Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, AcmeService>> it = intMap.entrySet().iterator();
            while (it.hasNext()) {
                PbRcBaseObjectMap.Entry<PbIdentifier, AcmeService> entry = it.next();
                PbIdentifier identifier = entry.getKey();
                if (table.containsKey(identifier)) {
                    continue;
                }
                it.remove();
                mapUpdated = true;
            }
            for (AcmeTableEntry tableEntry : table) {
                if (intMap.containsKey(tableEntry.getIdentifier())) {
                    continue;
                }
                // Each new entry gets its own options provider, which is released once the service
                // has been created.
                AcmeServiceOptionsProvider mapEntryProvider = fixOptionsProvider.newEntryProvider(tableEntry);
                try {
                    AcmeService service = AcmeService.newInstance(fixPreparationFactory, mapEntryProvider,
                            fixHttpClientDomainProxyOptionsProvider, fixLogGuard, isTrs.parentAnchorFactory());
                    try {
                        intMap.put(tableEntry.getIdentifier(), service);
                        mapUpdated = true;
                    } finally {
                        // Releases the local reference from newInstance whether or not put
                        // succeeds.
                        References.cleanup(service);
                    }
                } finally {
                    References.cleanup(mapEntryProvider);
                }
            }
            // With no change, both the cached snapshot and the signal stay as they are, so
            // listeners are not woken.
            if (mapUpdated) {
                // Clearing the snapshot makes the next getMap rebuild it from the edited intMap.
                extMap = References.unsetNullable(extMap);
                extMapUpdatedSignal.setAsserted();
                extMapUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
