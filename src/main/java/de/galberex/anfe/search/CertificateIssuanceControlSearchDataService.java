/*
 * Keeps a table of search data up to date, one entry per certificate issuance: each run reads the
 * current issuance map, analyses the certificate and extra certificates of every issuance that has
 * a value, and records their hex fingerprints and subjects. The outer service wraps an Imp; its
 * public calls lock isMonitor, check the object is not released and delegate. startImpl schedules
 * the task, and each run registers the task's signalable with the issuance map and with every
 * issuance, so their updates bring further runs. A new table replaces the old one only when it
 * differs, and then the value-updated signal is asserted and swapped for a fresh one.
 */
package de.galberex.anfe.search;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceMap;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

/**
 * A {@link SyncHaltTaskTemplate} which observes all {@link CertificateIssuanceKey}s and their {@link CertificateIssuance}s and resolves the
 * details in the {@link CertificateIssuance#getValue()}s to provide a {@link CertificateIssuanceControlSearchDataTable}.
 */
public final class CertificateIssuanceControlSearchDataService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        CertificateIssuanceControlSearchDataService.class);

    /**
     * The finally releases this method's reference to imp both when the service is constructed and
     * when construction throws.
     */
    public static CertificateIssuanceControlSearchDataService newInstance(
        CertificateIssuanceTableService acmeCertificateIssuanceTableService, TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(acmeCertificateIssuanceTableService, anchorFactory);
        try {
            return new CertificateIssuanceControlSearchDataService(imp);
        } finally {
            References.cleanup(imp);
        }
    }


    private CertificateIssuanceControlSearchDataService(Imp imp) {
        super(SORT, imp);
    }

    public CertificateIssuanceControlSearchDataTable getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Casts the template's imp field back to this service's Imp type.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            Imp.class);

        /**
         * Last published table; starting empty lets getValue answer before the first run
         * completes.
         */
        private CertificateIssuanceControlSearchDataTable extValue = CertificateIssuanceControlSearchDataTable
            .getEmptyInstance();
        private final CertificateIssuanceTableService certificateIssuanceTableService;

        /**
         * Replaced by a new Signal after each assertion without carrying signalables over, so a
         * signalable added here hears only the next update and must be added again to hear later
         * ones.
         */
        private Signal valueUpdatedSignal = Signal.newInstance();

        private Imp(final CertificateIssuanceTableService acmeCertificateIssuanceTableService,
            final TraceAnchorFactory traceAnchorFactory) {
            super(SORT, CertificateIssuanceControlSearchDataService.class, traceAnchorFactory);
            // Retains the table service for the life of the Imp; onReleaseImpl releases it again.
            certificateIssuanceTableService = References.retain(acmeCertificateIssuanceTableService);
        }



        public CertificateIssuanceControlSearchDataTable getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }



        public void addValueUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                valueUpdatedSignal.addSignalable(signalable);
            }
        }



        public void removeValueUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                valueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            isTask.schedule();
        }

        @Override
        protected void onReleaseImpl() {
            // Drops the reference retained in the constructor before the base release runs.
            References.cleanup(certificateIssuanceTableService);
            super.onReleaseImpl();
        }

        /**
         * Registers with the map before reading it, so a change landing while the table is built
         * still schedules another run. The table is rebuilt from scratch each time rather than
         * patched.
         */
        protected void runImpl() {
            certificateIssuanceTableService.addMapUpdatedSignalable(isTask.asSignalable());

            CertificateIssuanceControlSearchDataTable.Builder valueBuilder = CertificateIssuanceControlSearchDataTable.Builder
                .newInstance();

            CertificateIssuanceMap certificateIssuanceMap = certificateIssuanceTableService.getMap();


            try {
                for (CertificateIssuanceKey key : certificateIssuanceMap.keySet()) {
                    PbOptional<CertificateIssuance> certificateIssuance = certificateIssuanceMap.get(key);
                    // The try makes sure each looked-up issuance is cleaned up on every path,
                    // including the continue statements and exceptions from analysis.
                    try {
                        if (!certificateIssuance.isPresent()) {
                            continue;
                        }
                        certificateIssuance.get().addValueUpdatedSignalable(isTask.asSignalable());

                        FingerprintAndSubjectList.Builder fingerprintsAndSubjectsBuilder = FingerprintAndSubjectList.Builder
                            .newInstance();
                        PbOptional<CryX509CertificateChainAndPrivateKey> certChainAndKey = certificateIssuance
                            .get()
                            .getValue();
                        // An issuance without a chain and key gets no entry at all, whereas one
                        // whose certificates all fail analysis gets an entry with an empty list.
                        if (!certChainAndKey.isPresent()) {
                            continue;
                        }

                        PbOptional<CertCertificateExt> certificateInfos = CertUtils
                            .analyseCertificate(certChainAndKey.get().getCertificate());
                        if (certificateInfos.isPresent()) {
                            // A certificate without a digest still adds an entry, using the empty
                            // buffer's hex form as its fingerprint.
                            fingerprintsAndSubjectsBuilder.add(FingerprintAndSubject.newInstance(
                                certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString(),
                                certificateInfos.get().getSubject().toString()));
                        }

                        // Extra certificates follow in the order the chain returns them; any that
                        // cannot be analysed are left out.
                        for (CryX509Certificate extraCertificate : certChainAndKey.get()
                            .getExtraCertificates()) {
                            PbOptional<CertCertificateExt> extraCertificateInfos = CertUtils.analyseCertificate(extraCertificate);
                            if (!extraCertificateInfos.isPresent()) {
                                continue;
                            }
                            fingerprintsAndSubjectsBuilder.add(FingerprintAndSubject.newInstance(
                                extraCertificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString(),
                                extraCertificateInfos.get().getSubject().toString()));
                        }
                        valueBuilder.add(CertificateIssuanceControlSearchData.newInstance(key, fingerprintsAndSubjectsBuilder.build()));
                    } finally {
                        References.cleanup(certificateIssuance);
                    }
                }
            } finally {
                // Released after the loop even when analysing one of the issuances throws.
                References.cleanup(certificateIssuanceMap);
            }

            externalizeValue(valueBuilder.build());
        }

        /**
         * An equal table changes nothing: no trace, no assignment and no signal. Otherwise the new
         * table is traced, published, the current signal asserted for its listeners and a fresh
         * one installed for the next change.
         */
        private void externalizeValue(CertificateIssuanceControlSearchDataTable value) {
            if (value.equals(extValue)) {
                return;
            }
            isTrs.appendBuffer(getClass(), "externalizeValue", "Value updated.", value.store(), false);
            extValue = value;
            valueUpdatedSignal.setAsserted();
            valueUpdatedSignal = Signal.newInstance();

        }
    }
}
