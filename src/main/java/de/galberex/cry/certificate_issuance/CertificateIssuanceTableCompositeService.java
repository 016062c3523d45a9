/*
 * Presents a set of certificate issuance table services through the single table-service contract,
 * holding its own map builder and handing out built maps. Each call on the outer object takes the
 * monitor, rejects use after release and forwards to Imp, which holds all state. getMap builds the
 * map once and caches it, while getMapEntry looks keys up in the builder. Listeners live in one
 * signal object, and releasing Imp drops the retained service set, the builder and any built map.
 */
package de.galberex.cry.certificate_issuance;

import de.galberex.cry.CryModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceMap;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;

/**
 * Composite service. Stateful.
 */
public final class CertificateIssuanceTableCompositeService
        extends SyncHaltTaskTemplate
        implements CertificateIssuanceTableService {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryModule.INSTANCE,
                                                                         CertificateIssuanceTableCompositeService.class);

    public static CertificateIssuanceTableCompositeService newInstance(final CertificateIssuanceTableServiceSet services,
                                                                       final TraceAnchorFactory anchorFactory) {
        // Same construct-then-release pattern as the other services: the local reference to imp is
        // dropped in finally, on success or failure.
        final Imp imp = new Imp(services, anchorFactory);
        try {
            return new CertificateIssuanceTableCompositeService(imp);
        } finally {
            References.cleanup(imp);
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
    public void addMapUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addMapUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeMapUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeMapUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryModule.INSTANCE, Imp.class);

        /**
         * Retained in the constructor and released in onReleaseImpl.
         */
        private final CertificateIssuanceTableServiceSet fixServices;
        /**
         * Mutable map behind both readers: getMap builds from it, and getMapEntry looks up in it
         * directly.
         */
        private final CertificateIssuanceMap.Builder intMap = CertificateIssuanceMap.Builder.newInstance();
        private CertificateIssuanceMap extMap;
        private Signal extMapUpdatedSignal = Signal.newInstance();

        private Imp(final CertificateIssuanceTableServiceSet services, final TraceAnchorFactory anchorFactory) {
            super(SORT, CertificateIssuanceTableCompositeService.class, anchorFactory);

            PbArguments.checkNotNull(services, "services");

            fixServices = References.retain(services);
        }

        public CertificateIssuanceMap getMap() {
            synchronized (isMonitor) {
                checkReleased();

                // Builds only on the first call and caches the result, so every later call returns
                // the same extMap instance.
                if (extMap == null) {
                    extMap = intMap.build();
                }
                return extMap;
            }
        }

        public PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey key) {
            synchronized (isMonitor) {
                checkReleased();

                // Reads the builder rather than the cached extMap, so the result reflects intMap
                // as it is at the time of the call.
                return intMap.get(key);
            }
        }

        public void addMapUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extMapUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeMapUpdatedSignalable(final Signalable signalable) {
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

        /**
         * Releases the retained service set and the builder, and the built map only if getMap was
         * ever called, since extMap stays null otherwise.
         */
        protected void onReleaseImpl() {
            // Release service reference and other collections
            References.cleanup(fixServices);
            References.cleanup(intMap);

            // Release the built external map
            References.cleanupNullable(extMap);
        }

    }

}
