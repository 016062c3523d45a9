package de.galberex.cry.certificate_issuance;

import de.galberex.cry.CryModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Composite service. Stateful.
 */
public final class CertificateIssuanceTableCompositeService
        extends SyncHaltTaskTemplate
        implements CertificateIssuanceTableService {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(CryModule.INSTANCE,
                                                                         CertificateIssuanceTableCompositeService.class);

    public static CertificateIssuanceTableCompositeService newInstance(final CertificateIssuanceTableServiceSet services,
                                                                       final TraceAnchorFactory anchorFactory) {
        // The facade retains its own reference to imp, so the local reference is always dropped
        // here.
        final Imp imp = new Imp(services, anchorFactory);
        try {
            return new CertificateIssuanceTableCompositeService(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private CertificateIssuanceTableCompositeService(final Imp imp) {
        super(SORT, imp);
    }

    @Override
    public CertificateIssuanceMap getMap() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getMap();
        }
    }

    @Override
    public PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey key) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getMapEntry(key);
        }
    }

    @Override
    public void addMapUpdatedSignalable(final PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addMapUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeMapUpdatedSignalable(final PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeMapUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the service set and a map with its update signal. Nothing here fills intMap or asserts
     * the signal, because runImpl is empty, so the map stays empty.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(CryModule.INSTANCE, Imp.class);

        private final CertificateIssuanceTableServiceSet fixServices;
        private final CertificateIssuanceMap.Builder intMap = CertificateIssuanceMap.Builder.newInstance();
        /**
         * Immutable snapshot of intMap, built lazily on the first getMap call and reused
         * afterwards.
         */
        private CertificateIssuanceMap extMap;
        private PbSignal extMapUpdatedSignal = PbSignal.newInstance();

        private Imp(final CertificateIssuanceTableServiceSet services, final TraceAnchorFactory anchorFactory) {
            super(SORT, CertificateIssuanceTableCompositeService.class, anchorFactory);

            PbArguments.checkNotNull(services, "services");

            fixServices = PbRcReferences.retain(services);
        }

        public CertificateIssuanceMap getMap() {
            synchronized (isMonitor) {
                checkReleased();

                // Nothing in this class resets extMap, so once it is built the same snapshot is
                // always returned.
                if (extMap == null) {
                    extMap = intMap.build();
                }
                return extMap;
            }
        }

        public PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey key) {
            synchronized (isMonitor) {
                checkReleased();

                // Reads the builder directly rather than the snapshot, so the result is current
                // even while extMap is stale.
                return intMap.get(key);
            }
        }

        public void addMapUpdatedSignalable(final PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extMapUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeMapUpdatedSignalable(final PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extMapUpdatedSignal.removeSignalable(signalable);
            }
        }

        protected void startImpl() {
            runImpl();
        }

        protected void runImpl() {
        }

        protected void onReleaseImpl() {
            // Release service reference and other collections
            PbRcReferences.cleanup(fixServices);
            PbRcReferences.cleanup(intMap);

            // Release the built external map
            PbRcReferences.cleanupNullable(extMap);
        }

    }

}
